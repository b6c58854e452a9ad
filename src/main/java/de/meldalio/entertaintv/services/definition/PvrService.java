package de.meldalio.entertaintv.services.definition;

import android.content.Context;

import app.core3.Callback;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiSetTopBoxStorage;

import hu.sydator.commons.threading.Cancellable;

/**
 * PVR service interface for all operations which are related to recordings.
 */
public interface PvrService {
    /**
     * Method for calling all PVR service methods asynchronously.
     *
     * @return async interface.
     */
    PvrServiceAsync async();

    /**
     * Method will initialize the service by storing home ID and device ID for later usage.
     * This is used to identify a device on the middleware.
     *
     * @param pvrServerUrl Base PVR server URL.
     * @param pvrServerUsername The PVR server username.
     * @param pvrServerPassword The PVR server password.
     * @param imDomain The IM domain.
     * @param deviceId The device ID.
     */
    void init(Context context, String pvrServerUrl, String pvrServerUsername, String pvrServerPassword, String imDomain, String deviceId);

    /**
     * Replaces the token used for later PVR requests; nothing here ties it to the credentials
     * passed to init.
     */
    void updateToken(String token);
    /**
     * Method will retrieve the current ongoing request. Use if it is required to abort
     * an ongoing request.
     *
     * @return The request ID of an ongoing request or <code>-1</code> if no request
     * is currently ongoing.
     */
    long getCurrentRequestId();

    /**
     * Asynchronous interface of the pvr service.
     */
    interface PvrServiceAsync {
        /**
         * Aborts an ongoing request. If the abort operation could be scheduled successfully
         * the given callback is called to indicate that all further responses for the
         * request can be ignored.
         * @param requestId ID of the request to abort.
         * @param onSuccess Success callback.
         * @param onError Failure callback.
         * @return Cancellable object which can be used to cancel the abort operation.
         */
        Cancellable abortRequest(long requestId, Callback<Void> onSuccess, Callback<Exception> onError);


        /**
         * Query cPVR storage.
         *
         * @param masterSetTopBoxToken Token of the master set-top box
         * @param onSuccess Success callback with a {@link HuaweiSetTopBoxStorage} as result.
         * @param onError Error callback with a {@link Exception} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable queryStorage(String masterSetTopBoxToken, Callback<HuaweiSetTopBoxStorage> onSuccess, Callback<Exception> onError);


        /**
         * Update the recordings.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable updateRecordings(Callback<Void> onSuccess, Callback<Exception> onError);
        /**
         * Start service.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable startService(Callback<Void> onSuccess, Callback<Exception> onError);

        /**
         * Counterpart of startService, with the same callback shape and a Cancellable for the
         * scheduled request.
         */
        Cancellable stopService(Callback<Void> onSuccess, Callback<Exception> onError);

    }

}
