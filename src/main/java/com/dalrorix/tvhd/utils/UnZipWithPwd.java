/*
 * Opens the archive with zip4j using the given password, extracts every entry into destDir, then
 * builds the returned list from the names in the archive's file headers.
 */
package com.dalrorix.tvhd.utils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.util.ArrayList;
import java.util.List;

public class UnZipWithPwd {

    /**
     * Extracts the password-protected zip into destDir and returns the names it extracted.
     */
    public static List<String> unzipTxt(String zipFilePath, String destDir, String password) throws ZipException {
        // A null password fails here with a NullPointerException, before the archive is opened.
        ZipFile zipFile = new ZipFile(zipFilePath, password.toCharArray());
        zipFile.extractAll(destDir);
        List<String> names = new ArrayList<>();
        for (FileHeader header : zipFile.getFileHeaders()) {
            names.add(header.getFileName());
        }
        return names;
    }
}
