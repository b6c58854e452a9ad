/*
 * Adapts page JSON for the vson mapper. transformElement copies the theme of an assetdetails page
 * into its content object, so the content model can see it. resolveType picks the concrete page
 * class from the "$type" field, such as VodasPlayer for "player", and falls back to the default
 * type it is given when the field is absent or the value is not listed.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.page.VodasArticlePage;
import de.meldalio.entertaintv.services.model.vodas.page.VodasLastPlayedLane;
import de.meldalio.entertaintv.services.model.vodas.page.VodasMyMoviesLane;
import de.meldalio.entertaintv.services.model.vodas.page.VodasStructuredGrid;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGrid;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUnstructuredGridLane;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUrlMappingTable;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import vson.OverrideAdapter;

public class PageOverride implements OverrideAdapter.ElementOverride {

	@Override
	public JsonElement transformElement(JsonElement value) {
		// The chained checks make sure "$type" exists and is a primitive before it is compared,
		// ignoring case; the copy that follows requires "content" to be a JSON object.
		if (value.isJsonObject() && value.getAsJsonObject().has("$type") && value.getAsJsonObject().get("$type").isJsonPrimitive() && "assetdetails".equalsIgnoreCase(value.getAsJsonObject().get("$type").getAsString())) {
			// copies the page theme into its content
			value.getAsJsonObject().get("content").getAsJsonObject().add("theme", value.getAsJsonObject().get("theme"));
		}

		return value;
	}

	@Override
	public TypeToken<?> resolveType(JsonElement jsonElement, TypeToken defaultType) {
		// Matching here is case-sensitive while transformElement ignores case, so "AssetDetails"
		// gets its theme copied yet still resolves to defaultType.
		if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().get("$type") != null) {
			String type = jsonElement.getAsJsonObject().get("$type").getAsString();
			switch (type) {
				case "player":
					return new TypeToken<VodasPlayer>() {
					};
				case "articlepage":
					return new TypeToken<VodasArticlePage>() {
					};
				case "assetdetails":
					return new TypeToken<VodasAssetDetails>() {
					};
				case "mymovies":
					return new TypeToken<VodasMyMoviesLane>() {
					};
				case "lastplayed":
					return new TypeToken<VodasLastPlayedLane>() {
					};
				case "structuredgrid":
					return new TypeToken<VodasStructuredGrid>() {
					};
				case "unstructuredgrid":
					return new TypeToken<VodasUnstructuredGrid>() {
					};
				case "unstructuredgridlane":
					return new TypeToken<VodasUnstructuredGridLane>() {
					};
				// The only camel-case key in this switch; every other key is lower case.
				case "urlMappingTable":
					return new TypeToken<VodasUrlMappingTable>() {
					};
			}
		}

		return defaultType;
	}
}
