/*
 * Gson deserializer that reads a HuaweiPvrStatus from either a JSON string or a JSON number and
 * hands both to HuaweiPvrStatus.getFromValue as a string. Objects and arrays give null.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;

import java.lang.reflect.Type;

public class PvrStatusDeserializer implements JsonDeserializer<HuaweiPvrStatus> {

    @Override
    public HuaweiPvrStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isString()) {
                return HuaweiPvrStatus.getFromValue(jsonPrimitive.getAsString());
            } else if (jsonPrimitive.isNumber()) {
                // The number is read as a long and turned into its decimal text, so 5 and 5.0 both
                // become "5" before lookup.
                return HuaweiPvrStatus.getFromValue(jsonPrimitive.getAsLong() + "");
            }
        }
        return null;
    }
}
