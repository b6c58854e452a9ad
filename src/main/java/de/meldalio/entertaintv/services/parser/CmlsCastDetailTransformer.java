/*
 * Replaces an object whose "cmlsCastDetail" field holds JSON text with the object parsed from that
 * text. All other fields of the outer object are dropped, and anything else passes through
 * unchanged.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class CmlsCastDetailTransformer implements JsonTransform.Transformer {

    @Override
    public JsonElement transform(JsonElement json) {

        if(json.isJsonObject()){
            JsonElement cmlsCastDetail = json.getAsJsonObject().get("cmlsCastDetail");
            if(cmlsCastDetail != null && cmlsCastDetail.isJsonPrimitive() && cmlsCastDetail.getAsJsonPrimitive().isString()){
                // Each pair of backslash characters in the text becomes a single one before
                // parsing. Malformed text makes Gson throw JsonSyntaxException.
                String cmlsCastDetailString = cmlsCastDetail.getAsJsonPrimitive().getAsString().replace("\\\\", "\\");
                json = new Gson().fromJson(cmlsCastDetailString, JsonObject.class);
            }
        }
        return json;
    }

    @Override
    public TypeToken transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
