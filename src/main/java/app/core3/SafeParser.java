/*
 * Parsing and decoding that return a caller-supplied default instead of throwing. Every variant
 * catches any exception, so null input, a bad format or an unknown charset all yield the default.
 */
package app.core3;

public class SafeParser {

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        }
        catch (Exception e) {
             return defaultValue;
        }
    }

    public static long parseLongOrDefault(String base, long defaultValue) {
        try {
            return Long.parseLong(base);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static String decodeOrDefault(byte[] data, String charsetName, String defaultValue) {
        try {
            return new String(data, charsetName);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Unlike parseIntOrDefault, the default may be null, which lets callers tell a failed parse
     * from a parsed value.
     */
    public static Integer parseIntegerOrDefault(String base, Integer defaultValue) {
        try {
            return Integer.parseInt(base);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

}
