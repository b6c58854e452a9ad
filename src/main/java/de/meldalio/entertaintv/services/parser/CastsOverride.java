/*
 * Unwraps cast lists: a JSON object is replaced by its "casts" member, anything else passes
 * through, and the default type is always kept.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import vson.OverrideAdapter;

public class CastsOverride implements OverrideAdapter.ElementOverride {
	@Override
	public JsonElement transformElement(JsonElement value) {
		// An object without "casts" gives null.
		return value.isJsonObject() ? value.getAsJsonObject().get("casts") : value;
	}

	@Override
	public TypeToken resolveType(JsonElement jsonElement, TypeToken defaultType) {
		return defaultType;
	}
}
