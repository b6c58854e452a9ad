/*
 * Declares the channel service contract: synchronous calls that load channel lists, dynamic
 * channel data and favorites, each taking a refresh flag, plus a cached list with a call to clear
 * it, two filtering calls and accessors for IPTV and OTT sub-services. Asynchronous work, namely
 * setup through init and batched favorite edits, goes through ChannelAsyncOperations, whose calls
 * return a Cancellable and report through a success callback and an error callback.
 */
package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiFavorite;

import hu.sydator.commons.threading.Cancellable;
import app.core3.Callback;

import java.util.List;
import java.util.Map;

public interface HuaweiAllChannelService {
    List<HuaweiChannel> getAllChannels(boolean refresh) throws ServiceException;
    List<HuaweiChannelDynamic> getAllChannelDynamic(boolean refresh) throws ServiceException;

    ChannelAsyncOperations async();

    /**
     * Works from the service's own channels, whereas filterChannels takes the list to filter as an
     * argument, together with custom channel numbers.
     */
    List<HuaweiChannel> getFilteredChannels(ChannelType channelType, String query, boolean adultContentDisabled, int providerId, String orderBy, String categoryId);

    void clearCache();

    List<HuaweiChannel> getCachedChannelList();

    /**
     * Used as the values of the map passed to editFavoritesBatch.
     */
    enum FavoriteAction {
        ADD,
        DELETE
    }

    List<HuaweiFavorite> getFavorites(boolean refresh) throws ServiceException;
    boolean isFavorite(String channelId);

    IptvChannelService iptv();
    OttChannelService ott();
    List<HuaweiChannel> filterChannels(List<HuaweiChannel> channels, HuaweiCustomChannelNumbers channelList, boolean adultContentDisabled, int providerType, String type, String value);

    public interface ChannelAsyncOperations {

        /**
         * Exactly one of the two callbacks reports the outcome; the returned Cancellable refers to
         * the running task.
         */
        Cancellable init(String userToken, String ottToken, Callback<Void> onSuccess, Callback<ServiceException> onError);
        /**
         * Each map entry pairs a channel key with ADD or DELETE, so several favorite changes
         * travel in one call and report one outcome.
         */
        Cancellable editFavoritesBatch(Map<String, FavoriteAction> channelFavoriteActionMap, Callback<Void> onSuccess, Callback<ServiceException> onError);
    }

    void updateCustomChannelNumbers() throws ServiceException;
}
