/*
 * Writes a VodasChapterMarkType as its JSON title string, the reverse of
 * ChapterMarkTypeDeserializer, so INTRO_START becomes "IntroStart".
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.meldalio.entertaintv.services.model.vodas.player.VodasChapterMarkType;

import java.lang.reflect.Type;

public class ChapterMarkTypeSerializer implements JsonSerializer<VodasChapterMarkType> {
	@Override
	public JsonElement serialize(VodasChapterMarkType src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getTitle());
	}
}
