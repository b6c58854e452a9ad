/*
 * Builds the analytics parameters for the detail screen of a live-TV programme from a
 * HuaweiPlayBill. Nothing is computed until the first getParams call, which runs initParams and
 * caches the map. Subclasses override initParams and extend the map after calling super. The map
 * holds fixed x14 and x17 labels, an stc JSON object with the programme id, and a nested
 * customParams map with the page name and chapter1 to chapter3.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.resources.StringResources;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.HashMap;
import java.util.Map;

public class LiveDetailHitParameters implements HitParameters {

    protected Map<String, Object> params;

    protected HuaweiPlayBill playBill;

    /**
     * playBill must be non-null by the first getParams call, since initParams reads it without a
     * check.
     */
    public LiveDetailHitParameters(HuaweiPlayBill playBill) {
        this.playBill = playBill;
    }

    @Override
    public Map<String, Object> getParams() {
        // Later calls return the cached map, so changes to the play bill after the first call are
        // not seen.
        if (params == null) {
            initParams();
        }
        return params;
    }

    protected void initParams() {
        params = new HashMap<>();

        params.put("x14", "[TV]");
        params.put("x17", "[Detail TV]");

        JsonObject stc = new JsonObject();
        stc.addProperty("ObjectType", "Detail");
        stc.addProperty("TV_VOD_ID", playBill.getId());

        params.put("stc", stc);

        Map<String, Object> customParams = new HashMap<>();
        customParams.put("pageName", "Primary Action Container");
        customParams.put("chapter1", playBill.getName());

        // Find title component which will be used as chapter2
        String subtitle = null;
        // A season number takes precedence over the sub name for chapter2. For example, season "2"
        // gives the localized season text with season=2 even when a sub name is set; when neither
        // is present, chapter2 is omitted.
        if (!TextUtils.isEmpty(playBill.getSeasonNum())) {
            subtitle = LocalizedText.getFormattedResource(StringResources.asset_series_season, KeyValue.ofSingle("season", playBill.getSeasonNum()));
        } else if (!TextUtils.isEmpty(playBill.getSubName())) {
            subtitle = playBill.getSubName();
        }

        if (subtitle != null) {
            customParams.put("chapter2", subtitle);
        }
        // chapter3 is set independently of chapter2, so an episode number without a season still
        // yields chapter3.
        if (!TextUtils.isEmpty(playBill.getSubNum())) {
            customParams.put("chapter3", LocalizedText.getFormattedResource(StringResources.asset_series_episode, KeyValue.ofSingle("episode", playBill.getSubNum())));
        }

        params.put("customParams", customParams);
    }

}
