/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters, two per
 * digest byte. Any exception is rethrown as IllegalStateException, including the one a null input
 * causes.
 */
package org.x.util.data;

import java.security.MessageDigest;

public class Md5Maker {
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder buf = new StringBuilder();
            for (byte b : digest) {
                buf.append(String.format("%02x", b));
            }
            return buf.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
