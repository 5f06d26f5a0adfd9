/*
 * Sums file lengths recursively through a folder tree and formats the total in 1024-based units
 * with two decimals.
 */
package cn.com.prisavel.robineight.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Readable sizes of files and folders.
 */
public class FileSizeUtil {

    /**
     * The size of the file, or of everything under the folder, as B, KB, MB or GB ("0B" when
     * missing).
     */
    public static String getAutoFormatFileOrFilesSize(String path) {
        return formatFileSize(getSize(new File(path)));
    }

    private static long getSize(File file) {
        // A missing path counts as 0 bytes and therefore formats as "0B".
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles is null when the folder cannot be read; that folder then adds nothing to the
        // total.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
