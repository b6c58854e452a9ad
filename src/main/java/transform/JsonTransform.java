package transform;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

/**
 * Rewrites of a JSON element before it is mapped (see vson.JsonMapper's overrides).
 */
public final class JsonTransform {

	private JsonTransform() {}

	public interface Transformer {
		/**
		 * The element to map in place of the given one.
		 */
		JsonElement transform(JsonElement json);

		/**
		 * The type to map the transformed element to; the declared type is passed in.
		 */
		TypeToken transformType(JsonElement json, TypeToken type);
	}
}
