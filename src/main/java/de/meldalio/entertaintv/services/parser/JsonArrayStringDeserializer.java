package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Parses a value that arrives as a single, escaped JSON string
 */
public class JsonArrayStringDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive value = null;
        // Only a string primitive is unpacked; an actual array or object here yields null.
        if (json.isJsonPrimitive()) {
            value = json.getAsJsonPrimitive();
            if (value.isString()) {
                String s = json.getAsString();

                // Parse the string using a new gson instance
                Gson gson = new Gson();
                // A plain Gson without this app's adapters parses the inner text; malformed text
                // throws.
                return gson.fromJson(s, type);
            }
        }
        return null;
    }
}
