/*
 * Turns an array of {"key":k,"value":{"href":h}} entries into one flat object that maps each k
 * straight to h. Non-arrays pass through unchanged.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class LinkMapTransformer implements JsonTransform.Transformer {
    @Override
    public JsonElement transform(JsonElement json) {
        if (!json.isJsonArray()) {
            return json;
        }

        JsonObject newJson = new JsonObject();
        JsonArray array = json.getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            String key = obj.get("key").getAsString();
            // Each entry's value must be an object. A missing "href" makes that key map to JSON
            // null, and a repeated key keeps the later href.
            JsonObject value = obj.get("value").getAsJsonObject();
            JsonElement href = value.get("href");
            newJson.add(key, href);
        }

        json = newJson;

        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
