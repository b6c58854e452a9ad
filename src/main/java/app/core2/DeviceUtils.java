/*
 * Writes typed values into a Gson JsonObject under the caller's preferred key spelling, finds the
 * active network interface's address and MAC, names Android API levels, hashes strings to MD5 hex,
 * and reads name/value pairs from an XML parameter list. findNetworkInfo walks the interfaces and
 * builds each candidate through buildNetworkInfo and formatMacAddress. parseTr069Parameters runs
 * an XmlPullParser through the document and hands each ParameterValueStruct to a chain of readers.
 * Each reader leaves the parser on its element's end tag.
 */
package app.core2;

import app.network.DeviceInfoBuilder;

import app.model.ConfigTable;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.google.gson.JsonObject;

import app.core3.IoUtils;

import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceUtils {

    /**
     * Writes value under the spelling found in keys when one matches headerName ignoring case,
     * otherwise under headerName itself; with keys [UserAgent], "useragent" is written as
     * "UserAgent".
     */
    public static void putValue(List<String> keys, JsonObject jsonObject, String headerName, Object value) {
        if (!putValueIfKeyExists(keys, jsonObject, headerName, value)) {
            putJsonValue(jsonObject, headerName, value);
        }
    }

    /**
     * The first case-insensitive match wins. It returns true even when putJsonValue writes nothing
     * because the value's type is unsupported.
     */
    public static boolean putValueIfKeyExists(List<String> keys, JsonObject jsonObject, String headerName, Object value) {
        for (String key : keys) {
            if (key.equalsIgnoreCase(headerName)) {
                putJsonValue(jsonObject, key, value);
                return true;
            }
        }
        return false;
    }

    /**
     * Only String, Number and Boolean values are written; null or any other type leaves the object
     * unchanged.
     */
    private static void putJsonValue(JsonObject jsonObject, String headerName, Object value) {
        if (value instanceof String) {
            jsonObject.addProperty(headerName, (String) value);
        }
        if (value instanceof Number) {
            jsonObject.addProperty(headerName, (Number) value);
        }
        if (value instanceof Boolean) {
            jsonObject.addProperty(headerName, (Boolean) value);
        }
    }

    /**
     * Appends optional after one space only when showOptional is true and optional is non-empty.
     * For example ("9.0", "Pie", true) gives "9.0 Pie" and ("1.0", "", true) gives "1.0".
     */
    public static String formatWithOptionalLabel(String main, String optional, boolean showOptional) {
        return main +
                (showOptional && !TextUtils.isEmpty(optional) ? " " + optional : "");
    }

    /**
     * Each byte becomes two uppercase hex digits and a colon, and the last colon is then removed,
     * so bytes 00 1A FF give "00:1A:FF". Null and empty arrays give "".
     */
    private static String formatMacAddress(byte[] macAddr) {
        if (macAddr == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        for (byte b : macAddr) {
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * Only interfaces that are up and whose display name contains neither "dummy" nor "lo" become
     * candidates. An exception while walking them is logged, and the candidates gathered so far
     * are still searched. The first with a non-empty IP wins; otherwise an empty builder is
     * returned.
     */
    static DeviceInfoBuilder findNetworkInfo() {
        List<DeviceInfoBuilder> info = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                List<InetAddress> addrs = Collections.list(ni.getInetAddresses());
                if (ni.isUp() && (!ni.getDisplayName().contains("dummy") && !ni.getDisplayName().contains("lo"))) {

                    info.add(buildNetworkInfo(ni, addrs));
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        for (DeviceInfoBuilder deviceInfoBuilder : info) {
            if (!TextUtils.isEmpty(deviceInfoBuilder.getIpAddress())) {
                return deviceInfoBuilder;
            }
        }

        return new DeviceInfoBuilder();
    }

    /**
     * Records the display name and MAC, then files each non-loopback address by text length. When
     * several addresses fall into one slot, the last one seen is kept.
     */
    private static DeviceInfoBuilder buildNetworkInfo(NetworkInterface ni, List<InetAddress> addrs) throws SocketException {
        DeviceInfoBuilder deviceInfoBuilder = new DeviceInfoBuilder()
                .setDeviceModel(ni.getDisplayName())
                .setMacAddress(formatMacAddress(ni.getHardwareAddress()));

        for (InetAddress addr : addrs) {
            if (!addr.isLoopbackAddress()) {
                String sAddr = addr.getHostAddress();
                // Addresses longer than 15 characters cannot be IPv4
                if (sAddr != null && sAddr.length() > 15) {
                    deviceInfoBuilder.setCarrierName(sAddr);
                } else {
                    deviceInfoBuilder.setIpAddress(sAddr);
                }
            }
        }

        return deviceInfoBuilder;
    }

    /**
     * Gives the version number alone, for example "9.0" on API 28.
     */
    public static String getAndroidVersionName() {
        return versionNameForApi(Build.VERSION.SDK_INT, false);
    }


    /**
     * Maps levels 1 to 36 to a release number, adding the label when includeVersionString is true:
     * (28, true) gives "9.0 Pie" and (28, false) gives "9.0". Levels 1 and 2 have no label, so
     * they stay "1.0" and "1.1" either way. Any other level, including zero or negatives, gives
     * "API " plus the number.
     */
    public static String versionNameForApi(int apiLevel, boolean includeVersionString) {
        switch (apiLevel) {
            case 1:
                return formatWithOptionalLabel("1.0", "", includeVersionString);
            case 2:
                return formatWithOptionalLabel("1.1", "", includeVersionString);
            case 3:
                return formatWithOptionalLabel("1.5", "Cupcake", includeVersionString);
            case 4:
                return formatWithOptionalLabel("1.6", "Donut", includeVersionString);
            case 5:
                return formatWithOptionalLabel("2.0", "Eclair", includeVersionString);
            case 6:
                return formatWithOptionalLabel("2.0.1", "Eclair", includeVersionString);
            case 7:
                return formatWithOptionalLabel("2.1", "Eclair", includeVersionString);
            case 8:
                return formatWithOptionalLabel("2.2", "Froyo", includeVersionString);
            case 9:
                return formatWithOptionalLabel("2.3", "Gingerbread", includeVersionString);
            case 10:
                return formatWithOptionalLabel("2.3.3", "Gingerbread", includeVersionString);
            case 11:
                return formatWithOptionalLabel("3.0", "Honeycomb", includeVersionString);
            case 12:
                return formatWithOptionalLabel("3.1", "Honeycomb", includeVersionString);
            case 13:
                return formatWithOptionalLabel("3.2", "Honeycomb", includeVersionString);
            case 14:
                return formatWithOptionalLabel("4.0", "Ice Cream Sandwich", includeVersionString);
            case 15:
                return formatWithOptionalLabel("4.0.3", "Ice Cream Sandwich", includeVersionString);
            case 16:
                return formatWithOptionalLabel("4.1", "Jelly Bean", includeVersionString);
            case 17:
                return formatWithOptionalLabel("4.2", "Jelly Bean", includeVersionString);
            case 18:
                return formatWithOptionalLabel("4.3", "Jelly Bean", includeVersionString);
            case 19:
                return formatWithOptionalLabel("4.4", "KitKat", includeVersionString);
            case 20:
                return formatWithOptionalLabel("4.4", "KitKat Watch", includeVersionString);
            case 21:
                return formatWithOptionalLabel("5.0", "Lollipop", includeVersionString);
            case 22:
                return formatWithOptionalLabel("5.1", "Lollipop", includeVersionString);
            case 23:
                return formatWithOptionalLabel("6.0", "Marshmallow", includeVersionString);
            case 24:
                return formatWithOptionalLabel("7.0", "Nougat", includeVersionString);
            case 25:
                return formatWithOptionalLabel("7.1", "Nougat", includeVersionString);
            case 26:
                return formatWithOptionalLabel("8.0", "Oreo", includeVersionString);
            case 27:
                return formatWithOptionalLabel("8.1", "Oreo", includeVersionString);
            case 28:
                return formatWithOptionalLabel("9.0", "Pie", includeVersionString);
            case 29:
                return formatWithOptionalLabel("10.0", "Android 10", includeVersionString);
            case 30:
                return formatWithOptionalLabel("11.0", "Android 11", includeVersionString);
            case 31:
                return formatWithOptionalLabel("12.0", "Android 12", includeVersionString);
            case 32:
                return formatWithOptionalLabel("12.1", "Android 12L", includeVersionString);
            case 33:
                return formatWithOptionalLabel("13.0", "Android 13", includeVersionString);
            case 34:
                return formatWithOptionalLabel("14.0", "Android 14", includeVersionString);
            case 35:
                return formatWithOptionalLabel("15.0", "Android 15", includeVersionString);
            case 36:
                return formatWithOptionalLabel("16.0", "Android 16", includeVersionString);
            default:
                return "API " + apiLevel;
        }
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Same test as ApiClientUtils.isHttpUrl: non-empty and starting with http, https included.
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. Bytes come from getBytes()
     * in the platform default charset, and a null input throws NullPointerException.
     */
    public static String md5Hex(String input) {

        String hashed = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());

            byte byteData[] = md.digest();

            //convert byte array to hex format
            StringBuilder sb = new StringBuilder();

            for (byte aByteData : byteData) {
                // Masking with 0xff turns a negative byte into 0 to 255, and the loop pads to two
                // digits, so byte 0x0A becomes "0a" rather than "a".
                StringBuilder hex = new StringBuilder(Integer.toHexString(0xff & aByteData));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                sb.append(hex);
            }
            hashed = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }

        return hashed;
    }

    /**
     * Passes each ParameterValueStruct's Name text and Value text to result.put. Any exception,
     * including one from a null xml, is logged and the entries read so far are returned.
     */
    public static ConfigTable parseTr069Parameters(String xml) {


        ConfigTable result = new ConfigTable();

        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream inputStream = null;
        try {

            inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            parser.setInput(inputStream, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The outer tag name is matched ignoring case, while the Name and Value
                        // children are matched exactly.
                        if (parser.getName().equalsIgnoreCase("ParameterValueStruct")) {

                            Pair<String, String> pair = parseParameterStruct(parser);

                            // A struct without a Name or Value child yields null for that half of
                            // the pair.
                            result.put(pair.first, pair.second);
                        }
                        break;
                }

                // parseParameterStruct returns with the parser on the struct's end tag, so this
                // next() moves past it.
                eventType = parser.next();
            }

        } catch (Exception e) {
            Logger.logException(e);

        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return result;
    }


    /**
     * A null namespace lets each require call accept the tag in any namespace.
     */
    private static final String namespace = null;

    /**
     * Parses the contents of a single Struct data into a descriptor pair(key/value).
     */
    private static Pair<String, String> parseParameterStruct(XmlPullParser parser) throws XmlPullParserException, IOException {
        String key = null;
        String value = null;

        // Throws XmlPullParserException unless the parser is on this start tag.
        parser.require(XmlPullParser.START_TAG, namespace, "ParameterValueStruct");
        // readTextElement and skipElement each consume a child up to its own end tag, so the first
        // END_TAG seen here is the struct's own, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Name".equals(name)) {
                key = readTextElement(parser, name);
            } else if ("Value".equals(name)) {
                value = readTextElement(parser, name);
            } else {
                skipElement(parser);
            }
        }
        return new Pair<>(key, value);
    }

    /**
     * Reads the text of an element and checks that the specified end tag follows it.
     *
     * @param parameterTag name of the end tag for this element
     * @return the text content of the field
     */
    private static String readTextElement(XmlPullParser parser, String parameterTag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, parameterTag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, parameterTag);
        return result;
    }

    /**
     * reads the text content of a field
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <Value/>, next() returns the end tag at once and "" is
        // returned. Otherwise nextTag() moves from the text to the end tag that readTextElement
        // then checks.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skips the contents of a field until the end tag is found
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be entered on a start tag; any other position throws IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting: for <X><Y/></X> entered at X, depth goes 1, 2, 1, 0 and the parser stops
        // on X's end tag. The caller's next() then moves past it.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
