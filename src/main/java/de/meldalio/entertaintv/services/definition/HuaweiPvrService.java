package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiAuthorizeAndPlayResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiBookmarkList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiChangedPvrList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrManagementParams;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSpace;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiRecordingDownloadUrlResponse;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSingleRecordingParams;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.model.huawei.pvr.PvrException;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.List;
import java.util.Map;

/**
 * Provides interface for service functions using the PVR API.
 */
public interface HuaweiPvrService {

    /**
     * An interface defining the asynchronous methods provided by the {@link HuaweiPvrService}.
     */
    interface PvrAsync {

        /**
         * Initialize queryFirstPvrPageEx
         */
        Cancellable init(Callback<Void> result, Callback<ServiceException> error);


        /**
         * Fetches only the first page of recordings. queryAllPvr fetches the whole list.
         */
        Cancellable queryFirstPvrPage(Callback<HuaweiPvrList> callback, Callback<ServiceException> errorCallback);

        Cancellable queryAllPvr(Callback<HuaweiPvrList> callback, Callback<ServiceException> errorCallback);

        /**
         * Fetches only the recordings that changed, as a HuaweiChangedPvrList rather than a full
         * HuaweiPvrList.
         */
        Cancellable queryChangedPvr(Callback<HuaweiChangedPvrList> callback, Callback<ServiceException> errorCallback);

        Cancellable authorizeAndPlay(HuaweiPvrContent huaweiPvrContent, String checksum, Callback<HuaweiAuthorizeAndPlayResponse> callback, Callback<ServiceException> errorCallback);

        Cancellable getDownloadUrl(HuaweiPvrContent pvrContent, Callback<HuaweiRecordingDownloadUrlResponse> callback, Callback<ServiceException> errorCallback);

        /**
         * This method, and the start and update recording methods, report errors as PvrException.
         * The other methods report ServiceException.
         */
        Cancellable stopRecording(HuaweiPvrContent pvrContent, boolean stopSeries, Callback<Void> result, Callback<PvrException> error);

        Cancellable reportPvrUsage(String pvrId, int playedTimes, String firstPlayTime, Callback<Void> result, Callback<ServiceException> error);

        /**
         * Deleting single recordings needs a HuaweiPvrType. deleteSeriesRecordings takes none.
         */
        Cancellable deleteSingleRecordings(List<HuaweiPvrContent> recordings, HuaweiPvrType pvrType, Callback<Void> result, Callback<ServiceException> error);

        Cancellable deleteSeriesRecordings(List<HuaweiPvrContent> pvrContentList, Callback<Void> result, Callback<ServiceException> error);

        /**
         * Deletes by id alone and hands the HuaweiBaseResponse to result, unlike the other delete
         * methods, which pass Void.
         */
        Cancellable deletePvrsById(List<String> pvrIds, HuaweiPvrType pvrType, Callback<HuaweiBaseResponse> result, Callback<ServiceException> error);

        Cancellable stopSeriesRecordings(List<HuaweiPvrContent> pvrList, Callback<Void> result, Callback<ServiceException> error);

        Cancellable changeSeriesPvrType(List<HuaweiPvrContent> pvrContentList, HuaweiPvrType type, Callback<Void> result, Callback<ServiceException> error);


        Cancellable startSingleRecording(HuaweiPlayBill containerProgram, HuaweiChannel containerChannel, HuaweiChannel providerChannel, HuaweiPvrSettings pvrSettings, int deleteMode, String subtitle, String language, Callback<Void> result, Callback<PvrException> error);

        /**
         * Same inputs as startSingleRecording.
         */
        Cancellable startPeriodicRecording(HuaweiPlayBill containerProgram, HuaweiChannel containerChannel, HuaweiChannel providerChannel, HuaweiPvrSettings pvrSettings, int deleteMode, String subtitle, String language, Callback<Void> result, Callback<PvrException> error);

        Cancellable updateSingleRecording(HuaweiSingleRecordingParams params, HuaweiPlayBill containerProgram, HuaweiChannel containerChannel, HuaweiChannel providerChannel, HuaweiPvrSettings pvrSettings, Callback<Void> result, Callback<PvrException> error);

