/*
 * Decides whether a device model and SDK version fall under a ban list made of model names and SDK
 * values.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class DownloadBannedConfig implements Serializable
{
    private static final long serialVersionUID = 4185170883618627417L;

    private List<String> models;

    private List<String> sdkInt;

    /**
     * Both lists must hold entries; otherwise no device counts as banned.
     */
    private boolean isValid()
    {
        return !AppUtils.isEmptyCollection(models) && !AppUtils.isEmptyCollection(sdkInt);
    }

    /**
     * Model and version are looked up in separate lists, not as pairs: with models [A, B] and
     * sdkInt ["30"], contains("B", "30") is true.
     */
    public boolean contains(String model, String version)
    {
        return isValid() && models.contains(model) && sdkInt.contains(version);
    }
}
