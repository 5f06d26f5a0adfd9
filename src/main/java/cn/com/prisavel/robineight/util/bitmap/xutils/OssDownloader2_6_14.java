/*
 * A Downloader for the xUtils bitmap pipeline that turns a key into a full url and leaves the
 * transfer itself, return value included, to the library's DefaultDownloader.
 */
package cn.com.prisavel.robineight.util.bitmap.xutils;

import android.content.Context;

import cn.com.prisavel.robineight.util.HelpTools;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.OutputStream;

/**
 * Downloader for image addresses that are not http urls but storage keys: the key is fetched
 * from the backend, under its base address (HelpTools.getUrl(key)).
 */
public class OssDownloader2_6_14 extends Downloader {
    /**
     * Made on the first getInstance call and shared after that.
     */
    private static OssDownloader2_6_14 instance;

    private final DefaultDownloader httpDownloader = new DefaultDownloader();

    /**
     * One downloader per process; the context and the config of the first call are not needed to
     * fetch from the backend.
     */
    public static synchronized OssDownloader2_6_14 getInstance(Context context, BitmapGlobalConfig globalConfig) {
        if (instance == null) {
            instance = new OssDownloader2_6_14();
        }
        return instance;
    }

    @Override
    public long downloadToStream(String key, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        // A leading slash is dropped before the key is joined to the base, so /img/a.jpg becomes
        // img/a.jpg; a key without one is used as it is.
        String path = key.startsWith("/") ? key.substring(1) : key;
        return httpDownloader.downloadToStream(HelpTools.getUrl(path), outputStream, task);
    }
}
