package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiFavorite;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.List;
import java.util.Map;

/**
 * Provides interface for service functions using the channel API.
 */

public interface ChannelService {

    /**
     * Gets Iptv specific functionalities for channel service
     */
    IptvChannelService iptv();

    /**
     * Gets Ott only specific functionalities for channel service
     */
    OttChannelService ott();

    /**
     * Enum to define different type of favorite actions.
     */
    enum FavoriteAction {
        /**
         * Adds a channel to the list of favorites.
         */
        ADD,

        /**
         * Removes a channel from the list of favorites.
         */
        DELETE
    }

    /**
     * Clears the cache.
     */
    void clearCache();

    /**
     * Gets favorite channel list. Forces refresh if needed.
     *
     */
    List<HuaweiFavorite> getFavorites(boolean refreshNeeded);

    /**
     * Gets all channels list. Forces refresh if needed.
     *
     */
    List<HuaweiChannel> getAllChannels(boolean refreshNeeded);

    /**
     * Returns the channel list from the cache. It takes no refresh flag, unlike
     * getAllChannels(boolean).
     */
    List<HuaweiChannel> getCachedChannelList();

    /**
     * Updates the custom channel numbers.
     *
     */
    void updateCustomChannelNumbers();

    /**
     * Gets the dynamic channel list. As with getAllChannels, refreshNeeded forces a refresh.
     */
    List<HuaweiChannelDynamic> getAllChannelDynamic(boolean refreshNeeded);

    /**
     * Filters the caller's channel list by custom numbers, favorites, group type, classification
     * and epgId. Unlike getFilteredChannels, the list to filter is passed in rather than taken
     * from the service.
     */
    List<HuaweiChannel> filterChannels(List<HuaweiChannel> channels, HuaweiCustomChannelNumbers customChannelNumbers, boolean showFavoritesOnly, int channelGroupType, String classificationFilter, String epgId);

    /**
     * Returns the filtered channels based on arguments
     *
     * @param selectedChannelList        #{@link ChannelType}
     * @param selectedClassificationName values from #{@link HuaweiChannel#getClassificationNameList()}
     * @param showFavoritesOnly          filters if only channels which user marked as favorites should be displayed
     * @return List of filtered channels by the category
     */
    List<HuaweiChannel> getFilteredChannels(ChannelType selectedChannelList, String selectedClassificationName, boolean showFavoritesOnly, int channelLayout, String categoryId, String sortOrder);

    /**
     * Whether or not this channelId is among the subscriber's favorites.
     *
     */
    boolean isFavorite(String channelId);


    /**
     * An interface defining the asynchronous methods provided by the {@link ChannelService}.
     */
    interface ChannelAsync {

        /**
         * Fetches data required by the {@link ChannelService} in a background thread.
         */
        Cancellable init(String userId, String deviceId, Callback<Void> result, Callback<ServiceException> error);


        /**
         * Adds or removes favorites in a batch.
         *
         * @param channelIdToAction Map pairs of (channelId, {ADD, DELETE})
         */
        Cancellable editFavoritesBatch(Map<String, FavoriteAction> channelIdToAction, Callback<Void> result, Callback<ServiceException> error);
    }

    /**
     * Gets the request wrapper for asynchronous methods provided by the {@link ChannelService}.
     */
    ChannelService.ChannelAsync async();
}
