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

        Cancellable authorizeAndPlay(HuaweiPvrContent recording, String playType, Callback<HuaweiAuthorizeAndPlayResponse> callback, Callback<ServiceException> errorCallback);

        Cancellable getDownloadUrl(HuaweiPvrContent content, Callback<HuaweiRecordingDownloadUrlResponse> callback, Callback<ServiceException> errorCallback);

        /**
         * This method, and the start and update recording methods, report errors as PvrException.
         * The other methods report ServiceException.
         */
        Cancellable stopRecording(HuaweiPvrContent pvrContent, boolean stopSeries, Callback<Void> result, Callback<PvrException> error);

        Cancellable reportPvrUsage(String pvrId, int taskType, String attachCode, Callback<Void> result, Callback<ServiceException> error);

        /**
         * Deleting single recordings needs a HuaweiPvrType. deleteSeriesRecordings takes none.
         */
        Cancellable deleteSingleRecordings(List<HuaweiPvrContent> contents, HuaweiPvrType type, Callback<Void> result, Callback<ServiceException> error);

        Cancellable deleteSeriesRecordings(List<HuaweiPvrContent> contents, Callback<Void> result, Callback<ServiceException> error);

        /**
         * Deletes by id alone and hands the HuaweiBaseResponse to result, unlike the other delete
         * methods, which pass Void.
         */
        Cancellable deletePvrsById(List<String> idsToList, HuaweiPvrType type, Callback<HuaweiBaseResponse> result, Callback<ServiceException> error);

        Cancellable stopSeriesRecordings(List<HuaweiPvrContent> contents, Callback<Void> result, Callback<ServiceException> error);

        Cancellable changeSeriesPvrType(List<HuaweiPvrContent> contents, HuaweiPvrType newType, Callback<Void> result, Callback<ServiceException> error);


        Cancellable startSingleRecording(HuaweiPlayBill hwPlayBill, HuaweiChannel selectedCanal, HuaweiChannel popUpCanal, HuaweiPvrSettings pvrSettings, int vcr, String defaultLength, String spaceType, Callback<Void> result, Callback<PvrException> error);

        /**
         * Same inputs as startSingleRecording, except that ruleID takes the place of spaceType.
         */
        Cancellable startPeriodicRecording(HuaweiPlayBill hwPlayBill, HuaweiChannel selectedCanal, HuaweiChannel popUpCanal, HuaweiPvrSettings pvrSettings, int vcr, String ruleID, String defaultLength, Callback<Void> result, Callback<PvrException> error);

        Cancellable updateSingleRecording(HuaweiSingleRecordingParams mDeviceParams, HuaweiPlayBill mPlayBill, HuaweiChannel selectedCanal, HuaweiChannel activeCanal, HuaweiPvrSettings pvrSettings, Callback<Void> result, Callback<PvrException> error);

        Cancellable updatePeriodicRecording(HuaweiPvrManagementParams device, HuaweiPlayBill playBill, HuaweiChannel selectedCanal, HuaweiChannel activeCanal, HuaweiPvrSettings pvrSettings, Callback<Void> result, Callback<PvrException> error);

        Cancellable updateSubscriberEx(KeyValueMap pvrSettings, Callback<Void> result, Callback<ServiceException> error);


        Cancellable queryAllNpvrBookmarks(Callback<HuaweiBookmarkList> callback, Callback<ServiceException> errorCallback);

        /**
         * forceRefresh chooses a fresh query over any cached bookmarks.
         */
        Cancellable queryAllNpvrBookmarks(boolean forceRefresh, Callback<HuaweiBookmarkList> callback, Callback<ServiceException> errorCallback);

        Cancellable addBookmark(List<HuaweiUserBookmark> huaweiUserBookmarks, Callback<String> result, Callback<ServiceException> error);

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
     * Returns the recordings for vcRecordingId.
     */
    List<HuaweiPvrContent> getPvrContentsByLatestPvr(String vcRecordingId);

    /**
     * Returns the recordings for pvrListId.
     */
    List<HuaweiPvrContent> getPvrContentsByPvrList(String pvrListId);

    /**
     * Returns true if at least one recording of the series is found in the #mPvrList
     */
    boolean hasSeriesRecording(String seriesId);

    /**
     * Returns the a list of recordings which required for a series by seriesId from #mPvrList cache
     */
    List<HuaweiPvrContent> getPvrContents(String seriesId);

    /**
     * Filters pvrContents by type. hideDeleted and groupSeries switch deleted entries and series
     * grouping.
     */
    List<HuaweiPvrContent> filterPvrs(List<HuaweiPvrContent> pvrContents, HuaweiPvrType type, boolean hideDeleted, boolean groupSeries);

    void clearPvrCache();


    /**
     * Maps each bookmarked recording to a string. watchingWindowMillis is a span in milliseconds.
     */
    Map<HuaweiPvrContent, String> getBookmarkedPvrs(boolean refreshNeeded, long watchingWindowMillis);

    /**
     * Finds the current entry for a possibly stale reference recording.
     */
    HuaweiPvrContent findUpdatedPvr(HuaweiPvrContent reference);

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
    HuaweiBaseResponse stopSeriesPvr(String seriesId) throws ServiceException;

    /**
     * Synchronous per-recording counterpart of changeSeriesPvrType in the async wrapper. It
     * returns the server response.
     */
    HuaweiBaseResponse changeSeriesPvrType(String vcRecordingId, String programId, HuaweiPvrType newType) throws ServiceException;


    /**
     * Deletes a seriesPvr and all its periodic recordings.
     */
    HuaweiBaseResponse deleteSeriesPvr(String seriesId) throws ServiceException;


    HuaweiBaseResponse deleteBookmark(String vcCid, int resTime) throws ServiceException;

    /**
     * Returns PvrContent from cache by programId
     *
     * @param programId programId
     * @return pvrContent
     */
    HuaweiPvrContent getPeriodicPvrContent(String programId);

    HuaweiPvrContent getPvrContentByProgramId(String programId, boolean returnParent);

    boolean isRecordingRestricted(HuaweiPvrContent content);

    /**
     * Returns the locally cached list of UserBookmarks
     */
    HuaweiUserBookmark getContentBookmarkFromCache(String cid);
}
