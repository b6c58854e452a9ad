package jsonpath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Paths into a JSON tree: segments split by '/', each a member name, optionally followed by a
 * filter [key=value] that picks the first array element whose member key has that text.
 */
public final class JsonPaths {

	/**
	 * The field is read from this path of the object's JSON instead of from its own name.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Path {
		String value();
	}

	private JsonPaths() {}

	/**
	 * The element at the path, or null when a segment is missing or does not match.
	 */
	public static JsonElement get(JsonElement root, String path) {
		JsonElement current = root;
		for (String segment : path.split("/")) {
			if (segment.isEmpty()) continue;
			if (current == null || !current.isJsonObject()) return null;
			String name = segment;
			String filterKey = null;
			String filterValue = null;
			int bracket = segment.indexOf('[');
			if (bracket >= 0 && segment.endsWith("]")) {
				name = segment.substring(0, bracket);
				String filter = segment.substring(bracket + 1, segment.length() - 1);
				int eq = filter.indexOf('=');
				filterKey = filter.substring(0, eq);
				filterValue = filter.substring(eq + 1);
			}
			current = current.getAsJsonObject().get(name);
			if (filterKey != null) {
				current = current != null && current.isJsonArray() ? find(current.getAsJsonArray(), filterKey, filterValue) : null;
			}
		}
		return current;
	}

	private static JsonElement find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			if (element.isJsonObject()) {
				JsonElement member = element.getAsJsonObject().get(key);
				if (member != null && member.isJsonPrimitive() && value.equals(member.getAsString())) {
					return element;
				}
			}
		}
		return null;
	}
}
