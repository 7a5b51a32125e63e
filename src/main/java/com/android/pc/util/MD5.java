/*
 * Hashes text with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lower-case hex
 * digits.
 */
package com.android.pc.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first, and masking with 0xf drops a
                // negative byte's sign bits, so byte -1 gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
