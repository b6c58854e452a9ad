/*
 * Turns a string holding JSON array text into the parsed JsonArray, so the string "[1,2]" becomes
 * the array [1,2]. Any other element passes through, and the type token is unchanged.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class JsonStringToArrayTransformer implements JsonTransform.Transformer {

    @Override
    public JsonElement transform(JsonElement json) {
        if(json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            // Text that is not a JSON array makes Gson throw JsonSyntaxException to the caller.
            return new Gson().fromJson(json.getAsString(), JsonArray.class);
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
