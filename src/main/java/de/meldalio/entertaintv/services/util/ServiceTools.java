/*
 * Static string, collection, URL, hashing and time-stamp helpers, plus a report of the default
 * display's HDR formats. Most helpers are stateless. The one shared state is a static HDR10+ flag:
 * setHdr10PlusSupported writes it and getSupportedHdrFormats reads it, so the flag must be set to
 * true before the report for it to take effect. The list helpers change the caller's list in place
 * and match elements with equals.
 */
package de.meldalio.entertaintv.services.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import logging.Logger;

import app.text.TextBuilder;

import rest.HttpRequest.HttpMethod;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ServiceTools {

    /**
     * Shared by every caller. It is false until setHdr10PlusSupported is called, and it is read
     * only as a fallback when the display itself does not list HDR10+.
     */
    private static boolean isHdr10PlusSupported;

    private ServiceTools() {
    }

    /**
     * Appends each element of newList that is not equal to one already in currentList, in
     * newList's order. Each check runs against the growing list, so a value repeated in newList is
     * added once: [a] with [b, b] gives [a, b]. A null currentList, or a null or empty newList,
     * leaves everything unchanged.
     */
    public static <T> void addNewObjects(@Nullable List<T> currentList, @Nullable List<T> newList) {
        if (currentList != null && !isEmpty(newList)) {
            for (T newValue : newList) {
                boolean contains = false;
                for (T currentValue : currentList) {
                    if (currentValue.equals(newValue)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    currentList.add(newValue);
                }
            }
        }
    }

    /**
     * Returns true once any pattern occurs as a substring, and an empty pattern string matches any
     * non-empty text. Null or empty text, or a null or empty pattern array, gives false.
     */
    public static boolean containsAny(@Nullable String text, @Nullable String... pattern) {
        if (TextUtils.isEmpty(text) || pattern == null || pattern.length == 0) {
            return false;
        }

        for (String value : pattern) {
            if (text.contains(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * returns true if text contains pattern, ignoring case
     */
    public static boolean containsIgnoreCase(@Nullable String text, @Nullable String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        // Both sides are lowercased with the default locale before the substring test.
        return text.toLowerCase().contains(pattern.toLowerCase());
    }

    /**
     * With no patterns, only a null text counts as a match. Otherwise value.equals(text) is used,
     * so a null text never matches.
     */
    public static boolean equalsAny(@Nullable String text, @Nullable String... pattern) {
        if (pattern == null || pattern.length == 0) {
            return text == null;
        }

        for (String value : pattern) {
            if (value.equals(text)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan. Unlike the String overloads, a null or empty pattern array gives false.
     */
    public static boolean equalsAny(int number, @SuppressWarnings("SameParameterValue") int... pattern) {
        if (pattern == null || pattern.length == 0) {
            return false;
        }

        for (int value : pattern) {
            if (value == number) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rules as the String equalsAny, but compares with equalsIgnoreCase.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean equalsAnyIgnoreCase(@Nullable String text, @Nullable String... pattern) {
        if (pattern == null || pattern.length == 0) {
            return text == null;
        }

        for (String value : pattern) {
            if (value.equalsIgnoreCase(text)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null or empty text yields 0. removeLastPathSegment uses this to count slashes.
     */
    public static int getNumberOfOccurrence(String text, char character) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int occurrences = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == character) {
                occurrences++;
            }
        }
        return occurrences;
    }

    /**
     * Lists the default display's HDR types, each name followed by a ';' passed to TextBuilder as
     * optional text. The switch handles Dolby Vision, HDR10 and HLG, HDR10+ is checked separately
     * and only from Android Q, and other types are skipped. With a null display, the result is
     * whatever an empty TextBuilder renders and the flag fallback is not applied.
     */
    public static String getSupportedHdrFormats(WindowManager windowManager) {
        TextBuilder textBuilder = new TextBuilder();
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
            if (hdrCapabilities != null) {
                for (int type : hdrCapabilities.getSupportedHdrTypes()) {
                    switch (type) {
                        case Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION:
                            textBuilder.addText("DOLBY_VISION").addOptionalText(";");
                            break;
                        case Display.HdrCapabilities.HDR_TYPE_HDR10:
                            textBuilder.addText("HDR10").addOptionalText(";");
                            break;
                        case Display.HdrCapabilities.HDR_TYPE_HLG:
                            textBuilder.addText("HLG").addOptionalText(";");
                            break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && type == Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS) {
                        textBuilder.addText("HDR10+").addOptionalText(";");
                    }
                }
            }

            // Adds HDR10+ from the static flag only when the display did not report it, so the
            // flag never adds a second HDR10+ entry.
            if (!textBuilder.toString().contains("HDR10+") && isHdr10PlusSupported) {
                textBuilder.addText("HDR10+").addOptionalText(";");
            }
        }
        return textBuilder.toString();
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Reverse of containsAny: true when text is a substring of some pattern, e.g. text "ab"
     * matches pattern "xaby". With no patterns, only a null text matches.
     */
    public static boolean isPartOfAny(@Nullable String text, @Nullable String... pattern) {
        if (pattern == null || pattern.length == 0) {
            return text == null;
        }

        for (String value : pattern) {
            if (value.contains(text)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isPdfUrl(String path) {
        // The suffix test is on the letters "pdf" alone, without a preceding dot.
        return isUrl(path) && path.endsWith("pdf");
    }

    public static boolean isUrl(String path) {
        // The "http" prefix test also accepts paths that start with "https".
        return !TextUtils.isEmpty(path) && path.startsWith("http");
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, so 16
     * digest bytes give 32 lowercase hex digits. Returns an empty string if MD5 is unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff". The
                // loop below left-pads single digits, so 10 becomes "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(b & 0xFF));
                while (h.length() < 2)
                    h.insert(0, "0");
                sb.append(h.toString());
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.logThrowable(e);
        }
        return "";
    }

    public static boolean onlyContainsNumbers(@Nullable String text) {
        // Accepts digits with at most one leading sign: "-42" passes, while "+", "4.2" and ""
        // fail.
        return !TextUtils.isEmpty(text) && text.matches("^[+-]?[0-9]+$");
    }

    /**
     * Looks up the enum constant without regard to case. An unknown name, or a null type that
     * fails in toUpperCase, returns fallback.
     */
    public static HttpMethod parseMethod(String type, HttpMethod fallback) {
        try {
            return HttpMethod.valueOf(type.toUpperCase());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    public static void printStackTrace(String tag, String message) {
        // A fresh Exception captures the current call stack, so the log shows where this was
        // called without anything being thrown.
        Logger.logStackTrace(tag, new Exception(), message);
    }

    // Drops the colon of a trailing time zone offset (e.g. "+01:00" -> "+0100") and the fraction
    // digits past milliseconds (e.g. ".4375098" -> ".437"), which SimpleDateFormat would read as
    // milliseconds
    public static String processUnsafeDateFormat(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return timeStamp;
        }
        // Only a run of four or more digits after a dot is cut back to the dot and three digits;
        // shorter fractions stay as they are.
        timeStamp = timeStamp.replaceFirst("(\\.\\d{3})\\d+", "$1");
        // A yyyy-MM-ddTHH:mm:ss prefix ends at index 18, so only a last colon past index 19 is
        // taken as the offset's. The time colons at 13 and 16 are kept, and only that last colon
        // is removed.
        if (timeStamp.lastIndexOf(":") > 19) {
            String first = timeStamp.substring(0, timeStamp.lastIndexOf(":"));
            String last = timeStamp.substring(timeStamp.lastIndexOf(":") + 1);
            timeStamp = first + last;
        }
        return timeStamp;
    }

    public static String removeLastPathSegment(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("/")) {
            return url;
        }

        boolean startsWithProtocol = url.matches("[a-zA-Z]+://.*"); // protocol://
        int protocolCount = getNumberOfOccurrence(url, '/');

        if (startsWithProtocol && protocolCount < 3) {
            return url;
        }

        if (url.endsWith("/")) {
            return removeLastPathSegment(url.substring(0, url.lastIndexOf("/")));
        } else {
            return url.substring(0, url.lastIndexOf("/"));
        }
    }

    public static void setHdr10PlusSupported(boolean isHdr10PlusSupported) {
        ServiceTools.isHdr10PlusSupported = isHdr10PlusSupported;
    }

    /**
     * Replaces the first element equal to newValue, keeping its position, or appends newValue when
     * none is equal. A null list or value is ignored. Equality comes from newValue.equals, so the
     * replacement refreshes whatever state equals does not compare.
     */
    public static <T> void updateObject(@Nullable List<T> currentList, @Nullable T newValue) {
        if (currentList != null && newValue != null) {
            int index = -1;
            for (int i = 0; i < currentList.size(); i++) {
                if (newValue.equals(currentList.get(i))) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                currentList.set(index, newValue);
            } else {
                currentList.add(newValue);
            }
        }
    }
}
