// Plain stand-in for the share service's WBShareCallBackActivity (not the real SDK): the weibo
// callback screen; the stand-in share never opens it, so it has no behaviour of its own.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
