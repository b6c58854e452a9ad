/*
 * Holds the fixed parameters for a search-input page view: a map whose only entry is a nested
 * customParams map with pageName "Sucheingabe". The map is built in the constructor, and getParams
 * returns the same mutable instance.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import java.util.HashMap;
import java.util.Map;

public class SearchHitParameters implements HitParameters {

    protected Map<String, Object> params;

    public SearchHitParameters() {
        params = new HashMap<String, Object>();

        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("pageName", "Sucheingabe");

        params.put("customParams", customParams);
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

}
