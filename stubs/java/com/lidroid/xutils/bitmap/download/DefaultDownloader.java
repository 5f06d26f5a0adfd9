/*
 * Stand-in for xUtils 2's com.lidroid.xutils.bitmap.download.DefaultDownloader (the library is not
 * served by any registry): downloads an http(s) (or file:) image uri with URLConnection.
 */
package com.lidroid.xutils.bitmap.download;

import android.util.Log;

import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDownloader extends Downloader {

    private static final String TAG = "DefaultDownloader";
    private static final int TIMEOUT_MS = 15 * 1000;

    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        URLConnection connection = null;
        InputStream in = null;
        try {
            // Only URL schemes are handled, so a plain file path fails here, unlike xUtils, whose
            // DefaultDownloader also reads absolute file paths and assets/ entries.
            connection = new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
                Log.w(TAG, uri + " answered " + ((HttpURLConnection) connection).getResponseCode());
                return -1;
            }
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (task != null && task.isCancelled()) {
                    return -1;
                }
                outputStream.write(buffer, 0, read);
                total += read;
            }
            return total;
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + uri, e);
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
