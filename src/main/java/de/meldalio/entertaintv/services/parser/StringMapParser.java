/*
 * Flattens a JSON object response into a map from member name to string text, using the Gson from
 * VsonParser.getGson(). Syntax errors are wrapped as INVALID_RESPONSE.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import app.url.Parser;
import rest.HttpResponse;

import de.meldalio.entertaintv.services.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class StringMapParser implements Parser<HttpResponse, Map<String, String>, ServiceException> {

    @Override
    public Map<String, String> parse(HttpResponse response) throws ServiceException {

        Map<String, String> memberAttributes;

        try {
            memberAttributes = new HashMap<>();

            final JsonObject payload = VsonParser.getGson().fromJson(response.getBody(), JsonObject.class);

            // Only top-level primitives are kept, turned to text with getAsString, so 5 becomes
            // "5" and true becomes "true". Nested objects, arrays and JSON null members are
            // skipped.
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    memberAttributes.put(e.getKey(), e.getValue().getAsString());
                }
            }

        } catch (JsonSyntaxException e) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, e);
        }

        return memberAttributes;
    }
}
