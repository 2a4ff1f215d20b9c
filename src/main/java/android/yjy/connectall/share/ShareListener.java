/*
 * Reports how a share through the social-share SDK ended by showing a short toast for success,
 * failure or cancellation. The chosen platform and any error are ignored, so every platform gets
 * the same three messages.
 */
package android.yjy.connectall.share;

import android.app.Activity;
import android.widget.Toast;
import android.yjy.connectall.R;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareListener implements UMShareListener {

    /**
     * Context used for the toasts; the listener holds it for as long as the listener itself lives.
     */
    private Activity activity;

    public ShareListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Toast.makeText(activity, R.string.shared_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Toast.makeText(activity, R.string.shared_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Toast.makeText(activity, R.string.shared_cancel, Toast.LENGTH_SHORT).show();
    }
}
