/*
 * Talks to a device backend over HTTP: it authorises a bootstrap request and lists devices, using
 * a token that is refetched from AuthService when missing or expired. init must run before the
 * network calls, since it supplies the base URL, app version, token and throttle interval.
 * getDevices caches the list and skips the network while the last successful fetch is younger than
 * deviceCallInterval, and it announces results through a local broadcast. The constructor builds
 * the stream and device management services on the same AuthService. One random session id is kept
 * for the object's lifetime.
 */
package de.meldalio.entertaintv.services.implementation;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import de.meldalio.entertaintv.services.ServiceConstants;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.DeviceService;
import de.meldalio.entertaintv.services.definition.DeviceManagementService;
import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.parser.SimpleParser;
import de.meldalio.entertaintv.services.parser.VsonParser;

import rest.HttpRequest;
import rest.HttpResponse;

import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import time.Clock;
import logging.Logger;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dcp service implementation.
 */
public class DcpServiceImpl implements DeviceService, DeviceService.DeviceServiceAsync {

    private static final String TAG = DeviceService.class.getSimpleName();

    /**
     * Paths appended to the baseUrl given to init.
     */
    private static final String AUTH = "/auth/bootstrap";
    private static final String DEVICE_LIST = "/core/stb/devices/list";

    private String baseUrl;
    private String appVersion;

    /**
     * Set by init and cleared by clearCache, and reported through isInitialised; the request
     * methods themselves do not read it.
     */
    private boolean initialised;

    /**
     * Replaced by checkTokenExpiration whenever it is null or expired, which runs before each
     * request reads it.
     */
    private Sam3Tokens dcpToken;
    private DcpBootstrap lastBootstrap;

    /**
     * Generated once per instance and sent as the session header of every bootstrap request.
     */
    private String sessionId;

    /**
     * Clock time in milliseconds of the last fetch that yielded a device list; it starts at 0.
     */
    private long lastDeviceCall;
    /**
     * Minimum age in milliseconds the cache must reach before getDevices queries the backend
     * again.
     */
    private long deviceCallInterval;

    /**
     * True from just before the token check until the list response arrives; read by
     * isDeviceQueryRunning.
     */
    private AtomicBoolean isDeviceQueryRunning = new AtomicBoolean();
    /**
     * Null until the first fetch that yields a list, and again after clearCache.
     */
    private List<DcpDevice> deviceCache;

    private AuthService authManager;
    private StreamConcurrencyService streamManagementService;
    private DeviceManagementService deviceManagementService;

    /**
     * The stream service created here is shared with the device management service, so both use
     * the stream URL that init sets later.
     */
    public DcpServiceImpl(AuthService authManager, HuaweiDeviceService deviceService) {
        this.authManager = authManager;
        streamManagementService = new DcpStreamManagementServiceImpl(authManager);
        deviceManagementService = new DcpDeviceManagementServiceImpl(streamManagementService, authManager, deviceService);
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public void init(@NonNull String baseUrl,
                     @NonNull String appVersion,
                     @NonNull Sam3Tokens dcpToken,
                     long deviceCallInterval,
                     String streamUrl) {

        this.appVersion = appVersion;
        this.baseUrl = baseUrl;
        this.dcpToken = dcpToken;
        this.deviceCallInterval = deviceCallInterval;
        // The stream URL goes to the stream service, which owns terminal queries.
        streamManagementService.initUrl(streamUrl);
        initialised = true;
        Logger.info(TAG, "DCP service initialised");
    }

    @Override
    public void clearCache() {
        // Dropping the cache forces the next getDevices to hit the network even inside the
        // interval. The token, URLs and lastDeviceCall are kept.
        if (deviceCache != null) {
            deviceCache.clear();
            deviceCache = null;
        }
        initialised = false;
    }

    @WorkerThread
    public DcpBootstrap authorizeMqtt(String apiKey) throws ServiceException {
        // Ensures a usable token before it is read for the Authorization header.
        checkTokenExpiration();

        // Each request carries a new random call id and the instance-wide session id. The parsed
        // result is kept in lastBootstrap for getLastBootstrap.
        lastBootstrap = new HttpRequest(baseUrl + AUTH)
                .setMethod(HttpRequest.Method.POST)
                .addHeader("Authorization", "Bearer " + dcpToken.getAccessToken())
                .addHeader("Accept-Language", "de")
                .addHeader("X-ApiKey", apiKey)

                .addHeader("X-TerminalType", ServiceConstants.PLATFORM_ID)
                .addHeader("X-Device-ID", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()))
                .addHeader("X-DT-Call-ID", UUID.randomUUID().toString())
                .addHeader("X-DT-Session-ID", sessionId)
                .addHeader("X-SoftwareVersion", appVersion)

                .execute().parse(new VsonParser<DcpBootstrap>() {
                });

        return lastBootstrap;
    }

