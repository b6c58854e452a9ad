package de.meldalio.entertaintv.services.definition;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import app.core3.Callback;

import hu.sydator.commons.threading.Cancellable;

import java.util.List;

/**
 * The device service is responsible for the middleware device communication.
 * <p>
 * To perform any work on the middleware the
 * device has to be registered before.
 */
public interface DeviceService {

    /**
     * Asynchronous interface of the device service.
     */
    interface DeviceServiceAsync {

        /**
         * Retrieve the devices.
         *
         * @param onSuccess Success callback with a {@link List} of {@link DcpDevice} as result.
         * @param onFail    Error callback with a {@link ServiceException} as result.
         * @return request The Cancellable if the request. May be canceled.
         */
        Cancellable getDevices(Callback<List<DcpDevice>> onSuccess, Callback<ServiceException> onFail);

        /**
         * Method will authorize the device at the MQTT service.
         *
         * @param apiKey    The API key sent as X-ApiKey
         * @param onSuccess Success callback with a {@link DcpBootstrap} as result.
         * @param onFail    Error callback with a {@link ServiceException} as result.
         * @return The Cancellable. May be canceled.
         */
        Cancellable authorizeMqtt(String apiKey, Callback<DcpBootstrap> onSuccess, Callback<ServiceException> onFail);

    }

    /**
     * Register the device. Only if the device is registered device operations can be performed.
     *
     * @param baseUrl            static base url that can be found in the bootstrap
     * @param appVersion         app version
     * @param dcpToken           static sam3 token
     * @param deviceCallInterval interval between device calls
     * @param streamUrl          stream management url
     */
    void init(String baseUrl, String appVersion, Sam3Tokens dcpToken, long deviceCallInterval, String streamUrl);

    /**
     * @return async interface.
     */
    DeviceServiceAsync async();

    /**
     * Retrieve the cached list of new Huawei Devices. Access to this list should be synchronized.
     *
     * @return the cached list
     */
    List<DcpDevice> getDeviceCache();

    /**
     * Retrieve a list of terminals.
     *
     * @return List of terminals.
     * @throws ConcurrencyException Thrown if an exception on the server or communication level
     *                              occurs.
     */
    List<Terminal> getTerminals() throws ConcurrencyException;


    /**
     * Clear the device cache.
     */
    void clearCache();

    /**
     * Return the device management service.
     *
     * @return a device management service instance or {@code null} if no device operations
     * are performed through the device service.
     */
    DeviceManagementService deviceManagementService();

    /**
     * Return the stream management service.
     *
     * @return a stream management service instance or {@code null} if no stream operations
     * are performed through the device service.
     */
    StreamConcurrencyService streamManagementService();

    /**
     * Retrieves whether time limit for call registerTerminalUsingPUT is active
     *
     * @return true if time limit is active, false otherwise
     */
    boolean isDeviceCallTimeLimitActive();

    /**
     * Flag will be set to true if getDevices() is running.
     * Flag will be cleared immediately after call is finished.
     *
     * @return true if flag is set
     */
    boolean isDeviceQueryRunning();

    /**
     * The service comments above require registration through init before device operations, so
     * check this before relying on the device cache or terminals.
     */
    boolean isInitialised();
}
