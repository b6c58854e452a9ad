/*
 * Adds satellite support on top of the inherited channel service. It filters the loaded channel
 * list for channels that have satellite physical channels, queries extended satellite channels and
 * satellite settings from the EPG endpoint, and fetches and caches a regional configuration per
 * device. The satSupported flag, which is set from outside, drives both the inherited
 * returnSatChannels hook and the device that getChannelNamespace reads. Each blocking request has
 * an asynchronous twin that runs it on a CallbackTask.
 */
package de.meldalio.entertaintv.services.implementation;

import lombok.SneakyThrows;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.IptvChannelService;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelList;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiGetSatelliteSettingsResponse;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiSatelliteSetting;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserSettingValueResponse;
import de.meldalio.entertaintv.services.model.huawei.settings.RegionalConfiguration;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import app.url.UrlBuilder;

import rest.HttpRequest;

import app.core3.Callback;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the default Channel service with hybrid functionality.
 */
public class HuaweiHybridChannelServiceImpl extends HuaweiChannelServiceImpl implements IptvChannelService, IptvChannelService.IptvChannelAsync {

    protected static final String PATH_QUERY_EXTENDED_SAT_CHANNEL = "/EPG/JSON/QueryExtendedSATChannel";
    protected static final String PATH_GET_SATELLITE_SETTING = "/EPG/JSON/GetSatelliteSetting";
    private boolean satSupported;
    /**
     * Filled as a side effect of getAllChannels; it is null until the first non-empty channel list
     * has been loaded.
     */
    private List<HuaweiChannel> hybridChannels;
    /**
     * Keyed by device id; getRegionalConfiguration adds or replaces entries, and nothing here
     * removes them.
     */
    private Map<String, RegionalConfiguration> regionalConfigurations = new HashMap<>();

    public HuaweiHybridChannelServiceImpl(EntertainTvServices services, ChannelType channelType, ServiceConfig config) {
        super(services, channelType, config);
    }

    @Override
    public List<HuaweiChannel> getAllChannels(boolean allowBackgroundRefresh) {
        List<HuaweiChannel> allChannels = super.getAllChannels(allowBackgroundRefresh);

        // A result that ServiceTools.isEmpty rejects leaves the previous hybrid cache untouched
        // instead of clearing it; a non-empty list replaces the cache with a fresh list.
        if (!ServiceTools.isEmpty(allChannels)) {
            this.hybridChannels = new ArrayList<>();
            for (HuaweiChannel hc : allChannels) {
                // Example: of channels A, B and C where only B has satellite physical channels,
                // the cache becomes [B] while all three are still returned.
                if (hc.hasSatPhysicalChannels()) {
                    hybridChannels.add(hc);
                }
            }
        }

        return allChannels;
    }

    @SneakyThrows
    public List<HuaweiChannel> getExtendedSatChannels(List<String> satelliteIds, String extendedSatChannelVersion, String userContentFilter) {
        JsonArray array = new JsonArray();
        for(String id : satelliteIds) {
            array.add(id);
        }

        JsonObject json = new JsonObject();
        json.add("satelliteIds", array);

        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_EXTENDED_SAT_CHANNEL)
                .addQueryParam("extendedSatChannelVersion", extendedSatChannelVersion)
                .addRawQueryParam("userContentFilter", userContentFilter);

        HuaweiChannelList temp = Utils.getRestClient(urlBuilder.toString(), authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(json.toString())
                .header("Content-Type", "application/json")
                .process(new EpgResponseChecker(this, authManager))
                .process(new SimpleParser<HuaweiChannelList>() {
                });

        // Only the channel list is returned from the parsed wrapper.
        return temp.getChannelList();
    }

    public List<HuaweiChannel> getCachedHybridChannels() {
        // Returns the list built by the last getAllChannels call that had channels, or null before
        // one; the field itself is returned, not a copy.
        return hybridChannels;
    }

    @Override
    protected boolean returnSatChannels() {
        // Hook the inherited channel service reads to decide whether satellite channels are
        // returned.
        return satSupported;
    }

