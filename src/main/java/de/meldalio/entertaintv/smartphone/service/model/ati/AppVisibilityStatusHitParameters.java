/*
 * Builds the fixed parameter map for an analytics hit that reports the app moving to the
 * foreground or the background. The constructor fills the map once from the chosen Type, and
 * getParams returns that same mutable map on every call.
 */
package de.meldalio.entertaintv.smartphone.service.model.ati;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;

import java.util.HashMap;
import java.util.Map;

public class AppVisibilityStatusHitParameters implements HitParameters {

    public enum Type {
        APP_IN_FOREGROUND("AppInForeground"),
        APP_IN_BACKGROUND("AppInBackground");

        /**
         * Label written into the hit, separate from the constant's own name(); for example,
         * APP_IN_FOREGROUND carries "AppInForeground".
         */
        String name;

        Type(String name) {
            this.name = name;
        }
    }

    private Map<String, Object> params;

    private Type type;

    public AppVisibilityStatusHitParameters(Type type) {
        this.type = type;
        initParams();
    }

    private void initParams() {
        params = new HashMap<>();
        params.put("f1", AtiParameters.encloseString(type.name));
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

}
