/*
 * Serves as the base for player hit parameters. Subclasses fill the shared params map through
 * chained setters, and getParams hands out that same map, so setter calls made later change what
 * an earlier caller already holds.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import java.util.HashMap;
import java.util.Map;

public class PlayerHitParameters implements HitParameters {
    protected Map<String, Object> params = new HashMap<>();

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Packs the five error fields into one JSON object stored under customStcErrorParams; a null
     * argument leaves the map unchanged.
     */
    public PlayerHitParameters setErrorParameters(ErrorParameters errorParameters) {
        if (errorParameters != null) {
            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("ErrorTechnicalContext", errorParameters.errorTechnicalContext);
            dataObject.addProperty("ErrorDescription1", errorParameters.errorDescription1);
            dataObject.addProperty("ErrorDescription2", errorParameters.errorDescription2);
            dataObject.addProperty("ErrorDescription3", errorParameters.errorDescription3);
            dataObject.addProperty("ErrorDescription4", errorParameters.errorDescription4);

            params.put("customStcErrorParams", dataObject);
        }
        return this;
    }


}
