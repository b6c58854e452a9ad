/*
 * Keeps a per-session client cache of the user's watchlist ids, playback bookmarks, My Movies ids,
 * instant-usage partners, allowed mobile networks and a URL mapping table, all fetched over HTTP
 * from URLs supplied by a bootstrap object. initUrls must run first, because every fetch reads the
 * URL fields and the device token it stores. The fetches send the stored ETag as If-None-Match,
 * and they take an expiry time from Cache-Control, so a 304 keeps the cached list while the
 * getters refetch only once that time has passed. Async variants wrap the blocking calls in tasks
 * on a shared four-thread pool and report through success and error callbacks. Watchlist tag
 * changes and bookmark writes update the local lists directly.
 */
package de.meldalio.entertaintv.services.implementation;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.ServiceException.StatusCode;
import de.meldalio.entertaintv.services.definition.BookmarkService;
import de.meldalio.entertaintv.services.definition.BookmarkService.BookmarkServiceAsync;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.network.CountryNetwork;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.VodasWatchlistLaneContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasTag;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasBookmarkItem;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasBookmarkList;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasMyMoviesIdsList;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasPartnerList;
import de.meldalio.entertaintv.services.model.vodas.bookmark.VodasWatchList;
import de.meldalio.entertaintv.services.model.vodas.page.VodasUrlMappingTable;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;
import de.meldalio.entertaintv.services.util.DefaultFlexibleExecutorListener;
import de.meldalio.entertaintv.services.util.FlexibleExecutor;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import rest.HttpRequest;
import rest.HttpRequest.HttpMethod;
import rest.HttpResponse;

