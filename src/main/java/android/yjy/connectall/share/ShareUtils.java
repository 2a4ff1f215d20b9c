/*
 * Opens the social-share panel for one of two fixed pages. Each method decodes the app icon as the
 * share image and limits the panel to the same five platforms. It fills the title and text from
 * string resources read through the application context, then hands the listener to the SDK, which
 * reports whether the user finished, failed or cancelled. The two methods differ only in the
 * target URL.
 */
package android.yjy.connectall.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.yjy.connectall.R;
import android.yjy.connectall.application.MApplication;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {

    public static final String JXL_HOME_PAGE = "https://wx.sample-host.example/";
    public static final String JXL_USERPAGE = "https://wx.sample-host.example/card.php?id=228";

    public static void shareJXLHomePage(Activity activity, UMShareListener listener) {
        // The icon bitmap is decoded again on every call, on the calling thread.
        UMImage icon = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
        SHARE_MEDIA[] displaylist = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        new ShareAction(activity).setDisplayList(displaylist)
                    .withText(MApplication.applicationContext.getResources().getString(R.string.shared_homepage_content))
                    .withTitle(MApplication.applicationContext.getResources().getString(R.string.shared_title))
                    .withTargetUrl(JXL_HOME_PAGE)
                    .withMedia(icon)
                    .setListenerList(listener)
                    .open();
    }

    /**
     * Same as shareJXLHomePage except that the link points at JXL_USERPAGE; the text and title are
     * still the home page resources.
     */
    public static void shareJXLUserPage(Activity activity, UMShareListener listener) {
        UMImage icon = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
        SHARE_MEDIA[] displaylist = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        new ShareAction(activity).setDisplayList(displaylist)
                .withText(MApplication.applicationContext.getResources().getString(R.string.shared_homepage_content))
                .withTitle(MApplication.applicationContext.getResources().getString(R.string.shared_title))
                .withTargetUrl(JXL_USERPAGE)
                .withMedia(icon)
                .setListenerList(listener)
                .open();
    }

}
