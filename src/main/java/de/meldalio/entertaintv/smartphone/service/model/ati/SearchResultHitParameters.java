/*
 * Collects the parameters for a search-results analytics hit. The constructor seeds defaults for
 * f2, f3, f6 and f10 plus a customParams page name, and chained setters write keyword, count,
 * history and sort keys straight into the map. Filters are kept in a separate map and reach the
 * hit as f11 only when refreshFilters runs, so it must be called after the last addFilter and
 * before the hit is sent.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import app.text.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public class SearchResultHitParameters implements HitParameters {

    protected Map<String, Object> params;
    /**
     * Maps filter group to selection; a second addFilter for the same group replaces the earlier
     * selection.
     */
    protected Map<String, String> filters;

    public SearchResultHitParameters() {
        params = new HashMap<String, Object>();
        filters = new HashMap<String, String>();

        params.put("f2", "");
        params.put("f3", "Normal");
        params.put("f6", "UI");
        params.put("f10", "Results");

        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("pageName", "Sucheingabe & Ergebnis");

        params.put("customParams", customParams);
    }

    public SearchResultHitParameters addFilter(final String filterGroup, final String selection) {
        filters.put(filterGroup, selection);
        return this;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Each entry becomes "selection (group)"; for example, group "Genre" with "Drama" gives "Drama
     * (Genre)", followed by "|" through TextBuilder.addOptionalText. HashMap iteration order is
     * unspecified, so the order of groups in f11 can vary. With no filters the text is empty and
     * f11 is removed, so no value from an earlier refresh remains.
     */
    public void refreshFilters() {
        TextBuilder filtersText = new TextBuilder();
        for (Map.Entry<String, String> entry : filters.entrySet()) {
            filtersText.addText(String.format("%s (%s)", entry.getValue(), entry.getKey())).addOptionalText("|");
        }

        String filtersString = filtersText.toString();
        if (!TextUtils.isEmpty(filtersString)) {
            params.put("f11", filtersString);
        } else {
            params.remove("f11");
        }
    }

    public SearchResultHitParameters setKeyword(String keyword) {
        params.put("f1", keyword);
        return this;
    }

    public SearchResultHitParameters setSelectedKeyword(String keyword) {
        params.put("f4", keyword);
        return this;
    }

    /**
     * Stored as an Integer rather than a string, unlike the other values set here.
     */
    public SearchResultHitParameters setTotalResults(int results) {
        params.put("f7", results);
        return this;
    }

    public SearchResultHitParameters setCompletelyDeletedKeyword(String keyword) {
        params.put("f8", keyword);
        return this;
    }

    public SearchResultHitParameters setDeletedSearchHistory(String searchHistory) {
        params.put("f9", searchHistory);
        return this;
    }

    public SearchResultHitParameters setSort(String sort) {
        params.put("f12", sort);
        return this;
    }

}
