/*
 * Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (the library is not served by any
 * registry). Only d(String), the one member the app calls: a debug log line.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        // The tag is fixed, unlike xUtils, which derives it from the caller.
        Log.d("LogUtils", content);
    }
}
