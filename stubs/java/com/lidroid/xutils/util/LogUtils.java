/*
 * Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (the library is not served by any
 * registry). Only d(String), the one member the app calls: a debug log line tagged with the
 * simple name of the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        Log.d(callerTag(), content);
    }

    // The first frame outside this class and the JDK is the caller.
    private static String callerTag() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(LogUtils.class.getName()) && !className.startsWith("java.")
                    && !className.startsWith("dalvik.")) {
                return className.substring(className.lastIndexOf('.') + 1);
            }
        }
        return "LogUtils";
    }
}
