/*
 * The contract MyBitmapUtils calls for every remote image. The overloads add a placeholder
 * drawable, a listener or both to the plain url-and-view form. The listener reports start,
 * failure, completion with the bitmap, and cancellation.
 */
package cn.com.prisavel.robineight.util.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads an image from a url into an ImageView, with an optional placeholder and listener.
 */
public interface IImageLoadder {

    void loadImage(Activity activity, ImageView imageView, String url);

    void loadImage(Activity activity, ImageView imageView, String url, Drawable resid);

    void loadImage(Activity activity, ImageView imageView, String url, Drawable resid, LoadImageListener loadImageListener);

    void loadImage(Activity activity, ImageView imageView, String url, LoadImageListener loadImageListener);

    /**
     * Progress of one load. The callbacks may arrive off the UI thread.
     */
    interface LoadImageListener {
        void onLoadingStarted(String uri, View view);

        /**
         * failReason is typed Object, so each engine can pass its own kind of failure.
         */
        void onLoadingFailed(String uri, View view, Object failReason);

        void onLoadingComplete(String uri, View view, Bitmap bitmap);

        void onLoadingCancelled(String uri, View view);
    }
}
