package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * For JSON that is deemed to be a String deserialize as an Object
 *
 * Example
 *
 * <code>
 * { "key": "{\"some_embedded_json\":\"some_nested_data\"}" }
 * </code>
 *
 * This unquotes the embedded JSON String and calls the default JSON Deserializer to correctly deserialize
 * the nested POJO type
 */

public class EmbeddedJsonDeserializer implements JsonDeserializer {

    /**
     * A plain Gson is used instead of the context, so the caller's registered adapters, this one
     * included, do not apply to the nested text.
     */
    private final static Gson gson = new Gson();

    /***
     * @param json    The json data being deserialized
     * @param typeOfT The type of the Object to deserialize to
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if(json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            String jsonString = json.getAsString();
            return gson.fromJson(jsonString, typeOfT);
        }
        // Any non-string element, including an already nested object, deserializes to null.
        return null;
    }
}
