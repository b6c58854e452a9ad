package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;

import app.core3.Callback;
import com.google.gson.annotations.SerializedName;
import app.url.UrlBuilder;

import com.google.common.base.Predicate;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.EpgService;
import de.meldalio.entertaintv.services.definition.HeartbeatService;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.UserSettingsService;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.Heartbeat;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.ChannelCache;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCategoryContainer;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamicList;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelBusinessRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelContentRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.PlaybackUrlAndQuality;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import lombok.SneakyThrows;

import rest.HttpRequest;

import time.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Channel service backed by the Huawei EPG JSON endpoints. It keeps per-namespace static and
 * dynamic channel data in a ChannelCache and answers rights checks from the dynamic part. The same
 * object serves the synchronous and asynchronous interfaces.
 */
public class HuaweiChannelServiceImpl implements OttChannelService, OttChannelService.OttChannelAsync {
    protected static final String TAG                             = "HuaweiChannelServiceImpl";
    protected static final String PATH_ALL_CHANNEL                = "/EPG/JSON/AllChannel";
    protected static final String PATH_ALL_CHANNEL_DYNAMIC        = "/EPG/JSON/AllChannelDynamic";
    protected static final String PATH_SET_CUSTOM_CHANNEL_NUMBERS = "/EPG/JSON/SetCustomChanNo";
    protected static final String PATH_GET_CUSTOM_CHANNEL_NUMBERS = "/EPG/JSON/GetCustomChanNo";
    protected static final String CATEGORY_TYPE                   = "CHANNEL";

    /**
     * Keyed by deviceId and filled by both the getter and the setter. It is never read from the
     * server implicitly.
     */
    protected HashMap<String, HuaweiCustomChannelNumbers> customChannelNumbers = new HashMap<>();

    protected AuthService              authManager;
    protected ChannelType              channelType;
    protected HuaweiDeviceService           deviceService;
    protected ServiceConfig            config;
    protected HeartbeatService         heartbeatService;
    protected EpgService               epgService;
    protected UserSettingsService      settingsService;
    protected String                   channelConditionLogTag;
    protected HuaweiCategoryContainer  categories;
    protected ChannelCache             cache;
    /**
     * Epoch milliseconds from Clock of the last successful channel, dynamic or custom-number call;
     * 0 until one succeeds. setChannels and clearCache leave it untouched.
     */
    private   volatile long            lastUpdate;

    public HuaweiChannelServiceImpl(EntertainTvServices servicesProvider, ChannelType channelType, ServiceConfig config) {
        authManager = servicesProvider.auth();
        heartbeatService = servicesProvider.heartbeat();
        epgService = servicesProvider.epg();
        this.channelType = channelType;
        deviceService = servicesProvider.device();
        settingsService = servicesProvider.settings();
        this.config = config;
        // The tag includes the channel type, so condition logs of IPTV and OTT instances can be
        // told apart.
        channelConditionLogTag = "ChannelCond" + this.channelType;
        cache = new ChannelCache(channelType);
    }

    /**
     * Loads the channels and the dynamic channel data, using the cache when available.
     * <p>
     * This call blocks until the data is loaded.
     *
     * @see #async()
     */
    @Override
    public void init() {
        // Order matters here. getAllChannelDynamic builds its channelIdList from the cached
        // channel list, so fetching dynamic data first on a cold cache would send an empty id
        // list.
        getAllChannels(false);
        getAllChannelDynamic(false);
    }

