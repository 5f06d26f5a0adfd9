/*
 * Holds the app's image folder path, worked out once when the class is first loaded.
 */
package cn.com.prisavel.robineight.util;

import android.content.Context;
import android.os.Environment;

import cn.com.prisavel.robineight.common.MyApp;

import java.io.File;

/**
 * Fixed settings of the app.
 */
public class MyConfig {

    /**
     * Folder of the app's images and cached files: "images" in the app's external files folder, or
     * in its internal files folder when there is no external storage. MyApp creates it at start,
     * the settings screen shows its size and clears it.
     */
    public static String path = imagePath();

    private static String imagePath() {
        // Because path is set at class load, the state at the first use of MyConfig decides the
        // folder for the rest of the process, unless path is reassigned.
        Context context = MyApp.getMg();
        File dir = null;
        if (context != null) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        } else {
            // Without a context, the folder is a robineight directory in public external storage.
            dir = new File(Environment.getExternalStorageDirectory(), "robineight");
        }
        // The result ends with a separator, so a file name can be appended to it directly.
        return new File(dir, "images").getAbsolutePath() + File.separator;
    }
}
