/*
 * Extracts a zip file into a folder entry by entry, creating folders as needed. Any IO error is
 * logged and stops the extraction, leaving whatever was written up to that point.
 */
package com.dalrorix.tvhd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipUtil {

    /**
     * Extracts every entry of the zip into outPath.
     */
    public static void Unzip(String zipFile, String outPath) {
        File outDir = new File(outPath);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are paths relative to outPath, so "a/b.txt" becomes outPath/a/b.txt.
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry can come before its folder
                // entry, or have none at all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy reads zis only up to the end of the current entry, after which
                    // getNextEntry moves on; only os is closed here, never zis.
                    copy(zis, os);
                }
            }
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        // An 8 KB buffer is used, and because the last read can be shorter, only the bytes
        // actually read are written.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }
}
