/*
 * Reads a HuaweiPvrType from JSON by passing a text key to HuaweiPvrType.getFromValue;
 * HuaweiPvrTypeSerializer covers the opposite direction.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;

import java.lang.reflect.Type;

/**
 * Maps a string or numeric JSON primitive to a {@link HuaweiPvrType}.
 */
public class HuaweiPvrTypeDeserializer implements JsonDeserializer<HuaweiPvrType> {

    @Override
    public HuaweiPvrType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if(json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if(primitive.isString()) {
                return HuaweiPvrType.getFromValue(primitive.getAsString());
            }else if(primitive.isNumber()) {
                // Numbers go through getAsInt and become their decimal text, so 1 and "1" look up
                // the same entry.
                return HuaweiPvrType.getFromValue(primitive.getAsInt() + "");
            }
        }
        // Booleans, objects, arrays and JSON null are not mapped and yield null.
        return null;
    }
}