    /**
     * Loads the channels and the dynamic channel data. This is the async version of
     * {@link #init()}.
     *
     * @see #init()
     */
    public Cancellable init(Callback<Void> successCallback, Callback<ServiceException> errorCallback) {
        // Runs the same blocking work as init() on the CallbackTask.
        return new CallbackTask<Void, ServiceException>(successCallback, errorCallback) {
            @Override
            public Void call(Void... args) {
                HuaweiChannelServiceImpl.this.init();
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public OttChannelService.OttChannelAsync async() {
        return this;
    }

    /**
     * Set the custom ordering of the channels.
     *
     * @param channelNamespace the namespace for channel settings
     * @param deviceId         the deviceId for which to set ordering
     * @param newOrder         the new ordering
     */
    @SneakyThrows
    public void setCustomChannelNumbers(String channelNamespace, String deviceId, KeyValueMap newOrder) {
        JsonObject data = new JsonObject();
        data.addProperty("channelNamespace", channelNamespace);
        // IPTV is sent as "0" and every other type as "1". getCustomChannelNumbers tests for OTT
        // instead, so both agree only for IPTV and OTT.
        data.addProperty("setType", channelType == ChannelType.IPTV ? "0" : "1");//0-IPTV   1-OTT

        // Only IPTV requests carry a deviceId. The local map below is still keyed by deviceId for
        // OTT.
        if (channelType == ChannelType.IPTV) {
            data.addProperty("deviceId", deviceId);
        }

        // An empty or null order sends no customChanNo field at all. The request is still posted
        // and the same value is then stored locally.
        if (!ServiceTools.isEmpty(newOrder)) {
            JsonArray befchannel = new JsonArray();

            // Produces one {"key","value"} object per entry, in keySet iteration order.
            for (String key : newOrder.keySet()) {
                JsonObject floorelement = new JsonObject();
                floorelement.addProperty("key", key);
                floorelement.addProperty("value", newOrder.get(key));
                befchannel.add(floorelement);
            }
            data.add("customChanNo", befchannel);
        }

        // Blocks until any pending silent login has finished, so getInit() and the session used by
        // the REST client are in place.
        authManager.checkAndWaitForSilentLogin();

        // If the checker throws, the lines below never run, so the local map and lastUpdate change
        // only after the server accepted the request.
        Utils.getRestClient(new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_SET_CUSTOM_CHANNEL_NUMBERS).toString(), authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(data.toString())
                .header("Content-Type", "application/json")
                .check(new EpgResponseChecker(this, authManager));

        HuaweiCustomChannelNumbers cn = new HuaweiCustomChannelNumbers();
        cn.setCustomChannelNumbers(newOrder);

        lastUpdate = Clock.getInstance().currentTimeMillis();
        // Replaces any earlier entry for this device, whether it was set or fetched. A null
        // deviceId is a valid HashMap key.
        synchronized (customChannelNumbers) {
            customChannelNumbers.put(deviceId, cn);
        }
    }

    /**
     * Set the custom ordering of the channels. This is the async version of
     * {@link #setCustomChannelNumbers(String, String, KeyValueMap)}.
     */
    @Override
    public Cancellable setCustomChannelNumbers(String channelNamespace, String deviceId, KeyValueMap newOrder, Callback<Void> successCallback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<Void, ServiceException>(successCallback, errorCallback) {
            @Override
            public Void call(Void... args) {
                HuaweiChannelServiceImpl.this.setCustomChannelNumbers(channelNamespace, deviceId, newOrder);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Retrieve the list of custom channel numbers
     *
     * @param channelNamespace the namespace for channel settings
     * @param deviceId         the deviceId for which to get ordering
     * @return the custom channel numbers
     */
    @Override
    @SneakyThrows
    public HuaweiCustomChannelNumbers getCustomChannelNumbers(String channelNamespace, String deviceId) {
        JsonObject data = new JsonObject();
        // Tests for OTT, while the setter tests for IPTV. The codes match for those two types.
        data.addProperty("queryType", channelType == ChannelType.OTT ? "1" : "0");//0-IPTV   1-OTT

        if (channelType == ChannelType.IPTV) {
            data.addProperty("deviceId", deviceId);
        }

        data.addProperty("channelNamespace", channelNamespace);

        authManager.checkAndWaitForSilentLogin();

        HuaweiCustomChannelNumbers cn = Utils.getRestClient(new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_GET_CUSTOM_CHANNEL_NUMBERS).toString(), authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(data.toString())
                .header("Content-Type", "application/json")
                .check(new EpgResponseChecker(this, authManager))
                .parse(new VsonParser<HuaweiCustomChannelNumbers>() {});

        lastUpdate = Clock.getInstance().currentTimeMillis();
        // Overwrites whatever setCustomChannelNumbers stored for this device with the server's
        // view.
        synchronized (customChannelNumbers) {
            customChannelNumbers.put(deviceId, cn);
        }

        return cn;
    }

    /**
     * Get the channel category tree
     *
     * @param forceRefresh specify to force re-fetching data, if {@code false} and set, may return some cached detail
     * @param genreId      the category id of the genre categories
     * @param tvPackageId  the category id of the tv package categories
     * @return HuaweiCategoryContainer
     */
    @Override
    public HuaweiCategoryContainer getChannelCategories(boolean forceRefresh, String genreId, String tvPackageId) {
        // The container is built once. Later non-forced calls return it unchanged, whatever
        // genreId and tvPackageId are passed.
        if (forceRefresh || categories == null) {
            categories = new HuaweiCategoryContainer();
            categories.setGenreCategories(epgService.getCategoryList(genreId, CATEGORY_TYPE, getChannelNamespace()));
            categories.setTvPackageCategories(epgService.getCategoryList(tvPackageId, CATEGORY_TYPE, getChannelNamespace()));

            // Counting needs the channel list, which may trigger a blocking channel fetch if the
            // cache is empty.
            categories.countChannels(getAllChannels(false));
        }
        return categories;
    }

    /**
     * Gets the custom ordering of the channels.
     *
     * @param deviceId the deviceId for which to get ordering
     * @return null if not set or not found
     */
    @Override
    public HuaweiCustomChannelNumbers getCachedCustomChannelNumbers(String deviceId) {
        // Memory-only, with no network call. Returns null until a get or set ran for this device,
        // and again after clearCache().
        synchronized (customChannelNumbers) {
            return customChannelNumbers.get(deviceId);
        }
    }

    /**
     * Get the current realm identifier used for channels.
     *
     * @return channel namespace of the cached device, or the configured base url if the device has none.
     */
    @Override
    public String getChannelNamespace() {
        HuaweiDevice myDevice = deviceService.getMyCachedDevice();

        // Every cache lookup keys on this value. Changing the cached device or its namespace
        // switches to another, possibly empty, cache.
        return myDevice != null && myDevice.getChannelNamespace() != null
                ? myDevice.getChannelNamespace()
                : config.getBaseUrl();
    }

    /**
     * Get the list of cached channels for the current channel namespace
     *
     * @return list of cached channels
     */
    @Override
    public List<HuaweiChannel> getCachedChannelList() {
        return cache.getChannels(getChannelNamespace());
    }

    @Override
    public HuaweiChannel getCachedChannelByExternalCode(String channelId) {
        String channelNamespace = getChannelNamespace();
        List<HuaweiChannel> list = cache.getChannels(channelNamespace);

        if (!ServiceTools.isEmpty(list)) {
            for (HuaweiChannel huaweiChannel : list) {
                // External codes match exactly and case-sensitively.
                if (huaweiChannel.getExternalCode().equals(channelId)) {
                    return huaweiChannel;
                }
            }

            Logger.info(TAG, "---------====>>> getCachedChannelById(externalCode = " + channelId + ") channel not present in cache !!!!" + " channelNamespace: " + channelNamespace);
        }
        else {
            Logger.info(TAG, "---------====>>> getCachedChannelById(externalCode = " + channelId + ") returned empty chanel list !!!!" + " channelNamespace: " + channelNamespace);
        }

        return null;
    }

    /**
     * Get the locally cached dynamic channel data
     *
     * @return cached dynamic data
     * @see #hasFileCache()
     */
    @Override
    public List<HuaweiChannelDynamic> getCachedChannelDynamicList() {
        return cache.getDynamicChannels(getChannelNamespace());
    }

    /**
     * Get the current time shift length for the given channel, or the default value if not found
     *
     * @param channel not null
     * @return current timeshift length or the default (0)
     */
    protected String getChannelTimeShiftLength(HuaweiChannel channel, ChannelCondition condition) {
        // The first physical channel that passes the condition decides the result. If its dynamic
        // data has no length, "0" is returned without trying the others.
        if (channel == null || channel.getPhysicalChannels(false) == null) return "0";

        for (HuaweiPhysicalChannel physicalChannel : channel.getPhysicalChannels(false)) {

            if (condition.validate(channel.getContentId(), physicalChannel)) {
                return getPhysicalChannelTimeShiftLength(channel.getContentId(), physicalChannel);
            }
        }
        return "0";
    }

    /**
     * Get the current instant restart length for the given channel, or the default value if not found
     *
     * @param channel not null
     * @return current instant restart length or the default (empty string)
     */
    protected String getChannelInstantRestartLength(HuaweiChannel channel, ChannelCondition condition) {
        // The "" default means no physical channel passed the condition. The physical helper
        // returns "0" when one passed but carried no value, so callers can tell the two cases
        // apart.
        if (channel == null || channel.getPhysicalChannels(false) == null) return "";

        for (HuaweiPhysicalChannel physicalChannel : channel.getPhysicalChannels(false)) {

            if (condition.validate(channel.getContentId(), physicalChannel)) {
                return getPhysicalChannelInstantRestartLength(channel.getContentId(), physicalChannel);
            }
        }
        return "";
    }

    /**
     * Get the current instant restart duration type for the given channel, or the default value if not found
     *
     * @param channel not null
     * @return current instant restart duration type or the default (empty string)
     */
    protected String getChannelInstantRestartDurationType(HuaweiChannel channel, ChannelCondition condition) {
        // As above, "" means no physical channel passed the condition, while "0" comes from a
        // passing channel that has no duration type.
        if (channel == null || channel.getPhysicalChannels(false) == null) return "";

        for (HuaweiPhysicalChannel physicalChannel : channel.getPhysicalChannels(false)) {

            if (condition.validate(channel.getContentId(), physicalChannel)) {
                return getPhysicalChannelInstantRestartDurationType(channel.getContentId(), physicalChannel);
            }
        }
        return "";
    }

    /**
     * Get the current time shift length for the given physical channel, or the default value if not found
     *
     * @param contentId not null
     * @return current time shift length or the default (0)
     */
    protected String getPhysicalChannelTimeShiftLength(String contentId, HuaweiPhysicalChannel physicalChannel) {
        List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
        // Lookup chain: dynamic entries by contentId, then the physical dynamic by media id, both
        // ignoring case. Any gap yields "0".
        if (ServiceTools.isEmpty(dynamicChannels)) return "0";

        for (HuaweiChannelDynamic channelDynamic : dynamicChannels) {

            if (channelDynamic.getContentId().equalsIgnoreCase(contentId)) {
                // Returns "0" when the playback physical list is empty, before the full physical
                // list is scanned.
                if (ServiceTools.isEmpty(channelDynamic.getPlaybackPhysicalChannels())) return "0";

                for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : channelDynamic.getPhysicalChannels()) {

                    if (physicalChannelDynamic.getMediaId() != null && physicalChannelDynamic.getMediaId().equalsIgnoreCase(physicalChannel.getMediaId())) {
                        String length = physicalChannelDynamic.getTimeShiftContentRight().getLength();
                        return TextUtils.isEmpty(length) ? "0" : length;
                    }
                }
            }
        }

        return "0";
    }

    /**
     * Check if the time shift is available for the given physical channel
     *
     * @param contentId not null
     * @return true if available
     */
    public boolean isTimeShiftAvailable(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            // Both the content right and the business right must be valid.
            boolean contentRight = dynamic.getTimeShiftContentRight().isValid();
            boolean businessRight = dynamic.getTimeShiftBusinessRight().isValid();
            return contentRight && businessRight;
        });
    }

    /**
     * Check if the channel is geo blocked for the given physical channel
     *
     * @param contentId not null
     * @return true if geo blocked
     */
    public boolean isChannelGeoBlocked(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            // Geo blocking needs both an invalid content right and a residence restriction. A
            // right that is invalid for another reason is not reported as geo blocked.
            return !dynamic.getBtvContentRight().isValid() && dynamic.getBtvContentRight().hasResidenceRestriction();
        });
    }

    /**
     * Check if the channel is geo blocked
     *
     * @param channel not null
     * @return true if geo blocked
     */
    @Override
    public boolean isChannelGeoBlocked(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isChannelGeoBlocked);
    }

