/*
 * Adapts asset JSON for the vson mapper. transformElement unwraps objects that wrap their asset
 * under "teaser" or "asset", and resolveType picks a concrete asset class from the "type" field,
 * falling back to the default type it is given.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.model.vodas.asset.ThemeChannelTeaser;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasBroadcast;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasTeaser;
import vson.OverrideAdapter;

public class AssetOverride implements OverrideAdapter.ElementOverride {

	@Override
	public JsonElement transformElement(JsonElement value) {
		if (value.isJsonObject()) {
			JsonObject object = value.getAsJsonObject();

			// A teaser wrapper is checked first; its sibling "position" is copied into the
			// unwrapped teaser, which changes the input tree and requires the teaser to be a JSON
			// object.
			if(object.has("teaser")){
				value = object.get("teaser");
				if (object.has("position")) {
					value.getAsJsonObject().add("position", object.get("position"));
				}
			}else if(object.has("asset")){
				value = object.get("asset");
			}
		}

		return value;
	}

	@Override
	public TypeToken resolveType(JsonElement jsonElement, TypeToken defaultType) {
		// A missing "type", or a value not listed below, returns defaultType unchanged.
		if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("type")) {
			String type = jsonElement.getAsJsonObject().get("type").getAsString();
			switch (type) {
				case "Teaser":
					return new TypeToken<VodasTeaser>() {
					};
				case "ThemeChannelTeaser":
					return new TypeToken<ThemeChannelTeaser>() {
					};
				// Broadcast and WhatsHotTeaser both map to VodasBroadcast.
				case "Broadcast":
				case "WhatsHotTeaser":
					return new TypeToken<VodasBroadcast>() {
					};
			}
		}

		return defaultType;
	}
}
