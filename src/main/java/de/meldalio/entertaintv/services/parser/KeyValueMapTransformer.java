/*
 * Folds an array of {"key":k,"value":v} entries into one object that maps each k to v, so
 * [{"key":"a","value":1}] becomes {"a":1}. Non-arrays pass through.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public class KeyValueMapTransformer implements JsonTransform.Transformer {

    @Override
    public JsonElement transform(JsonElement json) {
        if(!json.isJsonArray()){
            return json;
        }

        JsonObject newJson = new JsonObject();
        JsonArray array = json.getAsJsonArray();
        for(int i = 0 ; i < array.size() ; i++){
            // Every element must be an object with a "key" member. An entry without "value" maps
            // to JSON null, and a repeated key keeps the later value.
            JsonObject obj = array.get(i).getAsJsonObject();
            String key = obj.get("key").getAsString();
            JsonElement value = obj.get("value");
            newJson.add(key, value);
        }

        return newJson;
    }

    @Override
    public TypeToken<?> transformType(JsonElement json, TypeToken type) {
        return type;
    }
}
