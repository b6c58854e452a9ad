/*
 * Turns a JSON string title such as "IntroStart" into the matching VodasChapterMarkType through
 * getFromValue.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import de.meldalio.entertaintv.services.model.vodas.player.VodasChapterMarkType;

import java.lang.reflect.Type;

public class ChapterMarkTypeDeserializer implements JsonDeserializer<VodasChapterMarkType> {
	@Override
	public VodasChapterMarkType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json.isJsonPrimitive()) {
			JsonPrimitive title = json.getAsJsonPrimitive();

			if (title.isString()) {
				return VodasChapterMarkType.getFromValue(title.getAsString());
			}
		}

		// Numbers, booleans, objects, arrays and JSON null all map to null, as do unknown titles,
		// instead of throwing.
		return null;
	}
}
