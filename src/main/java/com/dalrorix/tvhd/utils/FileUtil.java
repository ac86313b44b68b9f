/*
 * Reads the text of one named entry from a ZIP archive. Entries are listed through a
 * ZipInputStream over the file, while the matching entry is read through a ZipFile opened on the
 * same path.
 */
package com.dalrorix.tvhd.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Lines are joined with no separator, so "a\nb" yields "ab"; if no entry has exactly this name
     * the result is an empty string, and if the name occurs twice both contents are appended.
     */
    public static String readZipFile(String zipFilePath, String jsonFilePath) throws Exception {
        StringBuffer content = new StringBuffer();
        // 创建ZipFile对象；三者读完后都会关闭
        try (ZipFile zipFile = new ZipFile(zipFilePath);
             // 使用BufferedInputStream读取数据
             BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFilePath));
             // 创建ZipInputStream对象
             ZipInputStream zis = new ZipInputStream(bis)) {
            ZipEntry zipEntry = null;
            // 遍历ZIP文件条目
            while ((zipEntry = zis.getNextEntry()) != null) {
                // 检查是否是目录
                if (zipEntry.isDirectory()) {
                    continue;
                }
                System.out.println("file - " + zipEntry.getName() + " : " + zipEntry.getSize() + " bytes");
                // 读取目标条目的内容
                if (zipEntry.getName().equals(jsonFilePath)) {
                    // Decodes with the platform default charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }
                    reader.close();
                }
                System.out.println("读完");
            }
            zis.closeEntry();
        }
        return content.toString();
    }
}
