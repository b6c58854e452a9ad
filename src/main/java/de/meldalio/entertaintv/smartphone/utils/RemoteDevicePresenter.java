/*
 * Leads the user to a remote device. showRemoteDeviceChooser first requires the home network, then
 * loads the device list when asked to refresh or when no cache exists, and re-enters itself once
 * loading succeeds. With a single remote device that is a DCP device able to receive messages, it
 * authorizes and connects directly; otherwise it shows a dialog or the chooser overlay. The view
 * gets onStart before each request, the cancellable handle of each async call through onResult,
 * and onError with a code for the failing step.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;

import app.core.ServiceLocator;

import app.resources.DrawableIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteChooserOverlay;
import de.meldalio.entertaintv.smartphone.model.ActiveRemoteDevice;
import de.meldalio.entertaintv.smartphone.model.RemoteDeviceList;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Presenter for choosing valid remote devices.
 */
public class RemoteDevicePresenter {

    /**
     * Held weakly so the presenter does not keep the activity reachable; a cleared reference makes
     * showRemoteDeviceChooser return at once.
     */
    private WeakReference<Activity> activityRef;
    private TaskCallback view;

    public RemoteDevicePresenter(Activity activity, TaskCallback view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    /**
     * First step of the direct connect: the bootstrap returned by authorization is passed on to
     * connectDcpDevice.
     */
    private void authorizeAndConnect(final DcpDevice dcpDeviceSelected) {
        this.view.onStart();
        // The handle goes to the view so it can cancel the running request.
        this.view.onResult(ServiceLocator.dcpService.async().authorizeMqtt(
            ServiceLocator.serviceRegistry.getControlMetadata().getDcpApiKey(),
            (bootstrap) -> onBootstrapAuthorized(dcpDeviceSelected, bootstrap),
            this::onAuthorizeError
        ));
    }

    private void connectDcpDevice(DcpBootstrap dcpBootstrap, final DcpDevice dcpDeviceSelected) {
        this.view.onResult(ServiceLocator.asyncExecutor.async().connect(
            dcpBootstrap,
            (result) -> onConnectSuccess(dcpDeviceSelected, result),
            this::onConnectError
        ));
    }

    private void loadDevices() {
        this.view.onStart();
        this.view.onResult(ServiceLocator.dcpService.async().getDevices(
            this::onDevicesLoaded,
            this::onDevicesError
        ));
    }

    private void onBootstrapAuthorized(final DcpDevice dcpDeviceSelected, DcpBootstrap bootstrap) {
        connectDcpDevice(bootstrap, dcpDeviceSelected);
    }

    private void onAuthorizeError(ServiceException error) {
        // Authorization and connection failures share one error code, distinct from the one used
        // for loading devices.
        view.onError(error, "8000002");
    }

    /**
     * The device is stored as the active remote before the view is told to complete and then to
     * close.
     */
    private void onConnectSuccess(final DcpDevice device, Void result) {
        Settings.setRemoteDevice(new ActiveRemoteDevice(device));
        view.onComplete();
        view.onCancel();
    }

    private void onConnectError(Exception error) {
        view.onError(error, "8000002");
    }

    private void onDevicesLoaded(final List<DcpDevice> data) {
        // A non-null list re-enters the chooser with refresh false; a null list is reported with
        // the device-loading error code.
        if (data != null) {
            this.showRemoteDeviceChooser(false);
        } else {
            view.onError(new Exception("DCP Device list null"), "8000001");
        }
    }

    private void onDevicesError(ServiceException error) {
        view.onError(error, "8000001");
    }

    private void onOverlayStatusChanged(FullScreenOverlay overlay, LayoutStatus status, boolean destroy) {
        // Only a hidden overlay that is not being destroyed is handled; the view closes if a
        // remote device is stored and the executor reports a connection.
        if (!destroy && status == LayoutStatus.GONE) {

            boolean connected = Settings.getRemoteDevice() != null;
            if (connected && ServiceLocator.asyncExecutor.isConnected()) {
                view.onCancel();
            }
        }
    }

    public void showRemoteDeviceChooser(boolean refresh) {
        if (activityRef.get() == null) {
            return;
        }

        // The home-network check can be bypassed by a settings flag; otherwise away from home a
        // dialog is shown and nothing is loaded.
        if (!Settings.IS_SKIP_HOME_WIFI_CHECK && !ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().isAtHome()) {
            DialogUtils.showResourceOverlay(
                this.activityRef.get(),
                StringResources.remote_device_chooser_wrong_wifi_title,
                StringResources.remote_device_chooser_wrong_wifi_message,
                DrawableIds.ic_home_wifi
            );
            return;
        }

        // Loading calls back into this method through onDevicesLoaded, so the device branches
        // below run after loading.
        if (refresh || ServiceLocator.dcpService.getDeviceCache() == null) {
            this.loadDevices();
        } else {
            RemoteDeviceList deviceList = RemoteDeviceList.collectDevices();
            List<DcpDevice> dcpDevices = deviceList.getDcpDevices();
            List<HuaweiDevice> huaweiDevices = deviceList.getHuaweiDevices();
            List remoteDevices = deviceList.getRemoteDevices();

            // Null or empty DCP list shows a dialog; its flag is true only when exactly one Huawei
            // device exists.
            if (AppUtils.isEmptyCollection(dcpDevices)) {
                DialogUtils.showRemoteDeviceChooser(this.activityRef.get(), huaweiDevices != null && huaweiDevices.size() == 1);
            } else if (remoteDevices.size() == 1 && dcpDevices.size() == 1 && dcpDevices.get(0).isAbleToReceiveMessages()) {
                // Example: one remote device overall and it is the single DCP device able to
                // receive messages, so the chooser is skipped and it connects directly.
                this.authorizeAndConnect(dcpDevices.get(0));
            } else {
                // show remote device chooser
                RemoteChooserOverlay.show(this.activityRef.get(), remoteDevices, this::onOverlayStatusChanged);
                // The overlay handles the choice itself; its status callback closes the view later
                // if a connection exists.
                view.onComplete();
            }
        }
    }

}
