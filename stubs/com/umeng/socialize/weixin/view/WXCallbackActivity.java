// Plain stand-in for the share service's WXCallbackActivity (not the real SDK): the weixin
// callback screen; the stand-in share never opens it, so it has no behaviour of its own.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
