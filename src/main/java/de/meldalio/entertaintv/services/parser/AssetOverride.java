package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.model.vodas.asset.ThemeChannelTeaser;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasBroadcast;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import vson.OverrideAdapter;

/**
 * Unwraps wrapped asset elements and picks the concrete VodasAsset subtype from "type".
 */
public class AssetOverride implements OverrideAdapter.ElementOverride {

	@Override
	public JsonElement transformElement(JsonElement value) {
		if (value.w()) {
			JsonObject object = value.h();

			if(object.J("teaser")){
				value = object.F("teaser");
				if (object.J("position")) {
					// Copies the wrapper's position onto the teaser, since the wrapper is dropped
					// here.
					value.h().add("position", object.F("position"));
				}
			}else if(object.J("asset")){
				value = object.F("asset");
			}
		}

		return value;
	}

	@Override
	public TypeToken resolveType(JsonElement jsonElement, TypeToken defaultType) {
		if (jsonElement.w() && jsonElement.h().J("type")) {
			String type = jsonElement.h().F("type").r();
			// Case-sensitive. "Broadcast" and "WhatsHotTeaser" share one type. Any other value
			// falls through to defaultType.
			switch (type) {
				case "Teaser":
					return new TypeToken<VodasTeaser>() {
					};
				case "ThemeChannelTeaser":
					return new TypeToken<ThemeChannelTeaser>() {
					};
				case "Broadcast":
				case "WhatsHotTeaser":
					return new TypeToken<VodasBroadcast>() {
					};
			}
		}

		return defaultType;
	}
}
