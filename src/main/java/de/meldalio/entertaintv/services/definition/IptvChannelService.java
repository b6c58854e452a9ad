package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.model.huawei.settings.RegionalConfiguration;

/**
 * Extends OttChannelService, so every OTT channel query is also available here. This interface
 * adds regional configuration and a satellite flag.
 */
public interface IptvChannelService extends OttChannelService {


    RegionalConfiguration getRegionalConfiguration(String deviceId);

    RegionalConfiguration getCachedRegionalConfiguration(String deviceId);

    void setSatSupported(boolean isSat);

    /**
     * An interface defining the asynchronous methods provided by the {@link IptvChannelService}.
     */
    interface IptvChannelAsync {
    }
}
