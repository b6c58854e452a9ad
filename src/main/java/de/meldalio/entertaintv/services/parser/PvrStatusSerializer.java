/*
 * Gson serializer that writes a HuaweiPvrStatus as a JSON primitive built from getValue(), the
 * form PvrStatusDeserializer passes back to getFromValue when reading.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;

import java.lang.reflect.Type;

public class PvrStatusSerializer implements JsonSerializer<HuaweiPvrStatus> {
    @Override
    public JsonElement serialize(HuaweiPvrStatus src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