    @Nullable
    @Override
    public List<DcpDevice> getDeviceCache() {
        return deviceCache;
    }

    @NonNull
    @Override
    public DeviceManagementService deviceManagementService() {
        return deviceManagementService;
    }

    @WorkerThread
    public List<DcpDevice> getDevices() throws ServiceException {
        // Throttle: with a cached list younger than deviceCallInterval, the cache is returned and
        // the update broadcast is still sent. Example: interval 60000, last fetch at 1000000 and
        // now 1030000 give 30000 < 60000, so no request is made.
        if (deviceCache != null && isDeviceCallTimeLimitActive()) {
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("action.dcp.devices.updated"));
            return deviceCache;
        }

        // Set flag while the device query is running
        isDeviceQueryRunning.set(true);

        try {
            // The running flag is cleared before rethrowing, so a token failure does not leave it
            // set.
            checkTokenExpiration();
        } catch (ServiceException e) {
            isDeviceQueryRunning.set(false);
            throw e;
        }

        // The source device header carries this installation's id, and a new request id is
        // generated per call.
        HttpResponse response = new HttpRequest(baseUrl + DEVICE_LIST)
                .setMethod(HttpRequest.Method.POST)
                .addHeader("Authorization", "Bearer " + dcpToken.getAccessToken())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Language", "de")
                .addHeader("Accept", "application/json")
                .addHeader("X-Request-ID", UUID.randomUUID().toString())

                .addHeader("X-Source-PhysicalDeviceId", DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()))
                .addHeader("X-Source-TerminalType", ServiceConstants.PLATFORM_ID)
                .addHeader("X-TriggerType", "voice")

                .execute();

        // Remove flag once the response has arrived
        isDeviceQueryRunning.set(false);

        try {
            // The empty anonymous subclass gives the parser a concrete generic type. The cache and
            // timestamp change only when the body has a devices list; otherwise the previous cache
            // is returned.
            GetDeviceResponse data = response.parse(new SimpleParser<GetDeviceResponse>() {
            });

            if (data != null && data.devices != null) {
                deviceCache = data.devices;
                lastDeviceCall = Clock.getInstance().currentTimeMillis();
            }
        } catch (ServiceException e) {
            // Listeners are notified of a parse failure too, before the exception propagates.
            LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("action.dcp.devices.updated"));
            throw e;
        }

        // Sent even when the response held no list and the earlier cache, possibly null, is
        // returned.
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent("action.dcp.devices.updated"));

        return deviceCache;
    }

    @Override
    public List<Terminal> getTerminals() throws ConcurrencyException {
        return streamManagementService.getTerminals();
    }

    public DcpBootstrap getLastBootstrap() {
        return lastBootstrap;
    }

    @WorkerThread
    private void checkTokenExpiration() throws ServiceException {
        if (dcpToken == null || dcpToken.isExpired()) {
            // Fetches new tokens under the dcp key using AuthService's init data; its exceptions
            // propagate to the calling request method.
            dcpToken = authManager.getTokens("dcp", authManager.getInit());
        }
    }

    @Override
    public DeviceServiceAsync async() {
        return this;
    }

    @Override
    public Cancellable authorizeMqtt(final String apiKey, Callback<DcpBootstrap> callback, Callback<ServiceException> errorCallback) {
        // Runs authorizeMqtt through CallbackTask; the bootstrap goes to callback and a
        // ServiceException goes to errorCallback.
        return new CallbackTask<DcpBootstrap, ServiceException>(callback, errorCallback) {
            @Override
            public DcpBootstrap call(Void... params) throws ServiceException {
                return authorizeMqtt(apiKey);
            }
        }.executeAndReturn();
    }

    @Override
    public Cancellable getDevices(Callback<List<DcpDevice>> callback, Callback<ServiceException> errorCallback) {
        // Runs getDevices, including its throttle, through CallbackTask with the same callback
        // split.
        return new CallbackTask<List<DcpDevice>, ServiceException>(callback, errorCallback) {
            @Override
            public List<DcpDevice> call(Void... params) throws ServiceException {
                return getDevices();
            }
        }.executeAndReturn();
    }

    @Override
    public StreamConcurrencyService streamManagementService() {
        return streamManagementService;
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public boolean isDeviceQueryRunning() {
        return isDeviceQueryRunning.get();
    }

    @Override
    public boolean isDeviceCallTimeLimitActive() {
        // The comparison is strict, so a fetch exactly deviceCallInterval milliseconds old no
        // longer counts as recent.
        return Clock.getInstance().currentTimeMillis() - lastDeviceCall < deviceCallInterval;
    }

    /**
     * Shape of the device list response body; only devices is read.
     */
    private static class GetDeviceResponse {
        private List<DcpDevice> devices;
    }
}
