/*
 * Extends the shared base response with a list of satellite settings, returned as the stored
 * reference.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;

import java.util.List;

public class HuaweiGetSatelliteSettingsResponse extends HuaweiBaseResponse
{
    private List<HuaweiSatelliteSetting> satelliteSettings;

    public List<HuaweiSatelliteSetting> getSatelliteSettings()
    {
        return this.satelliteSettings;
    }
}
