/*
 * Builds the parameters for opening a single search result. A nested customParams map fixes the
 * page name, and chained setters put the title, position, category and total count under f1 to f4.
 * Each setter overwrites its key in the one map that getParams returns.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import java.util.HashMap;
import java.util.Map;

public class SearchResultOpenHitParameters implements HitParameters {

    protected Map<String, Object> params;

    public SearchResultOpenHitParameters() {
        params = new HashMap<String, Object>();

        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("pageName", "Suchergebnis 2");

        params.put("customParams", customParams);
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    public SearchResultOpenHitParameters setTitle(final String title) {
        params.put("f1", title);
        return this;
    }

    /**
     * Turns the zero-based index into a one-based label with the fixed suffix "x1"; index 0
     * becomes "1x1" and index 4 becomes "5x1".
     */
    public SearchResultOpenHitParameters setItemPosition(final int itemPosition) {
        params.put("f2", "" + (itemPosition + 1) + "x1");
        return this;
    }

    public SearchResultOpenHitParameters setSelectedCategory(final String category) {
        params.put("f3", category);
        return this;
    }

    public SearchResultOpenHitParameters setTotalResults(final int results) {
        params.put("f4", results);
        return this;
    }

}
