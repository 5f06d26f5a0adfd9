/*
 * Stand-in for xUtils 2's com.lidroid.xutils.bitmap.BitmapGlobalConfig (the library is not served
 * by any registry): what a BitmapUtils shares among its loads, i.e. the download thread pool,
 * the downloader, and a memory cache of decoded bitmaps (one per process, keyed by uri, an eighth
 * of the heap).
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapGlobalConfig {

    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private int threadPoolSize = 5;
    private ThreadPoolExecutor executor;
    private Downloader downloader;

    /** The size of the pool that the first load makes; the app sets it before any load. */
    public synchronized void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "BitmapUtils");
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public synchronized Downloader getDownloader() {
        if (downloader == null) {
            downloader = new DefaultDownloader();
        }
        return downloader;
    }

    public synchronized void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return MEMORY_CACHE;
    }
}
