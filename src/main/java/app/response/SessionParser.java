/*
 * Extracts a session key and its expiry, in epoch milliseconds, from a JSON response body. Both
 * expiration and sessionKey must be present. The expiry string is parsed with one shared date
 * format, guarded by its own lock. Any failure becomes NO_SESSION rather than INVALID_RESPONSE.
 */
package app.response;

import android.annotation.SuppressLint;
import android.util.Pair;

import http.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import tv.accedo.one.sdk.model.AccedoOneException;

public class SessionParser implements Response.Parser<Response, Pair<String, Long>, AccedoOneException> {
    /**
     * The pattern is a four-digit year, month and day, a literal T, then the time and a numeric
     * zone offset such as +0100. One instance is shared by all parsers.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat expirationFormat =
            new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssZ");

    @Override
    public Pair<String, Long> parse(Response response) throws AccedoOneException {
        try {
            JSONObject body = new JSONObject(response.getText());
            Date expiration;
            // SimpleDateFormat keeps mutable parse state, so concurrent callers must take turns on
            // the shared instance.
            synchronized (expirationFormat) {
                expiration = expirationFormat.parse(body.getString("expiration"));
            }
            String session = body.getString("sessionKey");
            return new Pair<>(session, expiration.getTime());
        } catch (Exception e) {
            throw new AccedoOneException(AccedoOneException.Reason.NO_SESSION, e);
        }
    }
}
