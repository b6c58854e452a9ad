/*
 * Builds the parameters for a delete-button click in a list screen. The constructor stores the
 * screen name as chapter1 and the fixed label "Delete" in a nested customParams map, and the
 * top-level click key gets the ACTION hit name. The two factories supply the screen names for the
 * downloads and watchlist lists.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;

import java.util.HashMap;
import java.util.Map;

public class ListDeleteClickHitParameters implements HitParameters {

    protected Map<String, Object> params;

    public ListDeleteClickHitParameters(final String chapter1) {
        params = new HashMap<>();

        Map<String, Object> customParams = new HashMap<>();
        customParams.put("chapter1", chapter1);
        customParams.put("click", "Delete");

        params.put("customParams", customParams);

        // The key "click" appears at both levels: here it carries the hit type, while the nested
        // one carries the button label.
        params.put("click", ButtonClickHitType.ACTION.getHitName());
    }

    public static ListDeleteClickHitParameters downloads() {
        return new ListDeleteClickHitParameters("Downloads");
    }

    public static ListDeleteClickHitParameters watchlist() {
        return new ListDeleteClickHitParameters("Merkliste");
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

}
