/*
 * Gson deserializer that reads a HuaweiPvrType from either a JSON string or a JSON number and
 * passes both to HuaweiPvrType.getFromValue as a string. Objects and arrays give null.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;

import java.lang.reflect.Type;

public class PvrTypeDeserializer implements JsonDeserializer<HuaweiPvrType> {
    @Override
    public HuaweiPvrType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isString()) {
                return HuaweiPvrType.getFromValue(jsonPrimitive.getAsString());
            } else if (jsonPrimitive.isNumber()) {
                // getAsLong drops any fraction, so 7 and 7.0 are both looked up as "7".
                return HuaweiPvrType.getFromValue(jsonPrimitive.getAsLong() + "");
            }
        }
        return null;
    }
}
