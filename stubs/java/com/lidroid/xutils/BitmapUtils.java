/*
 * Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (the library is not served by any
 * registry). Only what the app calls: display(container, uri[, config, callBack]) shows a cached
 * bitmap at once, else shows the loading drawable, downloads the uri on a pool thread with the
 * configured Downloader, decodes it and hands it (or the failure) to the callback on the main
 * thread. A later display on the same container cancels the earlier one. The private field
 * globalConfig is read by reflection in XutilImageLoader, so it keeps that name.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    // The load each container waits for; an older load that ends later is dropped.
    private static final Map<View, BitmapLoadTask<?>> CURRENT_TASKS = new WeakHashMap<View, BitmapLoadTask<?>>();

    private BitmapGlobalConfig globalConfig;
    private BitmapDisplayConfig defaultDisplayConfig;

    /**
     * The context is ignored and bitmaps are kept only in memory, unlike xUtils, whose BitmapUtils
     * also keeps downloaded images in a disk cache.
     */
    public BitmapUtils(Context context) {
        this.globalConfig = new BitmapGlobalConfig();
        this.defaultDisplayConfig = new BitmapDisplayConfig();
    }

    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        globalConfig.setThreadPoolSize(threadPoolSize);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public BitmapUtils configDownloader(Downloader downloader) {
        globalConfig.setDownloader(downloader);
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        if (callBack == null) {
            callBack = new DefaultBitmapLoadCallBack<T>();
        }
        if (displayConfig == null) {
            displayConfig = defaultDisplayConfig;
        }
        synchronized (CURRENT_TASKS) {
            BitmapLoadTask<?> previous = CURRENT_TASKS.remove(container);
            if (previous != null) {
                previous.cancel();
            }
        }
        if (TextUtils.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = globalConfig.getMemoryCache().get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (displayConfig.getLoadingDrawable() != null) {
            callBack.setDrawable(container, displayConfig.getLoadingDrawable());
        }
        // The downloader is taken now: callers switch it between displays.
        BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, displayConfig, callBack,
                globalConfig.getDownloader(), globalConfig.getMemoryCache());
        synchronized (CURRENT_TASKS) {
            CURRENT_TASKS.put(container, task);
        }
        globalConfig.getExecutor().execute(task);
    }

    /**
     * One display's download, run on a pool thread; the result is delivered on the main thread
     * unless the load was cancelled or the container went to another uri meanwhile.
     */
    public static class BitmapLoadTask<T extends View> implements Runnable {

        private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

        private final WeakReference<T> containerReference;
        private final String uri;
        private final BitmapDisplayConfig displayConfig;
        private final BitmapLoadCallBack<T> callBack;
        private final Downloader downloader;
        private final LruCache<String, Bitmap> memoryCache;
        private volatile boolean cancelled;

        BitmapLoadTask(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack,
                       Downloader downloader, LruCache<String, Bitmap> memoryCache) {
            this.containerReference = new WeakReference<T>(container);
            this.uri = uri;
            this.displayConfig = displayConfig;
            this.callBack = callBack;
            this.downloader = downloader;
            this.memoryCache = memoryCache;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            Bitmap bitmap = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                long length = downloader.downloadToStream(uri, out, this);
                if (length > 0 && !cancelled) {
                    byte[] data = out.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = displayConfig.getBitmapConfig();
                    // The image is decoded at full size, unlike xUtils, which samples it down to
                    // the display config's maximum size.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            } catch (Exception e) {
                Log.w(TAG, "load failed: " + uri, e);
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "no memory for " + uri, e);
            }
            final Bitmap result = bitmap;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result);
                }
            });
        }

        private void deliver(Bitmap bitmap) {
            T container = containerReference.get();
            if (cancelled || container == null) {
                return;
            }
            synchronized (CURRENT_TASKS) {
                if (CURRENT_TASKS.get(container) != this) {
                    return;
                }
                CURRENT_TASKS.remove(container);
            }
            if (bitmap != null) {
                memoryCache.put(uri, bitmap);
                callBack.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.URI);
            } else {
                callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
            }
        }
    }
}
