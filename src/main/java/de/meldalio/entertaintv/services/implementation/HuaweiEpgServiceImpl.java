/*
 * Fetches electronic program guide data from a remote JSON API and keeps the shared EpgCache
 * singleton current. Synchronous methods check login state, wait on the auth service's silent
 * login, build a Gson JSON body, POST it to a path under the init's EPG HTTPS base URL, and parse
 * the reply with PlayBillParser or SimpleParser. Play-bill list, batch and context replies are
 * written into the cache. The day-range batch lookup serves channels from cache first and then
 * reads its final result back out of the cache. Callback overloads wrap the synchronous calls in
 * CallbackTask and return a Cancellable.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;
import android.util.Pair;

import app.core3.Callback;
import logging.Logger;
import com.google.gson.annotations.SerializedName;
import time.Clock;
import app.url.UrlBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EpgService;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBatchResponse;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBatchResponseList;
import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiAudioAttribute;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCategory;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiContentRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiEpisodeInformation;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiExternalId;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiFutureReRuns;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillExResponse;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillList;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiVideoAttribute;
import de.meldalio.entertaintv.services.parser.EmbeddedJsonDeserializer;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.StepLogger;
import de.meldalio.entertaintv.services.util.Utils;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import lombok.SneakyThrows;

import rest.HttpRequest;
import rest.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link EpgService} implementation for Huawei EPG servers.
 */
public class HuaweiEpgServiceImpl implements EpgService, EpgService.EpgAsync {

    /**
     * Log tag used by the Logger calls in this class, except cacheBatchPlayBillList, which logs
     * under "EpgCache".
     */
    private static final String TAG = HuaweiEpgServiceImpl.class.getSimpleName();

    /**
     * Endpoint paths, each appended to authManager.getInit().getEpgHttpsUrl(). The ExecuteBatch
     * paths carry a query marker for the inner request type, which is also set as "name" in each
     * body item.
     */
    private static final String PATH_BATCH_PLAY_BILL_LIST = "/EPG/JSON/ExecuteBatch?PlayBillList";
    private static final String PATH_BATCH_CONTENT_DETAIL = "/EPG/JSON/ExecuteBatch?ContentDetail";
    private static final String PATH_QUERY_PLAY_BILL_FILTER = "/EPG/JSON/QueryPlaybillByFilter";
    private static final String PATH_PLAY_BILL_LIST = "/EPG/JSON/PlayBillList";
    private static final String PATH_BATCH_PLAY_BILL_CONTEXT_EX = "/EPG/JSON/ExecuteBatch?PlayBillContextEx";
    private static final String PATH_CONTENT_DETAIL = "/EPG/JSON/ContentDetail";
    private static final String PATH_CATEGORY_LIST = "/EPG/JSON/CategoryList";
    /**
     * Page size for CategoryList requests and also the step by which the public getCategoryList
     * advances the offset. The two uses must stay equal for pages to line up without gaps or
     * overlap.
     */
    private static final int CATEGORY_REQUEST_COUNT = 100;

    /**
     * Source of login state, the EPG base URL, the user content filter and the REST client setup.
     * Every request method reads it.
     */
    private AuthService authManager;

    /**
     * The implementation keeps a reference to the given AuthService.
     */
    HuaweiEpgServiceImpl(AuthService authService) {
        // Package-private, so instances are only created from inside this package.
        authManager = authService;
    }

    @Override
    public EpgAsync async() {
        // The class implements EpgAsync itself, so the async view is this same instance. The
        // callback overloads below run the synchronous methods inside CallbackTask.
        return this;
    }

    /**
     * Chooses the value sent as the userContentFilter query parameter. After login it comes from
     * the authentication result, and before login from the init result, so play-bill and category
     * lookups can build a URL in either state.
     */
    private String getUserContentFilter(AuthService controller) {
        if (controller.isLoggedIn()) {
            return controller.getAuthentication().getHuaweiDTAuthenticate().getUserContentFilter();
        } else {
            return controller.getInit().getHuaweiAuthenticate().getUserContentFilter();
        }
    }

    /**
     * Builds one PlayBillContextEx item for one channel at one moment. preNumber and nextNumber
     * pair with the preList and nextList that getPlayBillsExForChannelAtTime reads from the reply.
     * The timestamp is formatted as yyyyMMddHHmmss, so anything below a second is dropped.
     */
    private JsonObject getBatchPlayBillExRequestBody( String channelId,
                                                      long timestamp,
                                                      int preNumber,
                                                      int nextNumber ) {
        JsonObject param = new JsonObject();
        param.addProperty("channelid", channelId);
        final String dateFormat = "yyyyMMddHHmmss";
        param.addProperty("date", Utils.formatTimestamp(dateFormat, timestamp));
        param.addProperty("type", 2);
        param.addProperty("preNumber", preNumber);
        param.addProperty("nextNumber", nextNumber);

        // Wraps param with the inner request name, because the object becomes one element of a
        // requestList array sent to the ExecuteBatch endpoint.
        JsonObject requestId = new JsonObject();
        requestId.addProperty("name", "PlayBillContextEx");
        requestId.add("param", param);

        return requestId;
    }