import app.core3.Callback;
import app.core3.SessionApplication;
import logging.Logger;
import app.storage.ObjectFileStore;
import time.Clock;
import app.url.UrlBuilder;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VodasNgtvServiceImpl implements BookmarkService, BookmarkServiceAsync {
    /**
     * Logging tag; some methods log under literal tags instead.
     */
    private static final String TAG = VodasNgtvServiceImpl.class.getSimpleName();

    /**
     * File name used with ObjectFileStore to persist the URL mapping table, so getUrlMappingTable
     * can still answer after the in-memory field is lost.
     */
    private static final String FILE_URL_MAPPING = "URL_MAPPING";

    /**
     * Static, so every instance shares these four threads for all async tasks except initData and
     * removeWatchlist, which run on FlexibleExecutor.
     */
    private static final Executor VODAS_EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * Upper bound of the page loop in fetchMyMoviesForced; with pages counted from 1 it allows at
     * most four extra page requests after the first.
     */
    private static final int MY_MOVIES_MAX_PREFETCH_PAGE_COUNT = 5;

    /**
     * Taken from the bootstrap's STS data and passed to every Vodas REST client and response
     * checker.
     */
    private String deviceToken;

    private String myWatchListIdsUrl;
    private VodasUrlMappingTable urlMappingTable;
    private String urlMappingUrl;

    /**
     * The expiration fields hold absolute times from Clock in milliseconds, computed by
     * getCacheMaxAgeFromResponse; 0, the initial value, is always in the past, so the first check
     * refetches.
     */
    private long bookmarksExpiration;
    private long watchListExpiration;
    /**
     * A null ETag means the next fetch of that list is sent without If-None-Match.
     */
    private String watchListETag = null;
    /**
     * A copy-on-write list, so callers holding it can iterate while pool threads add or remove ids
     * in addTagForAsset and removeTagForAsset.
     */
    private List<String> watchListIds = new CopyOnWriteArrayList<>();

    private String bookmarkListETag = null;
    /**
     * Replaced wholesale by fetchBookmarks with the parsed item list; getBookmarks returns this
     * live reference.
     */
    private List<VodasBookmarkItem> bookmarkList = new ArrayList<>();

    private String myWatchListUrl;
    private String myBookmarkIdsUrl;
    private String myMoviesIdsUrl;
    private String myMoviesUrl;
    private String clearBookmarksUrl;

    private long myMoviesExpiration;
    private String myMoviesListETag = null;
    private List<String> myMoviesIdsList = new ArrayList<>();

    private String mobileCountryCodesUrl;
    private String instantUsagePartnersUrl;

    private List<String> instantUsagePartners = new ArrayList<>();

    /**
     * Per-asset playback positions and languages, fed both by server bookmarks
     * (updateLocalBookmarkList) and by local writes (updateLocalBookmarkCache); read by
     * getBookmark.
     */
    private List<LocalPlayerBookmarkItem> localPlayerBookmarkItemList = new ArrayList<>();

    /**
     * Empty means no restriction data, which makes isMobileNetworkPlaybackDenied answer false.
     */
    private List<CountryNetwork> allowedMobileNetworks = new ArrayList<>();

    private final EntertainTvServices huaweiService;

    VodasNgtvServiceImpl(EntertainTvServices huaweiService) {
        this.huaweiService = huaweiService;
    }

    @Override
    public void initUrls(VodasBootstrap bootstrap) {
        myWatchListIdsUrl = bootstrap.getMyWatchListIdsUrl();
        if (bootstrap.getMyWatchListUrl() != null) {
            // Adds $redirect=false to the watchlist URL; when the bootstrap has none, the field
            // keeps its previous value.
            myWatchListUrl = UrlBuilder.parse(bootstrap.getMyWatchListUrl())
                    .addQueryParam("$redirect", "false")
                    .toString();
        }

        myBookmarkIdsUrl = bootstrap.getMyBookmarkIdsUrl();
        myMoviesIdsUrl = bootstrap.getMyMoviesIDsUrl();

        myMoviesUrl = bootstrap.getMyMoviesUrl();
        clearBookmarksUrl = bootstrap.getRemoveBookmarkUrl();

        // The token is read through getSts(), so the bootstrap must carry STS data or this line
        // throws a NullPointerException.
        deviceToken = bootstrap.getSts().getDeviceToken();

        mobileCountryCodesUrl = bootstrap.getCountryNetworksUrl();
        instantUsagePartnersUrl = bootstrap.getInstantUsagePartnersUrl();
        urlMappingUrl = bootstrap.getUrlMappingUrl();

        Logger.debug(TAG, "Init urls's" + "\n" +
                "myWatchListIdsUrl: " + myWatchListIdsUrl + "\n" +
                "myWatchListUrl: " + myWatchListUrl + "\n" +
                "myBookmarkUrl: " + myBookmarkIdsUrl + "\n" +
                "myMoviesIdsUrl: " + myMoviesIdsUrl + "\n" +
                "myMoviesUrl: " + myMoviesUrl + "\n" +
                "clearBookmarksUrl: " + clearBookmarksUrl + "\n" +
                "mobileCountryCodesUrl: " + mobileCountryCodesUrl + "\n" +
                "instantUsagePartnersUrl: " + instantUsagePartnersUrl);
    }

    /**
     * Runs five fetches one after another on the calling thread. Each wrapper logs its own
     * ServiceException, so one failing fetch does not stop the others. Unlike the async initData,
     * it does not load the URL mapping table.
     */
    public void initData() {
        tryToFetchWatchlist();
        tryToFetchBookmarks();
        tryToFetchInstantUsagePartners();
        tryToRefreshMyMovies();
        tryToFetchAllowedMobileNetworkCodes();
    }

    /**
     * The tryTo wrappers share one pattern: call the fetch, log any ServiceException and return
     * normally. This lets them serve as executor tasks that never fail.
     */
    private void tryToFetchWatchlist() {
        try {
            fetchWatchlistIds(watchListETag);
        } catch (ServiceException e) {
            Logger.error(e);
        }
    }

    private void tryToFetchBookmarks() {
        try {
            fetchBookmarks(bookmarkListETag);
        } catch (ServiceException e) {
            Logger.error(e);
        }
    }

    private void tryToFetchInstantUsagePartners() {
        try {
            fetchInstantUsagePartners(instantUsagePartnersUrl);
        } catch (ServiceException e) {
            Logger.error(e);
        }
    }

    private void tryToRefreshMyMovies() {
        try {
            // Passing false means nothing is sent while myMoviesExpiration still lies in the
            // future.
            refreshMyMovies(false);
        } catch (ServiceException e) {
            Logger.error(e);
        }
    }

    private void tryToFetchAllowedMobileNetworkCodes() {
        try {
            fetchAllowedMobileNetworkCodes();
        } catch (ServiceException e) {
            Logger.error(e);
        }
    }

    private void tryToFetchUrlMappingUrls() {
        try {
            fetchUrlMappingTable();
        } catch (ServiceException e) {
            Logger.error(e);
        }
    }

    /**
     * Returns an absolute expiry time: now plus the number after the last '=' in Cache-Control, in
     * seconds. For "max-age=300" it yields now + 300000 ms. A missing header, no '=' or nothing
     * after it gives a max age of 0, so the result is now. Text that is not a plain integer, such
     * as "max-age=60, private", makes parsing fail, and the method returns 0.
     */
    private long getCacheMaxAgeFromResponse(HttpResponse response) {
        String cacheControlHeaderValue = response.getHeader("Cache-Control");

        int maxAge = 0;

        // The length check makes sure at least one character follows the last '=', so substring
        // never yields an empty string here.
        if (!TextUtils.isEmpty(cacheControlHeaderValue)
                && cacheControlHeaderValue.contains("=")
                && cacheControlHeaderValue.length() > cacheControlHeaderValue.lastIndexOf("=") + 1)
        {
            try {
                maxAge = Integer.parseInt(cacheControlHeaderValue.substring(cacheControlHeaderValue.lastIndexOf("=") + 1));
            } catch (NumberFormatException e) {
                // Returns 0 rather than now; either way the entry counts as expired at the next
                // comparison.
                return 0;
            }
        }

        return Clock.getInstance().now() + maxAge * 1000L;
    }

    /**
     * Looks for the ETag header case-insensitively and returns its first value. Returns null when
     * the header is absent or has no values, so the next fetch goes out unconditionally.
     */
    private String getETagFromResponse(HttpResponse response) {
        Map<String, List<String>> headers = response.getHeaders();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // The null-key check is there because header maps can hold a null key, such as for the
            // status line.
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("etag") &&
                    !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * Conditional GET of the watchlist ids. The expiry is updated before the 304 check, so a "not
     * modified" answer still extends the cache lifetime. Only a non-null parse replaces the list
     * and the ETag. ServiceExceptions from the request propagate.
     */
    private void fetchWatchlistIds(String etag) throws ServiceException {
        HttpRequest request = Utils
                .getVodasRestClientWithCache(myWatchListIdsUrl, Utils.getCacheDir(), deviceToken, huaweiService)
                .setMethod(HttpMethod.GET);

        if (etag != null) {
            request.addHeader("If-None-Match", etag);
        }

        HttpResponse response = request.execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService));

        watchListExpiration = getCacheMaxAgeFromResponse(response);

        if (response.getStatusCode() == 304) {
            return;
        }

        VodasWatchList vodasBookmarkList = response.parse(new VsonParser<VodasWatchList>() {});

        if (vodasBookmarkList != null) {
            // Builds a new copy-on-write list rather than clearing the old one, so a list already
            // handed out by getWatchListIds keeps its old contents.
            this.watchListIds = new CopyOnWriteArrayList<>(vodasBookmarkList.getTaggedIds());
            this.watchListETag = getETagFromResponse(response);

            Logger.debug("VodasNgtvService", "fetchWatchListIds: " + watchListIds.size());
        }
    }

    /**
     * Same conditional-GET pattern as fetchWatchlistIds. A fresh list also merges positions into
     * the local player cache and notifies in-process listeners.
     */
    private void fetchBookmarks(String eTag) throws ServiceException {
        HttpRequest request = Utils
                .getVodasRestClientWithCache(myBookmarkIdsUrl, Utils.getCacheDir(), deviceToken, huaweiService)
                .setMethod(HttpMethod.GET);

        if (eTag != null) {
            request.addHeader("If-None-Match", eTag);
        }

        HttpResponse response = request.execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService));

        bookmarksExpiration = getCacheMaxAgeFromResponse(response);

        if (response.getStatusCode() == 304) {
            return;
        }

        VodasBookmarkList vodasBookmarkList = response.parse(new VsonParser<VodasBookmarkList>() {});

        if (vodasBookmarkList != null) {
            bookmarkList = vodasBookmarkList.getItems();
            bookmarkListETag = getETagFromResponse(response);

            // The merge runs before the broadcast, so receivers that call getBookmark already see
            // the server positions.
            updateLocalBookmarkList(bookmarkList);

            // Local broadcast with action "broadcast.ngtv.bookmark"; it is only sent when a new
            // list was parsed, not on 304.
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                    .sendBroadcast(new Intent("broadcast.ngtv.bookmark"));

            Logger.debug("VodasNgtvService", "fetchBookmarks: " + bookmarkList.size());
        }
    }

    /**
     * Uses the plain cached client without device token or response checker. A null or empty
     * result keeps the previous list, so a bad response never clears known networks.
     */
    public void fetchAllowedMobileNetworkCodes() throws ServiceException {
        List<CountryNetwork> countryNetworks = Utils
                .getCachedRestClient(mobileCountryCodesUrl)
                .execute()
                .parse(new SimpleParser<List<CountryNetwork>>() {});

        if (!ServiceTools.isEmpty(countryNetworks)) {
            allowedMobileNetworks = countryNetworks;
        }

        Logger.debug("allowedMobileNetworkCodes", "size: " + allowedMobileNetworks.size());
    }

    /**
     * Replaces the partner list with whatever the parsed DTO holds; the null check in
     * isInInstantUsagePartners covers a DTO that carries no list.
     */
    private void fetchInstantUsagePartners(String partnersUrl) throws ServiceException {
        VodasPartnerList partnerListDto = Utils
                .getVodasRestClientWithCache(partnersUrl, Utils.getCacheDir(), deviceToken, huaweiService)
                .setMethod(HttpMethod.GET)
                .execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService)) //can throw exp
                .parse(new VsonParser<VodasPartnerList>() {});

        if (partnerListDto != null) {
            this.instantUsagePartners = partnerListDto.getPartnerList();
        }
    }

    /**
     * Loads the table through the cached client and also writes it to app storage under
     * FILE_URL_MAPPING. A null parse leaves both memory and file untouched.
     */
    public void fetchUrlMappingTable() throws ServiceException {
        Logger.debug(TAG, "fetchUrlMappingTable()");

        VodasUrlMappingTable table = Utils
                .getCachedRestClient(urlMappingUrl)
                .execute()
                .parse(new VsonParser<VodasUrlMappingTable>() {});

        if (table != null) {
            urlMappingTable = table;
            ObjectFileStore.writeObject(SessionApplication.getAppContext(), urlMappingTable, FILE_URL_MAPPING);
        }
    }

    @Override
    public void refreshMyMovies(boolean forceRefresh) throws ServiceException {
        Logger.debug(TAG, "refreshMyMovies(forceRefresh " + forceRefresh + ")");

        // Strict less-than: exactly at the expiry instant the ids are fetched again.
        if (Clock.getInstance().now() < myMoviesExpiration && !forceRefresh) {
            return;
        }

        HttpRequest request = Utils
                .getVodasRestClient(myMoviesIdsUrl, deviceToken, huaweiService)
                .setMethod(HttpMethod.GET);

        if (myMoviesListETag != null) {
            request.addHeader("If-None-Match", myMoviesListETag);
        }

        HttpResponse response = request.execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService));

        myMoviesExpiration = getCacheMaxAgeFromResponse(response);

        if (response.getStatusCode() == 304) {
            return;
        }

        VodasMyMoviesIdsList vodasMyMoviesIdsList = response.parse(new VsonParser<VodasMyMoviesIdsList>() {});

        if (vodasMyMoviesIdsList != null) {
            myMoviesIdsList = vodasMyMoviesIdsList.getItemList();
            myMoviesListETag = getETagFromResponse(response);

            Logger.debug("VodasNgtvService", "myMovieIds size: " + myMoviesIdsList.size());
        }
    }

    @AnyThread
    private synchronized LocalPlayerBookmarkItem updateLocalBookmarkCache(LocalPlayerBookmarkItem item) {
        for (LocalPlayerBookmarkItem itemLocal : localPlayerBookmarkItemList) {
            if (itemLocal.getAssetId().equalsIgnoreCase(item.getAssetId())) {
                // Removing inside the for-each is only sound because of the break right after it;
                // another iteration of the ArrayList iterator would throw
                // ConcurrentModificationException.
                localPlayerBookmarkItemList.remove(itemLocal);
                break;
            }
        }

        localPlayerBookmarkItemList.add(item);

        return item;
    }

    @Override
    public BookmarkServiceAsync async() {
        return this;
    }

    @Override
    public void invalidateBookmarkCacheTime() {
        // Setting 0 makes the next getBookmarks call refetch even without force, while the ETag
        // still allows a 304.
        bookmarksExpiration = 0;
    }

    @AnyThread
    @Override
    public Cancellable initData(@Nullable Callback<Void> success,
                        @Nullable Callback<ServiceException> error) {
        // Connectivity is checked before any task runs. The six tasks include the URL mapping
        // table, and each logs its own errors, so the error callback is reached only through the
        // pre-execute check or the executor itself.
        return new FlexibleExecutor(new DefaultFlexibleExecutorListener(success, error))
                .setPreExecute(ConnectivityService::throwIfNeeded)
                .addTask(this::tryToFetchWatchlist)
                .addTask(this::tryToFetchBookmarks)
                .addTask(this::tryToFetchInstantUsagePartners)
                .addTask(this::tryToRefreshMyMovies)
                .addTask(this::tryToFetchAllowedMobileNetworkCodes)
                .addTask(this::tryToFetchUrlMappingUrls)
                .start();
    }

    @AnyThread
    @Override
    public void clearCache() {
        myMoviesIdsList.clear();
        myMoviesListETag = null;

        watchListIds.clear();
        watchListETag = null;

        bookmarkList.clear();
        bookmarkListETag = null;
    }

    @Override
    public boolean isMobileNetworkInfoAvailable() {
        return !ServiceTools.isEmpty(allowedMobileNetworks);
    }

    @Override
    public boolean isMobileNetworkPlaybackDenied(String mcc) {
        if (ServiceTools.isEmpty(allowedMobileNetworks) || TextUtils.isEmpty(mcc)) {
            return false;
        } else {
            boolean isMatched = false;

            for (CountryNetwork network : allowedMobileNetworks) {
                if (mcc.equals(network.getMcc())) {
                    isMatched = true;
                    Logger.debug("isMobileNetworkPlaybackDenied", "matched mcc: " + mcc);
                    break;
                }
            }

            if (!isMatched) {
                Logger.debug("isMobileNetworkPlaybackDenied", "no match for mcc: " + mcc);
            }

            return !isMatched;
        }
    }

    @Override
    public List<VodasBookmarkItem> getBookmarks() {
        return bookmarkList;
    }

    @Override
    public List<String> getInstantUsagePartners() {
        return instantUsagePartners;
    }

    @Override
    public VodasUrlMappingTable getUrlMappingTable() {
        return urlMappingTable != null ? urlMappingTable
                : (VodasUrlMappingTable) ObjectFileStore.readObject(SessionApplication.getAppContext(), FILE_URL_MAPPING);
    }

    @Override
    public boolean isInInstantUsagePartners(String partnerId) {
        return instantUsagePartners != null && instantUsagePartners.contains(partnerId);
    }

    //<editor-fold desc="AsyncMethods">
    @Override
    public Cancellable getWatchList(@Nullable Callback<VodasWatchlistLaneContent> success, @Nullable Callback<ServiceException> error) {
        // Not cached: every call runs a fresh request on the shared pool.
        return new CallbackTask<VodasWatchlistLaneContent, ServiceException>(success, error) {
            @Override
            public VodasWatchlistLaneContent call(Void... params) throws ServiceException {
                return fetchWatchlist();
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable getWatchListIds(@Nullable Callback<List<String>> success, @Nullable Callback<ServiceException> error) {
        // Refetches only when the expiry has passed (strict greater-than), then returns the live
        // list reference, which later add or remove calls keep changing.
        return new CallbackTask<List<String>, ServiceException>(success, error) {
            @Override
            public List<String> call(Void... params) throws ServiceException {
                if (Clock.getInstance().now() > watchListExpiration) {
                    fetchWatchlistIds(watchListETag);
                }
                return watchListIds;
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable getBookmarks(boolean force, @Nullable Callback<List<VodasBookmarkItem>> success, @Nullable Callback<ServiceException> error) {
        return new CallbackTask<List<VodasBookmarkItem>, ServiceException>(success, error) {
            @Override
            public List<VodasBookmarkItem> call(Void... params) throws ServiceException {
                // force bypasses the expiry, but the stored ETag is still sent, so a forced call
                // can still get a 304 and return the cached list.
                if (Clock.getInstance().now() > bookmarksExpiration || force) {
                    fetchBookmarks(bookmarkListETag);
                }

                return bookmarkList;
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    public boolean deleteBookmark() {

        return false;
    }

    @Override
    public Cancellable setBookmarkWithHttpAction(VodasHttpAction bookmarkSet,
                                         LocalPlayerBookmarkItem localPlayerBookmarkItem,
                                         @Nullable Callback<Boolean> success,
                                         @Nullable Callback<ServiceException> error)  {
        // The local cache is updated before the request inside the sync method. A failed or
        // non-2xx write therefore still leaves the new position in getBookmark.
        return new CallbackTask<Boolean, ServiceException>(success, error) {
            @Override
            public Boolean call(Void... params) throws ServiceException {
                return setBookmarkWithHttpAction(bookmarkSet, localPlayerBookmarkItem);
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable addTagForAsset(String id,
                              String href,
                              Callback<Void> success,
                              Callback<ServiceException> error) {
        return new CallbackTask<Void, ServiceException>(success, error) {
            @Override
            public Void call(Void... params) throws ServiceException {
                // A false result means href was not a URL; it is turned into INVALID_PARAMETERS so
                // the error callback fires instead of success.
                if (!addTagForAsset(id, href)) {
                    throw new ServiceException(StatusCode.INVALID_PARAMETERS);
                } else {
                    return null;
                }
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable removeTagForAsset(String id,
                                 String href,
                                 Callback<Void> success,
                                 Callback<ServiceException> error) {
        return new CallbackTask<Void, ServiceException>(success, error) {
            @Override
            public Void call(Void... params) throws ServiceException {
                if (!removeTagForAsset(id, href)) {
                    throw new ServiceException(StatusCode.INVALID_PARAMETERS);
                } else {
                    return null;
                }
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable getMyMoviesIds(boolean force, @Nullable Callback<List<String>> success, @Nullable Callback<ServiceException> error) {
        return new CallbackTask<List<String>, ServiceException>(success, error) {
            @Override
            public List<String> call(Void... params) throws ServiceException {
                // If the ids are merely expired, refreshMyMovies(false) still fetches, since its
                // own freshness check also fails; with force it fetches unconditionally.
                if (Clock.getInstance().now() > myMoviesExpiration || force) {
                    refreshMyMovies(force);
                }
                return myMoviesIdsList;
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable getMyMovies(@Nullable Callback<VodasWatchlistLaneContent> success, @Nullable Callback<ServiceException> error) {
        // Uses the bootstrap My Movies URL, which is the only URL for which fetchMyMoviesForced
        // tries extra pages.
        return getMyMovies(myMoviesUrl, success, error);
    }

    public Cancellable getMyMovies(final String url, @Nullable Callback<VodasWatchlistLaneContent> success, @Nullable Callback<ServiceException> error) {
        return new CallbackTask<VodasWatchlistLaneContent, ServiceException>(success, error) {
            @Override
            public VodasWatchlistLaneContent call(Void... params) throws ServiceException {
                return fetchMyMoviesForced(url);
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    public Cancellable clearBookmarks(@Nullable Callback<Boolean> success, @Nullable Callback<ServiceException> error) {
        return new CallbackTask<Boolean, ServiceException>(success, error) {
            @Override
            public Boolean call(Void... params) throws ServiceException {
                return clearBookmarks();
            }
        }.executeAndReturn(VODAS_EXECUTOR);
    }

    @Override
    public Cancellable removeWatchlist(
            List<VodasAssetDetailsContent> vodasAssetDetailsContents,
            Callback<Void> success,
            Callback<ServiceException> error
    ) {
        // For a null or empty list, no executor is created and null is returned, so neither
        // callback is ever called.
        if (!ServiceTools.isEmpty(vodasAssetDetailsContents)) {
            FlexibleExecutor executor = new FlexibleExecutor(new DefaultFlexibleExecutorListener(success, error));
            // Passes 3 as the per-second permit limit to the executor running the deletion tasks.
            executor.setMaxPermitsPerSecond(3);

            for (VodasAssetDetailsContent vodasAssetDetailsContent : vodasAssetDetailsContents) {
                // Each runnable catches and logs its own ServiceException, so one failed deletion
                // neither stops the others nor reaches the error callback.
                executor.addTask(new WatchlistDeletionRunnable(this, vodasAssetDetailsContent));
            }

            return executor.start();
        } else {
            return null;
        }
    }

    //</editor-fold>

    public boolean addTagForAsset(String assetId, String href) throws ServiceException {
        // Returns false only for a non-URL href; otherwise it returns true once the PUT completes,
        // whatever the response held. Request failures arrive as ServiceException.
        if (!ServiceTools.isUrl(href)) {
            return false;
        }

        HttpRequest request = Utils
                .getVodasRestClient(href, deviceToken, huaweiService)
                .setBody("")
                .setMethod(HttpMethod.PUT);

        if (watchListETag != null) {
            request.addHeader("If-None-Match", watchListETag);
        }

        HttpResponse response = request.execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService));

        VodasTag vodasTag = response.parse(new VsonParser<VodasTag>() {});

        // So, as I can see we need only to check successful parsing with non-empty tag URL.
        if (vodasTag != null && !TextUtils.isEmpty(vodasTag.getTagUrl())) {
            // Appends without checking for an existing entry, so repeated adds can hold the same
            // id twice; contains-based isAddedToWatchlist gives the same answer either way.
            watchListIds.add(assetId);
        }

        return true;
    }

    @Override
    public boolean removeTagForAsset(String assetId, String href) throws ServiceException {
        // Mirror of addTagForAsset with DELETE. The local id is dropped only when the response
        // parses to a tag with a non-empty URL.
        if (!ServiceTools.isUrl(href)) {
            return false;
        }

        HttpRequest request = Utils
                .getVodasRestClient(href, deviceToken, huaweiService)
                .setBody("")
                .setMethod(HttpMethod.DELETE);

        if (watchListETag != null) {
            request.addHeader("If-None-Match", watchListETag);
        }

        HttpResponse response = request.execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService));

        VodasTag vodasTag = response.parse(new VsonParser<VodasTag>() {});

        // So, as I can see we need only to check successful parsing with non-empty tag URL.
        if (vodasTag != null && !TextUtils.isEmpty(vodasTag.getTagUrl())) {
            // List.remove(Object) drops only the first matching id, compared with equals, so it is
            // case-sensitive unlike the bookmark lookups.
            watchListIds.remove(assetId);
        }

        return true;
    }

    @Override
    public LocalPlayerBookmarkItem getBookmark(String href) {
        if (localPlayerBookmarkItemList != null) {
            for (LocalPlayerBookmarkItem item : localPlayerBookmarkItemList) {
                if (item.getAssetId().equalsIgnoreCase(href)) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public boolean setBookmarkWithHttpAction(VodasHttpAction bookmarkSet,
                                             LocalPlayerBookmarkItem localPlayerBookmarkItem) throws ServiceException {
        // Caches first and then sends the form body built from the cached item. The HTTP method
        // comes from the action's text, upper-cased, such as "put" becoming PUT.
        LocalPlayerBookmarkItem item = updateLocalBookmarkCache(localPlayerBookmarkItem);

        HttpResponse response = Utils
                .getVodasRestClient(bookmarkSet.getHref(), deviceToken, huaweiService)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .setMethod(HttpMethod.valueOf(bookmarkSet.getMethod().toUpperCase()))
                .setBody(getBookmarkPayload(item))
                .execute();

        return response.getStatusCode() >= 200 && response.getStatusCode() < 300;
    }

    /**
     * Sends DELETE to the clear URL and, only on a 2xx answer, empties both the server bookmark
     * list and the local player cache. It also drops the ETag, so the next bookmark fetch is
     * unconditional.
     */
    public boolean clearBookmarks() throws ServiceException {
        HttpResponse response = Utils
                .getVodasRestClientWithCache(clearBookmarksUrl, Utils.getCacheDir(), deviceToken, huaweiService)
                .setBody("")
                .setMethod(HttpMethod.DELETE)
                .execute();

        boolean success = response.getStatusCode() >= 200 && response.getStatusCode() < 300;

        if (success) {
            if (bookmarkList != null) {
                bookmarkList.clear();
            }

            if (localPlayerBookmarkItemList != null) {
                localPlayerBookmarkItemList.clear();
            }

            bookmarkListETag = null;
        }

        return success;
    }

    /**
     * Uses myWatchListUrl, which initUrls built with $redirect=false.
     */
    public VodasWatchlistLaneContent fetchWatchlist() throws ServiceException {
        return Utils
                .getVodasRestClient(myWatchListUrl, deviceToken, huaweiService)
                .setMethod(HttpMethod.GET)
                .execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService))
                .parse(new VsonParser<VodasWatchlistLaneContent>() {});
    }

    @Override
    public VodasWatchlistLaneContent getWatchlistLaneContent(String url) throws ServiceException {
        // No HTTP method is set here, so the request uses whatever default the client provides,
        // unlike fetchMyMovies, which sets GET.
        return Utils
                .getVodasRestClient(url, deviceToken, huaweiService)
                .execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService))
                .parse(new VsonParser<VodasWatchlistLaneContent>() {});
    }

    @Override
    public VodasWatchlistLaneContent fetchMyMovies(String url) throws ServiceException {
        return Utils
                .getVodasRestClient(url, deviceToken, huaweiService)
                .setMethod(HttpMethod.GET)
                .execute(new VodasServiceResponseChecker(this, deviceToken, huaweiService))
                .parse(new VsonParser<VodasWatchlistLaneContent>() {});
    }

    /**
     * Fetches the given page. When it is the base My Movies URL, the page is empty but ids are
     * known, it tries more pages. If the current page has a next link, it follows it and stops at
     * the first page with items. Otherwise it requests pageOffset 1, 2, 3 and 4 in turn and
     * returns the first with items. If every attempt is empty, it returns the last content it
     * held, which may be the empty first page, or null if a followed page came back null.
     */
    private VodasWatchlistLaneContent fetchMyMoviesForced(String url) throws ServiceException {
        VodasWatchlistLaneContent vodasWatchlistLaneContent = fetchMyMovies(url);

        // Empty first page of My Movies although IDs are known: follow the next pages or try forced page links.
        if (vodasWatchlistLaneContent != null &&
                ServiceTools.isEmpty(vodasWatchlistLaneContent.getItems()) &&
                myMoviesUrl.equals(url) &&
                !myMoviesIdsList.isEmpty()) {

            for (int currentPage = 1; currentPage < MY_MOVIES_MAX_PREFETCH_PAGE_COUNT; currentPage++) {
                // Once a followed next page parses to null, the remaining iterations do nothing
                // and null is returned.
                if (vodasWatchlistLaneContent != null) {
                    if (TextUtils.isEmpty(vodasWatchlistLaneContent.getNextPage())) {
                        // The lane content variable is not updated here, so the next iteration
                        // again finds no next page and moves on to the next offset.
                        VodasWatchlistLaneContent forcedPageContent = fetchMyMovies(getForcedPageLink(currentPage));

                        if (forcedPageContent != null && !ServiceTools.isEmpty(forcedPageContent.getItems())) {
                            return forcedPageContent;
                        }
                    } else {
                        vodasWatchlistLaneContent = fetchMyMovies(vodasWatchlistLaneContent.getNextPage());
                        //never stop if empty list but continue to step to next page, stop only if we get items
                        if (vodasWatchlistLaneContent != null && !ServiceTools.isEmpty(vodasWatchlistLaneContent.getItems())) {
                            break;
                        }
                    }
                }
            }
        }

        return vodasWatchlistLaneContent;
    }

    @Override
    public boolean isPartOfMyMoviesIds(String id) {
        // Checks against the last fetched ids only; it does not refresh them.
        return myMoviesIdsList.contains(id);
    }

    @Override
    public boolean isAddedToWatchlist(String id) {
        return watchListIds.contains(id);
    }

    @Override
    public List<String> getMyMoviesIds() {
        return myMoviesIdsList;
    }

    /**
     * Synchronized on the same monitor as updateLocalBookmarkCache, so a server merge and a local
     * write never change the player list at the same time.
     */
    private synchronized void updateLocalBookmarkList(List<VodasBookmarkItem> vodasBookmarkItems) {
        for (VodasBookmarkItem item : vodasBookmarkItems) {
            updateOrCreateLocalBookmarkItem(item);
        }
    }

    /**
     * Updates the position of the first local entry with the same asset id (ignoring case) in
     * place, keeping its languages; otherwise appends a new entry with the integer position. The
     * null check guards the field, which clearBookmarks only clears.
     */
    private void updateOrCreateLocalBookmarkItem(VodasBookmarkItem vodasBookmarkItem) {
        if (!ServiceTools.isEmpty(localPlayerBookmarkItemList)) {
            for (LocalPlayerBookmarkItem player : localPlayerBookmarkItemList) {
                if (player.getAssetId().equalsIgnoreCase(vodasBookmarkItem.getAssetId())) {
                    player.setPosition(vodasBookmarkItem.getPosition());
                    return;
                }
            }
        }

        if (localPlayerBookmarkItemList == null) {
            localPlayerBookmarkItemList = new ArrayList<>();
        }

        localPlayerBookmarkItemList.add(new LocalPlayerBookmarkItem(vodasBookmarkItem.getAssetId(),
                vodasBookmarkItem.getPosition().intValue()));
    }

    /**
     * Builds the form body. For position 120, no audio language and subtitle "en" it gives
     * "position=120&audioLanguage=de&subtitleLanguage=en". Audio always appears, with "de" when
     * the item has none; subtitle only when set.
     */
    private String getBookmarkPayload(LocalPlayerBookmarkItem item) {
        StringBuilder sb = new StringBuilder();

        sb.append("position=").append(item.getPosition());

        if (!TextUtils.isEmpty(item.getAudioLanguage())) {
            sb.append("&audioLanguage=").append(item.getAudioLanguage());
        } else {
            sb.append("&audioLanguage=").append("de");
        }

        if (!TextUtils.isEmpty(item.getSubtitleLanguage())) {
            sb.append("&subtitleLanguage=").append(item.getSubtitleLanguage());
        }

        Logger.debug("getBookmarkPayload", sb.toString());

        return sb.toString();
    }

    /**
     * Joins with '&', so for page 2 the result is myMoviesUrl + "&pageOffset=2&pageSize=30", with
     * a fixed page size of 30.
     */
    private String getForcedPageLink(int currentPage) {
        StringBuilder sb = new StringBuilder();

        sb.append(myMoviesUrl).append("&pageOffset=").append(currentPage).append("&pageSize=30");

        return sb.toString();
    }

    /**
     * Task for removeWatchlist that untags one asset through the BookmarkService interface, using
     * the content's id and its tag URL as href.
     */
    private static class WatchlistDeletionRunnable implements Runnable {
        BookmarkService service;
        VodasAssetDetailsContent content;

        public WatchlistDeletionRunnable(BookmarkService service, VodasAssetDetailsContent content) {
            this.service = service;
            this.content = content;
        }

        @Override
        public void run() {
            // Only ServiceException is caught; a content without information or tag would make
            // this throw a NullPointerException inside the executor.
            try {
                service.removeTagForAsset(
                        content.getContentInformation().getId(),
                        content.getContentInformation().getTag().getTagUrl()
                );
            } catch (ServiceException e) {
                Logger.error(e);
            }
        }
    }
}
