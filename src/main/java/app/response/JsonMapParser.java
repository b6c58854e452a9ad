/*
 * Turns a UTF-8 JSON object body into a flat map from each top-level key to its getString value.
 * Entries go into a local HashMap that is returned only after every key has been read, so callers
 * never receive a partial map.
 */
package app.response;

import http.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import tv.accedo.one.sdk.model.AccedoOneException;

public class JsonMapParser implements Response.Parser<byte[], Map<String, String>, AccedoOneException> {
    @Override
    public Map<String, String> parse(byte[] data) throws AccedoOneException {
        Map<String, String> parsed = new HashMap<>();
        try {
            JSONObject jsonData = new JSONObject(new String(data, StandardCharsets.UTF_8));
            Iterator<String> keys = jsonData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonData.getString(key);
                parsed.put(key, value);
            }
        } catch (Exception e) {
            throw new AccedoOneException(AccedoOneException.Reason.INVALID_RESPONSE, e);
        }
        return parsed;
    }
}
