/*
 * Manages recordings (PVR) against a JSON EPG backend. It creates, updates, stops and deletes
 * single, mixed and series recordings, and it also queries storage space, authorizes playback,
 * fetches download URLs, reports usage and handles NPVR bookmarks. Each remote call first waits
 * for a silent login through the auth service, then posts a JSON body to the init EPG HTTPS base
 * URL plus a fixed path and parses the reply. Two instance caches, the recording list and the
 * bookmark list, are guarded by static locks. Many write paths end in queryChangedPvr, which
 * merges the server delta into the recording cache and re-arms a main-thread timer that broadcasts
 * when the next recording is due to complete. Blocking methods have Cancellable callback variants
 * that run them on a CallbackTask, and changes that can touch the receiver also ask the set-top
 * box service to refresh its recordings.
 */
package de.meldalio.entertaintv.services.implementation;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.definition.PvrService;
import de.meldalio.entertaintv.services.definition.HuaweiPvrService;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiAuthorizeAndPlayResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiChangedPvrList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrManagementAction;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrManagementParams;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSpace;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiRecordingDownloadUrlResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSingleRecordingParams;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.model.huawei.pvr.PvrException;
import de.meldalio.entertaintv.services.parser.HuaweiPvrStatusDeserializer;
import de.meldalio.entertaintv.services.parser.HuaweiPvrStatusSerializer;
import de.meldalio.entertaintv.services.parser.HuaweiPvrTypeDeserializer;
import de.meldalio.entertaintv.services.parser.HuaweiPvrTypeSerializer;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.DefaultFlexibleExecutorListener;
import de.meldalio.entertaintv.services.util.FlexibleExecutor;
import de.meldalio.entertaintv.services.util.Joiner;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.StepLogger;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;

import app.core3.Callback;
import app.core3.SessionApplication;

import logging.Logger;

import time.Clock;

import app.url.Parser;
import app.url.UrlBuilder;

import rest.HttpRequest;
import rest.HttpResponse;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import lombok.SneakyThrows;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves both the blocking service API and its callback-based PvrAsync API; async()
 * hands back this same object, so both views share the caches and the completion timer.
 */
public class HuaweiPvrServiceImpl implements HuaweiPvrService, HuaweiPvrService.PvrAsync {

    private static final String TAG = "HuaweiPvrServiceImpl";
    private static final HttpRequest.LogLevel logLevel = HttpRequest.LogLevel.VERBOSE;

    /**
     * Both locks are static, so they are shared by every instance of this class even though the
     * caches they guard are instance fields. Code holding one lock may call back into methods that
     * take it again, which Java monitors allow.
     */
    private static final Object PVR_CACHE_LOCK = new Object();
    private static final Object NPVR_BOOKMARK_CACHE_LOCK = new Object();

    private static final String PATH_ADD_PVR = "/EPG/JSON/AddPVR";
    private static final String PATH_DELETE_PVR = "/EPG/JSON/DeletePVR";
    private static final String PATH_UPDATE_PVR = "/EPG/JSON/UpdatePVR";
    private static final String PATH_UPDATE_PVR_LIST = "/EPG/JSON/UpdatePVRList";
    private static final String PATH_QUERY_PVR = "/EPG/JSON/QueryPVR";
    private static final String PATH_UPDATE_SUBSCRIBER_EX = "/EPG/JSON/UpdateSubscriberEx";
    private static final String PATH_QUERY_SUBSCRIBER_EX = "/EPG/JSON/QuerySubscriberEx";
    private static final String PATH_QUERY_CHANGED_PVR = "/EPG/JSON/QueryChangedPVR";
    private static final String PATH_PERIOD_PVR_MANAGEMENT = "/EPG/JSON/PeriodPVRMgmt";
    private static final String PATH_QUERY_BOOKMARKS = "/EPG/JSON/QueryBookmark";
    private static final String PATH_PVR_ADD_BOOKMARK = "/EPG/JSON/AddBookmark";
    private static final String PATH_PVR_DELETE_BOOKMARK = "/EPG/JSON/DeleteBookmark";
    /**
     * This is a batch endpoint: queryPvrSpace packs two QueryPVRSpace requests into a single post
     * to it.
     */
    private static final String PATH_QUERY_PVR_SPACE = "/EPG/JSON/ExecuteBatch?QueryPVRSpace";
    private static final String PATH_AUTHORIZE_AND_PLAY = "/EPG/JSON/AuthorizeAndPlay";
    private static final String PATH_REPORT_PVR_USAGE = "/EPG/JSON/ReportPVRUsage";
    private static final String PATH_GET_DOWNLOAD_URL = "/EPG/JSON/GetDownloadUrl";

    /**
     * Sent as businessType by authorizeAndPlay and getDownloadUrl.
     */
    private static final int BUSINESS_TYPE_NPVR = 8;

    /**
     * Size of the first page requested by queryAllPvr and queryFirstPvrPage; queryAllPvr then
     * fetches the remainder in one further request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Sent as orderType by both the recording query and the bookmark query.
     */
    private static final int ORDER_TYPE_DESCENDING = 1;

    /**
     * Values for the expandSubTask field of QueryPVR; queryPvr only ever sends
     * QUERY_PVR_EXPAND_SUB_TASK_ALL, so cached series arrive with their sub-tasks.
     */
    private static final int QUERY_PVR_EXPAND_SUB_TASK_ONLY_PARENT_TASKS = 0;
    private static final int QUERY_PVR_EXPAND_SUB_TASK_ONLY_SUBTASKS = 1;
    private static final int QUERY_PVR_EXPAND_SUB_TASK_ALL = 2;

    /**
     * A bookmark at or above this percentage of the real recording length counts as watched to the
     * end in getBookmarkedPvrs.
     */
    private static final int WATCH_PERCENTAGE_THRESHOLD = 95;

    private final AuthService authManager;
    private final PvrService setTopBoxService;
    private final ChannelService allChannelService;
    /**
     * Null means not loaded yet or cleared. queryAllPvr and queryFirstPvrPage fill it, and
     * queryChangedPvr creates an empty one when needed before merging a delta into it.
     */
    private HuaweiPvrList pvrListCache;
    /**
     * Null until queryAllNpvrBookmarks loads it or addBookmark creates it; clearNpvrBookmarkCache
     * sets it back to null.
     */
    private HuaweiBookmarkList npvrBookmarkCache;

    /**
     * Set to true once queryAllPvr has run to its end; nothing in this class sets it back to
     * false, not even clearPvrCache.
     */
    private boolean queryPvrFinished;

    /**
     * Bound to the main looper, so the completion runnable runs on the UI thread no matter which
     * thread armed the timer.
     */
    private final Handler recordCompletionHandler = new Handler(Looper.getMainLooper());

    /**
     * Broadcasts that a recording should have finished, then re-arms itself for whichever
     * recording the cache reports as the next one to complete.
     */
    protected Runnable recordingCompletionRunnable = () -> {
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.query.pvr.finished"));
        updateRecordCompletionTimer();
    };

    /**
     * Package-private, so instances are created from within this package.
     */
    HuaweiPvrServiceImpl(final AuthService authManager, final PvrService setTopBoxService, ChannelService allChannelService) {
        this.authManager = authManager;
        this.setTopBoxService = setTopBoxService;
        this.allChannelService = allChannelService;
    }

    /**
     * Skips null or empty values, so optional fields are left out of the request instead of being
     * sent as empty strings.
     */
    private static void addProperty(final JsonObject object, final String propertyName, final String value) {
        if (!TextUtils.isEmpty(value)) {
            object.addProperty(propertyName, value);
        }
    }

    /**
     * Negative values mean "not set" and are left out; getValidBeginOffset relies on this by
     * returning -1 to drop beginOffset.
     */
    private static void addNonNegativeProperty(final JsonObject object, final String propertyName, final int value) {
        if (value >= 0) {
            object.addProperty(propertyName, value);
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the login wait or the request escape
     * without a throws clause.
     */
    @SneakyThrows
    public HuaweiBaseResponse addBookmark(final List<HuaweiUserBookmark> bookmarkList) {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PVR_ADD_BOOKMARK);
        final JsonObject requestBody = new JsonObject();
        final JsonArray bookmarkJsonArray = new JsonArray();
        for (HuaweiUserBookmark bookmark : bookmarkList) {
            // Each bookmark contributes its own position JSON; an empty input list sends an empty
            // bookmarkList array.
            bookmarkJsonArray.add(bookmark.getBookmarkPositionJson());
        }
        requestBody.add("bookmarkList", bookmarkJsonArray);

        Logger.logVerbose(TAG, "addBookmark body:\n" + requestBody.toString());
        // The local cache is created if missing and updated before the request is sent, so cached
        // bookmark data reflects these entries even when the server call fails afterwards.
        if (npvrBookmarkCache == null) {
            npvrBookmarkCache = new HuaweiBookmarkList();
        }
        npvrBookmarkCache.cacheBookmarks(bookmarkList);
        return Utils.getRestClientPostBodyJson(urlBuilder.toString(), requestBody, authManager).execute(new EpgResponseChecker(this, authManager))
                .parse(new SimpleParser<HuaweiBaseResponse>() {
                });
    }

    @Override
    public PvrAsync async() {
        return this;
    }

    @SneakyThrows
    public HuaweiAuthorizeAndPlayResponse authorizeAndPlay(final HuaweiPvrContent pvrContent, final String checksum) {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_AUTHORIZE_AND_PLAY);
        final JsonObject postData = new JsonObject();
        postData.addProperty("contentType", "CHANNEL");
        postData.addProperty("businessType", BUSINESS_TYPE_NPVR);
        postData.addProperty("contentId", pvrContent.getChannelId());
        postData.addProperty("mediaId", pvrContent.getMediaId());
        postData.addProperty("pvrId", pvrContent.getPvrId());
        postData.addProperty("checksum", checksum);

        final HuaweiAuthorizeAndPlayResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiAuthorizeAndPlayResponse>() {
        });
        // A null parse result is passed through as null. Otherwise the response's play/seek times
        // are initialised before the caller sees it.
        if (response != null) {
            response.initPlaySeekTimes();
            Logger.logVerbose(TAG, "authorizeAndPlay() returned response: " + response);
            return response;
        }

