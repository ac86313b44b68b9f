/*
 * Deletes files in files/tsfile: cleanOldFiles removes only those unmodified for five minutes, and
 * cleanAllOldFiles removes every file. Subfolders are left alone, and a missing folder means there
 * is nothing to do.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理 files/tsfile 下的缓存分片
 */
public class FileCleaner {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private static final long MAX_AGE = 5 * 60 * 1000;

    public static void cleanOldFiles(Context context) {
        // A file modified 300001 ms ago is deleted; one modified exactly 300000 ms ago is kept.
        long deadline = System.currentTimeMillis() - MAX_AGE;
        for (File file : listTsFiles(context)) {
            if (file.isFile() && file.lastModified() < deadline) {
                // A failed delete is ignored, and the next call tries the file again.
                file.delete();
            }
        }
    }

    public static void cleanAllOldFiles(Context context) {
        for (File file : listTsFiles(context)) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private static File[] listTsFiles(Context context) {
        File[] files = new File(context.getFilesDir(), "tsfile").listFiles();
        // listFiles returns null when the folder is missing or unreadable, so an empty array
        // stands in for it.
        return files == null ? new File[0] : files;
    }
}
