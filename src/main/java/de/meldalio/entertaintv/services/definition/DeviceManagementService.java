package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;

import app.core3.Callback;

import hu.sydator.commons.threading.Cancellable;

/**
 * Device Management Service for all device operations which are not pure stream related (start \
 * stop \ modify of a stream).
 */
public interface DeviceManagementService {

    /**
     * Async interface for all device management service.
     */
    interface DeviceManagementServiceAsync {

        /**
         * Replace a device.
         *
         * @param remove    Indicate if the device should be removed. If the parameter is <code>false</code>
         *                  it will
         *                  be set to inactive.
         * @param fetchOpn  Fetch OPN from cPVR.
         * @param onSuccess Success callback with a {@link Void} as result.
         * @param onError   Error callback with a {@link Exception} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable replaceDevice(boolean remove, boolean fetchOpn, Callback<Void> onSuccess, Callback<Exception> onError);

        /**
         * @param remove                 Indicate if the device should be removed. If the parameter is <code>false</code>
         *                               it will be set to inactive.
         * @param fetchOpn               Fetch OPN from cPVR.
         * @param deviceIdToReplace      Method can be used to use and enter a different deviceId. If this parameter
         *                               is <code>null</code> the normal device of the config
         *                               keeps active and a new one is created.
         * @param allowedTerminalsScopes Allowed terminal scopes. If this is set to <code>null</code>
         *                               all
         *                               terminal types are allowed. If the array does not
         *                               contain a specific type it may be set to inactive.
         * @param onSuccess              Success callback with a {@link Void} as result.
         * @param onError                Error callback with a {@link Exception} as result.
         * @return Cancellable which was used to schedule the request.
         */
        Cancellable replaceDevice(boolean remove, boolean fetchOpn, String deviceIdToReplace, String[] allowedTerminalsScopes,
                                  Callback<Void> onSuccess, Callback<Exception> onError);
    }


    /**
     * Entry point to the async replaceDevice variants. The blocking replaceDevice below throws
     * ServiceException instead of using callbacks.
     */
    DeviceManagementServiceAsync async();

    /**
     * Replace current device. If an exception is thrown the device will most likely not be
     * replaced.
     *
     * @param remove   Indicate if the device should be removed. If the parameter is <code>false</code>
     *                 it will
     *                 be set to inactive.
     * @param fetchOpn Fetch OPN from cPVR.
     * @throws ServiceException Thrown if the operation could not be performed successfully.
     */
    void replaceDevice(boolean remove, boolean fetchOpn) throws ServiceException;

}