    /**
     * Groups the per-channel items into batch bodies of at most 10 items, each shaped as
     * {requestList: [...]}. channelIds and timestamps are paired by index, so timestamps needs at
     * least as many entries as channelIds or get(i) throws. Example: 23 channels give three bodies
     * holding 10, 10 and 3 items. An empty list gives no bodies and therefore no request.
     */
    private List<JsonObject> getBatchPlayBillExRequestListBodies( List<String> channelIds,
                                                                  List<Long> timestamps,
                                                                  int preNumber,
                                                                  int nextNumber ) {
        List<JsonObject> requests = new ArrayList<>();
        JsonObject req = new JsonObject();
        JsonArray requestBody = new JsonArray();

        // create request bodies on sets of 10 items
        int size = channelIds.size();
        for (int i = 0; i < size; i++) {
            // At index 10, 20 and so on, the filled array is closed off before the current item is
            // added, so the item at each multiple of 10 starts a new body. The i != 0 test keeps
            // the first pass from flushing an empty body.
            if ((i != 0 && (i % 10 == 0))) {
                req.add("requestList", requestBody);
                requests.add(req);
                req = new JsonObject();
                requestBody = new JsonArray();
            }

            // add current body item
            requestBody.add(getBatchPlayBillExRequestBody(channelIds.get(i),
                                                          timestamps.get(i),
                                                          preNumber,
                                                          nextNumber));
        }

        // add remaining items
        if (requestBody.size() != 0) {
            // Flushes the last partial group. The size check keeps an empty input from producing a
            // body with an empty requestList.
            req.add("requestList", requestBody);
            requests.add(req);
        }

        return requests;
    }

    /**
     * Builds one ContentDetail item for a chunk of play bills. Their ids are sent in a single
     * playbill field, and only id, pictures and channelid are requested, so replies carry just
     * those fields.
     */
    private JsonObject getBatchContentDetailRequestBody(List<HuaweiPlayBill> playBills) {
        JsonObject include = new JsonObject();
        include.addProperty("include", "id,pictures,channelid");
        include.addProperty("name", "playbill");

        JsonArray properties = new JsonArray();
        properties.add(include);

        JsonObject param = new JsonObject();
        // Joiner maps each play bill to its id and joins them with commas: ids 1, 2 and 3 become
        // "1,2,3".
        param.addProperty("playbill", Joiner.join(playBills, ",", HuaweiPlayBill::getId));
        param.addProperty("filterType", 1);
        param.add("properties", properties);

        JsonObject requestId = new JsonObject();
        requestId.addProperty("name", "ContentDetail");
        requestId.add("param", param);
        return requestId;
    }

    /**
     * Chunks on two levels: 10 play bills per ContentDetail item, and 10 items (100 play bills)
     * per batch body. Example with 230 play bills: the first two bodies hold play bills 0–99 and
     * 100–199 as 10 items each, and the last body holds 200–229 as 3 items. An empty list returns
     * no bodies.
     */
    private List<JsonObject> getBatchContentDetailRequestListBodies(List<HuaweiPlayBill> playBills) {
        List<JsonObject> requests = new ArrayList<>();
        List<HuaweiPlayBill> playBillChunk = new ArrayList<>();
        JsonObject req = new JsonObject();
        JsonArray requestBody = new JsonArray();

        // 10 play bills per ContentDetail item, 100 play bills per batch request
        int size = playBills.size();
        for (int i = 0; i < size; i++) {
            // Closes the running chunk of 10 into an item. This must run before the 100 check, so
            // at i = 100 the tenth item lands in the body that is about to be flushed rather than
            // in the next one.
            if (i != 0 && i % 10 == 0) {
                requestBody.add(getBatchContentDetailRequestBody(playBillChunk));
                playBillChunk = new ArrayList<>();
            }
            // At every 100th play bill the body, now holding 10 items, is flushed and a new body
            // is started.
            if (i != 0 && i % 100 == 0) {
                req.add("requestList", requestBody);
                requests.add(req);
                requestBody = new JsonArray();
                req = new JsonObject();
            }
            // The current play bill joins the chunk after any flush, so index 10 becomes the first
            // entry of the second chunk.
            playBillChunk.add(playBills.get(i));
        }

        // add remaining items
        if (!playBillChunk.isEmpty()) {
            // The tail chunk of 1 to 10 play bills has not yet become an item; for 25 play bills
            // that is indexes 20–24.
            requestBody.add(getBatchContentDetailRequestBody(playBillChunk));
        }
        // Flushes the final body. It is skipped only when the input was empty.
        if (requestBody.size() != 0) {
            req.add("requestList", requestBody);
            requests.add(req);
        }

        return requests;
    }

    /**
     * Builds one PlayBillList batch item covering one channel between two preformatted times. It
     * asks for the total count, the playbillVersion and a fixed list of playbill fields. type and
     * isFillProgram are sent as fixed numbers.
     */
    private JsonObject getBatchPlayBodyItem(String channelId,
                                            String requestBeginTime,
                                            String requestEndTime) {
        JsonObject include = new JsonObject();
        include.addProperty("include", "counttotal," +
                "playbillVersion," +
                "playbilllist/playbill/id," +
                "playbilllist/playbill/channelid," +
                "playbilllist/playbill/name," +
                "playbilllist/playbill/subName," +
                "playbilllist/playbill/seasonName," +
                "playbilllist/playbill/seasonNum," +
                "playbilllist/playbill/subNum," +
                "playbilllist/playbill/genres," +
                "playbilllist/playbill/starttime," +
                "playbilllist/playbill/endtime," +
                "playbilllist/playbill/ratingid," +
                "playbilllist/playbill/externalIds," +
                "playbilllist/playbill/contentRight," +
                "playbilllist/playbill/seriesID,"+
                "playbilllist/playbill/externalContentCode");
        include.addProperty("name", "playbill");

        JsonArray properties = new JsonArray();
        properties.add(include);

        JsonObject param = new JsonObject();
        param.addProperty("channelid", channelId);
        param.addProperty("type", 2);
        param.addProperty("offset", 0);
        param.addProperty("isFillProgram", 1);
        // count 1000 at offset 0 makes this a single page: programs beyond the first 1000 in the
        // window are not requested.
        param.addProperty("count", 1000);
        param.addProperty("begintime", requestBeginTime);
        param.addProperty("endtime", requestEndTime);
        param.add("properties", properties);

        JsonObject requestId = new JsonObject();
        requestId.addProperty("name", "PlayBillList");
        requestId.add("param", param);
        return requestId;
    }

