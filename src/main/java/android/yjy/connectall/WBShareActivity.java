/*
 * Inherits all behaviour from WBShareCallBackActivity and adds no members of its own.
 */
package android.yjy.connectall;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
