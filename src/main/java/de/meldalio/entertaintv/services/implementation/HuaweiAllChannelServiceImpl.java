package de.meldalio.entertaintv.services.implementation;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.IptvChannelService;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannelDynamic;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiFavorite;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiFavoriteList;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import app.core3.Callback;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The channel service over both channel lists: the OTT list is the user's own, the IPTV list the one
 * of a receiver. It adds the user's favourite channels (kept by the middleware) and the filtering
 * and ordering the channel screens ask for.
 */
public class HuaweiAllChannelServiceImpl implements ChannelService, ChannelService.ChannelAsync {

    private static final String PATH_QUERY_FAVORITE = "/EPG/JSON/QueryFavorite";
    private static final String PATH_ADD_FAVORITE = "/EPG/JSON/AddFavorite";
    private static final String PATH_DELETE_FAVORITE = "/EPG/JSON/DeleteFavorite";
    private static final String FILTER_FAVORITE = "filterFavorite";
    private static final String CONTENT_TYPE_CHANNEL = "CHANNEL";

    private final EntertainTvServices services;
    private final OttChannelService ottChannelService;
    private final IptvChannelService iptvChannelService;

    private List<HuaweiFavorite> favorites;

    public HuaweiAllChannelServiceImpl(EntertainTvServices services, OttChannelService ottChannelService, IptvChannelService iptvChannelService) {
        this.services = services;
        this.ottChannelService = ottChannelService;
        this.iptvChannelService = iptvChannelService;
    }

    @Override
    public IptvChannelService iptv() {
        return iptvChannelService;
    }

    @Override
    public OttChannelService ott() {
        return ottChannelService;
    }

    @Override
    public void clearCache() {
        ottChannelService.clearCache();
        iptvChannelService.clearCache();
        favorites = null;
    }

    /**
     * The favourites come from the middleware on the first call and when a refresh is asked for;
     * otherwise the list held is returned.
     */
    @Override
    @SneakyThrows
    public synchronized List<HuaweiFavorite> getFavorites(boolean refreshNeeded) {
        if (favorites == null || refreshNeeded) {
            JsonObject body = new JsonObject();
            body.addProperty("contenttype", CONTENT_TYPE_CHANNEL);
            body.addProperty("count", -1);
            body.addProperty("offset", 0);

            HuaweiFavoriteList list = post(PATH_QUERY_FAVORITE, body).parse(new SimpleParser<HuaweiFavoriteList>() {});
            favorites = list != null && list.getHuaweiFavoriteList() != null
                    ? new ArrayList<>(list.getHuaweiFavoriteList()) : new ArrayList<>();
        }
        return favorites;
    }

