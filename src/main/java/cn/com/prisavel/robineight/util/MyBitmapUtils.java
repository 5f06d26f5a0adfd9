/*
 * Sends every remote image load through one lazily created loader and handles local files.
 * decodeFile samples a file down while decoding, and loadNativeImage bounds it by the screen
 * width. getCompressImagePath decodes, resizes and re-encodes an image as JPEG and passes the
 * bytes to writeFile, which saves them under MyConfig.path; saveBitmap uses the same writeFile.
 * All work runs on the caller's thread.
 */
package cn.com.prisavel.robineight.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.com.prisavel.robineight.util.bitmap.IImageLoadder;
import cn.com.prisavel.robineight.util.bitmap.xutils.XutilImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading for every screen (through one XutilImageLoader), local images, and compression of
 * a picked image before upload.
 */
public class MyBitmapUtils {

    /** Longest side of a compressed image. */
    private static final int MAX_SIDE = 1280;
    /** Compressed images are made smaller than this where the quality steps allow. */
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * Made on first use by getImageLoader; every loadImage overload goes through this one
     * instance.
     */
    private static IImageLoadder imageLoader;

    private static synchronized IImageLoadder getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new XutilImageLoader();
        }
        return imageLoader;
    }

    public static void loadImage(Activity activity, ImageView imageView, String url) {
        getImageLoader().loadImage(activity, imageView, url);
    }

    /**
     * The placeholder shows while loading, for an empty url and when the load fails.
     */
    @SuppressWarnings("deprecation")
    public static void loadImage(Activity activity, ImageView imageView, String url, int placeholderResId) {
        getImageLoader().loadImage(activity, imageView, url, activity.getResources().getDrawable(placeholderResId));
    }

    public static void loadImage(Activity activity, ImageView imageView, String url, IImageLoadder.LoadImageListener listener) {
        getImageLoader().loadImage(activity, imageView, url, listener);
    }

    /**
     * Shows an image file at once, scaled down to the screen.
     */
    public static void loadNativeImage(ImageView imageView, String absolutePath) {
        // The screen width bounds the longest side, and Math.max keeps it at least 1, which the
        // halving loop in decodeFile needs in order to end. A null bitmap leaves the view's
        // current image unchanged.
        Bitmap bitmap = decodeFile(absolutePath, Math.max(ScreenUtils.getScreenWidth(imageView.getContext()), 1));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes a file scaled down by a power of two until its longest side is at most maxSide (or
     * as close as that gets). Null when the file is missing or not an image.
     */
    public static Bitmap decodeFile(String path, int maxSide) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels; for a file that is not an
        // image the size is not positive, the loop below does not run, and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while one more halving still leaves the longest side at or above
        // maxSide. Example: a 4000x3000 file with maxSide 1280 keeps going at 4000/2=2000 and
        // stops at 4000/4=1000, so the sample is 2 and the decode comes out about 2000x1500.
        // maxSide must be at least 1, or the condition never fails.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a JPEG copy of the image, at most 1280 pixels on its longest side and made smaller in
     * quality steps, into MyConfig.path, and returns its path. Null when the source cannot be read
     * as an image. Runs on the caller's thread.
     */
    public static String getCompressImagePath(String srcPath) {
        // A missing or undecodable source ends here, before any file is written.
        Bitmap bitmap = decodeFile(srcPath, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only halves, so the decoded side can still be up to about twice MAX_SIDE. In
        // the example, 2000x1500 scales by 0.64 to 1280x960. Each side stays at least 1 pixel.
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can hand back the source itself when the size is unchanged;
            // recycling it then would free the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls in steps of 10 from 90 until the JPEG fits in MAX_BYTES or quality reaches
        // 30, so there are at most seven encodes. The result at 30 is kept even if it is still
        // larger.
        while (out.size() > MAX_BYTES && quality > 30) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The pixels are no longer needed once the encoded bytes are in out.
        bitmap.recycle();
        return writeFile(out.toByteArray(), "compress_");
    }

    /**
     * Saves a bitmap as a JPEG file in MyConfig.path; null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String prefix) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed quality 90 with no size cap; the caller keeps the bitmap, which is not recycled
        // here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return writeFile(out.toByteArray(), prefix);
    }

    private static String writeFile(byte[] bytes, String prefix) {
        File dir = new File(MyConfig.path);
        // If the folder cannot be made, opening the stream below throws and the method returns
        // null.
        dir.mkdirs();
        // The name is the prefix plus the current time in milliseconds, e.g.
        // compress_<millis>.jpg.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success and the failure path. A failing close is
            // only logged, and the value already chosen by return still stands.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
