/*
 * Holds process-wide Volley singletons: a request queue handed out by getInstance, and an
 * ImageLoader backed by a BitmapCache that both loadImage overloads create on first use. The image
 * loader gets its own queue, separate from the one getInstance returns. Both queues are built from
 * the application context, so the static fields hold no Activity.
 */
package com.sylanor.netmodule;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sylanor.netmodule.cache.BitmapCache;

/**
 * 使用ImageLoader来加载图片
 */
public class JxlVolley
{
    private static RequestQueue requestQueue;

    public static RequestQueue getInstance(Context context)
    {
        if (requestQueue == null)
        {
            // Built on the first call and returned unchanged on every later call.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static ImageLoader imageLoader;

    public static void loadImage(Context context, ImageView imageView, String url, int default_image, int error_image)
    {
        if (imageLoader == null)
        {
            RequestQueue imageQueue = Volley.newRequestQueue(context.getApplicationContext());
            imageLoader = new ImageLoader(imageQueue, new BitmapCache());
        }
        // Volley's stock listener shows default_image while loading and error_image if the request
        // fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, default_image, error_image);
        imageLoader.get(url, listener);
    }

    public static void loadImage(Context context, ImageView imageView, String url, ImageLoader.ImageListener listener)
    {
        if (imageLoader == null)
        {
            RequestQueue imageQueue = Volley.newRequestQueue(context.getApplicationContext());
            imageLoader = new ImageLoader(imageQueue, new BitmapCache());
        }
        // The caller-supplied listener decides what is done with the loaded bitmap.
        imageLoader.get(url, listener);
    }
}
