/*
 * Writes a HuaweiPvrStatus as a bare JSON primitive holding its getValue() result;
 * HuaweiPvrStatusDeserializer reads such string or numeric values back.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;

import java.lang.reflect.Type;

public class HuaweiPvrStatusSerializer implements JsonSerializer<HuaweiPvrStatus> {

    @Override
    public JsonElement serialize(HuaweiPvrStatus src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
