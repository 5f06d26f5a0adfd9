/*
 * Shows a message as a toast, briefly or for longer, in the given context; each call makes and
 * shows a new toast.
 */
package cn.com.prisavel.robineight.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public class MyToast {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
