/*
 * Decodes a byte body as UTF-8 and parses it into a JSONObject. Any failure, null data included,
 * is wrapped as INVALID_RESPONSE with the original cause.
 */
package app.response;

import http.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import tv.accedo.one.sdk.model.AccedoOneException;

public class JsonObjectParser implements Response.Parser<byte[], JSONObject, AccedoOneException> {
    @Override
    public JSONObject parse(byte[] data) throws AccedoOneException {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AccedoOneException(AccedoOneException.Reason.INVALID_RESPONSE, e);
        }
    }
}
