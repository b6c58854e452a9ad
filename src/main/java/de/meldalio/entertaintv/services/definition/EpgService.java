package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.huawei.channel.ChannelsPlayBills;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCategory;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;

import app.core3.Callback;
import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * Provides interface for service functions using the content API.
 */
public interface EpgService {

    /**
     * Fetches play bills for several vcIds in one call between startTime and endTime.
     * checkVersionChange asks for a data version check.
     */
    ChannelsPlayBills getBatchPlayBillList(List<String> vcIds, long startTime, long endTime, boolean checkVersionChange);

    List<HuaweiPlayBill> getContentDetailWithVodas(String contentId);

    /**
     * gets re-runs
     */
    List<HuaweiPlayBill> getFutureReRuns(HuaweiPlayBill playBill);

    /**
     * refresh lists
     */
    boolean refreshPlayBillListsWhenOutdated(List<HuaweiPlayBillVersion> playBillVersions);

    /**
     * updates playbill`s picture only
     */
    List<HuaweiPlayBill> updatePictures(List<HuaweiPlayBill> hwPlayBills);

    /**
     * Returns the category list for categoryId, type and categoryNamespaceId.
     */
    List<HuaweiCategory> getCategoryList(String categoryId, String type, String categoryNamespaceId);


    /**
     * An interface defining the asynchronous methods provided by the {@link EpgService}.
     */
    interface EpgAsync {


        /**
         * Times here are in seconds, as the parameter names state.
         */
        Cancellable getBatchPlayBillList(List<String> vcIds, long startTimeInSec, long endTimeInSec, boolean checkDataVersion, Callback<ChannelsPlayBills> callback, Callback<ServiceException> errorCallback);

        /**
         * preNumber and nextNumber count the play bills for channelId before and after
         * dateTimestamp, which is given in seconds.
         */
        Cancellable getPlayBillsExForChannelAtTime(String channelId, Long dateTimestamp, int preNumber, int nextNumber, Callback<List<HuaweiPlayBill>> callback, Callback<ServiceException> errorCallback);

        Cancellable getContentDetailWithPlayBill(String playBillId, Callback<List<HuaweiPlayBill>> callback, Callback<ServiceException> errorCallback);

        Cancellable getContentDetailWithVodas(String contentId, Callback<List<HuaweiPlayBill>> callback, Callback<ServiceException> errorCallback);

        Cancellable updatePictures(List<HuaweiPlayBill> channelPlayBill, Callback<List<HuaweiPlayBill>> callback, Callback<ServiceException> errorCallback);

    }

    /**
     * Gets the request wrapper for asynchronous methods provided by the {@link EpgService}.
     */
    EpgService.EpgAsync async();
}