    /**
     * Puts one PlayBillList item per channel into a single {requestList: [...]} body with no
     * chunking, so every channel the cache could not serve goes out in one request. Times use the
     * UTC formatter, unlike getPlayBillRequestBody.
     */
    private JsonObject getBatchPlayBillRequestBody(List<String> channelIds,
                                                   long from,
                                                   long to) {
        JsonObject requestList = new JsonObject();
        JsonArray requestBody = new JsonArray();

        for (String channelId : channelIds) {
            // The same from and to strings are rebuilt on each pass, so every channel gets an
            // identical time window.
            String requestBeginTime = Utils.getUtcTimestampInDateTimeString(from);
            String requestEndTime = Utils.getUtcTimestampInDateTimeString(to);

            requestBody.add(getBatchPlayBodyItem(channelId, requestBeginTime, requestEndTime));
        }

        requestList.add("requestList", requestBody);
        return requestList;
    }

    /**
     * Builds the body for the single-channel PlayBillList endpoint. It differs from the batch item
     * in three ways: it is returned bare, without a name/param wrapper; its times use
     * getTimestampInDateTimeString instead of the UTC variant; and its include list is shorter.
     */
    private JsonObject getPlayBillRequestBody(String channelId,
                                              long from,
                                              long to) {
        JsonArray properties = new JsonArray();

        JsonObject include = new JsonObject();
        include.addProperty("name", "playbill");

        String columns = "counttotal," +
                "playbillVersion," +
                "playbilllist/playbill/id," +
                "playbilllist/playbill/channelid," +
                "playbilllist/playbill/name," +
                "playbilllist/playbill/subName," +
                "playbilllist/playbill/seasonName," +
                "playbilllist/playbill/subNum," +
                "playbilllist/playbill/genres," +
                "playbilllist/playbill/starttime," +
                "playbilllist/playbill/endtime," +
                "playbilllist/playbill/ratingid," +
                "playbilllist/playbill/externalIds," +
                "playbilllist/externalContentCode";

        include.addProperty("include", columns);

        properties.add(include);

        JsonObject param = new JsonObject();
        param.addProperty("channelid", channelId);
        param.addProperty("type", 2);
        param.addProperty("offset", 0);
        param.addProperty("isFillProgram", 1);
        param.addProperty("count", 1000);
        param.addProperty("begintime", Utils.getTimestampInDateTimeString(from));
        param.addProperty("endtime", Utils.getTimestampInDateTimeString(to));
        param.add("properties", properties);
        return param;
    }

    /**
     * @param channelId         id of the desired channel
     * @param from              start time of requested epg data
     * @param to                end time of requested epg data
     * @param forceCacheRefresh Whether to force cache refresh
     * @return play bills of the channel
     */
    @SneakyThrows
    public List<HuaweiPlayBill> getPlayBillList(final String channelId, final long from, final long to, boolean forceCacheRefresh) {

        // The cache is consulted only when no refresh is forced. clearExpired() runs before the
        // coverage test, so the test sees the cache after that pruning.
        if (!forceCacheRefresh) {
            // if cache (not expired) contains PlayBill for channel
            EpgCache.getInstance().clearExpired();
            // A covered window returns straight from the cache, without waiting for login or
            // touching the network.
            if (EpgCache.getInstance().isTimeFrameCovered(channelId, from, to)) {
                return EpgCache.getInstance().getPrograms(channelId, from, to);
            }
        }

        // Blocks until any pending silent login finishes, before the base URL and filter are read
        // from authManager.
        authManager.checkAndWaitForSilentLogin();
        UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PLAY_BILL_LIST);
        // getUserContentFilter falls back to the init value when logged out, so this URL can be
        // built in either login state.
        urlBuilder.addQueryParam("userContentFilter", getUserContentFilter(authManager));

        JsonObject requestBodyJson = getPlayBillRequestBody(channelId, from, to);
        String requestBody = requestBodyJson.toString();

