/*
 * Computes lowercase hex MD5 digests of strings and whole files and compares them with expected
 * values. Each digest call stores a new MessageDigest in a shared static field and converts the
 * result through bufferToHex.
 */
package com.dalrorix.tvhd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Utils {

    private static char md5Chars[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static MessageDigest messagedigest;

    /**
     * Writes the high nibble and then the low one: byte 0xA7 (-89) gives "a" then "7". Masking
     * before the shift keeps the sign bit from producing a negative index.
     */
    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        stringbuffer.append(md5Chars[(0xf0 & bt) >> 4]);
        stringbuffer.append(md5Chars[0xf & bt]);
    }


    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte bytes[], int offset, int length) {
        StringBuffer stringbuffer = new StringBuffer(length * 2);
        int index = offset;
        for (int end = offset + length; index < end; index++)
            appendHexPair(bytes[index], stringbuffer);

        return stringbuffer.toString();
    }

    /**
     * Case-sensitive comparison with the lowercase output, so an uppercase expected hash never
     * matches.
     */
    public static boolean check(File file, String md5) throws Exception {
        return getFileMD5String(file).equals(md5);
    }

    public static boolean check(String string, String md5) throws Exception {
        return getStringMD5String(string).equals(md5);
    }

    public static String getFileMD5String(File file) throws Exception {
        messagedigest = MessageDigest.getInstance("MD5");
        try (FileInputStream fis = new FileInputStream(file)) {
            // The whole file is memory-mapped read-only and fed to the digest in a single update.
            messagedigest.update(fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length()));
        }
        return bufferToHex(messagedigest.digest());
    }

    /**
     * Returns null instead of throwing when hashing fails, after logging the error.
     */
    public static String getStringMD5(String string) {
        try {
            return getStringMD5String(string);
        } catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }

    public static String getStringMD5String(String string) throws Exception {
        messagedigest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
        // encoding.
        messagedigest.update(string.getBytes());
        return bufferToHex(messagedigest.digest());
    }
}
