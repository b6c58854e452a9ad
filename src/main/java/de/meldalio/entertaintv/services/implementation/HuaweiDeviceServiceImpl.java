/*
 * Keeps a cached list of the account's Huawei EPG devices and frees a device slot by replacing one
 * registered device with the current app device. getDeviceList posts to the device-list endpoint,
 * stores the parsed result in the shared devices field, and strips terminal types configured as
 * legacy; the cached getters read that field without network calls. replaceOldestDevice refetches
 * the list, picks a removable device via getDeviceToReplace, sends the replace request, and checks
 * its retcode, reporting any failure as a tracking event. Public sync methods declare no checked
 * exceptions, yet @SneakyThrows lets ServiceException escape; the async variants wrap them in
 * CallbackTask.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.DeviceService;
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent;
import de.meldalio.entertaintv.services.model.exception.TokenExpiredException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDeviceList;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.responsecheckers.EpgResponseChecker;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.AppSettings;

import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import lombok.SneakyThrows;

import rest.HttpRequest;
import rest.HttpResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the blocking interface and its DeviceAsync side, so async() can return this
 * instance.
 */
public class HuaweiDeviceServiceImpl implements HuaweiDeviceService, HuaweiDeviceService.DeviceAsync {

    public static final String TAG = "HuaweiDeviceServiceImpl";
    private static final String PATH_GET_DEVICE_LIST = "/EPG/JSON/GetDeviceList";
    private static final String PATH_REPLACE_DEVICE = "/EPG/JSON/ReplaceDevice";

    /**
     * Use {@link #compareByLastDate(HuaweiDevice, HuaweiDevice)} as a comparator for removable devices.
     */
    private static final Comparator<HuaweiDevice> DEVICE_DATE_COMPARATOR = HuaweiDeviceServiceImpl::compareByLastDate;

    /**
     * Shared by the list and replace requests, so both log at the same verbosity.
     */
    private static final HttpRequest.LogLevel logLevel = HttpRequest.LogLevel.VERBOSE;

    private final AuthService authManager;
    private final ServiceConfig config;
    /**
     * Optional and set after construction; when null, replaceOldestDevice treats no device as
     * DCP-enabled.
     */
    private DeviceService dcpService;

    /**
     * Shared cache of the last fetched list; null before the first fetch and set to an empty list
     * while a fetch is parsing. Every cached getter reads it.
     */
    private List<HuaweiDevice> devices;


    public HuaweiDeviceServiceImpl(AuthService authManager, ServiceConfig config) {
        this.authManager = authManager;
        this.config = config;
    }


    /**
     * Thin guard over getDeviceToReplace that turns a null result into DEVICE_NOT_FOUND, so
     * callers always get a device or an exception.
     */
    private HuaweiDevice findDeviceToBeReplaced(List<HuaweiDevice> devices, List<String> dcpDevices) throws ServiceException {

        if (ServiceTools.isEmpty(devices)) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
        }

        HuaweiDevice itemToReplace = getDeviceToReplace(devices, dcpDevices);

        //Device to be replaced does not exist
        if (itemToReplace == null) {
            throw new ServiceException(ServiceException.StatusCode.DEVICE_NOT_FOUND);
        }

