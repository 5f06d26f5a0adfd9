/*
 * Empties a folder depth first: each child folder is emptied before it is removed, because
 * File.delete does not remove a folder that still has content.
 */
package cn.com.prisavel.robineight.util;

import java.io.File;

/**
 * Clears cache folders.
 */
public class DataCleanManager {

    /**
     * Deletes everything under the folder and keeps the folder itself.
     */
    public static void cleanCustomCache(String dirPath) {
        // listFiles is null for a missing path or a plain file, which leaves nothing to delete.
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
