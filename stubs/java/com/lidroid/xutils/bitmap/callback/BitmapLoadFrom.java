/*
 * Stand-in for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadFrom (the library is not
 * served by any registry): where a displayed bitmap came from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    /**
     * There is no DISK_CACHE constant, unlike xUtils.
     */
    MEMORY_CACHE, URI
}
