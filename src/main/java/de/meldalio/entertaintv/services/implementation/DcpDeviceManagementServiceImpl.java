/*
 * Picks one of the account's registered devices to give up its slot to a new physical device id,
 * and then carries out the swap. The blocking replaceDevice refreshes authentication when asked,
 * reads the active stream terminals and the device list, and hands both to findReplaceableDevice.
 * That method prefers the device that has been offline longest, and otherwise an online device
 * with no terminal entry. After a swap the tokens are refreshed and a silent login follows. The
 * async overloads run the same blocking path inside a CallbackTask and report through callbacks.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.concurrency.CanNotFindDeviceToReplaceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.DeviceManagementService;
import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService;
import de.meldalio.entertaintv.services.model.exception.DeviceListFullException;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.util.ServiceTools;

import app.core3.Callback;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as both the blocking and the async device management interface. It keeps no state between
 * calls besides the three injected services.
 */
public class DcpDeviceManagementServiceImpl implements DeviceManagementService, DeviceManagementService.DeviceManagementServiceAsync {
    public static final String TAG = "DcpDeviceManagementServiceImpl";

    /**
     * Supplies the excluded device types from its config and performs every token refresh and
     * re-login around a replacement.
     */
    private AuthService authManager;
    /**
     * Source of the current terminal list, whose ids mark online devices that are in use.
     */
    private StreamConcurrencyService streamManagementService;
    /**
     * Reads the device list and performs the actual replacement call.
     */
    private HuaweiDeviceService deviceService;

    public DcpDeviceManagementServiceImpl(StreamConcurrencyService streamManagementService,
                                          AuthService authManager, HuaweiDeviceService deviceService) {
        this.streamManagementService = streamManagementService;
        this.authManager = authManager;
        this.deviceService = deviceService;
    }

    @Override
    public DeviceManagementServiceAsync async() {
        // The same object implements the async interface, so no separate wrapper is created.
        return this;
    }

    /**
     * Convenience form with no physical ids excluded; it returns null when nothing qualifies.
     */
    public HuaweiDevice findReplaceableDevice(List<Terminal> terminals, List<HuaweiDevice> devices) {
        return findReplaceableDevice(terminals, devices, null);
    }

    @Override
    public void replaceDevice(boolean isSts, boolean isReAuthenticate) throws ServiceException {
        // Replaces a slot with this installation's own device id and excludes no other devices.
        replaceDevice(isSts, isReAuthenticate, DeviceIdProvider.getDeviceId(SessionApplication.getAppContext()), null);
    }

    /**
     * Filtering happens first: a device is dropped when its type is in the configured excluded
     * types or its physical id is in excludePhysicalDeviceIds, and a null array excludes nothing.
     * Any remaining offline device wins over all online ones, even if a terminal references it.
     * Empty or fully filtered input returns null.
     */
    public HuaweiDevice findReplaceableDevice(List<Terminal> terminals, List<HuaweiDevice> devices, String[] excludePhysicalDeviceIds) {

        // Terminal ids are matched against device physical ids further down, so a set keeps each
        // lookup cheap.
        Set<String> terminalIds = new HashSet<>();
        for (Terminal terminal : terminals) {
            terminalIds.add(terminal.id);
        }

        List<HuaweiDevice> offlineDevices = new ArrayList<>();
        List<HuaweiDevice> onlineDevices = new ArrayList<>();
        //excluding devices by filtering by deviceType
        String[] excludeDeviceTypes = authManager.getConfig().getExcludedDeviceTypes();

        //split offline and online devices, filter based on deviceType
        for (HuaweiDevice device : devices) {
            if (!ServiceTools.equalsAny(device.getDeviceType(), excludeDeviceTypes)) {
                //also skip the explicitly excluded physical device ids
                if (excludePhysicalDeviceIds == null || !ServiceTools.equalsAny(device.getPhysicalDeviceId(), excludePhysicalDeviceIds)) {
                    if (!device.isOnline()) {
                        offlineDevices.add(device);
                        Logger.debug(TAG, String.format("offline device: %s, offlineDate: %s, name: %s",
                                device.getPhysicalDeviceId(),
                                device.getLastOfflineTime(),
                                device.getDeviceName()));
                    } else {
                        onlineDevices.add(device);
                        Logger.debug(TAG, String.format("online device: %s, onlineDate: %s, name: %s",
                                device.getPhysicalDeviceId(),
                                device.getLastOnlineTime(),
                                device.getDeviceName()));
                    }
                }
            }
        }

        //order offline devices
        Collections.sort(offlineDevices, (o1, o2) -> {
            // Orders offline devices ascending by last offline time via compareTo, and places
            // devices without a time after all timed ones. Example: A at 5, B at 3 and C with none
            // sort to B, A, C, so B is returned.
            if (o1.getLastOfflineTime() != null && o2.getLastOfflineTime() == null) {
                return -1;
            } else if (o1.getLastOfflineTime() == null && o2.getLastOfflineTime() != null) {
                return 1;
            } else if (o1.getLastOfflineTime() == null && o2.getLastOfflineTime() == null) {
                return 0;
            } else {
                return o1.getLastOfflineTime().compareTo(o2.getLastOfflineTime());
            }
        });
        for (HuaweiDevice dev : offlineDevices) {
            Logger.debug(TAG, "offlineDevices devices after ordering: " + dev.getPhysicalDeviceId() + " offlineDate:" + dev.getLastOfflineTime());
        }

        // The first entry is the one with the smallest offline time; an untimed device is picked
        // only if no offline device has a time.
        if (offlineDevices.size() != 0) {
            return offlineDevices.get(0);
        }

        //order online devices
        Collections.sort(onlineDevices, (o1, o2) -> {
            // Applies the same ordering to online devices by last online time, so the smallest
            // online time is tried first and untimed devices last.
            if (o1.getLastOnlineTime() != null && o2.getLastOnlineTime() == null) {
                return -1;
            } else if (o1.getLastOnlineTime() == null && o2.getLastOnlineTime() != null) {
                return 1;
            } else if (o1.getLastOnlineTime() == null && o2.getLastOnlineTime() == null) {
                return 0;
            } else {
                return o1.getLastOnlineTime().compareTo(o2.getLastOnlineTime());
            }
        });
        for (HuaweiDevice dev : onlineDevices) {
            Logger.debug(TAG, "online devices after ordering: " + dev.getPhysicalDeviceId() + " onlineDate:" + dev.getLastOnlineTime());
        }

        //find online device that already has no session
        for (int i = 0; i < onlineDevices.size(); i++) {
            HuaweiDevice device = onlineDevices.get(i);
            if (!terminalIds.contains(device.getPhysicalDeviceId())) {
                return device;
            }
        }
        return null;

    }

