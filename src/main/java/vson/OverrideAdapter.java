/*
 * Lets an override be written as transformElement and resolveType. The default methods forward
 * JsonMapper's transform and transformType calls to them unchanged, so an implementation supplies
 * only those two.
 */
package vson;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import transform.JsonTransform;

public final class OverrideAdapter {

	private OverrideAdapter() {}

	/**
	 * A JsonTransform.Transformer under the names transformElement and resolveType.
	 */
	public interface ElementOverride extends JsonTransform.Transformer {
		JsonElement transformElement(JsonElement value);

		/**
		 * Receives the already transformed element; returning null or the declared type keeps the
		 * declared type's normal mapping.
		 */
		TypeToken resolveType(JsonElement jsonElement, TypeToken defaultType);

		@Override
		default JsonElement transform(JsonElement json) {
			return transformElement(json);
		}

		@Override
		default TypeToken transformType(JsonElement json, TypeToken type) {
			return resolveType(json, type);
		}
	}
}
