/*
 * Reduces a response object to its "version" member so only that value is parsed further.
 * Non-objects pass through.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class VersionResponseTransformer implements JsonTransform.Transformer {
    @Override
    public JsonElement transform(JsonElement json) {
        if (json.isJsonObject()) {
            // A response object without "version" makes this null.
            json = json.getAsJsonObject().get("version");
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
