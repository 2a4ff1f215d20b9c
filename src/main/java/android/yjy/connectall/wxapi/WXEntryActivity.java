/*
 * Activity that takes all its callback handling from the Umeng WXCallbackActivity it extends.
 */
package android.yjy.connectall.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