    /**
     * Requires a non-empty newPhysicalDeviceId; a null or empty one is rejected with
     * INVALID_PARAMETERS before any network call. The method returns without replacing anything if
     * the device list comes back null, and throws CanNotFindDeviceToReplaceException when no
     * candidate is found.
     */
    public void replaceDevice(boolean isSts, boolean isReAuthenticate, String newPhysicalDeviceId, String[] excludePhysicalDeviceIds) throws ServiceException {
        if (TextUtils.isEmpty(newPhysicalDeviceId)) {
            throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
        }

        // With isSts both tokens are refreshed first. A DeviceListFullException is tolerated, and
        // NOT_LOGGED_IN gets one retry whose other failures propagate. Any other ServiceException
        // is rethrown.
        if (isSts) {
            try {
                authManager.refreshAuthenticate(true);
                authManager.refreshDTAuthenticate(true);
            } catch (ServiceException e) {
                if (e instanceof DeviceListFullException) {
                } else if (ServiceException.StatusCode.NOT_LOGGED_IN == e.statusCode) {
                    try {
                        authManager.refreshAuthenticate(true);
                        authManager.refreshDTAuthenticate(true);
                    } catch (DeviceListFullException ignore) {
                    }
                } else {
                    throw e;
                }
            }
        }
        List<Terminal> terminals = new ArrayList<>();
        // A terminal lookup failure is only logged. The empty list then means no online device
        // counts as having a terminal, so the first sorted online device becomes eligible.
        try {
            terminals = streamManagementService.getTerminals();
        } catch (Exception e) {
            Logger.warn(TAG, "get terminals error: " + e);
        }
        List<HuaweiDevice> devices = null;
        // On failure the list is fetched once more, after a token refresh only for NOT_LOGGED_IN.
        // An exception from the second fetch leaves the method.
        try {
            devices = deviceService.getDeviceList(true);
        } catch (ServiceException e) {
            if (ServiceException.StatusCode.NOT_LOGGED_IN == e.statusCode) {
                try {
                    authManager.refreshAuthenticate(true);
                    authManager.refreshDTAuthenticate(true);
                } catch (de.meldalio.entertaintv.services.model.exception.DeviceListFullException ignore) {
                }
            }
            devices = deviceService.getDeviceList(true);
        }
        if (devices != null) {
            HuaweiDevice replaceableDevice = findReplaceableDevice(terminals, devices, excludePhysicalDeviceIds);
            if (replaceableDevice != null) {
                Logger.debug(TAG, "replaceableDevice found: " + replaceableDevice.getPhysicalDeviceId());
                deviceService.replaceDevice(replaceableDevice, newPhysicalDeviceId);
                Logger.debug(TAG, "replaced device: " + replaceableDevice.getPhysicalDeviceId() + " date:" + replaceableDevice.getLastOfflineTime());
                // Tokens are refreshed after the swap. refreshLogin runs only when
                // isReAuthenticate is set, and silentLogin always follows.
                authManager.refreshAuthenticate(true);
                authManager.refreshDTAuthenticate(true);
                if (isReAuthenticate) {
                    authManager.refreshLogin(true);
                }

                authManager.silentLogin(true, true);
            } else {
                Logger.debug(TAG, "Error findReplaceableDevice");
                throw new CanNotFindDeviceToReplaceException();
            }

        }
    }
    @Override
    public Cancellable replaceDevice(final boolean isSts, final boolean isReAuthenticate, @Nullable Callback<Void> callback, @Nullable Callback<Exception> errorCallback) {
        // Runs the two-argument blocking replaceDevice through CallbackTask. Success reaches
        // callback with no value, failures reach errorCallback, and the returned Cancellable
        // controls the task.
        return new CallbackTask<Void, Exception>(callback, errorCallback) {
            @Override
            public Void call(Void... params) throws ServiceException {
                replaceDevice(isSts, isReAuthenticate);
                return null;
            }
        }.executeAndReturn();
    }
    @Override
    public Cancellable replaceDevice(final boolean isSts, final boolean isReAuthenticate, final String newPhysicalDeviceId, final String[] excludePhysicalDeviceIds, @Nullable Callback<Void> callback, @Nullable Callback<Exception> errorCallback) {
        // Wraps the explicit-id variant the same way, including its empty-id check and exclusion
        // list.
        return new CallbackTask<Void, Exception>(callback, errorCallback) {
            @Override
            public Void call(Void... params) throws ServiceException {
                replaceDevice(isSts, isReAuthenticate, newPhysicalDeviceId, excludePhysicalDeviceIds);
                return null;
            }
        }.executeAndReturn();
    }

}