        return null;
    }

    @Override
    public HuaweiBaseResponse changeSeriesPvrType(String periodTaskId, String mediaId, HuaweiPvrType type) throws ServiceException {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PERIOD_PVR_MANAGEMENT);

        final JsonObject task = new JsonObject();
        addProperty(task, "periodPVRTaskId", periodTaskId);
        addProperty(task, "mediaId", mediaId);
        addProperty(task, "type", type.getValue());

        final JsonObject body = new JsonObject();
        body.add("task", task);
        body.addProperty("action", "UPDATE");
        // The strategyType 0 and conflictCheckType 1 pair is also sent by managePeriodicPvr for
        // add and update actions.
        body.addProperty("strategyType", 0);
        body.addProperty("conflictCheckType", 1);

        HuaweiBaseResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), body, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiBaseResponse>() {
        });
        // Pulls the server delta right away so the cached series shows the new type; the base
        // response is returned whatever its result code.
        queryChangedPvr();
        return response;
    }

    public Cancellable clearBookmarks(boolean includeExpired, Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Passing -1 as updatedAfter lets through every bookmark whose parsed timestamp is above
        // -1. The keys of the resulting map are the recordings, and each gets its own rate-limited
        // bookmark deletion.
        return initiatePvrDeletion(getBookmarkedPvrs(includeExpired, -1L).keySet(), Method.BOOKMARK, callback, errorCallback);
    }

    public void clearNpvrBookmarkCache() {
        // The old list is cleared in place before the field is nulled, so code still holding the
        // previous HuaweiBookmarkList sees it empty as well.
        synchronized (NPVR_BOOKMARK_CACHE_LOCK) {
            if (npvrBookmarkCache != null && npvrBookmarkCache.getBookmarkList() != null) {
                npvrBookmarkCache.getBookmarkList().clear();
            }

            Logger.logDebug("NPVRBookmarkCache", "Cleared cache");
            npvrBookmarkCache = null;
        }
    }

    @Override
    public void clearPvrCache() {
        // The pending completion broadcast is cancelled first because it was scheduled from data
        // that is being thrown away.
        synchronized (PVR_CACHE_LOCK) {
            cancelRecordCompletionTimer();
            // The list is cleared in place for the same reason as in clearNpvrBookmarkCache:
            // holders of the old reference see it empty.
            if (pvrListCache != null && pvrListCache.getPvrList() != null) {
                pvrListCache.getPvrList().clear();
            }

            Logger.logDebug("PVRCache", "Cleared cache");
            pvrListCache = null;
        }
    }

    public String contentDetails() {
        return null;
    }

    @Override
    public HuaweiBaseResponse deleteBookmark(final String pvrTaskId, final int bookmarkType) throws ServiceException {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PVR_DELETE_BOOKMARK);
        final JsonObject postData = new JsonObject();
        postData.addProperty("bookmarkType", bookmarkType);
        postData.addProperty("contentId", pvrTaskId);
        return Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager)
                .execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiBaseResponse>() {
                });
    }

    public HuaweiBaseResponse deletePvr(List<HuaweiPvrContent> pvrContentList, HuaweiPvrType huaweiPvrType) {
        // Holding the cache lock here and again inside deletePvrsById is allowed because Java
        // monitors are reentrant.
        synchronized (PVR_CACHE_LOCK) {
            final List<String> pvrIds = new ArrayList<>();
            for (final HuaweiPvrContent pvrContent : pvrContentList) {
                // Entries without a pvr id are skipped. If none remain, no request is made and
                // null is returned.
                if (!TextUtils.isEmpty(pvrContent.getPvrId())) {
                    pvrIds.add(pvrContent.getPvrId());
                }
            }

            if (!ServiceTools.isEmpty(pvrIds)) {
                return deletePvrsById(pvrIds, huaweiPvrType);
            }
        }

        return null;
    }

    @SneakyThrows
    public HuaweiBaseResponse deletePvrsById(List<String> pvrIds, HuaweiPvrType pvrType) {
        // The whole sequence runs under the cache lock: the delete request, the cache edit, the
        // delta query and the set-top box trigger. Cache readers block until it finishes.
        synchronized (PVR_CACHE_LOCK) {
            // All ids go out in one request as a comma-separated list, for example ids a and b
            // become "a,b". An empty join returns null before any login or request.
            final String formattedPvrIds = Joiner.join(pvrIds, ",");
            if (TextUtils.isEmpty(formattedPvrIds)) return null;


            authManager.checkAndWaitForSilentLogin();
            final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_DELETE_PVR);
            final JsonObject request = new JsonObject();
            request.addProperty("pvrId", formattedPvrIds);

            // The type field is sent only for a concrete single type; null and MULTI both leave it
            // out.
            if (pvrType != null && pvrType != HuaweiPvrType.MULTI) {
                request.addProperty("type", pvrType.getValue());
            }

            HuaweiBaseResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), request, authManager)
                    .execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiBaseResponse>() {
                    });

            if (response.isSuccessful()) {
                final List<HuaweiPvrContent> pvrContentList = new ArrayList<>();
                // Only top-level cache entries are matched, ignoring case; sub-tasks inside series
                // are not searched here. The delta query that follows brings those up to date.
                for (final String pvrId : pvrIds) {
                    for (final HuaweiPvrContent pvrContent : pvrListCache.getPvrList()) {
                        if (!TextUtils.isEmpty(pvrContent.getPvrId()) && pvrContent.getPvrId().equalsIgnoreCase(pvrId)) {
                            pvrContentList.add(pvrContent);
                        }
                    }
                }

                pvrListCache.removePvrs(pvrContentList);
            }

            // The delta is queried whether or not the delete succeeded, so the cache is brought
            // back in line with the server either way.
            queryChangedPvr();
            // Everything except a pure NPVR delete, including a null type, asks the set-top box to
            // refresh its recordings.
            if (pvrType != HuaweiPvrType.NPVR) {
                updateSetTopBox();
            }
            return response;
        }
    }

    @Override
    public HuaweiBaseResponse deleteSeriesPvr(String periodPvrTaskId) throws ServiceException {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PERIOD_PVR_MANAGEMENT);

        final JsonObject task = new JsonObject();
        addProperty(task, "periodPVRTaskId", periodPvrTaskId);

        final JsonObject body = new JsonObject();
        body.add("task", task);
        body.addProperty("action", "DELETE");

        HuaweiBaseResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), body, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiBaseResponse>() {
        });
        queryChangedPvr();
        return response;
    }

    @Override
    public Cancellable deleteSeriesRecordings(List<HuaweiPvrContent> pvrContentList, Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Each recording becomes a deleteSeriesPvr call keyed by its period task id, started
        // through the shared rate-limited executor.
        return initiatePvrDeletion(pvrContentList, Method.RECORDING_DELETE, callback, errorCallback);
    }

    @Override
    public Cancellable deleteSingleRecordings(final List<HuaweiPvrContent> recordings,
                                              final HuaweiPvrType pvrType, Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Runs deletePvr on the CallbackTask. Its response is discarded, so the success callback
        // receives null whatever the server answered.
        return new CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(final Void... params) {
                deletePvr(recordings, pvrType);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public List<HuaweiPvrContent> filterPvrs(List<HuaweiPvrContent> pvrs, HuaweiPvrType filterType,
                                             boolean includeExpired, boolean onlyNonEmptySeries) {
        // An NPVR filter with includeExpired false always yields an empty list, as does an empty
        // or null input. Each other call returns a new list built by the loop below.
        if (ServiceTools.isEmpty(pvrs) || (filterType == HuaweiPvrType.NPVR && !includeExpired)) {
            return new ArrayList<>();
        }

        final List<HuaweiPvrContent> pvrList = new ArrayList<>();
        for (final HuaweiPvrContent pvrContent : pvrs) {
            if (pvrContent.isPeriodic()) {
                // A new instance is built from the cached entry and updateFromSubTask is called on
                // it. The later setPvrList call therefore changes the new instance, not the cached
                // object.
                final HuaweiPvrContent updatedPeriodicTask = new HuaweiPvrContent(pvrContent).updateFromSubTask(filterType);
                final List<HuaweiPvrContent> filteredSubTasks = new ArrayList<>();
                if (!ServiceTools.isEmpty(updatedPeriodicTask.getPvrList())) {
                    for (final HuaweiPvrContent subPvrContent : updatedPeriodicTask.getPvrList()) {
                        // MULTI sub-tasks pass every filter because they carry both kinds. For
                        // example, a CPVR filter over sub-tasks typed NPVR, MULTI and CPVR keeps
                        // the last two.
                        if (subPvrContent.getType() == filterType || subPvrContent.getType() == HuaweiPvrType.MULTI) {
                            filteredSubTasks.add(subPvrContent);
                        }
                    }
                }

                // With onlyNonEmptySeries false, a series with no matching sub-tasks is still
                // returned, carrying an empty sub-list.
                if (!onlyNonEmptySeries || !ServiceTools.isEmpty(filteredSubTasks)) {
                    updatedPeriodicTask.setPvrList(filteredSubTasks);
                    pvrList.add(updatedPeriodicTask);
                }
            } else if (pvrContent.getType() == filterType || pvrContent.getType() == HuaweiPvrType.MULTI) {
                pvrList.add(pvrContent);
            }

        }

        // Sort in descending order
        Collections.sort(pvrList, (lhs, rhs) ->
                Long.compare(rhs.getLatestBeginTimeMillis(), lhs.getLatestBeginTimeMillis()));
        return pvrList;
    }

    @Override
    public HuaweiPvrContent findUpdatedPvr(HuaweiPvrContent oldPvr) {
        // First looks for a top-level entry with the same pvr id. If there is none and the old
        // entry names a series, it searches that cached series' sub-list for the same pvr id.
        if (oldPvr == null) return null;
        final HuaweiPvrContent simpleTask = getPvrContent(oldPvr.getPvrId());
        if (simpleTask != null) {
            return simpleTask;
        }

        if (oldPvr.getPvrId() != null && !TextUtils.isEmpty(oldPvr.getPeriodPvrTaskId())) {
            HuaweiPvrContent seriesTask = getPeriodicPvrContent(oldPvr.getPeriodPvrTaskId());
            if (seriesTask == null || ServiceTools.isEmpty(seriesTask.getPvrList())) {
                return null;
            }

            for (HuaweiPvrContent pvrContent : seriesTask.getPvrList()) {
                if (oldPvr.getPvrId().equals(pvrContent.getPvrId())) {
                    return pvrContent;
                }
            }
        }

        return null;
    }

    /**
     * Collects the NPVR recordings with a bookmark updated after the given time, mapped to the
     * bookmark's update time. Recordings watched below the threshold are included; for a series
     * episode watched to the threshold, the previous entry of the series is included instead.
     *
     * @return The bookmarked recordings with their bookmark update times
     */
    @Override
    public Map<HuaweiPvrContent, String> getBookmarkedPvrs(boolean includeExpired, long updatedAfter) {
        synchronized (PVR_CACHE_LOCK) {
            final Map<HuaweiPvrContent, String> recordingsWithResumeTime = new HashMap<>();
            if (pvrListCache == null || ServiceTools.isEmpty(pvrListCache.getPvrList())) {
                return recordingsWithResumeTime;
            }
            // Passes onlyNonEmptySeries true, so series whose sub-tasks hold nothing playable as
            // NPVR are dropped. Because of the filter rule above, includeExpired false leaves this
            // list, and the result, empty.
            List<HuaweiPvrContent> npvrContentList = filterPvrs(pvrListCache.getPvrList(), HuaweiPvrType.NPVR, includeExpired, true);

            for (final HuaweiPvrContent pvrContent : npvrContentList) {
                if (pvrContent.isPeriodic() && !ServiceTools.isEmpty(pvrContent.getPvrList())) {
                    // Episodes are visited by index so that the entry just before a finished one
                    // can be reached at i - 1.
                    for (int i = 0; i < pvrContent.getPvrList().size(); i++) {
                        final HuaweiPvrContent recordedContent = pvrContent.getPvrList().get(i);
                        final HuaweiPvrContent pvrForBookmark = getNpvrForBookmark(recordedContent);
                        // Skips CPVR-only episodes and MULTI ones without an NPVR sub-task.
                        if (pvrForBookmark == null) continue;
                        final int watchedPercentage = calculateWatchPercentage(pvrForBookmark);

                        final String updateTime = getUpdateTimeOfBookmark(pvrForBookmark);
                        // For episodes the time filter runs first. A bookmark updated at or before
                        // updatedAfter drops the episode, and with it the neighbour check below.
                        if (Utils.getTimestamp(updateTime, Utils.DATE_TIME_FORMAT_UTC, true) <= updatedAfter) {
                            continue;
                        }

                        // Zero means no usable bookmark, so unwatched episodes are left out. For
                        // example, 1800 of 3600 gives 50, which is inside the range and included.
                        if (watchedPercentage > 0 && watchedPercentage < WATCH_PERCENTAGE_THRESHOLD) {
                            recordingsWithResumeTime.put(pvrForBookmark, updateTime);
                        }

                        // When an episode is at or above the threshold, the entry before it in the
                        // series list is offered instead. Its own bookmark must also be newer than
                        // updatedAfter, and the key stored is that raw list entry rather than its
                        // NPVR view.
                        if (watchedPercentage >= WATCH_PERCENTAGE_THRESHOLD
                                && i - 1 >= 0) {
                            final HuaweiPvrContent nextNpvrForBookmark = getNpvrForBookmark(pvrContent.getPvrList().get(i - 1));
                            if (nextNpvrForBookmark == null) continue;
                            final String nextUpdateTime = getUpdateTimeOfBookmark(nextNpvrForBookmark);
                            if (Utils.getTimestamp(nextUpdateTime, Utils.DATE_TIME_FORMAT_UTC, true) > updatedAfter) {
                                recordingsWithResumeTime.put(pvrContent.getPvrList().get(i - 1), nextUpdateTime);
                            }
                        }
                    }
                } else if (!pvrContent.isPeriodic()) {
                    // For single recordings only the partially watched case counts, and the time
                    // filter is checked only inside that range.
                    final HuaweiPvrContent recordedContent = pvrContent;
                    final HuaweiPvrContent pvrForBookmark = getNpvrForBookmark(recordedContent);
                    if (pvrForBookmark == null) continue;
                    final int watchedPercentage = calculateWatchPercentage(pvrForBookmark);
                    final String updateTime = getUpdateTimeOfBookmark(pvrForBookmark);

                    if (watchedPercentage > 0 && watchedPercentage < WATCH_PERCENTAGE_THRESHOLD) {
                        if (Utils.getTimestamp(updateTime, Utils.DATE_TIME_FORMAT_UTC, true) <= updatedAfter) {
                            continue;
                        }

                        recordingsWithResumeTime.put(pvrForBookmark, updateTime);
                    }
                }
            }

            return recordingsWithResumeTime;
        }
    }

    /**
     * Reads the cached bookmark for this pvr id and requires its rangeTime to be an optionally
     * signed integer string. It returns rangeTime times 100 divided by the real record length in
     * integer arithmetic, so 1799 of 3600 gives 49. Without a usable bookmark the result is 0.
     */
    private int calculateWatchPercentage(HuaweiPvrContent pvrContent) {
        final HuaweiUserBookmark bookmark = getContentBookmarkFromCache(pvrContent.getPvrId());
        if (bookmark != null && !TextUtils.isEmpty(bookmark.getRangeTime()) && bookmark.getRangeTime().matches("^[+-]?[0-9]+$")) {
            return Integer.parseInt(bookmark.getRangeTime()) * 100 / pvrContent.getRealRecordLength();
        }

        return 0;
    }

    @Override
    public HuaweiUserBookmark getContentBookmarkFromCache(String contentId) {
        // Linear scan of the bookmark cache that returns the first entry with a matching content
        // id. It runs without taking the bookmark lock.
        if (TextUtils.isEmpty(contentId) || npvrBookmarkCache == null || ServiceTools.isEmpty(npvrBookmarkCache.getBookmarkList())) {
            return null;
        }

        for (final HuaweiUserBookmark bookmark : npvrBookmarkCache.getBookmarkList()) {
            if (contentId.equals(bookmark.getContentId())) {
                return bookmark;
            }
        }

        return null;
    }

    @SneakyThrows
    public HuaweiRecordingDownloadUrlResponse getDownloadUrl(HuaweiPvrContent pvrContent) {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_GET_DOWNLOAD_URL);
        final JsonObject postData = new JsonObject();
        postData.addProperty("contentType", "VIDEO_CHANNEL");
        postData.addProperty("businessType", BUSINESS_TYPE_NPVR);
        postData.addProperty("contentId", pvrContent.getChannelId());
        postData.addProperty("mediaId", pvrContent.getMediaId());
        postData.addProperty("pvrId", pvrContent.getPvrId());
        HuaweiRecordingDownloadUrlResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager)
                .execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiRecordingDownloadUrlResponse>() {
                });
        response.initPlaySeekTimes();
        return response;
    }

    private HuaweiPvrContent getNpvrForBookmark(HuaweiPvrContent pvrContent) {
        // Maps an entry to the item whose bookmark should be read: an NPVR entry is used as is, a
        // MULTI entry with an NPVR sub-task yields its playable NPVR, and anything else (CPVR or
        // null) yields null.
        if (pvrContent == null) return null;
        if (pvrContent.getType() == HuaweiPvrType.NPVR) {
            return pvrContent;
        } else if (pvrContent.getType() == HuaweiPvrType.MULTI && pvrContent.getSubTask(HuaweiPvrType.NPVR) != null) {
            return pvrContent.getPlayableNpvr();
        } else {
            return null;
        }
    }

    private String getUpdateTimeOfBookmark(HuaweiPvrContent pvrContent) {
        final HuaweiUserBookmark bookmark = getContentBookmarkFromCache(pvrContent.getPvrId());
        // Uses the same numeric rangeTime test as calculateWatchPercentage and returns "" when it
        // fails, so the two methods agree on which bookmarks count.
        if (bookmark == null || TextUtils.isEmpty(bookmark.getRangeTime()) || !bookmark.getRangeTime().matches("^[+-]?[0-9]+$")) {
            return "";
        }
        return bookmark.getUpdateTime();
    }

    @Override
    public HuaweiPvrContent getPeriodicPvrContent(String periodicPvrTaskId) {
        // Returns the first top-level cache entry with this period task id. The lock is reentrant,
        // so the apply* methods can call this while queryChangedPvr already holds it.
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null ||
                    ServiceTools.isEmpty(pvrListCache.getPvrList()) ||
                    TextUtils.isEmpty(periodicPvrTaskId)) {
                return null;
            }

            for (HuaweiPvrContent recording : pvrListCache.getPvrList()) {
                if (periodicPvrTaskId.equals(recording.getPeriodPvrTaskId())) {
                    return recording;
                }
            }

            return null;
        }
    }

    public HuaweiPvrContent getPvrContent(String pvrId) {
        // Only top-level entries are searched; recordings nested inside a series sub-list are not
        // found here.
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null ||
                    ServiceTools.isEmpty(pvrListCache.getPvrList()) ||
                    TextUtils.isEmpty(pvrId)) {
                return null;
            }

            for (HuaweiPvrContent recording : pvrListCache.getPvrList()) {
                if (pvrId.equals(recording.getPvrId())) {
                    return recording;
                }
            }

            return null;
        }
    }

    @Override
    public HuaweiPvrContent getPvrContentByProgramId(String programId, boolean returnParent) {
        // The lookup goes through three tiers. It first tries top-level entries for the programme,
        // then series whose sub-list contains it, and then entries whose latest task is that
        // programme.
        List<HuaweiPvrContent> pvrContentList = getPvrContents(programId);
        if (!ServiceTools.isEmpty(pvrContentList)) {
            // Sorts the new list returned by getPvrContents, not the cache, by begin time with the
            // latest first, so the newest matching recording is returned.
            Collections.sort(pvrContentList, (left, right) -> {
                return right.getBeginTime().compareTo(left.getBeginTime());
            });

            return pvrContentList.get(0);
        }

        pvrContentList = getPvrContentsByPvrList(programId);
        if (!ServiceTools.isEmpty(pvrContentList)) {
            // With returnParent the series entry itself is returned; otherwise its sub-recording
            // for this programme.
            return returnParent ? pvrContentList.get(0) : pvrContentList.get(0).getSubPvr(programId);
        }

        pvrContentList = getPvrContentsByLatestPvr(programId);
        if (!ServiceTools.isEmpty(pvrContentList)) {
            // This tier always narrows down to the sub-recording, whatever returnParent says.
            return pvrContentList.get(0).getSubPvr(programId);
        }


        return null;
    }


    @Override
    public List<HuaweiPvrContent> getPvrContents(String programId) {
        // Returns null when the cache is missing or empty but an empty list when nothing matches;
        // the caller treats both the same way via ServiceTools.isEmpty.
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null ||
                    ServiceTools.isEmpty(pvrListCache.getPvrList())) {
                return null;
            }

            List<HuaweiPvrContent> result = new ArrayList<>();
            for (HuaweiPvrContent recording : pvrListCache.getPvrList()) {
                if (programId.equals(recording.getProgramId())) {
                    result.add(recording);
                }
            }

            return result;
        }
    }

    @Override
    public List<HuaweiPvrContent> getPvrContentsByLatestPvr(String programId) {
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null ||
                    ServiceTools.isEmpty(pvrListCache.getPvrList())) {
                return null;
            }

            List<HuaweiPvrContent> result = new ArrayList<>();
            for (HuaweiPvrContent recording : pvrListCache.getPvrList()) {
                // Entries without a latest task are skipped, so only series-like entries can match
                // here.
                if (recording.getLatestPvrTask() == null) {
                    continue;
                }
                if (programId.equals(recording.getLatestPvrTask().getProgramId())) {
                    result.add(recording);
                }
            }

            return result;
        }
    }

    @Override
    public List<HuaweiPvrContent> getPvrContentsByPvrList(String programId) {
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null ||
                    ServiceTools.isEmpty(pvrListCache.getPvrList())) {
                return null;
            }

            List<HuaweiPvrContent> result = new ArrayList<>();
            for (HuaweiPvrContent recording : pvrListCache.getPvrList()) {
                List<HuaweiPvrContent> pvrList = recording.getPvrList();
                if (ServiceTools.isEmpty(pvrList)) {
                    continue;
                }

                // Adds the parent entry once per series, stopping at the first sub-recording with
                // this programme id.
                for (HuaweiPvrContent pvr : pvrList) {
                    if (programId.equals(pvr.getProgramId())) {
                        result.add(recording);
                        break;
                    }
                }
            }

            return result;
        }
    }

    @Override
    public HuaweiPvrList getPvrListCache() {
        // Hands out the live cache object. The lock covers only the read of the field, not later
        // use of the list by the caller.
        synchronized (PVR_CACHE_LOCK) {
            return pvrListCache;
        }
    }

    public HuaweiPvrContent getSeriesPvr(String seriesId) {
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null ||
                    ServiceTools.isEmpty(pvrListCache.getPvrList()) ||
                    TextUtils.isEmpty(seriesId)) {
                return null;
            }

            for (HuaweiPvrContent contentRecording : pvrListCache.getPvrList()) {
                // A match must be periodic and have a non-empty sub-list, so an empty series shell
                // is not reported.
                if (seriesId.equals(contentRecording.getSeriesId())
                        && !ServiceTools.isEmpty(contentRecording.getPvrList()) && contentRecording.isPeriodic()) {
                    return contentRecording;
                }
            }

            return null;
        }
    }

    @Override
    public boolean hasSeriesRecording(String seriesId) {
        HuaweiPvrContent seriesPvr = getSeriesPvr(seriesId);
        // A series counts as still recording when its overtime is empty; stopSeriesPvr and
        // updatePvrList end a series by setting overtime to the current time.
        return seriesPvr != null && TextUtils.isEmpty(seriesPvr.getOvertime());
    }

    private void init() {
        // Failures are logged and swallowed, so the callback form of init reports success even
        // when the subscriber query failed.
        try {
            querySubscriberEx();
        } catch (ServiceException ex) {
            Logger.logException(ex);
        }
    }

    private Cancellable initiatePvrDeletion(final Collection<HuaweiPvrContent> pvrsToBeDeleted,
                                            final Method method,
                                            final Callback<Void> callback,
                                            final Callback<ServiceException> errorCallback) {
        // Each recording becomes one task on an executor limited to three starts per second. An
        // empty or null collection calls the success callback at once and returns null instead of
        // a Cancellable.
        if (!ServiceTools.isEmpty(pvrsToBeDeleted)) {
            final FlexibleExecutor executor = new FlexibleExecutor(new DefaultFlexibleExecutorListener(callback, errorCallback))
                    .setMaxPermitsPerSecond(3d);
            for (final HuaweiPvrContent pvrToBeDeleted : pvrsToBeDeleted) {
                executor.addTask(new PvrManagementRunnable(method, this, pvrToBeDeleted));
            }

            return executor.start();
        }

        if (callback != null) callback.accept(null);
        return null;
    }

    @Override
    public boolean isRecordingRestricted(HuaweiPvrContent pvrContent) {
        // A channel whose maximum play count for recordings is above zero is treated as
        // restricted.
        HuaweiChannel channel = allChannelService.ott().getCachedChannelById(pvrContent.getChannelId());
        return allChannelService.ott().getRecordingMaxPlayTimes(channel) > 0;
    }


    @SneakyThrows
    public void managePeriodicPvr(final HuaweiPvrManagementParams params) {
        final JsonObject task = new JsonObject();
        // The numeric type is turned into a string and looked up as an enum, and the result is
        // used only to tag any PvrException thrown below.
        final HuaweiPvrType pvrType = HuaweiPvrType.getFromValue(params.getType() + "");

        // A DELETE request sends only the device id, period task id, delete mode and pvr id; every
        // scheduling field below is for add and update.
        if (params.getAction() != HuaweiPvrManagementAction.DELETE) {
            task.addProperty("type", params.getType());
            task.addProperty("seriesType", 2);
            addNonNegativeProperty(task, "timeMode", params.getTimeMode());
            addNonNegativeProperty(task, "beginOffset", params.getBeginOffset());
            addNonNegativeProperty(task, "endOffset", params.getEndOffset());
            addProperty(task, "mediaId", params.getMediaId());
            addProperty(task, "seriesID", params.getSeriesId());
            addProperty(task, "channelId", params.getChannelId());
            addProperty(task, "playbillId", params.getProgramId());
            addProperty(task, "subtitle", params.getSubtitle());
            addProperty(task, "language", params.getLanguage());
            // effectivetime is the current UTC time as yyyyMMddHHmmss.
            task.addProperty("effectivetime", Utils.formatTimestampUtc("yyyyMMddHHmmss", Clock.getInstance().currentTimeMillis()));

            // timeMode 2 pins the series to a start time of day taken from startTime. timeMode 1
            // selects by episode and season number, and an empty value is sent as "0".
            if (params.getTimeMode() == 2) {
                task.addProperty("selectedBeginTime", Utils.formatTimestamp("HHmmss", params.getStartTime()));
            } else if (params.getTimeMode() == 1) {
                task.addProperty("selectedSubNum", TextUtils.isEmpty(params.getSubNum()) ? "0" : params.getSubNum());
                task.addProperty("selectedSeasonNum", !TextUtils.isEmpty(params.getSeasonNum()) ? params.getSeasonNum() : "0");
            }
        }

        addProperty(task, "deviceId", params.getDeviceId());
        addProperty(task, "periodPVRTaskId", params.getPeriodPvrTaskId());

        // Modes 0 and 1 are sent unchanged and -1 leaves the field out. Any other value n becomes
        // deleteMode 2 with latestSeriesNum n; for example, 5 becomes deleteMode 2 and
        // latestSeriesNum 5.
        switch (params.getDeleteMode()) {
            case 0:
                task.addProperty("deleteMode", 0);
                break;

            case 1:
                task.addProperty("deleteMode", 1);
                break;

            case -1:
                break;

            default:
                task.addProperty("deleteMode", 2);
                task.addProperty("latestSeriesNum", params.getDeleteMode());
        }

        final JsonObject body = new JsonObject();
        body.add("task", task);
        body.addProperty("action", params.getAction().toString());
        body.addProperty("strategyType", 0);
        body.addProperty("conflictCheckType", 1);
        addProperty(body, "pvrId", params.getPvrId());

        // The login wait comes after the body is built, just before the request.
        authManager.checkAndWaitForSilentLogin();
        Utils.getRestClientPostBodyJson(
                new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PERIOD_PVR_MANAGEMENT).toString(),
                body,
                authManager)
                .fetch(new PvrResponseChecker(pvrType));

        // Batched callers can set shouldQueryChangedPvrs to false and skip both follow-up steps.
        // Type 2 (NPVR) skips the set-top box refresh.
        if (params.shouldQueryChangedPvrs()) {
            if (params.getType() != 2) {
                updateSetTopBox();
            }

            try {
                queryChangedPvr();
            } catch (ServiceException ex) {
                // A failed delta query is rethrown as a general PvrException so callers with a
                // PvrException error callback see the recording type.
                throw new PvrException(PvrException.StatusCode.GENERAL_ERROR, pvrType);
            }
        }
    }

    /**
     * type possible values:
     * - 1: Single CPVR recording
     * - 2: Single NPVR recording
     * - 3: "Mixed" recording
     */
    public void manageSingleCpvr(final HuaweiSingleRecordingParams params) {
        final JsonObject body = new JsonObject();
        // The body type is fixed at 1 and it carries deviceId. The set-top box is refreshed
        // afterwards because this recording lives on the receiver.
        body.addProperty("type", 1);
        body.addProperty("strategyType", 0);
        addProperty(body, "pvrId", params.getPvrId());
        addProperty(body, "mediaId", params.getMediaId());
        addProperty(body, "beginTime", params.getBeginTime());
        addProperty(body, "endTime", params.getEndTime());
        addProperty(body, "programId", params.getProgramId());
        addProperty(body, "deviceId", params.getDeviceId());
        addProperty(body, "subtitle", params.getSubtitle());
        addProperty(body, "language", params.getLanguage());
        addNonNegativeProperty(body, "deleteMode", params.getDeleteMode());
        addNonNegativeProperty(body, "beginOffset", params.getBeginOffset());
        addNonNegativeProperty(body, "endOffset", params.getEndOffset());

        manageSinglePvr(params.getAction(), body, true, HuaweiPvrType.CPVR);
    }

    @SneakyThrows
    private void manageSinglePvr(final HuaweiPvrManagementAction action,
                                 final JsonObject body,
                                 final boolean updateSetTopBox,
                                 final HuaweiPvrType type) {
        // ADD posts to AddPVR; every other action, including DELETE, posts to UpdatePVR.
        authManager.checkAndWaitForSilentLogin();
        Utils.getRestClientPostBodyJson(
                new UrlBuilder(authManager.getInit().getEpgHttpsUrl() +
                        (action == HuaweiPvrManagementAction.ADD ? PATH_ADD_PVR : PATH_UPDATE_PVR)).toString(),
                body,
                authManager
        ).fetch(new PvrResponseChecker(type));

        if (updateSetTopBox) {
            updateSetTopBox();
        }

        // The delta query always runs after a successful request, and its failure is reported as a
        // general PvrException for the given type.
        try {
            queryChangedPvr();
        } catch (ServiceException ex) {
            throw new PvrException(PvrException.StatusCode.GENERAL_ERROR, type);
        }
    }

    /**
     * Type possible values:
     * - 1: Single CPVR recording
     * - 2: Single NPVR recording
     * - 3: "Mixed" recording
     */
    public void manageSingleMixedPvr(final HuaweiSingleRecordingParams params) {
        final HuaweiPvrType type = HuaweiPvrType.getFromValue(params.getType() + "");
        // An unknown or null type is treated as MULTI, which sends both sub-tasks. For example,
        // type 2 resolves to NPVR and only the NPVR sub-task with type 2 is added.
        final HuaweiPvrType actualType = type != null ? type : HuaweiPvrType.MULTI;
        final JsonObject body = new JsonObject();
        // The top-level type stays 3 even when only one sub-task is sent.
        body.addProperty("type", 3);
        body.addProperty("strategyType", 0);
        addNonNegativeProperty(body, "deleteMode", params.getDeleteMode());
        addNonNegativeProperty(body, "beginOffset", params.getBeginOffset());
        addNonNegativeProperty(body, "endOffset", params.getEndOffset());
        addProperty(body, "programId", params.getProgramId());
        addProperty(body, "beginTime", params.getBeginTime());
        addProperty(body, "endTime", params.getEndTime());
        addProperty(body, "channelId", params.getChannelId());
        addProperty(body, "pvrId", params.getPvrId());
        addProperty(body, "subtitle", params.getSubtitle());
        addProperty(body, "language", params.getLanguage());

        final JsonArray subTasks = new JsonArray();
        // The CPVR sub-task carries the receiver's device id, while the NPVR sub-task below has no
        // device id.
        if (actualType != HuaweiPvrType.NPVR) {
            JsonObject cpvrTask = new JsonObject();
            cpvrTask.addProperty("type", 1);
            addProperty(cpvrTask, "mediaId", params.getCpvrMediaId());
            addProperty(cpvrTask, "deviceId", params.getCpvrDeviceId());
            addProperty(cpvrTask, "subPvrId", params.getCpvrSubPvrId());

            subTasks.add(cpvrTask);
        }

        if (actualType != HuaweiPvrType.CPVR) {
            JsonObject npvrTask = new JsonObject();
            npvrTask.addProperty("type", 2);
            addProperty(npvrTask, "mediaId", params.getNpvrMediaId());
            addProperty(npvrTask, "subPvrId", params.getNpvrSubPvrId());

            subTasks.add(npvrTask);
        }

        body.add("subTasks", subTasks);
        // The set-top box is always refreshed here, even when only the NPVR sub-task was sent.
        manageSinglePvr(params.getAction(), body, true, HuaweiPvrType.getFromValue(params.getType() + ""));
    }

    /**
     * The deviceId field is not sent for NPVR tasks and the set-top box is not updated.
     */
    public void manageSingleNpvr(final HuaweiSingleRecordingParams params) {
        final JsonObject body = new JsonObject();
        body.addProperty("type", 2);
        body.addProperty("strategyType", 0);
        addProperty(body, "mediaId", params.getMediaId());
        addProperty(body, "pvrId", params.getPvrId());
        addProperty(body, "beginTime", params.getBeginTime());
        addProperty(body, "endTime", params.getEndTime());
        addProperty(body, "programId", params.getProgramId());
        addProperty(body, "subtitle", params.getSubtitle());
        addProperty(body, "language", params.getLanguage());
        addNonNegativeProperty(body, "deleteMode", params.getDeleteMode());
        addNonNegativeProperty(body, "beginOffset", params.getBeginOffset());
        addNonNegativeProperty(body, "endOffset", params.getEndOffset());

        manageSinglePvr(params.getAction(), body, false, HuaweiPvrType.NPVR);
    }

    public HuaweiBookmarkList queryAllNpvrBookmarks(boolean forceRefresh) {
        // Connectivity is checked before the lock is taken. The bookmark request then runs while
        // the lock is held, so other bookmark-cache callers wait for it.
        ConnectivityService.throwIfNeeded();
        synchronized (NPVR_BOOKMARK_CACHE_LOCK) {
            if (npvrBookmarkCache == null || forceRefresh) {
                npvrBookmarkCache = queryBookmarks();
                logNpvrBookmarkCache();
            }

            // Null is returned both when the query produced nothing and when its bookmark list is
            // null.
            return (npvrBookmarkCache != null && npvrBookmarkCache.getBookmarkList() != null) ? npvrBookmarkCache : null;
        }
    }

    @Override
    public HuaweiPvrList queryAllPvr() {
        synchronized (PVR_CACHE_LOCK) {
            // A missing cache is seeded with the first page. An existing cache, for example one
            // left by queryFirstPvrPage, is kept and completed below.
            if (pvrListCache == null) {
                pvrListCache = queryPvr(0, PAGE_SIZE);
                logPvrCache();
            }

            if (pvrListCache == null || pvrListCache.getPvrList() == null) return null;

            // Loads everything still missing in one request. For example, a total of 57 with 20
            // cached asks for offset 20 and count 37 and appends the result.
            if (pvrListCache.getCountTotal() > pvrListCache.getPvrList().size()) {
                final int offset = pvrListCache.getPvrList().size();
                final int leftToLoad = pvrListCache.getCountTotal() - offset;
                final HuaweiPvrList restOfLoadedPvrs = queryPvr(offset, leftToLoad);

                if (!ServiceTools.isEmpty(restOfLoadedPvrs.getPvrList())) {
                    pvrListCache.getPvrList().addAll(restOfLoadedPvrs.getPvrList());
                }
                logPvrCache();
            }
        }
        // The flag and the timer are handled after the lock is released;
        // updateRecordCompletionTimer takes the lock again itself.
        queryPvrFinished = true;
        updateRecordCompletionTimer();

        return pvrListCache;
    }

    @Override
    public HuaweiChangedPvrList queryChangedPvr() throws ServiceException {
        // The network request runs outside the cache lock. Only the merge below holds it, so
        // readers are not blocked while waiting for the server.
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_CHANGED_PVR);
        final JsonObject postData = new JsonObject();
        // The stored data version lets the server return only what changed since the last sync; ""
        // is sent when no cache exists yet.
        postData.addProperty("pvrDataVersion", pvrListCache == null ? "" : pvrListCache.getPvrDataVersion());
        final HuaweiChangedPvrList changedPvr = Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new PvrParser<HuaweiChangedPvrList>() {
        });
        synchronized (PVR_CACHE_LOCK) {
            // Without a cache an empty one is created, so a delta on a fresh session builds the
            // cache from scratch.
            if (pvrListCache == null) {
                pvrListCache = new HuaweiPvrList();
                pvrListCache.setPvrList(new ArrayList<>());
            }
            // Applied in a fixed order: single deletions, series deletions, series updates, then
            // single updates with their sub-task cleanup.
            applyPvrDeletion(changedPvr);
            applyPeriodPvrDeletion(changedPvr);
            applyPeriodPvrUpdate(changedPvr);
            applyPvrUpdate(changedPvr);
            // The total is reset to the merged list size so that a later queryAllPvr sees nothing
            // left to page in.
            pvrListCache.setCountTotal(pvrListCache.getPvrList() == null ? 0 : pvrListCache.getPvrList().size());
            pvrListCache.setPvrDataVersion(changedPvr.getPvrDataVersion());
        }
        // Re-armed because the merged changes may move the next expected completion.
        updateRecordCompletionTimer();
        return changedPvr;
    }

    /**
     * Removes top-level entries that are now known to be sub-tasks of a changed recording, so one
     * recording does not show both standalone and inside its parent. MULTI entries are never
     * removed here. It runs only from queryChangedPvr, under the cache lock.
     */
    private void applyCleanUpFromSubTasks(HuaweiChangedPvrList changedPvr, Set<String> knownSubTasks) {
        if (ServiceTools.isEmpty(pvrListCache.getPvrList())) {
            return;
        }

        List<HuaweiPvrContent> toBeDeleted = new ArrayList<>();
        for (HuaweiPvrContent pvr : pvrListCache.getPvrList()) {
            if (pvr.getPvrId() != null && pvr.getType() != HuaweiPvrType.MULTI && knownSubTasks.contains(pvr.getPvrId())) {
                toBeDeleted.add(pvr);
            }
        }

        for (HuaweiPvrContent toBeDeletedItem : toBeDeleted) {
            pvrListCache.removePvr(toBeDeletedItem);
        }
    }

    /**
     * For each deleted series id, only the first top-level entry with that period task id is
     * removed; removal is done in one batch after the scan.
     */
    private void applyPeriodPvrDeletion(HuaweiChangedPvrList changedPvr) {
        if (ServiceTools.isEmpty(changedPvr.getDeletedPeriodPvrIds()) || ServiceTools.isEmpty(pvrListCache.getPvrList())) {
            return;
        }

        List<HuaweiPvrContent> toBeDeleted = new ArrayList<>();
        HuaweiPvrContent periodTask;
        for (String id : changedPvr.getDeletedPeriodPvrIds()) {
            periodTask = null;
            for (HuaweiPvrContent pvr : pvrListCache.getPvrList()) {
                if (id.equals(pvr.getPeriodPvrTaskId())) {
                    periodTask = pvr;
                    break;
                }
            }

            if (periodTask != null) {
                toBeDeleted.add(periodTask);
            }
        }

        pvrListCache.removePvrs(toBeDeleted);
    }

    private void applyPeriodPvrUpdate(HuaweiChangedPvrList changedPvr) {

        // Existing series are updated in place through update(), so references to them stay valid.
        // Unknown series are added through addPvr.
        if (ServiceTools.isEmpty(changedPvr.getPeriodPvrList())) {
            return;
        }

        HuaweiPvrContent oldVersion;
        for (HuaweiPvrContent pvr : changedPvr.getPeriodPvrList()) {
            oldVersion = getPeriodicPvrContent(pvr.getPeriodPvrTaskId());
            if (oldVersion != null) {
                oldVersion.update(pvr);
            } else {
                pvrListCache.addPvr(pvr);
            }
        }
    }

    /**
     * For each deleted id, a matching top-level entry is queued for removal. Until that match is
     * found, the id is also removed right away from the sub-list of each series scanned before it.
     */
    private void applyPvrDeletion(HuaweiChangedPvrList changedPvr) {
        if (ServiceTools.isEmpty(changedPvr.getDeletedPvrIds()) || ServiceTools.isEmpty(pvrListCache.getPvrList())) {
            return;
        }

        List<HuaweiPvrContent> toBeDeleted = new ArrayList<>();
        for (String id : changedPvr.getDeletedPvrIds()) {
            for (HuaweiPvrContent pvr : pvrListCache.getPvrList()) {
                if (id.equals(pvr.getPvrId())) {
                    toBeDeleted.add(pvr);
                    break;
                } else if (!ServiceTools.isEmpty(pvr.getPvrList())) {
                    HuaweiPvrContent matchingPvr = null;
                    for (HuaweiPvrContent subPvr : pvr.getPvrList()) {
                        if (id.equals(subPvr.getPvrId())) {
                            matchingPvr = subPvr;
                            break;
                        }
                    }

                    if (matchingPvr != null) {
                        pvr.getPvrList().remove(matchingPvr);
                    }
                }
            }
        }

        pvrListCache.removePvrs(toBeDeleted);
    }

    private void applyPvrUpdate(HuaweiChangedPvrList changedPvr) {
        // Stores the sub task ids of the changed tasks
        final Set<String> contentsWithPrecedingSubTasks = new HashSet<>();
        HuaweiPvrContent oldPeriodPvr;
        if (!ServiceTools.isEmpty(changedPvr.getPvrList())) {
            for (HuaweiPvrContent pvr : changedPvr.getPvrList()) {
                // Sub-task ids are collected only from entries that have a pvr id; the cleanup
                // pass at the end uses them.
                if (pvr.getPvrId() != null && !ServiceTools.isEmpty(pvr.getSubTasks())) {
                    for (HuaweiPvrContent subPvr : pvr.getSubTasks()) {
                        contentsWithPrecedingSubTasks.add(subPvr.getSubPvrId());
                    }
                }

                // When the changed entry belongs to a cached series, it is merged into that
                // series. Any standalone copies of it or of its sub-tasks are then removed from
                // the top level.
                oldPeriodPvr = getPeriodicPvrContent(pvr.getPeriodPvrTaskId());
                if (oldPeriodPvr != null) {
                    oldPeriodPvr.replaceOrAddSubPvr(pvr);
                    // Delete the top level pvr references
                    final HuaweiPvrContent actualPvr = getPvrContent(pvr.getPvrId());
                    if (actualPvr != null) {
                        pvrListCache.removePvr(actualPvr);
                    }

                    if (!ServiceTools.isEmpty(pvr.getSubTasks())) {
                        for (HuaweiPvrContent subTask : pvr.getSubTasks()) {
                            final HuaweiPvrContent actualSubPvr = getPvrContent(subTask.getSubPvrId());
                            if (actualSubPvr != null) {
                                pvrListCache.removePvr(actualSubPvr);
                            }
                        }
                    }
                } else {
                    // Replace the existing pvr entry
                    final HuaweiPvrContent normalPvr = getPvrContent(pvr.getPvrId());
                    if (normalPvr != null) {
                        final List<HuaweiPvrContent> pvrListRef = pvrListCache.getPvrList();
                        // The changed entry keeps the slot of the old one. When the old entry was
                        // last, the index equals the size after removal, which is still a valid
                        // insert position. For example, in a list of 5 with the old entry at
                        // index 4, the size drops to 4 and the replacement lands at index 4.
                        final int contrenetIndex = pvrListRef.indexOf(normalPvr);
                        pvrListRef.remove(contrenetIndex);
                        if (contrenetIndex <= pvrListRef.size()) {
                            pvrListRef.add(contrenetIndex, pvr);
                        } else {
                            pvrListRef.add(0, pvr);
                        }
                    } else {
                        pvrListCache.getPvrList().add(0, pvr);
                    }
                }
            }
        }

        // Runs after all updates so standalone entries added earlier in this pass can be removed
        // as well.
        applyCleanUpFromSubTasks(changedPvr, contentsWithPrecedingSubTasks);
    }

    public HuaweiPvrList queryFirstPvrPage() {
        // Loads only when no cache exists and never pages further. Unlike queryAllPvr it neither
        // sets the finished flag nor arms the completion timer.
        ConnectivityService.throwIfNeeded();
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache == null) {
                pvrListCache = queryPvr(0, PAGE_SIZE);
            }

            logPvrCache();
        }

        return pvrListCache;
    }

    public String queryPvrById(String pvrId) {
        return null;
    }

    @Override
    @SneakyThrows
    public HuaweiPvrSpace queryPvrSpace() {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_PVR_SPACE);
        final JsonObject postData = new JsonObject();
        final JsonArray requestList = new JsonArray();
        final JsonObject o1 = new JsonObject();
        final JsonObject o1p = new JsonObject();
        final JsonObject o2 = new JsonObject();
        final JsonObject o2p = new JsonObject();
        // The two requests differ only in their type parameter, "0" and "1";
        // HuaweiPvrSpace.fromJsonObject reads the combined batch reply, and a null reply gives
        // null.
        o1p.addProperty("type", "0");
        o1.addProperty("name", "QueryPVRSpace");
        o1.add("param", o1p);
        o2p.addProperty("type", "1");
        o2.addProperty("name", "QueryPVRSpace");
        o2.add("param", o2p);
        requestList.add(o1);
        requestList.add(o2);
        postData.add("requestList", requestList);
        JsonObject response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<JsonObject>() {
        });
        final HuaweiPvrSpace pvrSpace;
        if (response != null) {
            pvrSpace = HuaweiPvrSpace.fromJsonObject(response);
        } else {
            pvrSpace = null;
        }
        return pvrSpace;
    }

    @Override
    public HuaweiPvrSettings querySubscriberEx() throws ServiceException {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_SUBSCRIBER_EX);
        final JsonObject postData = new JsonObject();
        postData.addProperty("userType", 1);
        // Besides returning the settings, this stores the master set-top box id in AppSettings as
        // a side effect; init relies on this call.
        HuaweiPvrSettings settings = Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new VsonParser<HuaweiPvrSettings>() {
        });
        AppSettings.setMasterStbDeviceId(settings.getMasterSetTopBoxId());
        return settings;
    }

    public Cancellable refreshPvrCache(Callback<HuaweiPvrList> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiPvrList, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiPvrList call(Void... params) throws ServiceException {
                queryChangedPvr();
                // Returns the live cache object after the delta merge, not a snapshot.
                return pvrListCache;
            }
        }.executeAndReturn();
    }

    @SneakyThrows
    public void reportPvrUsage(String recordingId, int playCount, String playTime) {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_REPORT_PVR_USAGE);
        final JsonObject pvrUsageRecord = new JsonObject();
        pvrUsageRecord.addProperty("pvrId", recordingId);
        pvrUsageRecord.addProperty("playedTimes", playCount);
        // firstPlayTime is left out when empty. The reply goes through the EPG checker but is not
        // parsed.
        addProperty(pvrUsageRecord, "firstPlayTime", playTime);
        final JsonArray pvrusageRecords = new JsonArray();
        pvrusageRecords.add(pvrUsageRecord);
        final JsonObject postData = new JsonObject();
        postData.add("PVRUsageRecords", pvrusageRecords);
        Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager).execute(new EpgResponseChecker(this, authManager));
    }

    @Override
    public Cancellable startPeriodicRecording(final HuaweiPlayBill containerProgram,
                                              final HuaweiChannel containerChannel,
                                              final HuaweiChannel providerChannel,
                                              final HuaweiPvrSettings pvrSettings,
                                              final int deleteMode,
                                              final String subtitle,
                                              final String language,
                                              Callback<Void> callback,
                                              Callback<PvrException> errorCallback) {
        int pvrType = getValidPvrType(pvrSettings, containerChannel, containerProgram);
        // An unusable type returns null without calling either callback. Otherwise the resolved
        // type is written back into the caller's settings.
        if (pvrType == -1) return null;
        pvrSettings.setPvrType(pvrType);

        // An existing recording's begin time takes precedence over the programme start.
        final long startTime = pvrSettings.getPvr() == null ? containerProgram.getStartMillis() : pvrSettings.getPvr().getBeginTimeMillis();
        final HuaweiPvrManagementParams params = new HuaweiPvrManagementParams()
                .setAction(HuaweiPvrManagementAction.ADD)
                .setBeginOffset(pvrSettings.getPrePadding())
                .setEndOffset(pvrSettings.getPostPadding())
                .setChannelId(containerProgram.getChannelid())
                .setDeviceId(pvrSettings.getMasterSetTopBoxId())
                .setProgramId(containerProgram.getId())
                .setSeriesId(containerProgram.getSeriesId())
                .setTimeMode(pvrSettings.getSeriesTimeMode())
                .setMediaId(getBothMediaIds(pvrSettings, containerChannel, providerChannel))
                .setType(pvrType)
                .setSubNum(containerProgram.getSubNum())
                .setSeasonNum(containerProgram.getSeasonNum())
                .setStartTime(startTime)
                .setDeleteMode(deleteMode)
                .setSubtitle(subtitle)
                .setLanguage(language);


        // Runs managePeriodicPvr on a CallbackTask, so errors arrive as PvrException through
        // errorCallback.
        return managePeriodicPvr(params, callback, errorCallback);
    }

    private String getMediaId(HuaweiChannel channel, int quality, HuaweiPvrType type, boolean satSignal) {
        // The early exit tests getPhysicalChannels(true) even for CPVR, before the CPVR-specific
        // list is chosen below.
        if (channel == null || ServiceTools.isEmpty(channel.getPhysicalChannels(true))) {
            return "";
        }

        OttChannelService ottChannelService;
        // CPVR media ids are checked against the IPTV service and NPVR ones against the OTT
        // service.
        if (type == HuaweiPvrType.CPVR) {
            ottChannelService = allChannelService.iptv();
        } else {
            ottChannelService = allChannelService.ott();
        }
        List<HuaweiPhysicalChannel> physicalChannels;
        if (type == HuaweiPvrType.CPVR) {
            physicalChannels = satSignal ? channel.getSatPhysicalChannels() : channel.getNonSatPhysicalChannelsForRecording();
        } else {
            physicalChannels = channel.getPhysicalChannels(true);
        }

        final Map<Integer, String> mediaIds = new HashMap<>();
        // Builds a map from definition to media id over the channels that allow recording; a later
        // channel with the same definition replaces an earlier one.
        for (final HuaweiPhysicalChannel physicalChannel : physicalChannels) {
            if (ottChannelService.isRecordingAvailable(channel.getContentId(), physicalChannel)) {
                mediaIds.put(physicalChannel.getIntDefinition(), physicalChannel.getMediaId());
            }
        }

        if (!ServiceTools.isEmpty(mediaIds)) {
            // An exact quality match wins. A request for 1 or 2 otherwise prefers 2, then 1, then
            // 0; for example, {0:"a", 2:"b"} with request 1 returns "b".
            if (mediaIds.containsKey(quality)) {
                return mediaIds.get(quality);
            } else if (quality == 1 || quality == 2) {
                if (mediaIds.containsKey(2)) {
                    quality = 2;
                } else if (mediaIds.containsKey(1)) {
                    quality = 1;
                } else {
                    quality = 0;
                }

                return mediaIds.get(quality);
            } else if (mediaIds.isEmpty()) {
                return "";
            }

            // For other requested qualities NPVR takes whichever entry the HashMap iterates first,
            // whose order is unspecified. CPVR prefers 1, then 2; for example, {0:"a", 1:"c"}
            // returns "c".
            if (type == HuaweiPvrType.NPVR) {
                return mediaIds.values().iterator().next();
            }

            if (mediaIds.containsKey(1)) {
                quality = 1;
            } else {
                quality = 2;
            }

            return mediaIds.get(quality);
        }

        return "";
    }

    private String getBothMediaIds(HuaweiPvrSettings pvrSettings, HuaweiChannel containerChannel, HuaweiChannel providerChannel) {
        String cpvrMediaId = "";
        String npvrMediaId = "";

        // The receiver part uses the provider channel with receiver quality, and the mobile part
        // uses the container channel with cloud quality.
        if (pvrSettings.isReceiver()) {
            cpvrMediaId = getMediaId(providerChannel, pvrSettings.getReceiverQuality(), HuaweiPvrType.CPVR, pvrSettings.isSatSignal());
        }

        if (pvrSettings.isMobile()) {
            npvrMediaId = getMediaId(containerChannel, pvrSettings.getCloudQuality(), HuaweiPvrType.NPVR, false);
        }

        // Both ids are joined with a comma, for example "m1,m2"; with only one present it is
        // returned alone, and with none the result is "".
        if (!TextUtils.isEmpty(cpvrMediaId) && !TextUtils.isEmpty(npvrMediaId)) {
            return cpvrMediaId + "," + npvrMediaId;
        } else if (!TextUtils.isEmpty(cpvrMediaId)) {
            return cpvrMediaId;
        } else if (!TextUtils.isEmpty(npvrMediaId)) {
            return npvrMediaId;
        } else {
            return "";
        }
    }

    @Override
    public Cancellable startSingleRecording(final HuaweiPlayBill containerProgram,
                                            final HuaweiChannel containerChannel,
                                            final HuaweiChannel providerChannel,
                                            final HuaweiPvrSettings pvrSettings,
                                            final int deleteMode,
                                            final String subtitle,
                                            final String language,
                                            Callback<Void> callback,
                                            Callback<PvrException> errorCallback) {
        final int pvrType = getValidPvrType(pvrSettings, containerChannel, containerProgram);
        if (pvrType == -1) return null;
        // The requested delete mode is passed through the settings' single-recording validation
        // before it is used.
        final int actualDeleteMode = HuaweiPvrSettings.checkValidSingleRecordingDeleteMode(deleteMode);

        // Types 1, 2 and 3 pick the CPVR, NPVR or mixed start path; anything else returns null
        // without a callback.
        switch (pvrType) {
            case 1:
                return startSingleCpvrRecording(containerProgram, providerChannel, actualDeleteMode, subtitle, language, pvrSettings, callback, errorCallback);
            case 3:
                return startSingleMixedRecording(containerProgram, containerChannel, providerChannel, actualDeleteMode, subtitle, language, pvrSettings, callback, errorCallback);
            case 2:
                return startSingleNpvrRecording(containerProgram, containerChannel, actualDeleteMode, subtitle, language, pvrSettings, callback, errorCallback);
            default:
                return null;
        }
    }

    private int getValidPvrType(HuaweiPvrSettings pvrSettings, HuaweiChannel containerChannel, HuaweiPlayBill containerProgram) {
        int pvrType = pvrSettings.getPvrType();
        // Mixed falls back to CPVR when the channel cannot record or the programme has no NPVR.
        // Then a disabled set-top box turns mixed into NPVR and CPVR into -1. For example, mixed
        // with no NPVR and the box disabled goes 3, then 1, then -1.
        if (pvrType == 3 && !(allChannelService.ott().isNpvrAvailable(containerChannel, containerProgram) && allChannelService.ott().isRecordingAvailable(containerChannel))) {
            pvrType = 1;
        }
        if (pvrType == 3 && !pvrSettings.isSetTopBoxActivated()) {
            // If there is a mixed recording, but set top box recording is disabled, we fall back to NPVR.
            pvrType = 2;
        } else if (pvrType == 1 && !pvrSettings.isSetTopBoxActivated()) {
            // If there is a CPVR recording, but set top box recording is disabled, we return.
            return -1;
        }
        return pvrType;
    }

    public void stopPvr(String pvrId) {
        final JsonObject body = new JsonObject();
        body.addProperty("pvrId", pvrId);
        // Stops by moving endTime to now and setting endOffset to 0 via an UpdatePVR request.
        body.addProperty("endTime", Utils.formatTimestampUtc("yyyyMMddHHmmss", Clock.getInstance().currentTimeMillis()));
        body.addProperty("endOffset", 0);
        body.addProperty("strategyType", 0);
        final HuaweiPvrContent pvrContent = getPvrContent(pvrId);
        // The type comes from the top-level cache. A recording not found there gives null, which
        // still triggers the set-top box refresh and tags any error with a null type.
        final HuaweiPvrType pvrType = pvrContent == null ? null : pvrContent.getType();
        boolean updateSetTopBox = pvrType != HuaweiPvrType.NPVR;
        manageSinglePvr(
                HuaweiPvrManagementAction.UPDATE,
                body,
                updateSetTopBox,
                pvrType
        );
    }

    @Override
    public Cancellable stopRecording(final HuaweiPvrContent pvrContent, boolean stopSeries,
                                     final Callback<Void> callback, final Callback<PvrException> errorCallback) {
        if (stopSeries) {
            // When stopSeries is set, the series' latest task is stopped if it has one, otherwise
            // the entry itself.
            return stopRecording(pvrContent.getLatestPvrTask() != null ? pvrContent.getLatestPvrTask() : pvrContent, callback, errorCallback);
        } else {
            return stopRecording(pvrContent, callback, errorCallback);
        }
    }

    @Override
    public HuaweiBaseResponse stopSeriesPvr(String periodPvrTaskId) throws ServiceException {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_PERIOD_PVR_MANAGEMENT);
        final JsonObject task = new JsonObject();
        addProperty(task, "periodPVRTaskId", periodPvrTaskId);
        // Sets the series overtime to now, which hasSeriesRecording reads as no longer active.
        task.addProperty("overtime", Utils.formatTimestampUtc("yyyyMMddHHmmss", Clock.getInstance().currentTimeMillis()));
        final JsonObject body = new JsonObject();
        body.add("task", task);
        body.addProperty("action", "UPDATE");

        HttpRequest request = Utils.getRestClientPostBodyJson(urlBuilder.toString(), body, authManager);

        HuaweiBaseResponse response;
        try {
            // DeletePvrResponseChecker maps a few server error codes to DeletePvrException. When
            // that happens, the series is ended through UpdatePVRList instead, which runs its own
            // delta query before the one below.
            response = request.execute(new DeletePvrResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiBaseResponse>() {
            });
        } catch (final DeletePvrException ex) {
            response = updatePvrList(Collections.singletonList(periodPvrTaskId));
        }
        queryChangedPvr();
        return response;
    }

    @Override
    public Cancellable stopSeriesRecordings(List<HuaweiPvrContent> pvrList, Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Each series is stopped by period task id through the rate-limited executor.
        return initiatePvrDeletion(pvrList, Method.RECORDING_STOP, callback, errorCallback);
    }

    @Override
    public Cancellable updatePeriodicRecording(final HuaweiPvrManagementParams params,
                                               final HuaweiPlayBill containerProgram,
                                               final HuaweiChannel containerChannel,
                                               final HuaweiChannel providerChannel,
                                               final HuaweiPvrSettings pvrSettings,
                                               Callback<Void> callback,
                                               Callback<PvrException> errorCallback) {
        // Ids and start time default to the recording held in the settings, if any, and fall back
        // to the programme start.
        final long containerStartTime = pvrSettings.getPvr() == null ? containerProgram.getStartMillis() : pvrSettings.getPvr().getBeginTimeMillis();
        String pvrId = pvrSettings.getPvr() == null ? null : pvrSettings.getPvr().getPvrId();
        String periodPvrTaskId = pvrSettings.getPvr() == null ? null : pvrSettings.getPvr().getPeriodPvrTaskId();
        long updateStartTime = containerStartTime;

        // A cached series with the same series id overrides those ids and the start time.
        HuaweiPvrContent seriesTask = getSeriesPvr(containerProgram.getSeriesId());
        if (seriesTask != null) {
            pvrId = seriesTask.getPvrId();
            periodPvrTaskId = seriesTask.getPeriodPvrTaskId();
            updateStartTime = seriesTask.getBeginTimeMillis();
        }

        // A time-of-day series (timeMode 2) always takes the programme's own start time.
        updateStartTime = params.getTimeMode() == 2 ?
                containerProgram.getStartMillis() : updateStartTime;

        params
                .setAction(HuaweiPvrManagementAction.UPDATE)
                .setPvrId(pvrId)
                .setPeriodPvrTaskId(periodPvrTaskId)
                .setChannelId(containerProgram.getChannelid())
                .setDeviceId(pvrSettings.getMasterSetTopBoxId())
                .setProgramId(containerProgram.getId())
                .setSeriesId(containerProgram.getSeriesId())
                .setMediaId(getBothMediaIds(pvrSettings, containerChannel, providerChannel))
                .setStartTime(updateStartTime)
                .setType(pvrSettings.getPvrType());

        return managePeriodicPvr(params, callback, errorCallback);
    }

    @SneakyThrows
    public HuaweiBaseResponse updatePvrList(List<String> periodTaskIds) {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_UPDATE_PVR_LIST);
        final JsonArray seriesPvrList = new JsonArray();
        // Every period task id gets the same overtime of now, so all listed series end together in
        // one request.
        for (final String periodTaskId : periodTaskIds) {
            final JsonObject task = new JsonObject();
            addProperty(task, "periodPVRTaskId", periodTaskId);
            addProperty(task, "overtime", Utils.formatTimestampUtc("yyyyMMddHHmmss", Clock.getInstance().currentTimeMillis()));
            seriesPvrList.add(task);
        }

        JsonObject body = new JsonObject();
        body.add("seriesPvrList", seriesPvrList);
        HuaweiBaseResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), body, authManager).execute(new EpgResponseChecker(this, authManager)).parse(new SimpleParser<HuaweiBaseResponse>() {
        });
        queryChangedPvr();
        return response;
    }

    @Override
    public Cancellable updateSingleRecording(final HuaweiSingleRecordingParams params,
                                             final HuaweiPlayBill containerProgram,
                                             final HuaweiChannel containerChannel,
                                             final HuaweiChannel providerChannel,
                                             final HuaweiPvrSettings pvrSettings,
                                             Callback<Void> callback,
                                             Callback<PvrException> errorCallback) {
        final HuaweiPvrContent pvr = pvrSettings.getPvr();
        int pvrType = pvrSettings.getPvrType();
        // The requested type is copied into params before adjustments. updateSingleMixedRecording
        // reads it to decide which half of a mixed recording to keep.
        params.setType(pvrType);

        if (pvrType == 3 && !pvrSettings.isSetTopBoxActivated()) {
            // If there is a mixed recording, but set top box recording is disabled, we fall back to NPVR.
            params.setType(2);
            pvrType = 2;
        } else {
            if (pvrType == 1 && !pvrSettings.isSetTopBoxActivated()) {
                // If there is a CPVR recording, but set top box recording is disabled, we return.
                return null;
            }

            // A single-type edit of a mixed recording still goes through the mixed manager.
            if ((pvrType == 2 || pvrType == 1) &&
                    pvr.getType() == HuaweiPvrType.MULTI) {
                // Only the routing changes here; params keep type 1 or 2, which the mixed path
                // reads as keeping only the CPVR or only the NPVR half.
                pvrType = 3;
            }
        }

        switch (pvrType) {
            case 3:
                return updateSingleMixedRecording(params, containerProgram, containerChannel, providerChannel, pvrSettings, callback, errorCallback);
            case 1:
                return updateSingleCpvrRecording(params, containerProgram, providerChannel, pvrSettings, callback, errorCallback);
            case 2:
                return updateSingleNpvrRecording(params, containerProgram, containerChannel, pvrSettings, callback, errorCallback);
            default:
                return null;
        }
    }

    @SneakyThrows
    public void updateSubscriberEx(final KeyValueMap extensionData) {
        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_UPDATE_SUBSCRIBER_EX);
        final JsonObject postData = new JsonObject();
        postData.addProperty("userType", 1);
        final JsonArray extensionInfo = new JsonArray();
        // Each key becomes its own {key, value} object in extensionInfo, and userType 1 matches
        // querySubscriberEx.
        for (String key : extensionData.keySet()) {
            final JsonObject object = new JsonObject();
            object.addProperty("key", key);
            object.addProperty("value", extensionData.get(key));
            extensionInfo.add(object);
        }

        postData.add("extensionInfo", extensionInfo);
        Utils.getRestClientPostBodyJson(urlBuilder.toString(), postData, authManager).execute(new EpgResponseChecker(this, authManager));
    }

    private Cancellable stopRecording(final HuaweiPvrContent pvrContent,
                                      final Callback<Void> callback,
                                      final Callback<PvrException> errorCallback) {
        final List<String> pvrIds = new ArrayList<>();
        // A MULTI recording is stopped through each sub-task's sub pvr id; any other recording
        // through its own pvr id, if it has one.
        if (pvrContent.getType() == HuaweiPvrType.MULTI && !ServiceTools.isEmpty(pvrContent.getSubTasks())) {
            for (HuaweiPvrContent subTask : pvrContent.getSubTasks()) {
                pvrIds.add(subTask.getSubPvrId());
            }
        } else if (!TextUtils.isEmpty(pvrContent.getPvrId())) {
            pvrIds.add(pvrContent.getPvrId());
        }

        return new CallbackTask<Void, PvrException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) {
                // Stops run one after another on the task thread. stopPvr may already refresh the
                // set-top box, and one more refresh follows after the loop.
                for (String pvrId : pvrIds) {
                    stopPvr(pvrId);
                }
                updateSetTopBox();
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable init(Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Runs the private init, which swallows its own errors, so the success callback fires even
        // when the subscriber query failed.
        return new CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) {
                HuaweiPvrServiceImpl.this.init();
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable queryFirstPvrPage(Callback<HuaweiPvrList> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiPvrList, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiPvrList call(Void... params) {
                return queryFirstPvrPage();
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable querySubscriberEx(Callback<HuaweiPvrSettings> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiPvrSettings, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiPvrSettings call(Void... params) throws ServiceException {
                return querySubscriberEx();
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable queryAllNpvrBookmarks(final boolean forceRefresh, Callback<HuaweiBookmarkList> callback,
                                             Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiBookmarkList, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiBookmarkList call(Void... params) {
                return queryAllNpvrBookmarks(forceRefresh);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable getDownloadUrl(final HuaweiPvrContent pvrContent,
                                      Callback<HuaweiRecordingDownloadUrlResponse> callback,
                                      Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiRecordingDownloadUrlResponse, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiRecordingDownloadUrlResponse call(Void... params) {
                return getDownloadUrl(pvrContent);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable queryAllNpvrBookmarks(Callback<HuaweiBookmarkList> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiBookmarkList, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiBookmarkList call(Void... params) {
                return queryAllNpvrBookmarks(false);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable reportPvrUsage(final String pvrId, final int playedTimes, final String firstPlayTime,
                                      Callback<Void> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) {
                reportPvrUsage(pvrId, playedTimes, firstPlayTime);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable updateSubscriberEx(final KeyValueMap extensionInfo, Callback<Void> callback,
                                          Callback<ServiceException> errorCallback) {
        return new CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) {
                updateSubscriberEx(extensionInfo);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable addBookmark(final List<HuaweiUserBookmark> bookmarks, Callback<String> callback,
                                   Callback<ServiceException> errorCallback) {
        return new CallbackTask<String, ServiceException>(callback, errorCallback) {
            @Override
            public String call(Void... params) {
                // Delivers only the server's result code string to the callback.
                return addBookmark(bookmarks).getRetCode();
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable authorizeAndPlay(final HuaweiPvrContent huaweiPvrContent, final String checksum,
                                        Callback<HuaweiAuthorizeAndPlayResponse> callback,
                                        Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiAuthorizeAndPlayResponse, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiAuthorizeAndPlayResponse call(Void... params) {
                return authorizeAndPlay(huaweiPvrContent, checksum);
            }
        }.executeAndReturn();
    }

    public Cancellable updatePvrList(final List<String> recordings, Callback<Void> callback,
                                     Callback<ServiceException> errorCallback) {
        return new CallbackTask<Void, ServiceException>(callback, errorCallback) {
            @Override
            public Void call(Void... params) {
                updatePvrList(recordings);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable changeSeriesPvrType(final List<HuaweiPvrContent> pvrContentList, final HuaweiPvrType type,
                                           Callback<Void> callback, Callback<ServiceException> errorCallback) {
        // Same batching as initiatePvrDeletion: one rate-limited task per series, each changing
        // the type through changeSeriesPvrType with that series' media id for the target type.
        if (!ServiceTools.isEmpty(pvrContentList)) {
            final FlexibleExecutor executor = new FlexibleExecutor(new DefaultFlexibleExecutorListener(callback, errorCallback))
                    .setMaxPermitsPerSecond(3d);
            for (final HuaweiPvrContent pvrContent : pvrContentList) {
                executor.addTask(new SeriesPvrTypeChangeRunnable(this, pvrContent, type));
            }

            return executor.start();
        }

        if (callback != null) callback.accept(null);
        return null;
    }

    @Override
    public Cancellable queryAllPvr(Callback<HuaweiPvrList> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiPvrList, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiPvrList call(Void... params) {
                return queryAllPvr();
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable queryChangedPvr(Callback<HuaweiChangedPvrList> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiChangedPvrList, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiChangedPvrList call(Void... params) throws ServiceException {
                return queryChangedPvr();
            }
        }.executeAndReturn();
    }

    public Cancellable queryPvrSpace(Callback<HuaweiPvrSpace> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiPvrSpace, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiPvrSpace call(Void... params) {
                return queryPvrSpace();
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable deletePvrsById(final List<String> pvrIds, final HuaweiPvrType pvrType,
                                      Callback<HuaweiBaseResponse> callback, Callback<ServiceException> errorCallback) {
        return new CallbackTask<HuaweiBaseResponse, ServiceException>(callback, errorCallback) {
            @Override
            public HuaweiBaseResponse call(Void... params) {
                return deletePvrsById(pvrIds, pvrType);
            }
        }.executeAndReturn();
    }

    public Cancellable managePeriodicPvr(final HuaweiPvrManagementParams params,
                                         Callback<Void> callback,
                                         Callback<PvrException> errorCallback) {
        return new CallbackTask<Void, PvrException>(callback, errorCallback) {
            @Override
            public Void call(Void... objects) {
                managePeriodicPvr(params);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * Selects which action PvrManagementRunnable performs on each recording.
     */
    public enum Method {
        BOOKMARK,
        RECORDING_DELETE,
        RECORDING_STOP
    }

    /**
     * Converts the reply of an add, update or series request into a PvrException carrying the
     * recording type the request was for.
     */
    public static class PvrResponseChecker implements HttpRequest.ErrorHandler<PvrException> {
        private HuaweiPvrType type;

        public PvrResponseChecker(HuaweiPvrType type) {
            this.type = type;
        }

        @Override
        @SneakyThrows
        public void throwIfNecessary(HttpResponse response) {
            final int statusCode = response.getStatusCode();
            // Only 200, 201 and 204 are inspected; a body with no retcode field passes, as does
            // "0".
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                final JsonObject jo = new Gson().fromJson(response.getBody(), JsonObject.class);
                if (jo != null && jo.has("retcode")) {
                    final String retCode = jo.get("retcode").getAsString();
                    if (!"0".equals(retCode)) {
                        // Known result codes map to the concurrency, NPVR space and task-count
                        // statuses; any other non-zero code becomes a general error.
                        switch (retCode) {
                            case "85983288":
                            case "85983750":
                            case "85983771":
                            case "85983805":
                                throw new PvrException(PvrException.StatusCode.TOO_MANY_CONCURRENT_TASKS, type);

                            case "85983282":
                            case "85983274":
                                throw new PvrException(PvrException.StatusCode.NPVR_SPACE, type);

                            case "85983866":
                            case "85983867":
                                throw new PvrException(PvrException.StatusCode.TOO_MANY_TASKS, type);

                            default:
                                throw new PvrException(PvrException.StatusCode.GENERAL_ERROR, type);
                        }
                    }
                }
            } else {
                // Other errors can be handled by a single exception.
                throw new PvrException(PvrException.StatusCode.GENERAL_ERROR, type);
            }

        }

    }

    /**
     * Adds a check in front of the normal EPG check: a few errorCode values raise
     * DeletePvrException, which stopSeriesPvr catches to switch to its fallback request.
     */
    public static class DeletePvrResponseChecker extends EpgResponseChecker {

        protected DeletePvrResponseChecker(Object tag, AuthService authService) {
            super(tag, authService);
        }

        @Override
        @SneakyThrows
        public HttpResponse throwIfNecessary(HttpRequest request, HttpResponse response) {
            try {
                final JsonObject jo = new Gson().fromJson(response.getBody(), JsonObject.class);
                // A body that is not valid JSON is ignored here and left to the base checker.
                if (jo != null && jo.has("errorCode")) {
                    final String errorCode = jo.get("errorCode").getAsString();
                    if (!"0".equals(errorCode)) {
                        switch (errorCode) {
                            case "85983582":
                            case "85983286":
                            case "85983625":
                                throw new DeletePvrException();
                        }
                    }
                }
            } catch (JsonSyntaxException ex) {
                // Discard the exception
            }

            return super.throwIfNecessary(request, response);
        }


    }

    /**
     * Gson with custom adapters for the status and type enums. Callers instantiate it as an
     * anonymous subclass, new PvrParser<X>() {}, so TypeToken can capture X for getType().
     */
    private static class PvrParser<T> extends TypeToken<T> implements Parser<HttpResponse, T, ServiceException> {

        private static final Gson GSON = new GsonBuilder()
                .registerTypeAdapter(HuaweiPvrStatus.class, new HuaweiPvrStatusSerializer())
                .registerTypeAdapter(HuaweiPvrStatus.class, new HuaweiPvrStatusDeserializer())
                .registerTypeAdapter(HuaweiPvrType.class, new HuaweiPvrTypeSerializer())
                .registerTypeAdapter(HuaweiPvrType.class, new HuaweiPvrTypeDeserializer())
                .create();

        @Override
        @SneakyThrows
        public T parse(final HttpResponse httpResponse) {
            try {
                final StepLogger stepLogger = StepLogger.createStarted("PVR_LIST_PERF", true);
                T result = GSON.fromJson(httpResponse.getBody(), getType());
                stepLogger.lastStep("Done");
                return result;
            } catch (Exception ex) {
                // Any failure, including a malformed body, is rethrown as INVALID_RESPONSE;
                // SneakyThrows lets that checked exception escape parse.
                throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, ex);
            }
        }
    }

    private static class PvrManagementRunnable implements Runnable {

        Method method;
        HuaweiPvrService service;
        HuaweiPvrContent content;

        public PvrManagementRunnable(Method method, HuaweiPvrService service, HuaweiPvrContent content) {
            this.method = method;
            this.service = service;
            this.content = content;
        }

        @Override
        public void run() {
            // Service errors are only logged, so a failed item does not stop the executor from
            // running the rest.
            try {
                if (method == Method.BOOKMARK) {
                    // Removes the NPVR bookmark using the NPVR type value parsed as an int, then
                    // resets the item's bookmark time to zero locally.
                    service.deleteBookmark(content.getPvrId(), Integer.parseInt(HuaweiPvrType.NPVR.getValue()));
                    content.setBookmarkTime(0L);
                } else if (method == Method.RECORDING_DELETE) {
                    service.deleteSeriesPvr(content.getPeriodPvrTaskId());
                } else if (method == Method.RECORDING_STOP) {
                    service.stopSeriesPvr(content.getPeriodPvrTaskId());
                }
            } catch (ServiceException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Thrown by DeletePvrResponseChecker and caught only in stopSeriesPvr.
     */
    private static class DeletePvrException extends ServiceException {

        private static final long serialVersionUID = -1699435182546189643L;

        public DeletePvrException() {
            super("No rights");
        }

    }

    private static class SeriesPvrTypeChangeRunnable extends PvrManagementRunnable {

        HuaweiPvrType type;

        public SeriesPvrTypeChangeRunnable(HuaweiPvrService service, HuaweiPvrContent content, HuaweiPvrType type) {
            // The method is null because run is overridden and never reads it.
            super(null, service, content);
            this.type = type;
        }

        @Override
        public void run() {
            try {
                // Each series is switched using its media id for the target type; errors are
                // logged like those of the parent class.
                service.changeSeriesPvrType(content.getPeriodPvrTaskId(), content.getMediaId(type), type);
            } catch (ServiceException e) {
                Logger.logException(e);
            }

        }
    }

    private void logNpvrBookmarkCache() {
        Logger.logDebug("NPVRBookmarkCache", npvrBookmarkCache + "");
    }

    private void logPvrCache() {
        Logger.logDebug("PVRCache", pvrListCache + "");
    }

    public Cancellable manageSingleMixedPvr(final HuaweiSingleRecordingParams params,
                                            Callback<Void> callback,
                                            Callback<PvrException> errorCallback) {
        return new CallbackTask<Void, PvrException>(callback, errorCallback) {
            @Override
            public Void call(Void... objects) {
                manageSingleMixedPvr(params);
                return null;
            }
        }.executeAndReturn();
    }

    public Cancellable manageSingleNpvr(final HuaweiSingleRecordingParams params,
                                        Callback<Void> callback,
                                        Callback<PvrException> errorCallback) {
        return new CallbackTask<Void, PvrException>(callback, errorCallback) {
            @Override
            public Void call(Void... objects) {
                manageSingleNpvr(params);
                return null;
            }
        }.executeAndReturn();
    }

    public Cancellable manageSingleCpvr(final HuaweiSingleRecordingParams params,
                                        Callback<Void> callback,
                                        Callback<PvrException> errorCallback) {
        return new CallbackTask<Void, PvrException>(callback, errorCallback) {
            @Override
            public Void call(Void... objects) {
                manageSingleCpvr(params);
                return null;
            }
        }.executeAndReturn();
    }

    /**
     * CPVR uses the provider channel and receiver quality, and sends the master set-top box as the
     * device.
     */
    private Cancellable startSingleCpvrRecording(HuaweiPlayBill containerProgram,
                                                 HuaweiChannel providerChannel,
                                                 int deleteMode,
                                                 String subtitle,
                                                 String language,
                                                 HuaweiPvrSettings pvrSettings,
                                                 Callback<Void> callback,
                                                 Callback<PvrException> errorCallback) {
        HuaweiSingleRecordingParams params = new HuaweiSingleRecordingParams()
                .setType(1)
                .setAction(HuaweiPvrManagementAction.ADD)
                .setDeleteMode(deleteMode)
                .setMediaId(getMediaId(providerChannel, pvrSettings.getReceiverQuality(), HuaweiPvrType.CPVR, pvrSettings.isSatSignal()))
                .setProgramId(containerProgram.getId())
                .setBeginOffset(getValidBeginOffset(pvrSettings, containerProgram))
                .setEndOffset(pvrSettings.getPostPadding())
                .setDeviceId(pvrSettings.getMasterSetTopBoxId())
                .setSubtitle(subtitle)
                .setLanguage(language);

        return manageSingleCpvr(params, callback, errorCallback);
    }

    private int getValidBeginOffset(HuaweiPvrSettings pvrSettings, HuaweiPlayBill program) {
        // A single programme that is already on air gets -1, so addNonNegativeProperty leaves
        // beginOffset out. Series and future programmes send the pre-padding.
        return !pvrSettings.isSeries() && program.isOnAir() ? -1 : pvrSettings.getPrePadding();
    }

    private Cancellable startSingleMixedRecording(HuaweiPlayBill containerProgram,
                                                  HuaweiChannel containerChannel,
                                                  HuaweiChannel providerChannel,
                                                  int deleteMode,
                                                  String subtitle,
                                                  String language,
                                                  HuaweiPvrSettings pvrSettings,
                                                  Callback<Void> callback,
                                                  Callback<PvrException> errorCallback) {
        // The CPVR media id comes from the provider channel and the NPVR one from the container
        // channel; only the CPVR half gets a device id.
        final HuaweiSingleRecordingParams params = new HuaweiSingleRecordingParams()
                .setType(3)
                .setAction(HuaweiPvrManagementAction.ADD)
                .setDeleteMode(deleteMode)
                .setProgramId(containerProgram.getId())
                .setBeginOffset(getValidBeginOffset(pvrSettings, containerProgram))
                .setEndOffset(pvrSettings.getPostPadding())
                .setChannelId(containerProgram.getChannelid())
                .setCpvrMediaId(getMediaId(providerChannel, pvrSettings.getReceiverQuality(), HuaweiPvrType.CPVR, pvrSettings.isSatSignal()))
                .setNpvrMediaId(getMediaId(containerChannel, pvrSettings.getCloudQuality(), HuaweiPvrType.NPVR, false))
                .setCpvrDeviceId(pvrSettings.getMasterSetTopBoxId())
                .setSubtitle(subtitle)
                .setLanguage(language);


        return manageSingleMixedPvr(params, callback, errorCallback);
    }

    private Cancellable startSingleNpvrRecording(HuaweiPlayBill containerProgram,
                                                 HuaweiChannel containerChannel,
                                                 int deleteMode,
                                                 String subtitle,
                                                 String language,
                                                 HuaweiPvrSettings pvrSettings,
                                                 Callback<Void> callback,
                                                 Callback<PvrException> errorCallback) {
        // No device id is set because an NPVR recording has no receiver side.
        HuaweiSingleRecordingParams params = new HuaweiSingleRecordingParams()
                .setType(2)
                .setAction(HuaweiPvrManagementAction.ADD)
                .setDeleteMode(deleteMode)
                .setMediaId(getMediaId(containerChannel, pvrSettings.getCloudQuality(), HuaweiPvrType.NPVR, false))
                .setProgramId(containerProgram.getId())
                .setBeginOffset(getValidBeginOffset(pvrSettings, containerProgram))
                .setEndOffset(pvrSettings.getPostPadding())
                .setSubtitle(subtitle)
                .setLanguage(language);

        return manageSingleNpvr(params, callback, errorCallback);
    }


    private Cancellable updateSingleMixedRecording(HuaweiSingleRecordingParams params,
                                                   HuaweiPlayBill containerProgram,
                                                   HuaweiChannel containerChannel,
                                                   HuaweiChannel providerChannel,
                                                   HuaweiPvrSettings pvrSettings,
                                                   Callback<Void> callback,
                                                   Callback<PvrException> errorCallback) {
        HuaweiPvrContent pvr = pvrSettings.getPvr();
        // Type 2 keeps only the NPVR half and type 1 only the CPVR half; any other type updates
        // both.
        final boolean keepNpvr = params.getType() == 2;
        final boolean keepCpvr = params.getType() == 1;
        String npvrTaskId = null;
        String cpvrTaskId = null;
        // Each sub-task id comes from a matching sub-task or, if the recording itself is of that
        // type, from its own pvr id; a half that is not kept stays null.
        if (!keepCpvr) {
            final HuaweiPvrContent npvr = pvr.getSubTask(HuaweiPvrType.NPVR);
            if (npvr != null) {
                npvrTaskId = npvr.getSubPvrId();
            } else if (pvr.getType() == HuaweiPvrType.NPVR) {
                npvrTaskId = pvr.getPvrId();
            }
        }

        if (!keepNpvr) {
            final HuaweiPvrContent cpvr = pvr.getSubTask(HuaweiPvrType.CPVR);
            if (cpvr != null) {
                cpvrTaskId = cpvr.getSubPvrId();
            } else if (pvr.getType() == HuaweiPvrType.CPVR) {
                cpvrTaskId = pvr.getPvrId();
            }
        }

        params.setAction(HuaweiPvrManagementAction.UPDATE)
                .setPvrId(pvr.getPvrId())
                .setProgramId(containerProgram.getId())
                .setChannelId(containerProgram.getChannelid())
                .setCpvrMediaId(keepNpvr ? null : getMediaId(providerChannel, pvrSettings.getReceiverQuality(), HuaweiPvrType.CPVR, pvrSettings.isSatSignal()))
                .setNpvrMediaId(keepCpvr ? null : getMediaId(containerChannel, pvrSettings.getCloudQuality(), HuaweiPvrType.NPVR, false))
                .setCpvrDeviceId(pvrSettings.getMasterSetTopBoxId())
                .setCpvrSubPvrId(cpvrTaskId)
                .setNpvrSubPvrId(npvrTaskId);

        return manageSingleMixedPvr(params, callback, errorCallback);
    }

    private Cancellable updateSingleNpvrRecording(HuaweiSingleRecordingParams params,
                                                  HuaweiPlayBill containerProgram,
                                                  HuaweiChannel containerChannel,
                                                  HuaweiPvrSettings pvrSettings,
                                                  Callback<Void> callback,
                                                  Callback<PvrException> errorCallback) {
        params.setAction(HuaweiPvrManagementAction.UPDATE)
                .setPvrId(pvrSettings.getPvr().getPvrId())
                .setMediaId(params.isRecordingOngoing() ? null : getMediaId(containerChannel, pvrSettings.getCloudQuality(), HuaweiPvrType.NPVR, false))
                .setProgramId(params.isRecordingOngoing() ? null : containerProgram.getId());

        return manageSingleNpvr(params, callback, errorCallback);
    }

    private Cancellable updateSingleCpvrRecording(HuaweiSingleRecordingParams params,
                                                  HuaweiPlayBill containerProgram,
                                                  HuaweiChannel providerChannel,
                                                  HuaweiPvrSettings pvrSettings,
                                                  Callback<Void> callback,
                                                  Callback<PvrException> errorCallback) {
        params.setAction(HuaweiPvrManagementAction.UPDATE)
                .setPvrId(pvrSettings.getPvr().getPvrId())
                .setMediaId(params.isRecordingOngoing() ? null : getMediaId(providerChannel, pvrSettings.getReceiverQuality(), HuaweiPvrType.CPVR, pvrSettings.isSatSignal()))
                .setProgramId(params.isRecordingOngoing() ? null : containerProgram.getId())
                .setDeviceId(pvrSettings.getMasterSetTopBoxId());

        return manageSingleCpvr(params, callback, errorCallback);
    }

    private void updateRecordCompletionTimer() {
        synchronized (PVR_CACHE_LOCK) {
            if (pvrListCache != null) {
                HuaweiPvrContent pvrContent = pvrListCache.getNextExpectedCompletionPvr();

                if (pvrContent != null) {
                    // For example, an end time 90000 ms in the future posts the broadcast 90
                    // seconds from now.
                    long delay = pvrContent.getRecordingEndTime() - Clock.getInstance().currentTimeMillis();
                    // Only a future end time replaces the posted callback. If the next completion
                    // is already past, any callback posted earlier stays in place.
                    if (delay > 0) {
                        Logger.logDebug(TAG, "NEXT_RECORDING_COMPLETION in: " + delay);
                        cancelRecordCompletionTimer();
                        recordCompletionHandler.postDelayed(recordingCompletionRunnable, delay);
                    }
                }
            }
        }
    }

    private void cancelRecordCompletionTimer() {
        recordCompletionHandler.removeCallbacks(recordingCompletionRunnable);
    }

    private void updateSetTopBox() {
        // Fire and forget: no success callback is given and errors are only logged.
        setTopBoxService.async().updateRecordings(null, Logger::logException);
    }

    @SneakyThrows
    private HuaweiBookmarkList queryBookmarks() {
        StepLogger stepLogger = StepLogger.createStarted("BOOKMARK_PERF", true);

        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_BOOKMARKS);
        final JsonObject requestData = new JsonObject();
        requestData.addProperty("type", HuaweiBookmarkType.NPVR.getValue());
        requestData.addProperty("orderType", ORDER_TYPE_DESCENDING);
        // count -1 is sent together with descending order.
        requestData.addProperty("count", -1);

        HttpResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), requestData, authManager).execute(new EpgResponseChecker(this, authManager));
        stepLogger.step("Call");
        HuaweiBookmarkList bookmarkList = response.parse(new VsonParser<HuaweiBookmarkList>() {
        });
        Logger.logVerbose(TAG, bookmarkList.toString());
        stepLogger.lastStep("Parse");
        // The bookmark-changed broadcast goes out after every successful load, including the
        // first.
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("broadcast.pvr.bookmark.changed"));
        return bookmarkList;
    }

    @SneakyThrows
    private HuaweiPvrList queryPvr(int offset, int count) {
        StepLogger stepLogger = StepLogger.createStarted("PVR_PERF", true);

        authManager.checkAndWaitForSilentLogin();
        final UrlBuilder urlBuilder = new UrlBuilder(authManager.getInit().getEpgHttpsUrl() + PATH_QUERY_PVR);
        final JsonObject requestData = new JsonObject();
        requestData.addProperty("type", 0);
        requestData.addProperty("isFilter", 0);
        // Requests all recording types unfiltered with sub-tasks expanded, newest first, for the
        // given offset and count.
        requestData.addProperty("expandSubTask", QUERY_PVR_EXPAND_SUB_TASK_ALL);
        requestData.addProperty("orderType", ORDER_TYPE_DESCENDING);
        requestData.addProperty("count", count);
        requestData.addProperty("offset", offset);

        HttpResponse response = Utils.getRestClientPostBodyJson(urlBuilder.toString(), requestData, authManager).execute(new EpgResponseChecker(this, authManager));
        stepLogger.step("Call");
        HuaweiPvrList pvrList = response.parse(new PvrParser<HuaweiPvrList>() {
        });
        stepLogger.lastStep("Parse");
        return pvrList;
    }

    /**
     * Reads the plain field with no lock or volatile, so a thread other than the writer may see it
     * late.
     */
    public boolean isQueryPvrFinished() {
        return queryPvrFinished;
    }
}