        Cancellable updatePeriodicRecording(HuaweiPvrManagementParams params, HuaweiPlayBill containerProgram, HuaweiChannel containerChannel, HuaweiChannel providerChannel, HuaweiPvrSettings pvrSettings, Callback<Void> result, Callback<PvrException> error);

        Cancellable updateSubscriberEx(KeyValueMap extensionInfo, Callback<Void> result, Callback<ServiceException> error);


        Cancellable queryAllNpvrBookmarks(Callback<HuaweiBookmarkList> callback, Callback<ServiceException> errorCallback);

        /**
         * forceRefresh chooses a fresh query over any cached bookmarks.
         */
        Cancellable queryAllNpvrBookmarks(boolean forceRefresh, Callback<HuaweiBookmarkList> callback, Callback<ServiceException> errorCallback);

        Cancellable addBookmark(List<HuaweiUserBookmark> bookmarks, Callback<String> result, Callback<ServiceException> error);

        /**
         * Async form of querySubscriberEx(); the settings arrive in result.
         */
        Cancellable querySubscriberEx(Callback<HuaweiPvrSettings> result, final Callback<ServiceException> error);

    }


    /**
     * Gets the request wrapper for asynchronous methods provided by the {@link HuaweiPvrService}.
     */
    HuaweiPvrService.PvrAsync async();


    /**
     * Returns the recordings whose latest task has programId.
     */
    List<HuaweiPvrContent> getPvrContentsByLatestPvr(String programId);

    /**
     * Returns the recordings whose sub-tasks include programId.
     */
    List<HuaweiPvrContent> getPvrContentsByPvrList(String programId);

    /**
     * Returns true if at least one recording of the series is found in the #mPvrList
     */
    boolean hasSeriesRecording(String seriesId);

    /**
     * Returns the a list of recordings with programId from #mPvrList cache
     */
    List<HuaweiPvrContent> getPvrContents(String programId);

    /**
     * Filters pvrs by filterType. includeExpired and onlyNonEmptySeries switch expired entries and
     * series left without sub-tasks.
     */
    List<HuaweiPvrContent> filterPvrs(List<HuaweiPvrContent> pvrs, HuaweiPvrType filterType, boolean includeExpired, boolean onlyNonEmptySeries);

    void clearPvrCache();


    /**
     * Maps each bookmarked recording to its update time. Only bookmarks updated after updatedAfter
     * count.
     */
    Map<HuaweiPvrContent, String> getBookmarkedPvrs(boolean includeExpired, long updatedAfter);

    /**
     * Finds the current entry for a possibly stale recording oldPvr.
     */
    HuaweiPvrContent findUpdatedPvr(HuaweiPvrContent oldPvr);

    /**
     * get Subscriber settings
     */
    HuaweiPvrSettings querySubscriberEx() throws ServiceException;

    HuaweiPvrList getPvrListCache();

    HuaweiPvrList queryAllPvr() throws ServiceException;

    HuaweiChangedPvrList queryChangedPvr() throws ServiceException;


    HuaweiPvrSpace queryPvrSpace();

    /**
     * Stops and changes a seriesPvr to singlePvr
     */
    HuaweiBaseResponse stopSeriesPvr(String periodPvrTaskId) throws ServiceException;

    /**
     * Synchronous per-recording counterpart of changeSeriesPvrType in the async wrapper. It
     * returns the server response.
     */
    HuaweiBaseResponse changeSeriesPvrType(String periodTaskId, String mediaId, HuaweiPvrType type) throws ServiceException;


    /**
     * Deletes a seriesPvr and all its periodic recordings.
     */
    HuaweiBaseResponse deleteSeriesPvr(String periodPvrTaskId) throws ServiceException;


    HuaweiBaseResponse deleteBookmark(String pvrTaskId, int bookmarkType) throws ServiceException;

    /**
     * Returns PvrContent from cache by periodicPvrTaskId
     *
     * @param periodicPvrTaskId periodicPvrTaskId
     * @return pvrContent
     */
    HuaweiPvrContent getPeriodicPvrContent(String periodicPvrTaskId);

    HuaweiPvrContent getPvrContentByProgramId(String programId, boolean returnParent);

    boolean isRecordingRestricted(HuaweiPvrContent pvrContent);

    /**
     * Returns the locally cached list of UserBookmarks
     */
    HuaweiUserBookmark getContentBookmarkFromCache(String contentId);
}
