/*
 * Turns a JSON primitive holding object text into the parsed JsonObject, so a string containing
 * {"a":1} becomes that object. Other elements pass through.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class JsonStringToObjectTransformer implements JsonTransform.Transformer {

    @Override
    public JsonElement transform(JsonElement json) {
        // Unlike the array variant, any primitive is accepted here, and its getAsString text is
        // what gets parsed.
        if(json.isJsonPrimitive()) {
            return new Gson().fromJson(json.getAsString(), JsonObject.class);
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
