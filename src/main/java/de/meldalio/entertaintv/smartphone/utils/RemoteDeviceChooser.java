/*
 * Decides how to open the remote control for the user's TV device and drives the connection to it.
 * connectRemote picks one path from the stored device, the executor's connection state and the DCP
 * device cache: open the controller at once, reconnect to the stored device, wait for or start a
 * device query, or show the chooser. A connection runs as a chain of async callbacks:
 * startMqttAuthorization obtains a bootstrap with the control API key, connectWithBootstrap
 * connects the executor with it, and onConnected stores the device in Settings and opens the
 * controller overlay. cancel stops the request in flight and the online-status check.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;

import logging.Logger;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.resources.DrawableIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteChooserOverlay;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteControllerOverlay;
import de.meldalio.entertaintv.smartphone.model.ActiveRemoteDevice;
import de.meldalio.entertaintv.smartphone.model.RemoteDeviceList;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class RemoteDeviceChooser implements Cancellable {

    /**
     * Held weakly, so this object does not keep the activity reachable; get() returns null once
     * the activity is collected, and that value is passed as is to the overlay, dialog and
     * progress helpers.
     */
    private WeakReference<Activity> activityRef;
    /**
     * When false, showDeviceChooser never connects straight to a single device or to the stored
     * device, and onChooserClosed never opens the controller; the chooser overlay is shown
     * instead.
     */
    private boolean autoConnect = true;
    /**
     * Set when a device query is started or already running, and cleared when cached devices are
     * shown under the call-time limit; this class only writes it, and callers read it through
     * isDeviceQueryPending.
     */
    private boolean deviceQueryPending;
    /**
     * Created lazily by startTrackedTask and then reused for every later tracked task.
     */
    private DeviceStatusChecker connectCancelable;
    /**
     * Each step of the connect chain overwrites this, so cancel stops only the step that is
     * currently running.
     */
    private Cancellable pendingRequest;

    public RemoteDeviceChooser(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setDeviceQueryPending(boolean deviceQueryPending) {
        this.deviceQueryPending = deviceQueryPending;
    }

    public boolean isDeviceQueryPending() {
        return deviceQueryPending;
    }

    /**
     * The branches are tried in order and the first match wins. For example, with a stored device
     * whose cached entry can receive messages but a disconnected executor, the first branch fails
     * and the second reconnects without a new query. onAuthFailed calls this with false, so its
     * retry tracks no second analytics event.
     */
    public void connectRemote(boolean analytics) {
        if (analytics) {
            ServiceLocator.analyticsService.trackEvent(EventHit.REMOTE_CONTROL);
        }

        // Even with a live connection the online-status check runs first, so an offline device
        // only hides the progress instead of opening the controller.
        if (Settings.getRemoteDevice() != null && ServiceLocator.asyncExecutor.isConnected()
                && ServiceLocator.dcpService.getDeviceCache() != null) {
            // If connection is active, no need to reconnect
            startTrackedTask(() -> showControllerOverlay());
        } else if (hasConnectableCachedDevice()) {
            // Stored device is in the cache and can receive messages
            retryConnect();
        } else if (ServiceLocator.dcpService.isDeviceQueryRunning()) {
            // Query already running, just show progress
            deviceQueryPending = true;
            showProgress();
        } else if (ServiceLocator.dcpService.getDeviceCache() != null
                && ServiceLocator.dcpService.isDeviceCallTimeLimitActive()) {
            // Limit active and we have a cache value to show
            deviceQueryPending = false;
            showDeviceChooser();
        } else {
            // Nothing in cache or limit not active, start query
            ServiceLocator.dcpService.async().getDevices(null,
                    this::onDeviceQueryError);
            deviceQueryPending = true;
            showProgress();
        }
    }

    private void showControllerOverlay() {
        hideProgress();
        RemoteControllerOverlay.show(activityRef.get(), null);
    }

    @Override
    public void cancel() {
        TaskCanceller.cancelAll(pendingRequest, connectCancelable);
    }

    /**
     * A failed home-network check ends the method with the wrong-wifi overlay as its only result.
     */
    public void showDeviceChooser() {
        if (!checkHomeWifi()) {
            return;
        }

        RemoteDeviceList devices = RemoteDeviceList.collectDevices();
        List<DcpDevice> dcpDevices = devices.getDcpDevices();
        List<HuaweiDevice> huaweiDevices = devices.getHuaweiDevices();
        // Raw list of all collected devices; its size, not the DCP count alone, decides whether
        // the single-device shortcut below applies.
        List remoteDevices = devices.getRemoteDevices();

        // Without DCP devices the generic chooser dialog gets true only when exactly one device is
        // in the other list; a null list counts as not one.
        if (AppUtils.isEmptyCollection(dcpDevices)) {
            // no DCP devices
            boolean onlyOneHuawei = huaweiDevices != null && huaweiDevices.size() == 1;
            DialogUtils.showRemoteDeviceChooser(activityRef.get(), onlyOneHuawei);
        } else if (remoteDevices.size() == 1 && dcpDevices.size() == 1 && autoConnect) {
            DcpDevice device = dcpDevices.get(0);
            // Checked in order: a device able to receive messages is connected; an unsupported one
            // gets the chooser dialog; a supported, online one with Smart Control off gets the
            // activation overlay; anything else gets the inactive overlay.
            if (device.isAbleToReceiveMessages()) {
                // No chooser, single device, directly connect
                startMqttAuthorization(device, this::onConnectError);
            } else if (!device.isSupported()) {
                DialogUtils.showRemoteDeviceChooser(activityRef.get(), true);
            } else if (!device.isSmartControlActivated() && device.isOnline()) {
                // Device supported and is online, but need to activate Smart Control
                DialogUtils.showResourceOverlay(activityRef.get(),
                        StringResources.remote_device_chooser_activate_smart_control_title,
                        StringResources.remote_device_chooser_activate_smart_control_message,
                        DrawableIds.ic_tv_settings);
            } else {
                // Device inactive
                DialogUtils.showResourceOverlay(activityRef.get(),
                        StringResources.remote_device_chooser_inactive_stb_title,
                        StringResources.remote_device_chooser_inactive_stb_message,
                        DrawableIds.ic_tv_exclamation_mark);
            }
        } else {
            ActiveRemoteDevice active = Settings.getRemoteDevice();
            if (active != null && autoConnect) {
                // Is there a connected remote device?
                for (DcpDevice device : dcpDevices) {
                    // Matches on physical device id only, and the connection then uses the stored
                    // device object rather than the freshly collected one.
                    if (Objects.equals(device.getPhysicalDeviceId(),
                            active.getDcpDevice().getPhysicalDeviceId())
                            && device.isAbleToReceiveMessages()) {
                        // The active device is among the answers and reachable - try to connect with it
                        startMqttAuthorization(active.getDcpDevice(), this::onConnectError);
                        return;
                    }
                }
            }

            // Reached when autoConnect is off, no device is stored, or no collected device matches
            // the stored one and can receive messages.
            RemoteChooserOverlay.show(activityRef.get(), remoteDevices, this::onChooserClosed);
        }
    }

    /**
     * Shows progress and runs action only when the online check reports the device online and the
     * checker was not cancelled; any other outcome just hides the progress. An existing checker is
     * cancelled and then reused for the new check.
     */
    private void startTrackedTask(Runnable action) {
        if (connectCancelable != null) {
            connectCancelable.cancel();
        } else {
            connectCancelable = new DeviceStatusChecker();
        }
        showProgress();
        connectCancelable.checkOnlineStatus(online -> onTaskFinished(action, online));
    }

    private void retryConnect() {
        startTrackedTask(this::connectActiveDevice);
    }

    /**
     * Reached only through retryConnect, after hasConnectableCachedDevice found a stored device.
     * Its failure path is onAuthFailed, unlike the chooser paths, so a failing stored device is
     * forgotten and the whole decision is run again.
     */
    private void connectActiveDevice() {
        if (checkHomeWifi()) {
            startMqttAuthorization(Settings.getRemoteDevice().getDcpDevice(), this::onAuthFailed);
        } else {
            hideProgress();
        }
    }

    /**
     * Cancellation is checked first, so a cancelled check never runs the action even when it
     * reports the device online.
     */
    private void onTaskFinished(Runnable action, Boolean deviceOnline) {
        if (connectCancelable.isCancelled()) {
            hideProgress();
        } else if (deviceOnline) {
            action.run();
        } else {
            hideProgress();
        }
    }

    /**
     * IS_SKIP_HOME_WIFI_CHECK passes without asking the authentication. On failure the overlay is
     * shown here and callers just stop.
     */
    private boolean checkHomeWifi() {
        if (Settings.IS_SKIP_HOME_WIFI_CHECK || ServiceLocator.authManager.getAuthentication()
                .getHuaweiDTAuthenticate().isAtHome()) {
            return true;
        } else {
            // Not at home
            DialogUtils.showResourceOverlay(activityRef.get(),
                    StringResources.remote_device_chooser_wrong_wifi_title,
                    StringResources.remote_device_chooser_wrong_wifi_message,
                    DrawableIds.ic_home_wifi);
        }

        return false;
    }

    /**
     * True only when a device is stored, the cache is non-empty, and the cached entry with the
     * same physical id can receive messages; the stored object's own flags are not consulted.
     */
    private boolean hasConnectableCachedDevice() {
        ActiveRemoteDevice active = Settings.getRemoteDevice();
        List<DcpDevice> dcpDevices = ServiceLocator.dcpService.getDeviceCache();
        if (active == null || ServiceTools.isEmpty(dcpDevices)) {
            return false;
        }

        for (DcpDevice cached : dcpDevices) {
            if (Objects.equals(active.getDcpDevice().getPhysicalDeviceId(),
                    cached.getPhysicalDeviceId()) && cached.isAbleToReceiveMessages()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The bootstrap result is passed on with the same device and error callback, so one ko covers
     * both the authorization and the connect step.
     */
    private void startMqttAuthorization(DcpDevice device, Callback<Exception> ko) {
        showProgress();
        pendingRequest = ServiceLocator.dcpService.async().authorizeMqtt(
                ServiceLocator.serviceRegistry.getControlMetadata().getDcpApiKey(),
                d -> onBootstrapReceived(device, ko, d), ko::accept);
    }

    private void showProgress() {
        AppUtils.showProgress(activityRef.get());
    }

    private void onBootstrapReceived(DcpDevice device, Callback<Exception> ko,
            DcpBootstrap bootstrap) {
        connectWithBootstrap(bootstrap, device, ko);
    }

    private void connectWithBootstrap(DcpBootstrap bootstrap, DcpDevice device,
            Callback<Exception> ko) {
        pendingRequest = ServiceLocator.asyncExecutor.async().connect(bootstrap,
                connected -> onConnected(device, connected), ko);
    }

    /**
     * The device is stored only after the connection succeeds, which also replaces Settings'
     * in-memory copy; a failed attempt through onConnectError leaves the earlier stored device in
     * place.
     */
    private void onConnected(DcpDevice device, Void ignored) {
        Settings.setRemoteDevice(new ActiveRemoteDevice(device));
        hideProgress();
        RemoteControllerOverlay.show(activityRef.get(),
                LocalizedText.getResourceText(
                        StringResources.remote_device_chooser_successfully_connected));
    }

    private void onConnectError(Exception e) {
        Logger.logException(e);
        hideProgress();
        // Shows a snackbar with a fixed user text code; the stored device is kept.
        Snackbar.error(activityRef.get(), LocalizedText.getUserText("8000002"));
    }

    private void onDeviceQueryError(ServiceException se) {
        Logger.logException(se);
        hideProgress();
        DialogUtils.showErrorOverlay(activityRef.get(), "8000001");
    }

    private void hideProgress() {
        AppUtils.hideProgress(activityRef.get());
    }

    /**
     * Opens the controller only when the previous layout status is GONE, a device is stored, the
     * executor is connected and autoConnect is on; any other close does nothing.
     */
    private void onChooserClosed(FullScreenOverlay overlay, LayoutStatus prev, boolean first) {
        if (prev == LayoutStatus.GONE && Settings.getRemoteDevice() != null
                && ServiceLocator.asyncExecutor.isConnected() && autoConnect) {
            // Connection established during overlay display - directly open controller overlay
            RemoteControllerOverlay.show(activityRef.get(),
                    LocalizedText.getResourceText(
                            StringResources.remote_device_chooser_successfully_connected));
        }
    }

    /**
     * Clearing the stored device first means the retried connectRemote cannot match its first two
     * branches, so it queries or shows the chooser instead of retrying the same device.
     */
    private void onAuthFailed(Exception e) {
        Logger.logException(e);
        hideProgress();

        // Forget the stored device
        Settings.setRemoteDevice(null);

        // Try again
        connectRemote(false);
    }
}
