/*
 * Holds two Glide helpers: one shows an image from a URL in a view, and the other fetches the
 * image file itself.
 */
package com.albelio.assistant.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.albelio.assistant.R;

import java.io.File;

public class ImageLoaderManager {

    //默认
    public static void LoadImage(Context context, String url, ImageView imageView) {
        // The same default drawable covers both loading and failure, and DiskCacheStrategy.ALL
        // keeps the downloaded source as well as resized copies.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_img)
                .dontAnimate()
                .error(R.drawable.default_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }

    public static File CacheFile(Context context, String url) {
        File file = null;
        FutureTarget<File> futureTarget = Glide.with(context)
                .load(url)
                .downloadOnly(500, 500);
        try {
            // get() blocks the calling thread until the download finishes; on any failure the
            // trace is printed and null is returned.
            file = futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
