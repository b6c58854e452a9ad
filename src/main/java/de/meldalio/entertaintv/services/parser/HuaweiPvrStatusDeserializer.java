/*
 * Reads a HuaweiPvrStatus from JSON by handing a text key to HuaweiPvrStatus.getFromValue;
 * HuaweiPvrStatusSerializer handles the writing side.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;

import java.lang.reflect.Type;

/**
 * Maps a string or numeric JSON primitive to a {@link HuaweiPvrStatus}.
 */
public class HuaweiPvrStatusDeserializer implements JsonDeserializer<HuaweiPvrStatus> {

    @Override
    public HuaweiPvrStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if(json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if(primitive.isString()) {
                return HuaweiPvrStatus.getFromValue(primitive.getAsString());
            }else if(primitive.isNumber()) {
                // A number is read with getAsInt and turned into its decimal string, so 2 and "2"
                // reach getFromValue as the same key.
                return HuaweiPvrStatus.getFromValue(primitive.getAsInt() + "");
            }
        }
        // Objects, arrays and JSON null fall through to null, as do primitives that are neither
        // string nor number, such as booleans.
        return null;
    }
}