        // POSTs the JSON body and checks the reply with an EpgResponseChecker built from this
        // service and authManager. The empty braces create an anonymous PlayBillParser subclass,
        // which keeps HuaweiPlayBillList as the type argument of its generic superclass.
        HuaweiPlayBillList playBillList = Utils.getRestClient(urlBuilder.toString(), authManager).method(HttpRequest.Method.POST).body(requestBody).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager)).parse(new PlayBillParser<HuaweiPlayBillList>() {
        });

        Logger.info(TAG, "getPlayBillList() response:\n" + playBillList);
        // The fresh reply is stored in the cache before the list is returned, so a later call for
        // the same window can be served from cache.
        EpgCache.getInstance().updatePrograms(playBillList);
        return playBillList.getPlayBillList();
    }

    /**
     * Loads the play bills of the current day.
     *
     * @param channelIds        ids of the desired channels
     * @param forceCacheRefresh Whether to force cache refresh
     * @return play bills per channel
     */
    public ChannelsPlayBills getBatchPlayBillList(List<String> channelIds, boolean forceCacheRefresh) {
        // Covers the day containing the clock's current time. The boolean is passed on as
        // fromCacheTryout, so true skips the cache and false reads it first.
        Pair<Long, Long> dayStartEnd = Utils.getDayStartEndTimePair(Clock.getInstance().getCurrentTime());
        return getBatchPlayBillList(channelIds, dayStartEnd.first, dayStartEnd.second, forceCacheRefresh);
    }

    public List<HuaweiPlayBill> getCachedPlayBillsForChannelAtTime(String channelId, Long timestamp, int hours) {
        // Reads only the cache, never the network, for the given number of hours after timestamp.
        // The long literal keeps the multiplication in long arithmetic: 2 hours adds 7,200,000 ms.
        // A null timestamp throws NullPointerException when unboxed.
        return EpgCache.getInstance().getPrograms(channelId, timestamp, timestamp + hours * 3600000L);
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param requestList List of channel ids
     * @return List of results
     */
    @Override
    public ChannelsPlayBills getBatchPlayBillList(List<String> requestList,
                                                  long from,
                                                  long to,
                                                  boolean fromCache) {
        // Delegates with packageExclusion false, so a logged-out user gets NOT_LOGGED_IN.
        return getBatchPlayBillList(requestList, from, to, fromCache, false);
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param from    Start time of requested epg data
     * @param to      End time of requested epg data
     * @param fromCacheTryout When false, cached data is used where available
     * @return ChannelsPlayBills Result of the PlayBillList
     */
    @SneakyThrows
    public ChannelsPlayBills getBatchPlayBillList(List<String> channelIds,
                                                  long from,
                                                  long to,
                                                  boolean fromCacheTryout,
                                                  boolean packageExclusion) {
        Logger.debug(TAG, "getBatchPlayBillList()");
        StepLogger step = StepLogger.createStarted("BATCH_PLAY_BILL_PERF");

        Logger.info(TAG, "getBatchPlayBillList" +
                " from + " + Utils.getTimestampInDateTimeString(from) +
                " to " + Utils.getTimestampInDateTimeString(to));

        // packageExclusion lets this lookup start without a logged-in user. Otherwise the call
        // fails before any cache or network work.
        if (!packageExclusion && !authManager.isLoggedIn()) {
            throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
        }

        // A copy that shrinks to the channels the cache cannot serve. channelIds stays whole
        // because the final result is read back for all of them.
        List<String> channelsToBackend = new ArrayList<>(channelIds);

        // The cache is consulted only when fromCacheTryout is false. When it is true, every
        // channel goes to the backend.
        if (!fromCacheTryout) {
            Logger.info(TAG, "getBatchPlayBillList try to get cache data for period from " + Utils.getTimestampInDateTimeString(from) + " to " + Utils.getTimestampInDateTimeString(to));
            EpgCache.getInstance().clearExpired();
            // create sublist of channels without cached epg
            for (String channelId : channelIds) {
                if (EpgCache.getInstance().isTimeFrameCovered(channelId, from, to)) {
                    // Channels whose whole window is already cached are dropped from the backend
                    // request.
                    channelsToBackend.remove(channelId);
                }
            }

            // if sublist is empty, only use cache
            if (ServiceTools.isEmpty(channelsToBackend)) {
                Logger.info(TAG, "getBatchPlayBillList - data found for all channels");
                // When every window is cached, the result comes straight from the cache, with no
                // login wait and no network call.
                return EpgCache.getInstance().getPrograms(channelIds, from, to);
            }
            Logger.info(TAG, "getBatchPlayBillList - going to backend for fresh data - channels: " + channelsToBackend.size() + " " + channelsToBackend.toString());
        }

        // The silent-login wait happens only on the network path.
        authManager.checkAndWaitForSilentLogin();
        // for other channels, go for epg data
        UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_BATCH_PLAY_BILL_LIST);
        // One request carries all remaining channels. Unlike the PlayBillContextEx path, there is
        // no split into groups of 10 here.
        JsonObject requestBodyJson = getBatchPlayBillRequestBody(channelsToBackend, from, to);
        String requestBody = requestBodyJson.toString();

        // The step labels split the timing of this method into init, call, parse, cache and read
        // phases.
        step.step("Init");

        HttpResponse response = Utils.getRestClient(urlBuilder.toString(), authManager).method(HttpRequest.Method.POST).body(requestBody).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager));
        step.step("Call");
        HuaweiBatchResponseList<HuaweiPlayBillList> batchResponse = response.parse(new PlayBillParser<HuaweiBatchResponseList<HuaweiPlayBillList>>() {
        });

        step.step("Parse");

        List<HuaweiPlayBillList> playBillLists = new ArrayList<>();
        // Each sub-response's msg is collected even when null. cacheBatchPlayBillList later skips
        // null or invalid lists.
        if (!ServiceTools.isEmpty(batchResponse.getResponseList())) {
            for (HuaweiBatchResponse<HuaweiPlayBillList> batchResponseList : batchResponse.getResponseList()) {
                playBillLists.add(batchResponseList.getMsg());
            }
            cacheBatchPlayBillList(playBillLists);
        }

        step.step("Cache");

        // The result is read back from the cache for the full channel list, merging cached and
        // freshly fetched channels. Fresh data reaches the caller only through the cache update
        // above.
        ChannelsPlayBills channelPlayBills = EpgCache.getInstance().getPrograms(channelIds, from, to);
        step.step("Get from cache");

        // for channels without programs, query the programs around the middle of the period
        List<String> emptyChannels = new ArrayList<>();
        List<Long> dateTimestamps = new ArrayList<>();
        // Each channel whose program list is empty is paired with the window's midpoint. For from
        // = 0 and to = 86,400,000 that midpoint is 43,200,000.
        for (String channelId : channelPlayBills.keySet()) {
            if (ServiceTools.isEmpty(channelPlayBills.get(channelId))) {
                emptyChannels.add(channelId);
                dateTimestamps.add((from + to) / 2);
            }
        }

        if (!emptyChannels.isEmpty()) {
            // Requests the program at the midpoint plus one before and one after for those
            // channels. The return value is not used: executePlayBillExBatch writes those programs
            // into the cache, while channelPlayBills was read before this step. getPlayBillsAtTime
            // checks login on its own, regardless of packageExclusion.
            getPlayBillsAtTime(emptyChannels, dateTimestamps, 1, 1);
            step.step("Get programs for empty channels");
        }

        step.stop();

        return channelPlayBills;
    }

    /**
     * Writes each list that is non-null and reports isValid() into the cache, one updatePrograms
     * call per list. The timing logger is closed with a summary of how many results were handled.
     */
    private void cacheBatchPlayBillList(List<HuaweiPlayBillList> playBillLists) {
        //updating cache
        Logger.info("EpgCache", "caching " + playBillLists.size() + " results");
        StepLogger step = StepLogger.createStarted("EPG_CACHE_PERF", true);
        for (HuaweiPlayBillList playBillList : playBillLists) {
            if (playBillList != null && playBillList.isValid()) {
                EpgCache.getInstance().updatePrograms(playBillList);
            }
        }
        step.lastStep("Finished caching " + playBillLists.size() + " results");
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param channelId          desired channelId [required]
     * @param dateTimestamp          timestamp for desired program
     * @param preNumber          number of previous program
     * @param nextNumber         number of next program
     * @return List of results [required]
     */
    @Override
    public Cancellable getPlayBillsExForChannelAtTime( final String channelId,
                                               final Long dateTimestamp,
                                               final int preNumber,
                                               final int nextNumber,
                                               Callback<List<HuaweiPlayBill>> callback,
                                               Callback<ServiceException> errorCallback ) {
        // Runs the lookup inside a CallbackTask that receives both callbacks, and returns the
        // started task as a Cancellable.
        return new CallbackTask<List<HuaweiPlayBill>, ServiceException>(callback, errorCallback) {
            @Override
            public List<HuaweiPlayBill> call( Void... params ) throws ServiceException {
                List<HuaweiPlayBill> playBills = new ArrayList<>();
                // Wraps the single channel and timestamp in one-element lists. That yields exactly
                // one batch body, and only the first response of that batch is read below.
                List<HuaweiBatchResponseList<HuaweiPlayBillExResponse>> responseList = getPlayBillsAtTime(Collections.singletonList(channelId),
                                                                                                           Collections.singletonList(dateTimestamp),
                                                                                                           preNumber,
                                                                                                           nextNumber);

                // A null or empty reply, or a null msg, yields an empty list rather than an error.
                if (responseList != null && !responseList.isEmpty() && !ServiceTools.isEmpty(responseList.get(0).getResponseList())) {
                    HuaweiPlayBillExResponse playBillExResponse = responseList.get(0).getResponseList().get(0).getMsg();
                    if (playBillExResponse == null) {
                        return playBills;
                    }
                    // Order of the returned list: the current program first, then the earlier
                    // programs, then the later ones. Each part is added only when present.
                    if (playBillExResponse.getCurrent() != null) {
                        playBills.add(playBillExResponse.getCurrent());
                    }
                    if (!ServiceTools.isEmpty(playBillExResponse.getPreList())) {
                        playBills.addAll(playBillExResponse.getPreList());
                    }
                    if (!ServiceTools.isEmpty(playBillExResponse.getNextList())) {
                        playBills.addAll(playBillExResponse.getNextList());
                    }
                }

                return playBills;
            }
        }.executeAndReturn();
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param requestList List of channel ids
     * @return List of results
     */

    public List<HuaweiBatchResponseList<HuaweiPlayBillExResponse>> getPlayBillsAtTime( List<String> requestList,
                                                                                       List<Long> dateTimestamp,
                                                                                       int preNumber,
                                                                                       int nextNumber ) throws ServiceException {
        // throw if not logged in
        if (!authManager.isLoggedIn()) {
            // Login is checked before any body is built. This method declares ServiceException, so
            // callers handle it directly.
            throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
        }

        StepLogger step = StepLogger.createStarted("PLAY_BILL_EX");

        // Channel ids and timestamps are paired by index and split into bodies of at most 10. Each
        // body is one network call, made one after another, and results keep that order:
        // result.get(k) covers channels 10k to 10k+9.
        List<JsonObject> listOfBodies = getBatchPlayBillExRequestListBodies(requestList, dateTimestamp, preNumber, nextNumber);

        step.step();
        List<HuaweiBatchResponseList<HuaweiPlayBillExResponse>> result = new ArrayList<>();
        for (JsonObject requestBodyObject : listOfBodies) {
            result.add(executePlayBillExBatch(requestBodyObject));
            step.step();
        }
        step.lastStep();
        return result;
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param playBillIds source of the playbill contextual data request
     * @return List of results
     */
    @Override
    @SneakyThrows
    public List<HuaweiPlayBill> updatePictures(List<HuaweiPlayBill> playBillIds) {
        // Login is checked before the empty-input shortcut, so even an empty list throws when
        // logged out.
        if (!authManager.isLoggedIn()) {
            throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
        }

        StepLogger step = StepLogger.createStarted("CONTENT_DETAIL_BATCH");

        List<HuaweiPlayBill> updatedPlayBills = new ArrayList<>();
        // An empty list returns an empty result without any request.
        if (!playBillIds.isEmpty()) {
            step.step("request body create");
            List<JsonObject> listOfBodies = getBatchContentDetailRequestListBodies(playBillIds);
            step.step("request body created");

            // Batches run in sequence. Each batch appends its play bills to the result and also
            // updates pictures in the cache.
            for (JsonObject requestBodyObject : listOfBodies) {
                updatedPlayBills.addAll(executeContentDetailBatch(requestBodyObject));
                step.step();
            }
        }

        step.lastStep();

        return updatedPlayBills;
    }

    @Override
    public Cancellable updatePictures(final List<HuaweiPlayBill> playBills,
                              Callback<List<HuaweiPlayBill>> callback,
                              Callback<ServiceException> errorCallback) {
        return new CallbackTask<List<HuaweiPlayBill>, ServiceException>(callback, errorCallback) {
            @Override
            public List<HuaweiPlayBill> call(Void... params) {
                // Calls the synchronous overload. Its ServiceException, thrown through
                // SneakyThrows, leaves call() even though call() declares no checked exception.
                return updatePictures(playBills);
            }
        }.executeAndReturn();
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param playBillId source of the playbill contextual data request
     * @return List of results [required]
     */

    public List<HuaweiPlayBill> getContentDetailWithPlayBill(String playBillId) {
        // Passes idType "0" to getContentDetail. getContentDetailWithVodas differs only in passing
        // "2".
        return getContentDetail(playBillId, "0");
    }

    @Override
    public Cancellable getContentDetailWithPlayBill(final String playBillId,
                                            Callback<List<HuaweiPlayBill>> callback,
                                            Callback<ServiceException> errorCallback) {
        return new CallbackTask<List<HuaweiPlayBill>, ServiceException>(callback, errorCallback) {
            @Override
            public List<HuaweiPlayBill> call(Void... params) {
                return getContentDetailWithPlayBill(playBillId);
            }
        }.executeAndReturn();
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param id asset id
     * @return List of results
     */

    @Override
    public List<HuaweiPlayBill> getContentDetailWithVodas(final String id) {
        // Same request as getContentDetailWithPlayBill, with idType "2".
        return getContentDetail(id, "2");
    }

    @Override
    public Cancellable getContentDetailWithVodas(final String vodasAssetId,
                                         Callback<List<HuaweiPlayBill>> callback,
                                         Callback<ServiceException> errorCallback) {
        return new CallbackTask<List<HuaweiPlayBill>, ServiceException>(callback, errorCallback) {
            @Override
            public List<HuaweiPlayBill> call(Void... params) {
                return getContentDetailWithVodas(vodasAssetId);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable getBatchPlayBillList(final List<String> channelIds,
                                    final long fromTime,
                                    final long toTime,
                                    final boolean forceCacheRefresh,
                                    Callback<ChannelsPlayBills> callback,
                                    Callback<ServiceException> errorCallback) {
        return new CallbackTask<ChannelsPlayBills, ServiceException>(callback, errorCallback) {
            @Override
            public ChannelsPlayBills call(Void... params) {
                // Passes forceCacheRefresh as fromCacheTryout, so true skips the cache and fetches
                // every channel.
                return getBatchPlayBillList(channelIds, fromTime, toTime, forceCacheRefresh);
            }
        }.executeAndReturn();
    }

    @Override
    @SneakyThrows
    public List<HuaweiPlayBill> getFutureReRuns(HuaweiPlayBill playBill) {
        // Only waits for silent login. Unlike getContentDetail, there is no isLoggedIn check
        // first.
        authManager.checkAndWaitForSilentLogin();

        UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_PLAY_BILL_FILTER);

        JsonElement requestBody = getContentQueryPlayBillByFilterBody(playBill);
        // Unlike every other request in this class, the checker here has disableRetryOnFailure()
        // applied.
        HuaweiFutureReRuns response = Utils.getRestClient(urlBuilder.toString(), authManager).method(HttpRequest.Method.POST).body(requestBody.toString()).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager).disableRetryOnFailure()).parse(new PlayBillParser<HuaweiFutureReRuns>() {
        });
        Logger.info(TAG, "getFutureReRuns() response:\n" + response);

        List<HuaweiPlayBill> result = new ArrayList<>();
        // Entries with the same id as the given play bill are dropped. An entry whose id is null
        // throws NullPointerException at equals.
        if (!ServiceTools.isEmpty(response.getPlayBillList())) {
            for (HuaweiPlayBill item : response.getPlayBillList()) {
                //filtering out the PlayBill itself (eg: if a PlayBill is on air at the moment, it will be filtered out)
                if (!item.getId().equals(playBill.getId())) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * <b>Required Interfaces:</b> authenticated user
     *
     * @param categoryId          Category id
     * @param type                Desired type
     * @param categoryNamespaceId Namespace id
     * @return List of {@link HuaweiCategory} items, empty list may return
     */
    @Override
    public List<HuaweiCategory> getCategoryList(String categoryId, String type, String categoryNamespaceId) {
        // Pages through CategoryList 100 at a time. It stops when the collected size reaches the
        // reported total, a page comes back empty, or the response is null. Example: a total of
        // 250 takes offsets 0, 100 and 200, three requests. total starts at 0 but is overwritten
        // by the first reply before the loop test.
        List<HuaweiCategory> list = new ArrayList<>();
        int count = 0;
        int total = 0;
        do {
            CategoryListResponse response = getCategoryList(categoryId, type, categoryNamespaceId, count);
            if (response != null) {
                total = response.totalCount;

                if (!ServiceTools.isEmpty(response.categories)) {
                    list.addAll(response.categories);
                } else {
                    break;
                }
            } else {
                break;
            }

            // The offset advances by the page size, not by the number of categories actually
            // returned.
            count += CATEGORY_REQUEST_COUNT;
        } while (list.size() < total);

        return list;
    }

    /* Private API */

    @SneakyThrows
    private CategoryListResponse getCategoryList(String categoryId, String type, String categoryNamespaceId, int offset) {
        // Private overload that fetches one page at the given offset.
        authManager.checkAndWaitForSilentLogin();

        UrlBuilder builder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_CATEGORY_LIST).addQueryParam("userContentFilter", getUserContentFilter(authManager));

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("categoryid", categoryId);
        requestBody.addProperty("type", type);
        requestBody.addProperty("count", CATEGORY_REQUEST_COUNT);
        requestBody.addProperty("offset", offset);
        // channelNamespace is sent only when a non-empty namespace id is given.
        if (!TextUtils.isEmpty(categoryNamespaceId)) {
            requestBody.addProperty("channelNamespace", categoryNamespaceId);
        }

        HttpResponse response = Utils.getRestClient(builder.toString(), authManager).method(HttpRequest.Method.POST).body(requestBody.toString()).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager));

        // Parsed with plain SimpleParser, without PlayBillParser's embedded JSON deserializers.
        return response.parse(new SimpleParser<CategoryListResponse>() {
        });
    }

    /**
     * Shared body of both content-detail lookups. It requires login, sends one id with the given
     * idType and a long include list, and returns the parsed play bill list. Unlike the list and
     * batch paths, it does not write the reply into the cache. The filter comes straight from the
     * authentication result, not from getUserContentFilter.
     */
    @SneakyThrows
    private List<HuaweiPlayBill> getContentDetail(String id, String idType) {
        if (!authManager.isLoggedIn()) {
            throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
        }

        authManager.checkAndWaitForSilentLogin();

        UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_CONTENT_DETAIL);
        urlBuilder.addQueryParam("userContentFilter", authManager.getAuthentication().getHuaweiDTAuthenticate().getUserContentFilter());

        JsonArray properties = new JsonArray();
        JsonObject property = new JsonObject();
        property.addProperty("name", "playbill");
        property.addProperty("include", "contentRight,subName,id,externalContentCode,type,name,starttime,endtime,channelid,introduce,pictures,ratingid,isnpvr,isppv,issubscribed,foreignsn,seriesID,subNum,seasonNum,videoAttribute,genres,audioAttribute,ratingForeignsn,lifetimeId,relatedVodIds,casts,producedate,country,tipType,externalIds,episodeInformation");
        properties.add(property);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("playbill", id);
        requestBody.addProperty("filterType", "1");
        requestBody.addProperty("idType", idType);
        requestBody.addProperty("metaDataVer", "Channel/1.1");
        requestBody.add("properties", properties);

        HttpResponse response = Utils.getRestClient(urlBuilder.toString(), authManager).method(HttpRequest.Method.POST).body(requestBody.toString()).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager));

        return response.parse(new PlayBillParser<HuaweiPlayBillList>() {
        }).getPlayBillList();
    }

    /**
     * Builds the QueryPlaybillByFilter body for reruns: up to 10 programs, from offset 0, on the
     * same channel and with the same lifetimeId. The window starts at the program's end time when
     * it is on air and at "now" otherwise. It ends at what Utils.getRequestTimeFormat returns for
     * "now" with 60.
     */
    private JsonObject getContentQueryPlayBillByFilterBody(HuaweiPlayBill playBill) {
        String beginTime = playBill.isOnAir() ? Utils.getRequestTimeFormat(playBill.getEndTime(), 0) : Utils.getRequestTimeFormat("now", 0);

        String endTime = Utils.getRequestTimeFormat("now", 60);

        JsonObject propertiesItem = new JsonObject();
        propertiesItem.addProperty("name", "playbill");

        String columns = "id,foreignsn,channelid,name,type,introduce,starttime,endtime,ratingid,picture,istvod,isnpvr,contentId,contentType,cast,casts,subName,subNum,seasonNum,genres,genreIds,producedate,extensionInfo,seriesID,externalContentCode,lifetimeId,originalTitle,mainGenre,gapFiller,episodeInformation,isLive,externalDescription,pictures,seriesDescriptions,recordedMediaIds,seasonId";
        propertiesItem.addProperty("include", columns);

        JsonArray properties = new JsonArray();
        properties.add(propertiesItem);

        JsonObject channelIdItem = new JsonObject();
        channelIdItem.addProperty("channelId", playBill.getChannelid());
        channelIdItem.addProperty("type", "VIDEO_CHANNEL");

        JsonArray channelIDs = new JsonArray();
        channelIDs.add(channelIdItem);

        JsonObject filterListItem = new JsonObject();
        filterListItem.addProperty("key", "lifetimeId");
        filterListItem.addProperty("value", playBill.getLifetimeId());

        JsonArray filterList = new JsonArray();
        filterList.add(filterListItem);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("type", 0);
        requestBody.addProperty("count", 10);
        requestBody.addProperty("offset", 0);
        requestBody.addProperty("begintime", beginTime);
        requestBody.addProperty("endtime", endTime);
        requestBody.add("properties", properties);
        requestBody.add("channelIDs", channelIDs);
        requestBody.add("filterlist", filterList);
        return requestBody;
    }

    /**
     * Gson target for one CategoryList page, with counttotal and categorylist mapped onto these
     * fields. Absent fields stay at 0 and null, and the paging loop stops on either.
     */
    private static class CategoryListResponse {
        @SerializedName("counttotal")
        int totalCount;

        @SerializedName("categorylist")
        List<HuaweiCategory> categories;
    }

    /**
     * Sends one ContentDetail batch body and passes each non-empty play bill list to the cache's
     * picture update. It returns all those lists concatenated in response order.
     */
    @SneakyThrows
    private List<HuaweiPlayBill> executeContentDetailBatch(JsonObject requestObject) {
        // check first
        authManager.checkAndWaitForSilentLogin();

        HuaweiBatchResponseList<HuaweiPlayBillList> batchResponseListObject;
        UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_BATCH_CONTENT_DETAIL);

        HttpResponse httpResponse = Utils.getRestClient(urlBuilder.toString(), authManager).method(HttpRequest.Method.POST).body(requestObject.toString()).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager));

        batchResponseListObject = httpResponse.parse(new PlayBillParser<HuaweiBatchResponseList<HuaweiPlayBillList>>() {
        });

        List<HuaweiPlayBill> result = new ArrayList<>();
        if (!ServiceTools.isEmpty(batchResponseListObject.getResponseList())) {
            for (HuaweiBatchResponse<HuaweiPlayBillList> batchResponse : batchResponseListObject.getResponseList()) {
                // A sub-response with a null msg is skipped rather than failing the whole batch.
                List<HuaweiPlayBill> resultItem = batchResponse.getMsg() != null ? batchResponse.getMsg().getPlayBillList() : null;

                if (!ServiceTools.isEmpty(resultItem)) {
                    // updating cache
                    EpgCache.getInstance().updatePictures(resultItem);
                    result.addAll(resultItem);
                }
            }
        }

        return result;
    }

    /**
     * Sends one PlayBillContextEx batch body and caches the current, later and earlier programs of
     * every sub-response. The parsed reply is then returned unchanged to getPlayBillsAtTime.
     */
    @SneakyThrows
    private HuaweiBatchResponseList<HuaweiPlayBillExResponse> executePlayBillExBatch(JsonObject requestObject) {
        // check first
        authManager.checkAndWaitForSilentLogin();

        HuaweiBatchResponseList<HuaweiPlayBillExResponse> batchResponseListObject;
        // creating http request to rest client params: host,uri, http method
        UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_BATCH_PLAY_BILL_CONTEXT_EX);

        // executing request
        HttpResponse httpResponse = Utils.getRestClient(urlBuilder.toString(), authManager).method(HttpRequest.Method.POST).body(requestObject.toString()).header("Content-Type", "application/json").execute(new EpgResponseChecker(this, authManager));

        batchResponseListObject = httpResponse.parse(new PlayBillParser<HuaweiBatchResponseList<HuaweiPlayBillExResponse>>() {
        });

        // updating Cache
        if (!ServiceTools.isEmpty(batchResponseListObject.getResponseList())) {
            for (HuaweiBatchResponse<HuaweiPlayBillExResponse> batchResponse : batchResponseListObject.getResponseList()) {
                // handling when there are errors in responseList
                HuaweiPlayBillExResponse msg = batchResponse.getMsg();
                if (msg != null) {
                    EpgCache.getInstance().updateProgram(msg.getCurrent());
                    if (!ServiceTools.isEmpty(msg.getNextList())) {
                        for (HuaweiPlayBill nextProgram : msg.getNextList()) {
                            EpgCache.getInstance().updateProgram(nextProgram);
                        }
                    }
                    if (!ServiceTools.isEmpty(msg.getPreList())) {
                        for (HuaweiPlayBill preProgram : msg.getPreList()) {
                            EpgCache.getInstance().updateProgram(preProgram);
                        }
                    }
                }
            }
        }

        return batchResponseListObject;
    }

    /**
     * Hands the versions to EpgCache.invalidate. Any entries it returns are refetched in one
     * batch, and the boolean tells the caller whether that happened. A refetch failure propagates
     * from updateExpiredEntries, so true is returned only after the refetch completes.
     */
    @Override
    public boolean refreshPlayBillListsWhenOutdated( List<HuaweiPlayBillVersion> playBillVersions ) {
        List<EpgCache.Entry> expiredEntries = EpgCache.getInstance().invalidate(playBillVersions);
        if (!ServiceTools.isEmpty(expiredEntries)) {
            updateExpiredEntries(expiredEntries);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refetches whole days for the returned cache entries. Each entry's date becomes a timestamp,
     * is widened to that day's start and end, and is sent as one PlayBillList item. All items go
     * in a single request with no chunking.
     */
    @SneakyThrows
    private void updateExpiredEntries(List<EpgCache.Entry> entries) {
        StepLogger logger = StepLogger.createStarted("UPDATE_EXPIRED_EPG");

        authManager.checkAndWaitForSilentLogin();

        UrlBuilder urlBuilder =
                new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_BATCH_PLAY_BILL_LIST);

        JsonObject requestBodyJson = new JsonObject();

        JsonArray requestBodies = new JsonArray();
        for ( EpgCache.Entry entry : entries ) {
            Pair<Long,Long> timezone = Utils.getDayStartEndTimePair(Utils.getDateTimestamp(entry.getDate()));
            JsonObject requestItem = getBatchPlayBodyItem(entry.getChannelId(),
                                                          Utils.getTimestampInDateTimeString(timezone.first),
                                                          Utils.getTimestampInDateTimeString(timezone.second));
            requestBodies.add(requestItem);
        }

        requestBodyJson.add("requestList", requestBodies);

        String requestBody = requestBodyJson.toString();
        logger.step("Init");

        HttpResponse response =
                Utils.getRestClient(urlBuilder.toString(), authManager)
                     .method(HttpRequest.Method.POST)
                     .body(requestBody)
                     .header("Content-Type", "application/json")
                     .execute(new EpgResponseChecker(this, authManager));

        logger.step("Call");

        // Same parse-and-cache steps as the batch day lookup. Null or invalid lists are skipped in
        // cacheBatchPlayBillList.
        HuaweiBatchResponseList<HuaweiPlayBillList> batchResponse =
                response.parse(new PlayBillParser<HuaweiBatchResponseList<HuaweiPlayBillList>>() {
        });

        logger.step("Parse");

        List<HuaweiPlayBillList> playBillLists = new ArrayList<>();
        if (!ServiceTools.isEmpty(batchResponse.getResponseList())) {
            for (HuaweiBatchResponse<HuaweiPlayBillList> batchResponseList : batchResponse.getResponseList()) {
                playBillLists.add(batchResponseList.getMsg());
            }

            cacheBatchPlayBillList(playBillLists);
        }

        logger.lastStep("Cache");
    }

    /**
     * Parser for play-bill replies. It registers EmbeddedJsonDeserializer for the audio attribute,
     * content right and external id lists, and for the video attribute and episode information
     * objects; all other fields use Gson defaults.
     */
    private static class PlayBillParser<T> extends SimpleParser<T> {

        @Override
        protected Gson getGson() {
            // A new Gson is built on every getGson() call. The TypeToken subclasses supply the
            // exact generic List types, so each adapter is bound to that declared type only.
            return new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<List<HuaweiAudioAttribute>>() {
                    }.getType(), new EmbeddedJsonDeserializer())
                    .registerTypeAdapter(new TypeToken<List<HuaweiContentRight>>() {
                    }.getType(), new EmbeddedJsonDeserializer())
                    .registerTypeAdapter(new TypeToken<List<HuaweiExternalId>>() {
                    }.getType(), new EmbeddedJsonDeserializer())
                    .registerTypeAdapter(new TypeToken<HuaweiVideoAttribute>() {
                    }.getType(), new EmbeddedJsonDeserializer())
                    .registerTypeAdapter(new TypeToken<HuaweiEpisodeInformation>() {
                    }.getType(), new EmbeddedJsonDeserializer())
                    .create();
        }
    }
}
