/*
 * Hex-encodes bytes and computes an MD5 hex digest of a string.
 */
package app.core3;

import logging.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes to 128..255, e.g. -1 becomes ff; single-digit
            // values are padded, so 10 gives 0a.
            String raw = Integer.toHexString(b & 0xFF);
            while (raw.length() < 2) {
                raw = "0" + raw;
            }
            sb.append(raw);
        }
        return sb.toString();
    }

    public static String md5(String hashable) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encodes with the platform default charset. The method returns null only if MD5 is
            // unavailable.
            md.update(hashable.getBytes());
            return HashUtils.toHex(md.digest());
        }
        catch (NoSuchAlgorithmException e) {
            Logger.error(e);
            return null;
        }
    }

}