    @Override
    public void setSatSupported(final boolean satSupported) {
        this.satSupported = satSupported;
    }

    /**
     * The class implements the async interface itself, so the async view is this same instance.
     */
    public IptvChannelAsync hybridAsync() {
        return this;
    }

    /**
     * Gets the live tv namespace of the SAT box or the STB depending on the
     * device needs.
     *
     * @return The namespace as a string
     */
    @Override
    public String getChannelNamespace() {
        // Fallback order is the satellite box (only when satSupported), then the master box, then
        // the configured namespace if neither device is cached. Example: with satSupported false
        // and a cached master box, the master box namespace is returned.
        HuaweiDevice device = null;

        if (satSupported) {
            device = deviceService.getCachedSatStbDevice();
        }

        if (device == null) {
            device = deviceService.getCachedMasterStbDevice();
        }

        return device == null ? config.getChannelNamespace() : device.getChannelNamespace();
    }

    /**
     * Gets the satellite settings.
     *
     * @return A list of satellite settings
     */
    @SneakyThrows
    public List<HuaweiSatelliteSetting> getSatelliteSettings() {

        /* Build the url */
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_GET_SATELLITE_SETTING);

        // Sent as a POST with a content type but no body, then parsed through SimpleParser into
        // the settings response wrapper.
        HuaweiGetSatelliteSettingsResponse temp = Utils.getRestClient(urlBuilder.toString(), authManager)
                .method(HttpRequest.HttpMethod.POST)
                .header("Content-Type", "application/json")
                .process(new EpgResponseChecker(this, authManager))
                .process(new SimpleParser<HuaweiGetSatelliteSettingsResponse>() {
                });

        return temp.getSatelliteSettings();
    }

    /**
     * Gets the regional configuration of the given device and caches it.
     *
     * @param deviceId The id of the device
     * @return RegionalConfiguration, or null if none is available
     */
    @Override
    public RegionalConfiguration getRegionalConfiguration(String deviceId) {
        // The user setting value response carries the regional configuration. A null response or a
        // null configuration returns null and leaves any cached entry for this device in place.
        final HuaweiUserSettingValueResponse response = settingsService.getUserSettingValue("1", deviceId);
        if (response != null) {
            final RegionalConfiguration regionalConfiguration = response.getRegionalConfiguration();
            if (regionalConfiguration != null) {
                regionalConfigurations.put(deviceId, regionalConfiguration);
                return regionalConfiguration;
            }
        }

        return null;
    }

    /**
     * Gets available regional configuration of the deviceId from cache
     * which is retrieved previously from the backend
     *
     * @return RegionalConfiguration
     */
    @Override
    public RegionalConfiguration getCachedRegionalConfiguration(String deviceId) {
        // Makes no request; returns null for a device that was never fetched or whose fetch
        // returned nothing.
        return regionalConfigurations.get(deviceId);
    }

    /**
     * Runs the blocking getSatelliteSettings on a CallbackTask and returns the handle that cancels
     * it.
     */
    public Cancellable getSatelliteSettings(Callback<List<HuaweiSatelliteSetting>> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<List<HuaweiSatelliteSetting>, ServiceException>(callback, errorCallback) {
            @Override
            public List<HuaweiSatelliteSetting> call(Void... params) {
                return getSatelliteSettings();
            }
        }.executeAndReturn();
    }

    /**
     * Same wrapper for getExtendedSatChannels; the arguments are captured as finals for use inside
     * the task.
     */
    public Cancellable getExtendedSatChannels(final List<String> satelliteIds, final String extendedSatChannelVersion, final String userContentFilter, Callback<List<HuaweiChannel>> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<List<HuaweiChannel>, ServiceException>(callback, errorCallback) {
            @Override
            public List<HuaweiChannel> call(Void... params) {
                return getExtendedSatChannels(satelliteIds, extendedSatChannelVersion, userContentFilter);
            }
        }.executeAndReturn();
    }
}
