/*
 * Writes Boolean values as JSON strings, true as "1" and false as "0", rather than as JSON
 * booleans.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean> {
	@Override
	public JsonElement serialize(Boolean val, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(val ? "1" : "0");
	}
}
