/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or "" if the
 * digest cannot be made.
 */
package com.android.rpa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    //小写十六进制MD5
    public static String get(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte unsigned in two digits, so -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
