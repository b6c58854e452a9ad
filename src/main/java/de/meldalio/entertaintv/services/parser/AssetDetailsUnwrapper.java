/*
 * Replaces an array of wrapper objects with an array of their "assetDetails" values, so
 * [{"assetDetails":A},{"assetDetails":B}] becomes [A,B]. Input that is not an array passes through
 * unchanged, and the type token is returned as given.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class AssetDetailsUnwrapper implements JsonTransform.Transformer {
    @Override
    public JsonElement transform(JsonElement json) {
        if (json.isJsonArray()) {

            final JsonArray jsonArray = json.getAsJsonArray();
            final JsonArray newJsonArray = new JsonArray();

            for (final JsonElement element : jsonArray) {
                // The unwrap is all or nothing: the first element that is not an object, or that
                // lacks "assetDetails", returns the original array and discards the partly built
                // copy. An empty array yields a new empty array.
                if (element.isJsonObject()) {
                    final JsonObject object = element.getAsJsonObject();

                    if (object.has("assetDetails")) {
                        newJsonArray.add(object.get("assetDetails"));
                    } else {
                        return json;
                    }
                } else {
                    return json;
                }
            }

            json = newJsonArray;
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