    @Override
    public boolean isFavorite(String channelId) {
        List<HuaweiFavorite> held = favorites;
        if (held != null && channelId != null) {
            for (HuaweiFavorite favorite : held) {
                if (channelId.equals(favorite.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<HuaweiChannel> getAllChannels(boolean refreshNeeded) {
        return ottChannelService.getAllChannels(refreshNeeded);
    }

    @Override
    public List<HuaweiChannel> getCachedChannelList() {
        return ottChannelService.getCachedChannelList();
    }

    @Override
    public List<HuaweiChannelDynamic> getAllChannelDynamic(boolean refreshNeeded) {
        return ottChannelService.getAllChannelDynamic(refreshNeeded);
    }

    @Override
    public void updateCustomChannelNumbers() {
        ottChannelService.getCustomChannelNumbers(ottChannelService.getChannelNamespace(), null);
    }

    /**
     * Keeps the favourites only for "filterFavorite", leaves the hidden channels (custom number -1) out
     * where showFavoritesOnly is set (the guide and players set it, channel management lists them), keeps only the
     * channels whose name holds epgId, ignoring case, where one is given (the guide's search passes its query), and
     * orders the channels by the custom numbers given (a channel without one or hidden after those with one), else
     * by their own channel number.
     */
    @Override
    public List<HuaweiChannel> filterChannels(List<HuaweiChannel> channels, HuaweiCustomChannelNumbers customChannelNumbers, boolean showFavoritesOnly, int channelGroupType, String classificationFilter, String epgId) {
        List<HuaweiChannel> result = new ArrayList<>();
        if (channels == null) {
            return result;
        }
        final Map<String, String> numbers = customChannelNumbers != null ? customChannelNumbers.getCustomChannelNumbers() : null;
        for (HuaweiChannel channel : channels) {
            if ((!FILTER_FAVORITE.equals(classificationFilter) || isFavorite(channel.getContentId())) && !(showFavoritesOnly && number(numbers, channel) == -1)
                    && (epgId == null || epgId.isEmpty() || ServiceTools.containsIgnoreCase(channel.getName(), epgId))) {
                result.add(channel);
            }
        }
        Collections.sort(result, Comparator.comparingInt(channel -> number(numbers, channel) == -1 ? Integer.MAX_VALUE : number(numbers, channel)));
        return result;
    }

    private static int number(Map<String, String> customNumbers, HuaweiChannel channel) {
        try {
            return Integer.parseInt(customNumbers != null ? customNumbers.get(channel.getContentId()) : channel.getChanNo());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The channels of one list, ordered by the custom numbers of the given device (fetched when none
     * are held for it) and filtered as {@link #filterChannels}.
     */
    @Override
    public List<HuaweiChannel> getFilteredChannels(ChannelType selectedChannelList, String selectedClassificationName, boolean showFavoritesOnly, int channelLayout, String categoryId, String sortOrder) {
        OttChannelService service = selectedChannelList == ChannelType.OTT ? ottChannelService : iptvChannelService;
        HuaweiCustomChannelNumbers numbers = service.getCachedCustomChannelNumbers(selectedClassificationName);
        if (numbers == null) {
            numbers = service.getCustomChannelNumbers(service.getChannelNamespace(), selectedClassificationName);
        }
        return filterChannels(service.getAllChannels(false), numbers, showFavoritesOnly, channelLayout, categoryId, sortOrder);
    }

    @Override
    public ChannelService.ChannelAsync async() {
        return this;
    }

    @Override
    public Cancellable init(String userId, String deviceId, Callback<Void> result, Callback<ServiceException> error) {
        return new CallbackTask<Void, ServiceException>(result, error) {
            @Override
            public Void call(Void... args) throws ServiceException {
                // The user's devices first: the channel namespace and the custom numbers are this device's.
                services.device().getDeviceList(false);
                ottChannelService.init();
                getFavorites(true);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Adds and deletes in one call each, then reads the favourites again.
     */
    @Override
    public Cancellable editFavoritesBatch(Map<String, FavoriteAction> channelIdToAction, Callback<Void> result, Callback<ServiceException> error) {
        return new CallbackTask<Void, ServiceException>(result, error) {
            @Override
            public Void call(Void... args) {
                JsonArray added = new JsonArray();
                List<String> deleted = new ArrayList<>();
                for (Map.Entry<String, FavoriteAction> entry : channelIdToAction.entrySet()) {
                    if (entry.getValue() == FavoriteAction.ADD) {
                        JsonObject favorite = new JsonObject();
                        favorite.addProperty("id", entry.getKey());
                        favorite.addProperty("type", CONTENT_TYPE_CHANNEL);
                        added.add(favorite);
                    } else {
                        deleted.add(entry.getKey());
                    }
                }
                if (added.size() > 0) {
                    JsonObject body = new JsonObject();
                    body.add("favorites", added);
                    post(PATH_ADD_FAVORITE, body);
                }
                if (!deleted.isEmpty()) {
                    JsonObject body = new JsonObject();
                    body.addProperty("contenttype", CONTENT_TYPE_CHANNEL);
                    body.addProperty("contentids", String.join(",", deleted));
                    post(PATH_DELETE_FAVORITE, body);
                }
                getFavorites(true);
                return null;
            }
        }.executeAndReturn();
    }

    @SneakyThrows
    private rest.HttpResponse post(String path, JsonObject body) {
        services.auth().checkAndWaitForSilentLogin();
        return Utils.getRestClientPostBodyJson(services.auth().getInit().getEpgHttpsUrl() + path, body, services.auth())
                .execute(new EpgResponseChecker(this, services.auth()));
    }
}
