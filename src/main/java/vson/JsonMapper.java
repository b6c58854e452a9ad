/*
 * Collects type adapters and transformer overrides, then builds a Gson to which two factories are
 * added. OverrideFactory parses a value into a tree, rewrites it with the transformer found for
 * its type, and may map the result as another type. PathFactory copies values found at
 * JsonPaths.Path locations into the object's top level, under each field's JSON name, before
 * ordinary mapping. Both factories wrap the adapter that Gson would otherwise pick, and writing
 * passes through unchanged.
 */
package vson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jsonpath.JsonPaths;
import transform.JsonTransform;

/**
 * Builds a Gson that maps JSON into the models: JsonPaths.Path fields are read from their path,
 * overridden types and classes are rewritten by their transformer (which may also choose a subtype)
 * before mapping, and registered type adapters apply as in Gson.
 */
public class JsonMapper {

	/**
	 * Shared by every create call, so an adapter registered later reaches only Gson instances
	 * created afterwards.
	 */
	private final GsonBuilder builder = new GsonBuilder();
	/**
	 * Keys are matched by equality in insertion order, so Foo<Bar> and Foo<Baz> are separate
	 * entries.
	 */
	private final Map<TypeToken<?>, JsonTransform.Transformer> typeOverrides = new LinkedHashMap<>();
	private final Map<Class<?>, JsonTransform.Transformer> classOverrides = new LinkedHashMap<>();

	/**
	 * Values of exactly this type (generic arguments included) go through the transformer.
	 */
	public JsonMapper overrideType(TypeToken<?> type, JsonTransform.Transformer transformer) {
		typeOverrides.put(type, transformer);
		return this;
	}

	/**
	 * Values declared as exactly this class go through the transformer.
	 */
	public JsonMapper overrideClass(Class<?> type, JsonTransform.Transformer transformer) {
		classOverrides.put(type, transformer);
		return this;
	}

	public JsonMapper registerTypeAdapter(Type type, Object typeAdapter) {
		builder.registerTypeAdapter(type, typeAdapter);
		return this;
	}

	/**
	 * Each call builds a fresh Gson; nothing is cached, and getMapper does the same.
	 */
	public Gson create() {
		return builder.create().newBuilder()
				.registerTypeAdapterFactory(new OverrideFactory())
				.registerTypeAdapterFactory(new PathFactory())
				.create();
	}

	public Gson getMapper() {
		return create();
	}

	/**
	 * Exact type overrides win over class overrides. A class override applies only when the type
	 * is a plain Class: an override for List.class matches a field declared as List but not one
	 * declared as List<String>. Subclasses never match.
	 */
	private JsonTransform.Transformer findOverride(TypeToken<?> type) {
		for (Map.Entry<TypeToken<?>, JsonTransform.Transformer> entry : typeOverrides.entrySet()) {
			if (entry.getKey().equals(type)) return entry.getValue();
		}
		return type.getType() instanceof Class ? classOverrides.get(type.getRawType()) : null;
	}

	private class OverrideFactory implements TypeAdapterFactory {
		@Override
		@SuppressWarnings("unchecked")
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			final JsonTransform.Transformer transformer = findOverride(type);
			if (transformer == null) return null;
			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			final TypeAdapterFactory self = this;
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					delegate.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException {
					// The whole value is parsed into a tree because the transformer and the type
					// choice both need the complete element.
					JsonElement element = JsonParser.parseReader(in);
					// A JSON null yields null without calling the transformer.
					if (element.isJsonNull()) return null;
					JsonElement transformed = transformer.transform(element);
					if (transformed == null || transformed.isJsonNull()) return null;
					// The type is chosen from the transformed element, not the original.
					TypeToken<?> resolved = transformer.transformType(transformed, type);
					// Reusing delegate when the type is unchanged is needed because
					// gson.getAdapter(type) would return this same override adapter and recurse
					// without end. A different type gets its own adapter, with any override of its
					// own applied.
					TypeAdapter<?> adapter = resolved == null || resolved.equals(type) ? delegate : gson.getAdapter(resolved);
					return (T) adapter.fromJsonTree(transformed);
				}
			};
		}
	}

	/**
	 * Static, so the cache is shared by all mappers. If two threads miss at once, both build the
	 * same list and the later put wins.
	 */
	private static final Map<Class<?>, List<Field>> PATH_FIELDS = new ConcurrentHashMap<>();

	private static List<Field> pathFields(Class<?> type) {
		List<Field> fields = PATH_FIELDS.get(type);
		if (fields == null) {
			fields = new ArrayList<>();
			// Walks up to Object, subclass fields first, private fields included. Classes without
			// annotated fields are cached with an empty list.
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(JsonPaths.Path.class)) fields.add(field);
				}
			}
			PATH_FIELDS.put(type, fields);
		}
		return fields;
	}

	private static class PathFactory implements TypeAdapterFactory {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			Class<?> raw = type.getRawType();
			// Primitives, arrays, enums and JDK types cannot carry path fields here, so they skip
			// the reflection scan.
			if (raw.isPrimitive() || raw.isArray() || raw.isEnum() || raw.getName().startsWith("java.")) return null;
			final List<Field> fields = pathFields(raw);
			// Returning null lets Gson fall through to its normal adapter for types without path
			// fields.
			if (fields.isEmpty()) return null;
			final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					delegate.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException {
					JsonElement element = JsonParser.parseReader(in);
					// Only objects are rewritten; arrays, primitives and null go to the delegate
					// as they are.
					if (!element.isJsonObject()) return delegate.fromJsonTree(element);
					JsonObject source = element.getAsJsonObject();
					Map<String, JsonElement> values = new LinkedHashMap<>();
					// All path values are read from the untouched source before any key is
					// replaced, so one path cannot see another field's rewrite.
					for (Field field : fields) {
						values.put(name(field), JsonPaths.get(source, field.getAnnotation(JsonPaths.Path.class).value()));
					}
					// Copying into a new object leaves the parsed source unchanged; the child
					// elements themselves are shared.
					JsonObject mapped = new JsonObject();
					for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
						mapped.add(entry.getKey(), entry.getValue());
					}
					for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
						// The top-level key is removed even when the path finds nothing. With
						// @Path("meta.title") and @SerializedName("title"), the input
						// {"title":"x","meta":{"title":"y"}} maps title to "y". If meta is
						// missing, title is dropped and the field keeps its default.
						mapped.remove(entry.getKey());
						if (entry.getValue() != null && !(entry.getValue() instanceof JsonNull)) {
							mapped.add(entry.getKey(), entry.getValue());
						}
					}
					return delegate.fromJsonTree(mapped);
				}
			};
		}

		/**
		 * Uses the primary SerializedName value only; alternate names are not consulted.
		 */
		private static String name(Field field) {
			SerializedName serializedName = field.getAnnotation(SerializedName.class);
			return serializedName != null ? serializedName.value() : field.getName();
		}
	}
}
