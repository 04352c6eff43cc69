/*
 * Returns the lowercase hexadecimal MD5 of a string, using one digest shared by all calls;
 * digest() resets it after each hash.
 */
package co.melrenex.pinkbird.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException(nsae);
        }
    }

    public static String md5(String s) {
        // getBytes() uses the platform default charset.
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            String h = Integer.toHexString(0xFF & aMessageDigest);
            // Each byte is padded to two digits, so 0x0a becomes "0a" and the result is always 32
            // characters.
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }
        return hexString.toString();
    }
}
