package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCategoryContainer;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelContentRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.PlaybackUrlAndQuality;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides interface for service functions using the channel API.
 */

public interface OttChannelService {

    /**
     * Gets dynamic channel list. Forces refresh if needed.
     *
     */
    List<HuaweiChannelDynamic> getAllChannelDynamic(boolean refreshNeeded);

    List<HuaweiChannel> getAllChannels(boolean refreshNeeded);

    /**
     * Returns the cached categories without a refresh. getChannelCategories(boolean, ...) is the
     * form that can refresh.
     */
    HuaweiCategoryContainer getCachedChannelCategories();

    List<HuaweiChannelDynamic> getCachedChannelDynamicList();

    List<HuaweiChannel> getCachedChannelList();

    /**
     * Check if file cache present of channel list
     *
     * @return true if user channel and dynamic channel cache both present
     */
    boolean hasFileCache();

    /**
     * Checks only one of the two file caches. hasFileCache() is true only when both are present.
     */
    boolean hasChannelFileCache();

    boolean hasDynamicChannelFileCache();

    /**
     * Gets the cached custom channel numbers.
     */
    HuaweiCustomChannelNumbers getCachedCustomChannelNumbers(String deviceId);

    /**
     * Gets the channel categories for genreId and tvPackageId. forceRefresh forces a refresh.
     */
    HuaweiCategoryContainer getChannelCategories(boolean forceRefresh, String genreId, String tvPackageId);

    /**
     * Reads the custom channel numbers. setCustomChannelNumbers in the async wrapper writes them
     * under the same channelNamespace and deviceId.
     */
    HuaweiCustomChannelNumbers getCustomChannelNumbers(String channelNamespace, String deviceId);

    long getLastUpdate();

    /**
     * Initializes/retrieves data from the channel service.
     */
    void init();

    /**
     * Clears the cache.
     */
    void clearCache();

    /**
     * Overwrite cache with given channels
     *
     */
    void setChannels(ArrayList<HuaweiChannel> channels);

    HuaweiChannel getCachedChannelByExternalCode(String externalCode);

    /**
     * Looks up the cache only. getCachedChannelByExternalCode does the same lookup by external
     * code.
     */
    HuaweiChannel getCachedChannelById(String channelId);

    String getInstantRestartDurationType(HuaweiChannel channel);

    String getInstantRestartLength(HuaweiChannel channel);

    String getChannelNamespace();

    int getRecordingMaxPlayDuration(HuaweiChannel channel);

    int getRecordingMaxPlayTimes(HuaweiChannel channel);

    String getTimeShiftPeriodLength(HuaweiChannel channel);

    /**
     * Picks the physical channel of channel that is playable, preferring the definition premiumHD.
     */
    HuaweiPhysicalChannel getPlayablePhysicalChannel(HuaweiChannel channel, String premiumHD);

    boolean isChannelBooked(HuaweiChannel channel);

    /**
     * Overload that checks a single physical channel under channelId instead of a whole
     * HuaweiChannel.
     */
    boolean isChannelBooked(String channelId, HuaweiPhysicalChannel channel);

    boolean isChannelGeoBlocked(HuaweiChannel channel);

    boolean isChannelValidForDevice(HuaweiChannel channel);

    boolean isCastInstantRestartAllowed(HuaweiChannel channel);

    boolean isCastLiveAllowed(HuaweiChannel channel);

    boolean isCastRecordingAllowed(HuaweiChannel channel);

    boolean isCastTimeShiftAllowed(HuaweiChannel channel);

    boolean isDownloadRecordingAvailable(HuaweiChannel channel);

    boolean isInstantRestartAvailable(HuaweiChannel channel);

    boolean isTimeShiftAvailable(HuaweiChannel channel);

    boolean isRecordingGeoBlocked(HuaweiChannel channel);

    boolean isRightGranted(HuaweiChannel channel);

    boolean isPlayRecordingAvailable(HuaweiChannel channel);

    boolean isRecordingAvailable(HuaweiChannel channel);

    /**
     * Overload that checks a single physical channel under channelId instead of a whole
     * HuaweiChannel.
     */
    boolean isRecordingAvailable(String channelId, HuaweiPhysicalChannel physicalChannel);

    /**
     * Trick mode checks are split by playback kind: recording, time shift and instant restart.
     * Each kind must be asked separately for the same trickMode.
     */
    boolean isRecordingTrickModeEnabled(HuaweiChannel channel, HuaweiPhysicalChannelContentRight.TrickMode trickMode);

    boolean isTimeShiftTrickModeEnabled(HuaweiChannel channel, HuaweiPhysicalChannelContentRight.TrickMode trickMode);

    boolean isInstantRestartTrickModeEnabled(HuaweiChannel channel, HuaweiPhysicalChannelContentRight.TrickMode trickMode);

    /**
     * cPVR and nPVR availability take the play bill as well as the channel, so both must be
     * passed.
     */
    boolean isCpvrAvailable(HuaweiChannel channel, HuaweiPlayBill playBill);

    boolean isNpvrAvailable(HuaweiChannel channel, HuaweiPlayBill playBill);

    /**
     * An interface defining the asynchronous methods provided by the {@link OttChannelService}.
     */
    interface OttChannelAsync {
        /**
         * Writes newOrder for channelNamespace and deviceId. On success result receives Void;
         * on failure error receives a ServiceException.
         */
        Cancellable setCustomChannelNumbers(String channelNamespace, String deviceId, KeyValueMap newOrder, Callback<Void> result, Callback<ServiceException> error);
    }

    /**
     * Gets the request wrapper for asynchronous methods provided by the {@link OttChannelService}.
     */
    OttChannelService.OttChannelAsync async();

    /**
     * Returns the stream url for the requested channel
     *
     * @param channel   the requested channel
     * @param useBackupUrl whether to use the backup url
     * @param qualityCode  requested quality
     * @return url
     */
    PlaybackUrlAndQuality getChannelPlaybackUrl(HuaweiChannel channel, boolean useBackupUrl, String qualityCode);
}
