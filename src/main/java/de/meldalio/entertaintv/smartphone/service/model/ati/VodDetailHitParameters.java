/*
 * Builds the analytics parameters for the detail screen of a video-on-demand asset. The map is
 * built on the first getParams call and then cached, and subclasses extend it by overriding
 * initParams and calling super first. It holds fixed x14 and x17 labels, an stc JSON object with
 * the content id, and a nested customParams map whose chapters depend on whether the asset is a
 * season, an episode or a single title.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;

import java.util.HashMap;
import java.util.Map;

public class VodDetailHitParameters implements HitParameters {

    protected Map<String, Object> params;

    protected VodasAssetDetailsContent content;

    public VodDetailHitParameters(final VodasAssetDetailsContent content) {
        // content and its content information must be non-null by the first getParams call, since
        // initParams dereferences both without checks.
        this.content = content;
    }

    @Override
    public Map<String, Object> getParams() {
        if (params == null) {
            initParams();
        }
        return params;
    }

    protected void initParams() {
        params = new HashMap<>();

        params.put("x14", "[VOD]");
        params.put("x17", "[Detail VOD]");

        JsonObject stc = new JsonObject();
        stc.addProperty("ObjectType", "Detail");
        stc.addProperty("TV_VOD_ID", content.getContentInformation().getId());

        params.put("stc", stc);

        Map<String, Object> customParams = new HashMap<>();
        customParams.put("pageName", "Primary Action Container");

        // If season, show series title on chapter1 and the asset title on chapter2, if episode, show series title on chapter1, season on chapter2, episode on chapter3
        if (content.isSeason() && content.getMultiAssetInformation() != null) {
            customParams.put("chapter1", content.getMultiAssetInformation().getSeriesTitle());
            customParams.put("chapter2", content.getContentInformation().getTitle());
        } else if (content.isEpisode() && content.getMultiAssetInformation() != null) {
            customParams.put("chapter1", content.getMultiAssetInformation().getSeriesTitle());
            customParams.put("chapter2", content.getMultiAssetInformation().getSeasonTitle());
            customParams.put("chapter3", content.getContentInformation().getTitle());
        } else {
            // Also reached by a season or episode whose multi-asset information is null; such an
            // asset then reports only its own title.
            customParams.put("chapter1", content.getContentInformation().getTitle());
        }

        params.put("customParams", customParams);
    }

}
