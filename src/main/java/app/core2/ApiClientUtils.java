/*
 * Fills the tr069_step1.xml asset template with device, network and user values, builds a
 * Digest-style Authorization header value, and posts JSON bodies with that header. The header is
 * built from a challenge parsed out of a WWW-Authenticate response when one is given. Otherwise it
 * uses a locally made realm, qop, nonce and opaque. postJsonWithFallback sends through postJson,
 * which always builds the header without a challenge, and tries a second URL once when the first
 * attempt throws. The remaining static helpers read response headers, split and test strings,
 * parse numbers and format timestamps.
 */
package app.core2;

import app.network.DeviceInfoBuilder;

import app.model.AuthToken;
import time.Clock;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import app.core3.DeviceIdProvider;
import app.core3.IoUtils;
import app.core3.SessionApplication;

import rest.HttpRequest;
import rest.HttpResponse;

import logging.Logger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class ApiClientUtils {


    /**
     * Tag passed to Logger.log when the request URL cannot be parsed.
     */
    private static final String logTag = "c";


    /**
     * Every occurrence of each {Placeholder} is replaced. If the template cannot be read, it is
     * "", every replace does nothing and "" is returned. user, authUrl and the looked-up device
     * values must be non-null, because String.replace throws NullPointerException on a null
     * replacement. Fields with no data on this device are written as "" or fixed zero values.
     */
    public static String buildTr069Step1Xml(String user, String authUrl) {


        // The first up interface that has an IP address; when none has one, this is an empty
        // builder.
        DeviceInfoBuilder deviceInfoBuilder = DeviceUtils.findNetworkInfo();
        String str = readAssetText("tr069_step1.xml")
                .replace("{Manufacturer}", Build.MANUFACTURER)
                .replace("{ProductClass}", Build.MODEL)
                .replace("{ModelName}", Build.DEVICE)
                .replace("{DeviceDescription}", Build.DEVICE)
                .replace("{UpTime}", "0")
                .replace("{FirstUseDate}", "0000-00-00T00:00:00")
                .replace("{HardwareVersion}", Build.DEVICE)
                .replace("{SoftwareVersion}", "Android_" + Build.VERSION.SDK_INT)
                .replace("{AdditionalHardwareVersion}", "")
                .replace("{AdditionalSoftwareVersion}", "")
                .replace("{ConnectionRequestURL}", "")
                .replace("{IPAddress}", deviceInfoBuilder.getIpAddress())
                .replace("{STBID}", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()))
                .replace("{UserID}", user)
                .replace("{AuthURL}", authUrl)
                .replace("{MACAddress}", deviceInfoBuilder.getMacAddress())
                .replace("{DeviceSoC}", "")
                .replace("{DeviceOS}", "Android")
                .replace("{Player}", "Accedo Player 1.0")
                .replace("{AccessType}", "");

        return str;
    }

    /**
     * Returned exactly as stored in the asset, with no substitution; "" if the asset cannot be
     * read.
     */
    public static String buildTr069Step3Xml() {
        return readAssetText("tr069_step3.xml");
    }

    /**
     * Any IOException is logged and turned into "", so callers never see the failure and get an
     * empty template instead.
     */
    private static String readAssetText(String fileName) {

        try {
            return IoUtils.readString(SessionApplication.getAppContext().getAssets().open(fileName));
        } catch (IOException e) {
            Logger.logException(e);
        }

        return "";
    }


    /**
     * One formatter is shared by all calls, and SimpleDateFormat keeps mutable state while
     * formatting. That is why each format call runs under a lock on this object.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.GERMANY);

    /**
     * Renders epoch milliseconds in the device's default time zone; for example 0 gives
     * "1970/01/01 00:00:00" on a device set to UTC.
     */
    public static String formatTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        Date act = calendar.getTime();
        synchronized (dateFormat) {
            return dateFormat.format(act);
        }
    }


    /**
     * The returned value starts with a space, then Digest and its fields, with the path of url as
     * uri and POST as the hashed method. Without authToken, realm is "acs", qop is "auth", and
     * nonce and opaque are made locally. With authToken, its realm, qop and opaque are used as
     * given, and its nonce unless that is empty. Returns "" when url does not parse as a URI.
     */
    public static String buildDigestAuthorization(String url, String username, String password, AuthToken authToken) {

        String path;
        try {
            URI uri = new URI(url);
            path = uri.getPath();
        } catch (URISyntaxException e) {
            Logger.log(logTag, "getAuthorizationHeaderForUrl() - failed extracting path form URL: " + url + " \n error + " + e);
            return "";
        }

        // Null credentials are hashed and sent as empty strings, so a header is still produced.
        if (username == null) username = "";
        if (password == null) password = "";

        // timeStamp and the random nonceCount only feed the locally made nonce and opaque; the nc
        // field is always 00000001.
        String timeStamp = String.valueOf(Clock.getInstance().currentTime());
        String nonceCount = String.valueOf(new SecureRandom().nextInt());
        // cNonce is a fresh random int on each call. md5(stbId + cNonce) is used both inside the
        // hash and as the cnonce field, so both must come from this one value.
        String cNonce = String.valueOf(new SecureRandom().nextInt());

        String stbId = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        String realm = authToken != null ? authToken.getRealm() : "acs";
        String qop = authToken != null ? authToken.getQop() : "auth";
        // The local nonce is Base64 of "timestamp:random". Base64.DEFAULT ends the output with a
        // line break, which trim removes so it does not land inside the quoted header value.
        String nonce = (authToken != null && !TextUtils.isEmpty(authToken.getNonce()) ? authToken.getNonce() : new String(Base64.encode(String.format("%s:%s", timeStamp, nonceCount).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8).trim());
        String opaque = authToken != null ? authToken.getOpaque() : DeviceUtils.md5Hex(String.format("%s%s", stbId, timeStamp));

        // response = md5(md5(username:realm:password) : nonce : 00000001 : cnonce : qop :
        // md5(POST:path)), each part as lowercase hex. Changing a header field without changing it
        // here makes response no longer match the sent fields.
        String digestResponse = DeviceUtils.md5Hex(String.format("%s:%s:%s:%s:%s:%s",
                DeviceUtils.md5Hex(String.format("%s:%s:%s", username, realm, password)).toLowerCase(),
                nonce,
                "00000001",
                DeviceUtils.md5Hex(stbId + cNonce),
                qop,
                DeviceUtils.md5Hex(String.format("%s:%s", HttpRequest.HttpMethod.POST.toString(), path)).toLowerCase()
        )).toLowerCase();

        final String digestFormat = " Digest realm=\"{realm}\", qop=\"{qop}\", uri=\"{uri}\", username=\"{username}\", nonce=\"{nonce}\", opaque=\"{opaque}\", nc={nc}, cnonce=\"{cnonce}\", response=\"{response}\"";

        // Each value is inserted as plain text from the variables above, so the header carries the
        // same realm, qop, nonce and cnonce that went into response.
        String header = digestFormat
                .replace("{realm}", realm)
                .replace("{qop}", qop)
                .replace("{uri}", path)
                .replace("{username}", username)
                .replace("{path}", path)
                .replace("{nonce}", nonce)
                .replace("{opaque}", opaque)
                .replace("{nc}", "00000001")
                .replace("{cnonce}", DeviceUtils.md5Hex(stbId + cNonce))
                .replace("{response}", digestResponse);

        return header;
    }

    /**
     * Returns only the first value stored under headerName. Returns "" when the response is null
     * or the header is absent or empty; a null or empty name reads Set-Cookie.
     */
    public static String getHeaderValue(HttpResponse httpResponse, String headerName) {

        if (httpResponse == null) return "";

        headerName = TextUtils.isEmpty(headerName) ? "Set-Cookie" : headerName;

        List<String> headers = httpResponse.getHeaders().get(headerName);

        if (headers == null || headers.isEmpty()) return "";

        return headers.get(0);
    }

    /**
     * Null when there is no WWW-Authenticate value; otherwise the fields parsed from its first
     * value.
     */
    public static AuthToken parseDigestChallenge(HttpResponse httpResponse) {

        String authHeader = getHeaderValue(httpResponse, "WWW-Authenticate");

        return TextUtils.isEmpty(authHeader) ? null : parseDigestHeader(authHeader);
    }

    /**
     * Strips "Digest ", every double quote and every space, splits on commas, then splits each
     * part at its first equals sign. For Digest realm="acs", nonce="ab==" this gives realm acs and
     * nonce ab==, since later equals signs stay in the value. Unknown keys, parts without '=' and
     * parts with an empty key or value are skipped, and absent fields stay "". Spaces inside
     * quoted values are removed too, and a comma inside a value splits it.
     */
    private static AuthToken parseDigestHeader(String digestString) {

        digestString = digestString.replace("Digest ", "").replace("\"", "").replace(" ", "");

        StringTokenizer tokens = new StringTokenizer(digestString, ",");
        String realm = "";
        String qop = "";
        String nonce = "";
        String opaque = "";

        // The guard keeps nextToken from running on an empty tokenizer; continue inside this
        // do-while jumps to the hasMoreTokens test.
        if (tokens.countTokens() > 0) {
            do {

                String token = tokens.nextToken();

                if (token.indexOf("=") < 0) continue;

                String key = token.substring(0, token.indexOf("="));
                String val = token.substring(token.indexOf("=") + 1);

                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) continue;

                switch (key) {

                    case "nonce":
                        nonce = val;
                        break;
                    case "opaque":
                        opaque = val;
                        break;
                    case "realm":
                        realm = val;
                        break;
                    case "qop":
                        qop = val;
                        break;
                }

            } while (tokens.hasMoreTokens());
        }

        AuthToken authToken = new AuthToken(realm, qop, nonce, opaque);

        return authToken;
    }

    /**
     * Splits on commas without trimming and logs each piece. String.split drops trailing empty
     * pieces, so "a,,b," gives [a, "", b]. Null or empty input gives an empty list.
     */
    public static List<String> splitParameters(String search) {

        List<String> parameters = new ArrayList<>();
        if (!TextUtils.isEmpty(search)) {
            String[] splited = search.split(",");


            for (String parameter : splited) {
                Logger.print("parameter: " + parameter);
                parameters.add(parameter);
            }
        }

        return parameters;
    }

    /**
     * True for any non-empty string that starts with http, which includes https URLs.
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * Only plain decimal digits are parsed, so "-5", "+5", " 5" and null return defaultValue. A
     * digit string beyond Long.MAX_VALUE passes the pattern, and Long.parseLong then throws
     * NumberFormatException.
     */
    public static long parseLongOrDefault(String string, long defaultValue) {
        long value = defaultValue;
        if (string != null && string.matches("^[0-9]+$")) {
            value = Long.parseLong(string);
        }
        return value;
    }

    public static <T> void logEntries(String tag, String message, List<T> from) {
        // Intentionally does nothing.
    }

    /**
     * The header is always built without a challenge, so the local realm, qop, nonce and opaque
     * are used. If url does not parse, Authorization is sent with an empty value. responseChecker
     * is handed straight to HttpRequest.execute.
     */
    private static void postJson(String json, String url, String username, String password, HttpRequest.ResponseChecker<SqmServiceException> responseChecker) throws SqmServiceException {

        String authorization = buildDigestAuthorization(url, username, password, null);

        new HttpRequest(url)
                .setMethod(HttpRequest.HttpMethod.POST)
                .setBody(json)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Authorization", authorization)
                .setLogLevel(ContentMappings.defaultLogLevel)
                .execute(responseChecker);
    }

    /**
     * Any exception from the primary post is logged and swallowed. The fallback is tried once,
     * only when fallbackUrl starts with http, and an exception from it reaches the caller. If the
     * primary fails and there is no usable fallback, the method returns normally.
     */
    public static void postJsonWithFallback(String json, String primaryUrl, String fallbackUrl, String username, String password, HttpRequest.ResponseChecker<SqmServiceException> responseChecker) throws SqmServiceException {
        try {
            postJson(json, primaryUrl, username, password, responseChecker);

        } catch (Exception e) {
            Logger.logException(e);

            if (isHttpUrl(fallbackUrl)) {
                postJson(json, fallbackUrl, username, password, responseChecker);
            }
        }
    }
}
