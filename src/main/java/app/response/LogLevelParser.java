/*
 * Reads the logLevel field from a response body and pairs it with the response timestamp shifted
 * by a fixed offset. Every failure, whether from the JSON, the enum lookup or the response itself,
 * surfaces as INVALID_RESPONSE.
 */
package app.response;

import android.util.Pair;

import http.Response;

import logging.LogLevel;

import org.json.JSONObject;

import tv.accedo.one.sdk.model.AccedoOneException;

public class LogLevelParser implements Response.Parser<Response, Pair<LogLevel, Long>, AccedoOneException> {
    /**
     * Added to each response timestamp; it is fixed per instance.
     */
    private final long offsetMillis;

    public LogLevelParser(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    @Override
    public Pair<LogLevel, Long> parse(Response response) throws AccedoOneException {
        try {
            JSONObject body = new JSONObject(response.getText());
            // valueOf needs an exact, case-sensitive constant name; any other string throws and is
            // wrapped below.
            LogLevel logLevel = LogLevel.valueOf(body.getString("logLevel"));
            // With a timestamp of 1000 and an offset of 250, the pair carries 1250; a negative
            // offset shifts the time earlier.
            long responseMillis = response.getTimestamp() + offsetMillis;
            return new Pair<>(logLevel, responseMillis);
        } catch (Exception e) {
            throw new AccedoOneException(AccedoOneException.Reason.INVALID_RESPONSE, e);
        }
    }
}
