/*
 * Loads images into ImageViews through xUtils BitmapUtils and picks a downloader for each URL.
 * Anything not starting with "http" goes through the shared OssDownloader2_6_14; everything else
 * gets a fresh DefaultDownloader. The constructor builds a BitmapUtils with ten threads and
 * RGB_565 bitmaps. The first time it succeeds in the process, it reads that object's private
 * global config by reflection to create the static downloader. Every display goes through
 * MyBitmapLoadCallBack, which sets FIT_XY and fades the loaded bitmap in, and sets FIT_CENTER for
 * placeholder and failure drawables.
 */
package cn.com.prisavel.robineight.util.bitmap.xutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.bitmap.IImageLoadder;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;

import java.lang.reflect.Field;

/***
 * bitmap加载类
 */
public class XutilImageLoader implements IImageLoadder {


    /**
     * Each loader has its own BitmapUtils, and configDownloader is called on it before every
     * display. So the downloader set by the most recent loadImage call is the one that display
     * starts with.
     */
    public BitmapUtils bitmapUtils;

    /**
     * This is the first layer of every fade-in TransitionDrawable. It is static, so one instance
     * serves all loaders.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Static and created at most once, in the first constructor where reflection succeeds. Later
     * instances reuse it, even though each instance has its own BitmapUtils.
     */
    private static OssDownloader2_6_14 ossDownloader;
    /**
     * Holds the config read from the first instance's BitmapUtils whose reflection succeeded.
     * Later constructors skip the read and never overwrite it.
     */
    public static BitmapGlobalConfig globalConfig;
    /**
     * Created on the first call to the three-argument loadImage, then reused for every later call
     * to it.
     */
    private MyBitmapLoadCallBack<ImageView> imageViewMyBitmapLoadCallBack;

    public OssDownloader2_6_14 getOssDownloader() {
        return ossDownloader;
    }

    public XutilImageLoader() {
        this.bitmapUtils = new BitmapUtils(MyApp.getMg().getApplicationContext());
        // Allows up to ten loads at once. RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888, and it has no alpha channel.
        bitmapUtils.configThreadPoolSize(10);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // This guard keeps the downloader process-wide. If reflection throws, ossDownloader stays
        // null and the next constructor tries again.
        if (ossDownloader == null) {
            try {
                // BitmapUtils keeps its global config private; read it to share with the OSS downloader
                Field field = bitmapUtils.getClass().getDeclaredField("globalConfig");
                field.setAccessible(true);
                globalConfig = (BitmapGlobalConfig) field.get(bitmapUtils);
                ossDownloader = OssDownloader2_6_14.getInstance(MyApp.getMg(), globalConfig);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the scale type from the outcome: placeholders and failure drawables are centered
     * without stretching, and loaded bitmaps fill the view exactly. The body never reads the type
     * parameter T.
     */
    private class MyBitmapLoadCallBack<T extends View> extends DefaultBitmapLoadCallBack {
        @Override
        public void onLoadFailed(View container, String uri, Drawable drawable) {
            if (container instanceof ImageView) {
                ImageView iv = (ImageView) container;
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            super.onLoadFailed(container, uri, drawable);
        }

        @Override
        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            ImageView iv = null;
            if (container instanceof ImageView) {
                iv = (ImageView) container;
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // A view that implements ILoadStateListener is told of success before the fade
                // puts the bitmap in place.
                if (container instanceof ILoadStateListener) {
                    ((ILoadStateListener) container).onLoadCompleted(uri, bitmap);
                }
            }
            // The bitmap is shown by the fade here, not by a call to super.onLoadCompleted.
            fadeInDisplay(iv, bitmap);
        }

        @Override
        public void setDrawable(View container, Drawable drawable) {
            if (container instanceof ImageView) {
                ImageView iv = (ImageView) container;
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            super.setDrawable(container, drawable);
        }
    }

    /**
     * 加载图片，非http地址走OSS下载器
     *
     * @param activity
     * @param imageView
     * @param url
     */
    @Override
    public void loadImage(Activity activity, ImageView imageView, String url) {
        try {
            // A null URL takes the DefaultDownloader branch, because checkUri returns false for
            // null.
            if (checkUri(url)) {
                if (ossDownloader == null)
                    ;
                bitmapUtils.configDownloader(ossDownloader);
            } else {
                bitmapUtils.configDownloader(new DefaultDownloader());
            }

            // One callback serves every call of this overload.
            if (imageViewMyBitmapLoadCallBack==null){
                imageViewMyBitmapLoadCallBack = new MyBitmapLoadCallBack<ImageView>();
            }
            bitmapUtils.display(imageView, url, null, imageViewMyBitmapLoadCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restore() {

    }

    private static boolean checkUri(String url) {
        return url != null && !url.startsWith("http");
    }

    /**
     * Stacks the transparent drawable under the bitmap, then cross-fades from the first layer to
     * the second over 500 ms.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable =
                new TransitionDrawable(new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    public interface ILoadStateListener {
        public void onLoadCompleted(String uri, Bitmap bitmap);

        public void onLoadFailed(String uri, Drawable drawable);
    }

    @Override
    public void loadImage(Activity activity, ImageView imageView, String url, Drawable resid) {
        loadImage(activity, imageView, url, resid, null);
    }

    /**
     * resid shows while loading and on failure (an empty url fails); the listener hears the start
     * and the end of the load.
     */
    @Override
    public void loadImage(Activity activity, ImageView imageView, String url, Drawable resid, final LoadImageListener loadImageListener) {
        // Uses the same downloader choice as the three-argument overload, but with no try/catch
        // here, so exceptions reach the caller.
        bitmapUtils.configDownloader(checkUri(url) ? ossDownloader : new DefaultDownloader());
        // A new config is built on each call. resid is null when this is reached from the
        // listener-only overload.
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(resid);
        config.setLoadFailedDrawable(resid);
        // onLoadingStarted runs on the calling thread before display is asked to start.
        if (loadImageListener != null) {
            loadImageListener.onLoadingStarted(url, imageView);
        }
        // A new callback per call captures this call's listener. Each override calls super first,
        // so the scale type and the fade are applied before the listener hears the result.
        bitmapUtils.display(imageView, url, config, new MyBitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                super.onLoadCompleted(container, uri, bitmap, config, from);
                if (loadImageListener != null) {
                    loadImageListener.onLoadingComplete(uri, container, bitmap);
                }
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                super.onLoadFailed(container, uri, drawable);
                if (loadImageListener != null) {
                    loadImageListener.onLoadingFailed(uri, container, drawable);
                }
            }
        });
    }

    @Override
    public void loadImage(Activity activity, ImageView imageView, String url, LoadImageListener loadImageListener) {
        loadImage(activity, imageView, url, null, loadImageListener);
    }
}
