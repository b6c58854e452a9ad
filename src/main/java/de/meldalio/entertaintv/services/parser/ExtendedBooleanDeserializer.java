/*
 * Gson deserializer that reads a Boolean from several JSON forms: real booleans, numbers where
 * only 1 counts as true, and the strings "true" (in any case) or "1". Objects and arrays give
 * false.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class ExtendedBooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if ((json.isJsonPrimitive())) {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isNumber()) {
                // getAsInt drops any fraction, so 1.5 reads as 1 and gives true, while 2 or 0 give
                // false.
                return jsonPrimitive.getAsInt() == 1;
            } else {
                return "true".equalsIgnoreCase(jsonPrimitive.getAsString()) ||
                        "1".equalsIgnoreCase(jsonPrimitive.getAsString());
            }
        }
        return false;
    }
}