        return itemToReplace;
    }

    /**
     * Retrieves a removable device.
     * If there is any offline devices it will return the offline device with the oldest {@link HuaweiDevice#getLastOfflineTime}: otherwise,
     * if there is any DCP mode disabled devices then it will return the online device with the oldest {@link HuaweiDevice#getLastOnlineTime}.
     * Throws {@link ServiceException} if it cannot retrieve a device based on the considerations above.
     *
     * @param devices    list of devices
     * @param dcpDevices list of deviceIds of devices with DCP mode enabled.
     * @return the device that can be removed
     * @throws ServiceException if no removable device is found
     */
    private HuaweiDevice getDeviceToReplace(List<HuaweiDevice> devices, List<String> dcpDevices) throws ServiceException {

        // An empty or null list is treated as a bad server response rather than as "nothing to
        // replace".
        if (ServiceTools.isEmpty(devices)) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
        }

        List<HuaweiDevice> offlineDevices = new ArrayList<>();
        List<HuaweiDevice> onlineDevices = new ArrayList<>();

        List<String> legacyDevices;
        // Device types in this list are never chosen for replacement; getCachedSetTopBoxDevices
        // treats the same allowed hosts as set-top boxes, so those boxes are always kept.
        if (config == null || config.getAllowedHosts() == null) {
            legacyDevices = Collections.singletonList("0");
        } else {
            legacyDevices = Arrays.asList(config.getAllowedHosts());
        }

        for (HuaweiDevice device : devices) {
            // Entries without an id cannot be named in a replace request, so they are dropped
            // before grouping.
            if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
                continue;
            }

            //Devices of these types are never replaced
            if (legacyDevices.contains(device.getDeviceType())) {
                continue;
            }

            if (device.isOnline()) {
                onlineDevices.add(device);
            } else {
                offlineDevices.add(device);
            }
        }

        // Offline devices win outright; with offline dates 2023-01-05 and 2023-01-02, the sort
        // puts 01-02 first and that device is returned without looking at online ones.
        if (!ServiceTools.isEmpty(offlineDevices)) {
            Collections.sort(offlineDevices, DEVICE_DATE_COMPARATOR);
            return offlineDevices.get(0);
        }

        //There are neither offline nor online devices to replace
        if (ServiceTools.isEmpty(onlineDevices)) {
            throw new ServiceException(ServiceException.StatusCode.DEVICE_NOT_FOUND);
        }

        //remove devices for which dcp is enabled
        if (!ServiceTools.isEmpty(dcpDevices)) {
            List<HuaweiDevice> devicesForDcp = new ArrayList<>();

            // Matches DCP ids against the physical device id, ignoring case. Blank ids never
            // match.
            for (HuaweiDevice onlineDevice : onlineDevices) {
                for (String pId : dcpDevices) {
                    if (!TextUtils.isEmpty(pId) && pId.equalsIgnoreCase(onlineDevice.getPhysicalDeviceId())) {
                        devicesForDcp.add(onlineDevice);
                        break;
                    }
                }

                // Stops scanning early once as many matches were found as there are DCP ids. If
                // several devices share one physical id, the count can be reached before later
                // devices are checked.
                if (devicesForDcp.size() == dcpDevices.size()) {
                    break;
                }
            }

            // Only online devices are filtered for DCP; offline devices were already returned
            // above regardless of DCP mode.
            onlineDevices.removeAll(devicesForDcp);
        }

        //All online devices has dcp mode enabled
        if (ServiceTools.isEmpty(onlineDevices)) {
            throw new ServiceException(ServiceException.StatusCode.DEVICE_NOT_FOUND);
        }

        Collections.sort(onlineDevices, DEVICE_DATE_COMPARATOR);
        return onlineDevices.get(0);
    }

    /**
     * Orders devices oldest first by offline time, or by online time when there is none. A device
     * with no date at all sorts ahead of the rest, so it is picked first.
     */
    private static int compareByLastDate(HuaweiDevice a, HuaweiDevice b) {
        Date dateA = a.getLastOfflineTime() != null ? a.getLastOfflineTime() : a.getLastOnlineTime();
        Date dateB = b.getLastOfflineTime() != null ? b.getLastOfflineTime() : b.getLastOnlineTime();
        if (dateA == null) {
            return -1;
        }
        if (dateB == null) {
            return 1;
        }
        return dateA.compareTo(dateB);
    }

    /**
     * Returns false when this app's device id is already among the registered physical ids,
     * meaning no slot needs freeing. An empty or null list yields true.
     */
    private boolean shouldReplaceDevice(List<HuaweiDevice> toBeCheckedDevices) {

        if (ServiceTools.isEmpty(toBeCheckedDevices)) {
            return true;
        }

        for (HuaweiDevice device : toBeCheckedDevices) {
            // config.getDeviceId() is dereferenced directly, so it must be non-null whenever the
            // list has entries.
            if (device != null && config.getDeviceId().equalsIgnoreCase(device.getPhysicalDeviceId())) {
                return false;
            }
        }

        return true;
    }


    @Override
    public DeviceAsync async() {
        return this;
    }


    @Override
    public HuaweiDevice getCachedMasterStbDevice() {
        List<HuaweiDevice> huaweiDevices = getCachedSetTopBoxDevices();

        if (ServiceTools.isEmpty(huaweiDevices)) {
            return null;
        }

        // The stored master id selects a box by its EPG device id; if nothing matches, the first
        // set-top box in server order is used.
        String masterStbDeviceId = AppSettings.getMasterStbDeviceId();
        if (!TextUtils.isEmpty(masterStbDeviceId)) {
            for (HuaweiDevice device : huaweiDevices) {
                if (device.getDeviceId().equals(masterStbDeviceId)) {
                    return device;
                }
            }
        }

        return huaweiDevices.get(0);
    }

    @Override
    public HuaweiDevice getCachedSatStbDevice() {

        List<HuaweiDevice> huaweiDevices = getCachedSetTopBoxDevices();

        if (ServiceTools.isEmpty(huaweiDevices)) {
            return null;
        }

        // Returns the first box whose isDvbsSupported() is true, in list order; null if none does.
        for (HuaweiDevice device : huaweiDevices) {
            if (device.isDvbsSupported()) {
                return device;
            }
        }

        return null;
    }

    @Override
    public List<HuaweiDevice> getCachedSetTopBoxDevices() {
        List<HuaweiDevice> huaweiDevices = new ArrayList<>();
        // Copies the field reference so a concurrent getDeviceList that reassigns devices cannot
        // change the list mid-iteration.
        List<HuaweiDevice> devices = this.devices;
        if (devices != null) {
            for (HuaweiDevice device : devices) {
                // Uses the allowed hosts from authManager's config, not from this service's own
                // config field.
                if (ServiceTools.equalsAny(device.getDeviceType(), this.authManager.getConfig().getAllowedHosts())) {
                    huaweiDevices.add(device);
                }
            }
        }
        return huaweiDevices;
    }

    @Override
    public String getClientId() {
        // Logged-in, non-VOD-only users get the EPG device id of their registered device;
        // otherwise, or when it is not cached, the raw platform device id is used.
        if (!authManager.isVodOnly() && this.getMyCachedDevice() != null) {
            return this.getMyCachedDevice().getDeviceId();
        } else {
            return DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        }
    }


    @Override
    @SneakyThrows
    public List<HuaweiDevice> getDeviceList(boolean fetchNew) {
        HuaweiDTAuthenticate  huaweiDTAuthenticate;
        if (this.authManager.getAuthentication() != null) {
            huaweiDTAuthenticate = this.authManager.getAuthentication().getHuaweiDTAuthenticate();
        } else {
            huaweiDTAuthenticate = null;
        }

        // Fetching is allowed either for a logged-in user or when the stored authentication
        // carries one of these two retcodes; anything else falls through to NOT_LOGGED_IN.
        if (authManager.isLoggedIn() || (huaweiDTAuthenticate != null && ServiceTools.equalsAny(huaweiDTAuthenticate.getRetcode(), new String[]{"33619984","85983545" }))) {
            // A non-empty cache is reused unless fetchNew is set; an empty cache always triggers a
            // request.
            if (!ServiceTools.isEmpty(devices) && !fetchNew) {
                return devices;
            }

            JsonObject params = new JsonObject();
            params.addProperty("userid", this.authManager.getUserId());
            params.addProperty("deviceType", "4");
            params.addProperty("filterUnbound", "1");

            // Blocks until any running silent login finishes, so the request below carries current
            // credentials.
            authManager.checkAndWaitForSilentLogin();

            HttpResponse response = Utils.getRestClient(this.authManager.getInit().getEpgHttpsUrl() + PATH_GET_DEVICE_LIST, authManager)
                    .setMethod(HttpRequest.HttpMethod.POST)
                    .setBody(new Gson().toJson(params))
                    .setLogLevel(logLevel)
                    .addHeader("Content-Type", "application/json")
                    .fetchResponse(new EpgResponseChecker(this, authManager));

            // Cleared before parsing so that, if parsing fails, callers see an empty list instead
            // of stale devices.
            devices = new ArrayList<>();
            try {

                // Server timestamps are parsed with a fixed yyyyMMddHHmmss pattern into the device
                // Date fields used by compareByLastDate.
                HuaweiDeviceList resp = new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create().fromJson(response.getText(), HuaweiDeviceList.class);

                if (resp.getDeviceList() == null) {
                    throw new JsonParseException("Response contained no devicelist.");
                }

                devices = resp.getDeviceList();

                // Runs while devices already holds the new list, and may issue replace requests
                // before this method returns.
                removeLegacyDevicesSafe();

            } catch (Exception e) {
                if (e instanceof JsonParseException) {
                    // an unparsable response leaves the device list empty
                } else {
                    // Failures other than parsing, including a null resp, become INVALID_RESPONSE
                    // with the cause attached.
                    throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, e);
                }
            }

            return devices;
        }

        throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
    }

    // Removes the devices whose terminal type is configured as legacy; errors are only logged
    private void removeLegacyDevicesSafe(){
        try {
            for (Iterator<HuaweiDevice> it = devices.iterator(); it.hasNext(); ) {
                HuaweiDevice device = it.next();
                for (String toolServiceDeviceType : config.getChannelIds()) {
                    if (device.getTerminalType().equals(toolServiceDeviceType)) {
                        replaceDevice(device, null);
                        it.remove();
                        Logger.info(TAG, "Legacy Huawei device (type:" + toolServiceDeviceType + ")  DELETED");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Legacy Huawei device delete error");
            Logger.logException(e);
        }
    }

    @Override
    public HuaweiDevice getMyCachedDevice() {
        if (devices != null) {
            // Matches on the physical id against the platform device id, ignoring case; the first
            // match wins.
            String deviceId = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
            for (HuaweiDevice dev : devices) {
                if (deviceId.equalsIgnoreCase(dev.getPhysicalDeviceId())) {
                    return dev;
                }
            }
        }
        return null;
    }

    public HuaweiDevice getMyDevice() throws ServiceException {

        // Fills the cache only if it is empty; a populated cache is not refreshed here.
        getDeviceList(false);

        HuaweiDevice myDevice = getMyCachedDevice();

        if (myDevice == null) {
            throw new ServiceException(ServiceException.StatusCode.DEVICE_NOT_FOUND);
        }

        return myDevice;
    }

    public List<HuaweiDevice> getSetTopBoxDevices() {
        getDeviceList(false);
        return getCachedSetTopBoxDevices();
    }


    @Override
    @SneakyThrows
    public HttpResponse replaceDevice(HuaweiDevice toReplace, String sourceId) {
        // Checked before any request so a null device or missing authentication fails fast with a
        // ServiceException.
        if (toReplace == null) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS, "Parameter toReplace should not be null.");
        } else if (this.authManager.getAuthentication() == null) {
            throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
        }

        JsonObject params = new JsonObject();
        params.addProperty("userid", this.authManager.getUserId());
        params.addProperty("orgDeviceId", toReplace.getDeviceId());
        params.addProperty("destDeviceID", sourceId);

        authManager.checkAndWaitForSilentLogin();
        HttpRequest clientRequest;
        // Uses the session's Huawei authentication when fully logged in, else the one from the
        // init data, so a replace can run before login completes.
        if (authManager.isLoggedIn() && authManager.hasValidAuthenticationObject()) {
            clientRequest = Utils.getRestClient(authManager.getInit().getEpgHttpsUrl() + PATH_REPLACE_DEVICE, authManager.getAuthentication().getHuaweiDTAuthenticate());
        } else {
            clientRequest = Utils.getRestClient(authManager.getInit().getEpgHttpsUrl() + PATH_REPLACE_DEVICE, authManager.getInit().getHuaweiAuthenticate());
        }
        HttpResponse response = clientRequest.setMethod(HttpRequest.HttpMethod.POST)
                .setBody(params.toString())
                .setLogLevel(logLevel)
                .addHeader("Content-Type", "application/json")
                .fetchResponse(new EpgResponseChecker(this, authManager));

        return response;
    }


    @Override
    public synchronized HttpResponse replaceOldestDevice() throws ServiceException {
        List<String> sources = new ArrayList<>();

        DeviceService dcpService = this.dcpService;
        if (dcpService != null) {
            try {
                List<Terminal> terminals = dcpService.getTerminals();
                if (!ServiceTools.isEmpty(terminals)) {
                    for (Terminal terminal : terminals) {
                        if (terminal != null && !TextUtils.isEmpty(terminal.getId())) {
                            sources.add(terminal.getId());
                        }
                    }
                }
            } catch (ServiceException e) {
                Logger.logException(e);
            }
        }

        return replaceOldestDevice(sources);
    }

    public void setDcpService(DeviceService dcpService) {
        this.dcpService = dcpService;
    }


    /**
     * Actually this is not exactly the oldest device.
     *
     * @param sources IDs of devices with DCP mode enabled
     * @throws ServiceException if no device could be replaced
     */
    public synchronized HttpResponse replaceOldestDevice(List<String> sources) throws ServiceException {

        HttpResponse replaceResponse;

        try {

            // Forces a fresh list so the choice is based on the server's current devices, not the
            // cache.
            List<HuaweiDevice> devices = getDeviceList(true);

            if (ServiceTools.isEmpty(devices)) {
                // An empty list after a forced refresh is reported as an expired token.
                throw new TokenExpiredException();
            }

            // If this app's device is already registered, replacing another would be pointless, so
            // the call is rejected.
            if (!shouldReplaceDevice(devices)) {
                throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
            }

            HuaweiDevice itemToReplace = findDeviceToBeReplaced(devices, sources);

            // The one-argument overload sends this app's device id as the replacement target.
            replaceResponse = replaceDevice(itemToReplace);

            try {
                String retCode = new JSONObject(replaceResponse.getText()).getString("retcode");

                // Any retcode other than "0" counts as a refused replacement and is reported as
                // NOT_LOGGED_IN. A body without retcode fails as INVALID_RESPONSE below.
                if (!"0".equalsIgnoreCase(retCode)) {
                    Logger.warn("User has no right to access");
                    throw new ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN);
                }

            } catch (JSONException e) {
                Logger.logThrowable(e);
                throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
            }

            Logger.debug("Automatic Device removal was successful");

            return replaceResponse;

        } catch (Exception e) {

            if (config != null) {
                config.sendTrackingEvent(new TrackingEvent(TrackingEvent.Type.DEVICE_REMOVAL_FAILED).addParameter("key.exception", e));
            }

            if (e instanceof ServiceException) {
                throw (ServiceException) e;
            } else {
                throw new ServiceException(ServiceException.StatusCode.UNKNOWN_EXCEPTION, e);
            }
        }
    }

    public HttpResponse replaceDevice(HuaweiDevice toReplace) {
        return replaceDevice(toReplace, DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()));
    }

    @Override
    public hu.sydator.commons.threading.Cancellable replaceDevice(
            final HuaweiDevice toReplace,
            final String sourceId,
            Callback<Void> successCallback,
            Callback<ServiceException> errorCallback) {
        // Runs the blocking replaceDevice inside a CallbackTask bound to the given callbacks and
        // returns its Cancellable; the response is discarded and success reports null.
        return new hu.sydator.commons.threading.CallbackTask<Void, ServiceException>(successCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                HuaweiDeviceServiceImpl.this.replaceDevice(toReplace, sourceId);
                return null;
            }
        }.executeAndReturn();
    }

    public hu.sydator.commons.threading.Cancellable replaceDevice(
            final HuaweiDevice toReplace,
            Callback<Void> successCallback,
            Callback<ServiceException> errorCallback) {
        // Same as the overload above, but the destination is this app's device id.
        return new hu.sydator.commons.threading.CallbackTask<Void, ServiceException>(successCallback, errorCallback) {
            @Override
            public Void call(Void... voids) {
                HuaweiDeviceServiceImpl.this.replaceDevice(toReplace);
                return null;
            }
        }.executeAndReturn();
    }

    @Override
    public hu.sydator.commons.threading.Cancellable getDeviceList(
            final boolean fetchNew,
            Callback<List<HuaweiDevice>> successCallback,
            Callback<ServiceException> errorCallback) {
        // Wraps getDeviceList(fetchNew) in a CallbackTask so the list or the ServiceException
        // reaches the matching callback.
        return new hu.sydator.commons.threading.CallbackTask<List<HuaweiDevice>, ServiceException>(successCallback, errorCallback) {
            @Override
            public List<HuaweiDevice> call(Void... voids) {
                return HuaweiDeviceServiceImpl.this.getDeviceList(fetchNew);
            }
        }.executeAndReturn();
    }

}
