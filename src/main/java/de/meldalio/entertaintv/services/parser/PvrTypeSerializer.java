/*
 * Gson serializer that writes a HuaweiPvrType as a JSON primitive built from getValue(), the form
 * PvrTypeDeserializer hands back to getFromValue when reading.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;

import java.lang.reflect.Type;

public class PvrTypeSerializer implements JsonSerializer<HuaweiPvrType> {
    @Override
    public JsonElement serialize(HuaweiPvrType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }
}
