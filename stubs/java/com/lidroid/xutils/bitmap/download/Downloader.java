/*
 * Stand-in for xUtils 2's com.lidroid.xutils.bitmap.download.Downloader (the library is not served
 * by any registry): fetches the bytes of one image uri for BitmapUtils, on a download thread.
 */
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

public abstract class Downloader {

    /**
     * Writes the image at uri to outputStream and returns the number of bytes written, or -1 when
     * the download failed or task was cancelled meanwhile (task.isCancelled()).
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);
}
