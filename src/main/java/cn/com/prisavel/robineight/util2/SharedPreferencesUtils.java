/*
 * Both methods open the same private preferences file on each call, so a value stored by
 * saveString is what getString reads back under that key.
 */
package cn.com.prisavel.robineight.util2;

import android.content.Context;

/**
 * Key-value store for cached data (e.g. the last search answer).
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    public static void saveString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until done; its success result
        // is ignored.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        // defValue comes back when the key has never been saved.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
