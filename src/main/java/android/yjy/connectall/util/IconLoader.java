/*
 * Loads a remote image into an ImageView by prefixing the given relative path with the image_url
 * string resource. The short form uses the head drawable as both the placeholder and the error
 * image.
 */
package android.yjy.connectall.util;

import android.content.Context;
import android.widget.ImageView;
import android.yjy.connectall.R;

import com.sylanor.netmodule.JxlVolley;

public class IconLoader {

    public static void loadImage(Context context, ImageView imageView, String url){
        loadImage(context, imageView, url, R.drawable.head, R.drawable.head);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int default_image, int error_image){
        JxlVolley.loadImage(context, imageView, context.getString(R.string.image_url) + url, default_image, error_image);
    }

}