    /**
     * Check if the instant-restart is available for the given physical channel
     *
     * @param contentId not null
     * @return true if available
     */
    public boolean isInstantRestartAvailable(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            boolean contentRight = dynamic.getInstantRestartContentRight().isValid();
            boolean businessRight = dynamic.getInstantRestartBusinessRight().isValid();
            return contentRight && businessRight;
        });
    }

    /**
     * Check if the physical channel is booked, according to its dynamic data.
     *
     * @param contentId not null
     * @param channel   not null
     * @return true if booked
     */
    @Override
    public boolean isChannelBooked(String contentId, HuaweiPhysicalChannel channel) {
        return checkPhysicalChannelCondition(contentId, channel, HuaweiPhysicalChannelDynamic::isBooked);
    }

    /**
     * Check if the physical channel is valid for a device, according to its dynamic data.
     *
     * @param contentId not null
     * @param channel   not null
     * @return true if valid for device
     */
    public boolean isChannelValidForDevice(String contentId, HuaweiPhysicalChannel channel) {
        return checkPhysicalChannelCondition(contentId, channel, HuaweiPhysicalChannelDynamic::isValidForDevice);
    }

    /**
     * Check if the instant-restart can be played using trick mode for the given channel
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isInstantRestartTrickModeEnabled(HuaweiChannel channel, HuaweiPhysicalChannelContentRight.TrickMode trickMode) {
        // A null trickMode throws NullPointerException, as any switch on a null enum does.
        switch (trickMode) {
            case FAST_FORWARD:
                return checkChannelCondition(channel, this::isInstantRestartFastForwardEnabled);
            case REWIND:
                return checkChannelCondition(channel, this::isInstantRestartRewindEnabled);
            case PAUSE:
                return checkChannelCondition(channel, this::isInstantRestartPauseEnabled);
            default:
                return false;
        }
    }

    /**
     * Check if the time-shift can be played using trick mode for the given channel
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isTimeShiftTrickModeEnabled(HuaweiChannel channel, HuaweiPhysicalChannelContentRight.TrickMode trickMode) {
        switch (trickMode) {
            case FAST_FORWARD:
                return checkChannelCondition(channel, this::isTimeShiftFastForwardEnabled);
            case REWIND:
                return checkChannelCondition(channel, this::isTimeShiftRewindEnabled);
            case PAUSE:
                // Pause during time shift is always allowed, even for a null channel, without
                // looking at rights data.
                return true;
            default:
                return false;
        }
    }

    /**
     * Check if the recording can be played using trick mode for the given channel
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isRecordingTrickModeEnabled(HuaweiChannel channel, HuaweiPhysicalChannelContentRight.TrickMode trickMode) {
        switch (trickMode) {
            case FAST_FORWARD:
                // Recording trick modes walk the dynamic physical list of the channel.
                return checkChannelCondition(channel, this::isRecordingFastForwardEnabled, true);
            case REWIND:
                return checkChannelCondition(channel, this::isRecordingRewindEnabled, true);
            case PAUSE:
                return checkChannelCondition(channel, this::isRecordingPauseEnabled, true);
            default:
                return false;
        }
    }

    /**
     * Check if the channel allows playing using instant-restart, using fast-forward
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isInstantRestartFastForwardEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getInstantRestartContentRight().isFastForwardEnabled();
        });
    }

    /**
     * Check if the channel allows playing using instant-restart, using rewind
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isInstantRestartRewindEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getInstantRestartContentRight().isRewindEnabled();
        });
    }

    /**
     * Check if the channel allows playing using instant-restart, using pause
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isInstantRestartPauseEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getInstantRestartContentRight().isPauseEnabled();
        });
    }

    /**
     * Check if the channel allows playing using time-shift, using fast-forward
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isTimeShiftFastForwardEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getTimeShiftContentRight().isFastForwardEnabled();
        });
    }

    /**
     * Check if the channel allows playing using time-shift, using rewind
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isTimeShiftRewindEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getTimeShiftContentRight().isRewindEnabled();
        });
    }

    /**
     * Check if the cast can be used with instant-restart
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isCastInstantRestartAllowed(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, HuaweiPhysicalChannelDynamic::isCastInstantRestartAllowed);
    }

    /**
     * Check if the cast can be used with time-shift
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isCastTimeShiftAllowed(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, HuaweiPhysicalChannelDynamic::isCastTimeShiftAllowed);
    }

    /**
     * Check if the cast can be used with live
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isCastLiveAllowed(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, HuaweiPhysicalChannelDynamic::isCastLiveAllowed);
    }

    /**
     * Check if the cast can be used with recording
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isCastRecordingAllowed(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, HuaweiPhysicalChannelDynamic::isCastRecordingAllowed);
    }

    /**
     * Check if the BTV right is granted for the physical channel
     *
     * @param contentId not null
     * @return true if right is granted
     */
    public boolean isRightGranted(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            // All four checks must pass: content enabled and valid, business valid and subscribed.
            return dynamic.getBtvContentRight().isEnabled() && dynamic.getBtvContentRight().isValid() &&
                    dynamic.getBtvBusinessRight().isValid() && dynamic.getBtvBusinessRight().isSubscribed();
        });
    }

    /**
     * Check if recording is geo blocked for the given physical channel
     *
     * @param contentId not null
     * @return true if geo blocked
     */
    public boolean isRecordingGeoBlocked(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            HuaweiPhysicalChannelContentRight rightGroup = dynamic.getNpvrOnlinePlayContentRight();
            // Only OTT channels can report recording geo blocking. A missing right group yields
            // false.
            return channelType == ChannelType.OTT && rightGroup != null && !rightGroup.isValid() && rightGroup.hasResidenceRestriction();
        });
    }

    /**
     * Check if the recording allows playing using fast-forward
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isRecordingFastForwardEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getNpvrContentRight().isFastForwardEnabled();
        });
    }

    /**
     * Check if the recording allows playing using rewind
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isRecordingRewindEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getNpvrContentRight().isRewindEnabled();
        });
    }

    /**
     * Check if the recording allows playing using pause
     *
     * @param contentId not null
     * @return true if allowed
     */
    public boolean isRecordingPauseEnabled(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            return dynamic.getNpvrContentRight().isPauseEnabled();
        });
    }

    /**
     * Check if the recording is available and not expired for the given physical channel.
     * Uses the NPVR recording rights for OTT channels and the CPVR recording rights otherwise.
     *
     * @param contentId not null
     * @return true if recording is available
     */
    @Override
    public boolean isRecordingAvailable(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            // OTT uses the NPVR rights and every other type uses the CPVR rights.
            if (channelType == ChannelType.OTT) {
                return isFeatureAvailable(dynamic.getNpvrRecordingContentRight(), dynamic.getNpvrRecordingBusinessRight());
            }
            else {
                return isFeatureAvailable(dynamic.getCpvrRecordingContentRight(), dynamic.getCpvrRecordingBusinessRight());
            }
        });
    }

    /**
     * Check if the download recording is available and not expired for the given physical channel.
     *
     * @param contentId not null
     * @return true if recording is available
     */
    public boolean isDownloadRecordingAvailable(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            if (channelType == ChannelType.OTT) {
                return isFeatureAvailable(dynamic.getNpvrDownloadContentRight(), dynamic.getNpvrDownloadBusinessRight());
            }
            else {
                // Non-OTT channels never offer download, but a matching dynamic entry must still
                // exist before this branch is reached.
                return false;
            }
        });
    }

    /**
     * Check if the play recording is available and not expired for the given physical channel.
     *
     * @param contentId not null
     * @return true if recording is available
     */
    public boolean isPlayRecordingAvailable(String contentId, HuaweiPhysicalChannel physicalChannel) {
        return checkPhysicalChannelCondition(contentId, physicalChannel, dynamic -> {
            if (channelType == ChannelType.OTT) {
                return isFeatureAvailable(dynamic.getNpvrOnlinePlayContentRight(), dynamic.getNpvrOnlinePlayBusinessRight());
            }
            else {
                return false;
            }
        });
    }

    /**
     * Check if the feature can be used
     *
     * @return true if both rights are present, valid and the feature is enabled and subscribed
     */
    protected boolean isFeatureAvailable(HuaweiPhysicalChannelContentRight rightGroup, HuaweiPhysicalChannelBusinessRight expiryGroup) {
        // Null groups yield false instead of throwing. Both groups must be valid, the content
        // group enabled and the business group subscribed.
        return rightGroup != null && rightGroup.isEnabled() && rightGroup.isValid()
                && expiryGroup != null && expiryGroup.isValid() && expiryGroup.isSubscribed();
    }

    /**
     * Validates the condition for a physical channel
     */
    interface ChannelCondition {
        boolean validate(String contentId, HuaweiPhysicalChannel physicalChannel);
    }

    /**
     * Finds the channel dynamic object (if any), containing the same media id as the physical
     * channel, and checks its condition
     *
     * @param contentId       not null
     * @param physicalChannel not null
     * @param condition       the condition to be validated for the physical channel dynamic, if found
     * @return false if physical channel dynamic is not found, or its condition is false
     */
    protected boolean checkPhysicalChannelCondition(String contentId, HuaweiPhysicalChannel physicalChannel, PhysicalChannelCondition condition) {
        // Without cached dynamic data every rights check answers false. All features read as
        // unavailable until getAllChannelDynamic has filled the cache for the current namespace.
        List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
        if (ServiceTools.isEmpty(dynamicChannels)) {
            Logger.debug(channelConditionLogTag, "Empty dynamicChannels() !!!!!!!!!! " + contentId);

            return false;
        }

        for (HuaweiChannelDynamic channelDynamic : dynamicChannels) {

            // Content ids are matched ignoring case. A dynamic entry with a matching contentId but
            // no matching media id does not end the search; later entries are still scanned.
            if (channelDynamic.getContentId().equalsIgnoreCase(contentId)) {
                // An empty playback list ends the search with false at the first contentId match,
                // even though the loop below walks getPhysicalChannels rather than the playback
                // list.
                if (ServiceTools.isEmpty(channelDynamic.getPlaybackPhysicalChannels())) {
                    Logger.debug(channelConditionLogTag, "Empty PlaybackPhysicalChannels() !!!!!!!!!! " + channelDynamic.getChanNo());

                    return false;
                }

                for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : channelDynamic.getPhysicalChannels()) {

                    // Dynamic entries with a null media id are skipped. A null media id on the
                    // static side never matches because equalsIgnoreCase(null) is false.
                    if (physicalChannelDynamic.getMediaId() != null && physicalChannelDynamic.getMediaId().equalsIgnoreCase(physicalChannel.getMediaId())) {
                        Logger.debug(channelConditionLogTag, "physicalChannel ID: " + physicalChannel.getMediaId() + ", file format: " + physicalChannel.getFileFormat() + ", definition: " + physicalChannel.getDefinition());

                        // The first media id match decides the result; later matches are never
                        // consulted.
                        return condition.validate(physicalChannelDynamic);
                    }
                }
            }
        }

        Logger.debug(channelConditionLogTag, "checkPhysicalChannelCondition returns false for channel: " + contentId);

        return false;
    }

    /**
     * Validates the condition for PhysicalChannelDynamic object
     */
    interface PhysicalChannelCondition {
        boolean validate(HuaweiPhysicalChannelDynamic physicalChannelDynamic);
    }

    /**
     * Iterate all physical channels of the current channel and check if any of them passes the
     * given condition
     *
     * @param channel not null
     * @return true if at least one physical channel passes the condition
     */
    protected boolean checkChannelCondition(HuaweiChannel channel, ChannelCondition condition) {
        // Uses the static physical list of the channel.
        return checkChannelCondition(channel, condition, false);
    }

    /**
     * Iterate all physical channels of the current channel and check if any of them passes the
     * given condition
     *
     * @param channel  not null
     * @param dynamics use dynamic physical channels instead of the default
     * @return true if at least one physical channel passes the condition
     */
    protected boolean checkChannelCondition(HuaweiChannel channel, ChannelCondition condition, boolean dynamics) {
        // The `dynamics` flag picks which physical list of the channel is walked. Recording and
        // cast-recording checks pass true; all others use the static list.
        if (channel == null || channel.getPhysicalChannels(dynamics) == null)
            return false;

        Logger.debug(channelConditionLogTag, "Checking condition for channel: " + channel.getName() + ", ChanNo: " + channel.getChanNo() + ", ContentId: " + channel.getContentId());

        for (HuaweiPhysicalChannel physicalChannel : channel.getPhysicalChannels(dynamics)) {

            // This is any-match semantics. For example, a channel with HD and SD physical channels
            // where only SD is booked reports booked as true.
            if (condition.validate(channel.getContentId(), physicalChannel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the instant-restart is available for the given channel
     *
     * @param channel not null
     * @return true if available
     */
    @Override
    public boolean isInstantRestartAvailable(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isInstantRestartAvailable);
    }

    /**
     * Check if the channel is booked, according to its dynamic data.
     *
     * @param channel not null
     * @return true if booked
     */
    @Override
    public boolean isChannelBooked(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isChannelBooked);
    }

    /**
     * Check if the channel is valid for a device, according to its dynamic data.
     *
     * @param channel not null
     * @return true if valid for device
     */
    @Override
    public boolean isChannelValidForDevice(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isChannelValidForDevice);
    }

    /**
     * Check if the time shift is available for the given channel
     *
     * @param channel not null
     * @return true if available
     */
    @Override
    public boolean isTimeShiftAvailable(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isTimeShiftAvailable);
    }

    /**
     * Check if the cast can be used with instant-restart
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isCastInstantRestartAllowed(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isCastInstantRestartAllowed);
    }

    /**
     * Check if the cast can be used with time-shift
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isCastTimeShiftAllowed(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isCastTimeShiftAllowed);
    }

    /**
     * Check if the cast can be used with recording
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isCastRecordingAllowed(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isCastRecordingAllowed, true);
    }

    /**
     * Check if the cast can be used with live
     *
     * @param channel not null
     * @return true if allowed
     */
    @Override
    public boolean isCastLiveAllowed(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isCastLiveAllowed);
    }

    /**
     * Check if the BTV right is granted for the channel
     *
     * @param channel not null
     * @return true if right is granted
     */
    @Override
    public boolean isRightGranted(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isRightGranted);
    }

    /**
     * Check if recording is geo blocked for the given channel
     *
     * @param channel not null
     * @return true if geo blocked
     */
    @Override
    public boolean isRecordingGeoBlocked(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isRecordingGeoBlocked, true);
    }

    /**
     * Check if the recording is available for the channel.
     * Uses the NPVR recording rights for OTT channels and the CPVR recording rights otherwise.
     *
     * @param channel not null
     * @return true if recording is available
     */
    @Override
    public boolean isRecordingAvailable(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isRecordingAvailable, true);
    }

    /**
     * Check if the download recording is available for the channel
     *
     * @param channel not null
     * @return true if download recording is available
     */
    @Override
    public boolean isDownloadRecordingAvailable(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isDownloadRecordingAvailable, true);
    }

    /**
     * Check if the play recording is available for the channel
     *
     * @param channel not null
     * @return true if play recording is available
     */
    @Override
    public boolean isPlayRecordingAvailable(HuaweiChannel channel) {
        return checkChannelCondition(channel, this::isPlayRecordingAvailable, true);
    }

    @Override
    public boolean isNpvrAvailable(HuaweiChannel channel, HuaweiPlayBill playBill) {
        // Decided per media id by the play bill alone, without dynamic channel data, over the
        // dynamic physical list.
        return checkChannelCondition(channel, (contentId, physicalChannel) -> playBill.isNpvrAvailable(physicalChannel.getMediaId()), true);
    }

    @Override
    public boolean isCpvrAvailable(HuaweiChannel channel, HuaweiPlayBill playBill) {
        return checkChannelCondition(channel, (contentId, physicalChannel) -> playBill.isCpvrAvailable(physicalChannel.getMediaId()), true);
    }

    /**
     * Retrieves the list of all channels
     *
     * @param forceRefresh specify to force re-fetching data, if {@code false} and set, may return some cached detail
     * @return channel list
     * @see #getCachedChannelList()
     */
    @Override
    @SneakyThrows
    public List<HuaweiChannel> getAllChannels(boolean forceRefresh) {
        // A non-forced call only touches the network when the cache for the current namespace has
        // no channels. Exceptions such as ServiceException escape through @SneakyThrows without a
        // throws clause.
        if (!forceRefresh && cache.containsChannels(getChannelNamespace())) {
            Logger.info(TAG, "Returning channels from cache");
            return cache.getChannels(getChannelNamespace());
        }

        // The heartbeat may be null; getUserContentListFilter then falls back to the
        // authentication data.
        Heartbeat heartbeat = heartbeatService.getLastHeartbeat();

        String channelVersion = AppSettings.getChannelVersion();

        JsonObject data = new JsonObject();
        data.addProperty("channelNamespace", getChannelNamespace());
        // Subclasses override returnSatChannels(); the flag is sent as the integer 1 or 0.
        data.addProperty("returnSatChannel", returnSatChannels() ? 1 : 0);
        data.addProperty("metaDataVer", "Channel/1.1");
        data.add("properties", Utils.getChannelProperties());
        data.add("filterlist", Utils.getChannelFilters());

        // Waits for silent login before getInit() is read for the EPG URL.
        authManager.checkAndWaitForSilentLogin();

        UrlBuilder allChannelURL = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_ALL_CHANNEL)
                .addQueryParam("SID", "namespace")
                .addRawQueryParam("userContentListFilter", getUserContentListFilter(heartbeat));

        // The channel version is appended only when one is stored in app settings.
        if (channelVersion != null) {
            allChannelURL.addRawQueryParam("channelversion", channelVersion);
        }

        HuaweiChannelResponse channels = Utils.getRestClient(allChannelURL.toString(), authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(data.toString())
                .header("Content-Type", "application/json")
                .check(new EpgResponseChecker(this, authManager))
                .parse(new SimpleParser<HuaweiChannelResponse>() {
                });

        // The response must contain at least one "VIDEO_CHANNEL" entry. Otherwise INVALID_RESPONSE
        // is thrown and neither the cache nor lastUpdate is changed.
        if (!areChannelsValid(channels.channels)) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
        }

        // lastUpdate is shared by channel, dynamic and custom-number calls, so it reflects the
        // most recent of any of them.
        lastUpdate = Clock.getInstance().currentTimeMillis();

        cache.saveChannels(channels.channels, getChannelNamespace());

        return channels.channels;
    }

    protected boolean returnSatChannels() {
        return false;
    }

    /**
     * Only the presence of one video channel is checked; channels of other types are kept as
     * delivered.
     */
    private boolean areChannelsValid(List<HuaweiChannel> channels) {
        if (!ServiceTools.isEmpty(channels)) {
            for (HuaweiChannel channel : channels) {
                if ("VIDEO_CHANNEL".equals(channel.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get a channel by its id.
     *
     * @param channelId non-null
     * @return channel if exists, {@code null} otherwise
     */
    public HuaweiChannel getChannelById(String channelId) {
        // Fetches from the network only when the cache for the namespace is empty. A missing id in
        // a non-empty cache returns null without a refresh.
        if (ServiceTools.isEmpty(cache.getChannels(getChannelNamespace()))) {
            getAllChannels(false);
        }
        return getCachedChannelById(channelId);
    }

    @Override
    public void setChannels(ArrayList<HuaweiChannel> channels) {
        // Replaces the cached channels for the current namespace without touching dynamic data or
        // lastUpdate, so the two caches can describe different channel sets.
        cache.saveChannels(channels, getChannelNamespace());
    }

    /**
     * Get a channel by its id from cache
     *
     * @param channelId non-null
     * @return channel if exists, {@code null} otherwise
     */
    @Override
    public HuaweiChannel getCachedChannelById(String channelId) {
        List<HuaweiChannel> channels = cache.getChannels(getChannelNamespace());

        if (!ServiceTools.isEmpty(channels)) {
            for (HuaweiChannel channel : channels) {
                // Content ids match exactly here, while dynamic lookups ignore case.
                if (channel.getContentId().equals(channelId)) {
                    return channel;
                }
            }

            Logger.info(TAG, "---------====>>> getCachedChannelById(id = " + channelId + ") channel not present in cache !!!!");
        }
        else {
            Logger.info(TAG, "---------====>>> getCachedChannelById(id = " + channelId + ") returned empty chanel list !!!!");
        }

        return null;
    }

    /**
     * Get all channels dynamic information.
     *
     * @param forceRefresh specify to force re-fetching data, if {@code false} and set, may return some cached detail
     * @return dynamic channel information.
     * @see #getCachedChannelDynamicList()
     */
    @Override
    @SneakyThrows
    public List<HuaweiChannelDynamic> getAllChannelDynamic(boolean forceRefresh) {
        // A non-forced call returns the cached dynamic data for the current namespace without
        // checking its age.
        if (!forceRefresh && cache.containsDynamicChannels(getChannelNamespace())) {
            Logger.info(TAG, "Returning dynamic channels from cache");
            return cache.getDynamicChannels(getChannelNamespace());
        }

        JsonObject data = new JsonObject();
        data.addProperty("channelNamespace", getChannelNamespace());
        // The id list comes from the channel cache for the same namespace. If the cache is empty,
        // an empty array is sent, which is why init() loads channels first.
        data.add("channelIdList", getChannelIdList());
        data.add("properties", Utils.getChannelDynamicProperties());
        data.add("filterlist", Utils.getChannelDynamicFilters());
        data.addProperty("returnSatChannel", returnSatChannels() ? 1 : 0);

        String bodyData = data.toString();

        // The full request body is logged at debug level.
        Logger.debug(TAG, "getAllChannelDynamic() body :" + bodyData);

        authManager.checkAndWaitForSilentLogin();

        List<HuaweiChannelDynamic> channelDynamicList = Utils.getRestClient(new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_ALL_CHANNEL_DYNAMIC)
                .addQueryParam("SID", "namespace")
                .toString(), authManager)
                .method(HttpRequest.HttpMethod.POST)
                .body(bodyData)
                .header("Content-Type", "application/json")
                .check(new EpgResponseChecker(this, authManager).setTag("ChannelDynamic"))
                .parse(new SimpleParser<HuaweiChannelDynamicList>() {})
                .getChannelDynamicList();

        // Only an empty result is rejected. On rejection the existing dynamic cache and lastUpdate
        // stay as they were.
        if (!areDynamicChannelsValid(channelDynamicList)) {
            Logger.info(TAG, "Invalid dynamic channels!");
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
        }

        lastUpdate = Clock.getInstance().currentTimeMillis();

        cache.saveDynamicChannels(new ArrayList<>(channelDynamicList), getChannelNamespace());

        return channelDynamicList;
    }

    private boolean areDynamicChannelsValid(List<HuaweiChannelDynamic> channels) {
        return !ServiceTools.isEmpty(channels);
    }

    protected JsonArray getChannelIdList() {
        JsonArray channelIdList = new JsonArray();
        List<HuaweiChannel> channels = cache.getChannels(getChannelNamespace());

        // A channel list missing from the cache gives an empty array. Each entry carries contentId
        // and type.
        if (channels == null) return channelIdList;

        for (HuaweiChannel channel : channels) {

            JsonObject channelId = new JsonObject();
            channelId.addProperty("channelId", channel.getContentId());
            channelId.addProperty("type", channel.getType());

            channelIdList.add(channelId);
        }

        return channelIdList;
    }

    @Override
    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public void clearCache() {
        // Categories and lastUpdate are kept; only the channel caches and custom numbers are
        // dropped.
        cache.clear();

        if (customChannelNumbers != null) {
            synchronized (customChannelNumbers) {
                customChannelNumbers.clear();
            }
        }
    }

    /**
     * Check if local cache can be used to populate some data
     *
     * @return true if cache is available
     */
    @Override
    public boolean hasFileCache() {
        // Both the static and the dynamic cache must exist for the current namespace.
        return hasChannelFileCache() && hasDynamicChannelFileCache();
    }

    /**
     * Check if local cache can be used to populate some data
     *
     * @return true if channel cache is available
     */
    @Override
    public boolean hasChannelFileCache() {
        return cache.containsChannels(getChannelNamespace());
    }

    /**
     * Check if local dynamic cache can be used to populate some data
     *
     * @return true if chanel dynamic cache is available
     */
    @Override
    public boolean hasDynamicChannelFileCache() {
        return cache.containsDynamicChannels(getChannelNamespace());
    }

    /**
     * Get the instant restart duration type of the channel
     *
     * @param channel HuaweiChannel
     * @return String
     */
    @Override
    public String getInstantRestartDurationType(HuaweiChannel channel) {
        return getChannelInstantRestartDurationType(channel, this::isInstantRestartAvailable);
    }

    /**
     * Get the instant restart length of the channel
     *
     * @param channel HuaweiChannel
     * @return String
     */
    @Override
    public String getInstantRestartLength(HuaweiChannel channel) {
        return getChannelInstantRestartLength(channel, this::isInstantRestartAvailable);
    }

    /**
     * Get the time shift period length of the channel
     *
     * @param channel HuaweiChannel
     * @return String
     */
    @Override
    public String getTimeShiftPeriodLength(HuaweiChannel channel) {
        return getChannelTimeShiftLength(channel, this::isTimeShiftAvailable);
    }

    protected String getPhysicalChannelInstantRestartDurationType(String contentId, HuaweiPhysicalChannel physicalChannel) {
        List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
        // These "0" defaults apply once a physical channel passed the instant-restart condition.
        if (ServiceTools.isEmpty(dynamicChannels)) return "0";

        for (HuaweiChannelDynamic channelDynamic : dynamicChannels) {

            if (channelDynamic.getContentId().equalsIgnoreCase(contentId)) {
                if (ServiceTools.isEmpty(channelDynamic.getPlaybackPhysicalChannels())) return "0";

                for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : channelDynamic.getPhysicalChannels()) {

                    if (physicalChannelDynamic.getMediaId() != null && physicalChannelDynamic.getMediaId().equalsIgnoreCase(physicalChannel.getMediaId())) {
                        String durationType = physicalChannelDynamic.getInstantRestartContentRight().getDurationType();
                        return TextUtils.isEmpty(durationType) ? "0" : durationType;
                    }
                }
            }
        }

        return "0";
    }

    protected String getPhysicalChannelInstantRestartLength(String contentId, HuaweiPhysicalChannel physicalChannel) {
        List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
        if (ServiceTools.isEmpty(dynamicChannels)) return "0";

        for (HuaweiChannelDynamic channelDynamic : dynamicChannels) {

            if (channelDynamic.getContentId().equalsIgnoreCase(contentId)) {
                if (ServiceTools.isEmpty(channelDynamic.getPlaybackPhysicalChannels())) return "0";

                for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : channelDynamic.getPhysicalChannels()) {

                    if (physicalChannelDynamic.getMediaId() != null && physicalChannelDynamic.getMediaId().equalsIgnoreCase(physicalChannel.getMediaId())) {
                        String length = physicalChannelDynamic.getInstantRestartContentRight().getLength();
                        return TextUtils.isEmpty(length) ? "0" : length;
                    }
                }
            }
        }

        return "0";
    }

    /**
     * Find the booked physical channel with the given definition, or the first booked one.
     *
     * @param channel   HuaweiChannel
     * @param premiumHD the preferred definition
     * @return matching HuaweiPhysicalChannel if found, the first booked one or null otherwise
     */
    @Override
    public HuaweiPhysicalChannel getPlayablePhysicalChannel(HuaweiChannel channel, String premiumHD) {
        List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
        if (dynamicChannels == null || channel == null || channel.getPhysicalChannels(false) == null) return null;
        HuaweiPhysicalChannel fallBack = null;

        for (HuaweiChannelDynamic channelDynamic : dynamicChannels) {
            if (channelDynamic.getContentId().equalsIgnoreCase(channel.getContentId()) == false) continue;

            // If the first matching dynamic entry has no physical channels, the method returns
            // null and no other entry is searched.
            if (ServiceTools.isEmpty(channelDynamic.getPhysicalChannels())) return null;

            List<HuaweiPhysicalChannelDynamic> physicalsDyn = new ArrayList<>();//temporary list to hold only booked physicals
            for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : channelDynamic.getPhysicalChannels()) {
                if (physicalChannelDynamic.isBooked()) {//add only booked physicals to temporary list
                    physicalsDyn.add(physicalChannelDynamic);
                }
            }

            // The outer loop follows the dynamic data order, so the fallback is the first booked
            // physical channel in dynamic order, not in static order. For example, with dynamic
            // [SD booked, HD booked] and premiumHD "HD" the HD channel is returned; with "UHD" no
            // definition matches and the SD channel is returned.
            for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : physicalsDyn) {
                for (HuaweiPhysicalChannel physicalChannel : channel.getPhysicalChannels(false)) {
                    // Media ids are compared case-sensitively here, while the other lookups in
                    // this class ignore case. Definitions are compared ignoring case.
                    if (physicalChannelDynamic.getMediaId() != null && physicalChannelDynamic.getMediaId().equals(physicalChannel.getMediaId())) {
                        if (fallBack == null) {
                            fallBack = physicalChannel;
                        }

                        if (physicalChannel.getDefinition().equalsIgnoreCase(premiumHD)) {
                            return physicalChannel;
                        }
                    }
                }
            }
            // only the first matching dynamic channel is checked
            break;
        }

        return fallBack;
    }

    /**
     * Maps the "channellist" field of the AllChannel response.
     */
    private static class HuaweiChannelResponse {
        @SerializedName("channellist")
        private ArrayList<HuaweiChannel> channels;
    }

    private void logChannels(List<HuaweiChannel> channels, JsonObject data) {
    }

    private void logDynamicChannels(List<HuaweiChannelDynamic> channels, JsonObject data) {
    }

    /**
     * Finds the first physical channel dynamic of the channel that matches one of its physical
     * channels and passes the given matcher.
     */
    private HuaweiPhysicalChannelDynamic findDynamicChannel(HuaweiChannel channel, Predicate<HuaweiPhysicalChannelDynamic> matcher) {
        List<HuaweiPhysicalChannel> physicalChannels = channel != null ? channel.getPhysicalChannels(true) : null;
        if (ServiceTools.isEmpty(physicalChannels)) {
            return null;
        }
        for (HuaweiPhysicalChannel physicalChannel : physicalChannels) {
            // The cached list is re-read for every physical channel. An empty list just skips to
            // the next one, so the overall result is null.
            List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
            if (ServiceTools.isEmpty(dynamicChannels)) {
                continue;
            }
            for (HuaweiChannelDynamic dynamicChannel : dynamicChannels) {
                if (dynamicChannel.getContentId().equalsIgnoreCase(channel.getContentId())) {
                    // Unlike checkPhysicalChannelCondition, an empty playback list here skips to
                    // the next dynamic entry instead of ending the search.
                    if (ServiceTools.isEmpty(dynamicChannel.getPlaybackPhysicalChannels())) {
                        continue;
                    }
                    for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : dynamicChannel.getPhysicalChannels()) {
                        // Objects.equals is null-safe and case-sensitive, so two null media ids
                        // count as a match here.
                        if (Objects.equals(physicalChannelDynamic.getMediaId(), physicalChannel.getMediaId())) {
                            // Entries that fail the matcher do not stop the search. The first
                            // dynamic physical channel that both matches a media id and passes the
                            // matcher is returned.
                            if (matcher.apply(physicalChannelDynamic)) {
                                return physicalChannelDynamic;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public HuaweiCategoryContainer getCachedChannelCategories() {
        return categories;
    }

    @Override
    public PlaybackUrlAndQuality getChannelPlaybackUrl(HuaweiChannel channel, boolean useBackupUrl, String qualityCode) {
        List<HuaweiChannelDynamic> dynamicChannels = getCachedChannelDynamicList();
        // The channel must be non-null. A null dynamic list returns null, while an empty one falls
        // through to null at the end.
        if (dynamicChannels == null || ServiceTools.isEmpty(channel.getPhysicalChannels(false))) {
            return null;
        }
        String quality;
        HuaweiPhysicalChannel channelPhysical = channel.getPhysicalChannelWithQuality(ServiceConstants.toQualityCode(qualityCode));
        // When no physical channel has the requested quality, the first static one is used and the
        // quality reported is its own definition string rather than the requested code.
        if (channelPhysical == null) {
            channelPhysical = channel.getPhysicalChannels(false).get(0);
            quality = channelPhysical.getDefinitionString();
        }
        else {
            quality = qualityCode;
        }
        for (HuaweiChannelDynamic dynamicChannel : dynamicChannels) {
            if (dynamicChannel.getContentId().equalsIgnoreCase(channel.getContentId())) {
                // The first contentId match with no physical channels ends the lookup with null.
                if (ServiceTools.isEmpty(dynamicChannel.getPhysicalChannels())) {
                    return null;
                }
                for (HuaweiPhysicalChannelDynamic physicalChannelDynamic : dynamicChannel.getPhysicalChannels()) {
                    Logger.debug(TAG, "HuaweiPhysicalChannelDynamic mediaId: " + physicalChannelDynamic.getMediaId() + ", definition: " + physicalChannelDynamic.getDefinition());

                    if (physicalChannelDynamic.getMediaId() != null && physicalChannelDynamic.getMediaId().equalsIgnoreCase(channelPhysical.getMediaId())) {
                        // An empty play URL makes playback impossible for this physical channel,
                        // so null is returned rather than trying other entries.
                        if (TextUtils.isEmpty(physicalChannelDynamic.getPlayUrl())) {
                            Logger.debug(TAG, ":( there is no available playUrl for the physical channel ==-> PLAYBACK NOT POSSIBLE !!!\n" + " physical.mediaId: " + physicalChannelDynamic.getMediaId() + "\n" + " channelNo: " + channel.getChanNo() + "\n" + " name: " + channel.getName());

                            return null;
                        }
                        String playUrl = null;
                        // The play URL holds an active and a passive address separated by a
                        // literal pipe, so the pipe is escaped for the regex. For "a|b" the
                        // primary is "a" and the backup is "b". String.split drops trailing empty
                        // strings, so "a|" yields one element and a backup request returns a null
                        // URL. "|b" yields an empty primary.
                        String[] activePassiveUrls = physicalChannelDynamic.getPlayUrl().split("\\|");
                        // When the requested slot does not exist, playUrl stays null and the
                        // result is still a non-null PlaybackUrlAndQuality. Callers must check the
                        // URL itself, not only the returned object.
                        if (useBackupUrl) {
                            if (activePassiveUrls.length > 1) {
                                playUrl = activePassiveUrls[1];
                            }
                        }
                        else {
                            if (activePassiveUrls.length > 0) {
                                playUrl = activePassiveUrls[0];
                            }
                        }
                        return new PlaybackUrlAndQuality(playUrl, quality);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getRecordingMaxPlayDuration(HuaweiChannel channel) {
        HuaweiPhysicalChannelDynamic dynamicChannel = findDynamicChannel(channel, physicalChannel -> {
            HuaweiPhysicalChannelContentRight contentRight = physicalChannel.getNpvrOnlinePlayContentRight();
            // Only a positive limit counts. The method returns 0 both when no dynamic data is
            // found and when no physical channel carries a positive limit.
            return contentRight != null && contentRight.getMaxPlayDuration() > 0;
        });
        if (dynamicChannel == null) {
            return 0;
        }
        return dynamicChannel.getNpvrOnlinePlayContentRight().getMaxPlayDuration();
    }

    @Override
    public int getRecordingMaxPlayTimes(HuaweiChannel channel) {
        HuaweiPhysicalChannelDynamic dynamicChannel = findDynamicChannel(channel, physicalChannel -> {
            HuaweiPhysicalChannelContentRight contentRight = physicalChannel.getNpvrOnlinePlayContentRight();
            // As above, 0 is returned both for missing data and for the absence of any positive
            // limit.
            return contentRight != null && contentRight.getMaxPlayTimes() > 0;
        });
        if (dynamicChannel == null) {
            return 0;
        }
        return dynamicChannel.getNpvrOnlinePlayContentRight().getMaxPlayTimes();
    }

    protected String getUserContentListFilter(Heartbeat heartbeat) {
        // Logged-in users who are not VOD-only use the heartbeat filter, or the authentication
        // filter before any heartbeat exists. Everyone else gets the filter from the init
        // response.
        if (authManager.isLoggedIn() && !authManager.isVodOnly()) {
            return heartbeat != null
                    ? heartbeat.getUserContentListFilter()
                    : authManager.getAuthentication().getHuaweiDTAuthenticate().getUserContentListFilter();
        }
        else {
            return authManager.getInit().getHuaweiAuthenticate().getUserContentListFilter();
        }
    }
}
