/*
 * Hashes a string to MD5 hex text, or returns an empty string if the MD5 algorithm is unavailable.
 */
package com.obnedor.vortexcrm.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class md5sum {

    // Lowercase hex MD5 (32 characters) of the UTF-8 bytes of s
    public static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x pads each byte and prints it unsigned, so byte -1 gives "ff" and byte 10 gives
            // "0a".
            for (byte b : hash)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
