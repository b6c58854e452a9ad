/*
 * Shows the active remote device's name and, when tapped, reloads devices from the device service
 * before opening the chooser overlay. The label is hidden unless there are at least two devices
 * and an active one. The overlay's status callback compares the active device before and after the
 * overlay closes. When it differs, the label is refreshed and a success message appears once the
 * overlay is gone.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import app.core.ServiceLocator;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.ActiveRemoteDevice;
import de.meldalio.entertaintv.smartphone.model.RemoteDeviceList;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import hu.sydator.commons.threading.Cancellable;

import app.resources.StringResources;
import app.resources.ViewIds;

public class DeviceChooserController extends RemoteButtonController {

    private TextView textViewDeviceChooser;
    private ActiveRemoteDevice activeRemoteDevice;
    private RemoteDeviceList remoteDeviceList;
    /**
     * Written when the overlay starts animating out and read when it reaches GONE. It is reset on
     * every click.
     */
    private boolean deviceChanged;

    public DeviceChooserController(View view) {
        textViewDeviceChooser = view.findViewById(ViewIds.textViewDeviceChooser);

        textViewDeviceChooser.setOnClickListener(this);

        // Collected once here and re-collected only after a successful fetch in onClick.
        remoteDeviceList = RemoteDeviceList.collectDevices();

        refreshDevice();
    }

    private void refreshDevice() {
        activeRemoteDevice = Settings.getRemoteDevice();

        // INVISIBLE rather than GONE keeps the label's space in the layout.
        if (remoteDeviceList.getRemoteDevices() == null ||
                remoteDeviceList.getRemoteDevices().size() < 2 ||
                activeRemoteDevice == null) {

            // Do not show device chooser
            textViewDeviceChooser.setVisibility(View.INVISIBLE);
        } else {
            String deviceName = activeRemoteDevice.getDcpDevice().getDeviceName();

            textViewDeviceChooser.setVisibility(View.VISIBLE);
            textViewDeviceChooser.setText(deviceName);
            textViewDeviceChooser.setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_remote_device_selected,
                KeyValue.ofSingle("deviceName", deviceName)));
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.performHaptic(v);

        deviceChanged = false;

        final Activity activity = (Activity) v.getContext();
        AppUtils.showProgress(activity);

        // The success callback does not use its devices argument; it re-collects the list. The
        // overlay opens only if the activity is still alive, since the callback can arrive after
        // the activity is gone.
        final Cancellable task = ServiceLocator.dcpService.async().getDevices(devices -> {
            remoteDeviceList = RemoteDeviceList.collectDevices();

            AppUtils.hideProgress(activity);

            if (AppUtils.isActivityAlive(activity)) {
                showOverlay(activity);
            }
        }, error -> {
            Logger.error(error);

            AppUtils.hideProgress(activity);

            // Progress is hidden on both paths. On failure a generic user message is shown and the
            // overlay does not open.
            Snackbar.error(activity, LocalizedText.getUserText("8000001"));
        });

        // Passes the task to the owner so it can be cancelled. setListener must have run before
        // any click, or this throws NullPointerException.
        listener.onApiCall(task);
    }

    public void showOverlay(Activity activity) {
        // The bottom bar is disabled while the overlay is open; nothing in this class enables it
        // again.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomBarEnabled(false);
        }

        RemoteChooserOverlay.show(activity, remoteDeviceList.getRemoteDevices(), (overlay, status, isAnimating) -> {
            if (status == LayoutStatus.GONE && deviceChanged) {
                Snackbar.message(activity, LocalizedText.getResourceText(StringResources.remote_device_chooser_successfully_connected));
            } else if (status == LayoutStatus.ANIMATING_OUT) {
                // This is a reference comparison against the device cached by the last
                // refreshDevice call. refreshDevice then caches the new device, but the flag stays
                // set for the GONE event that follows.
                deviceChanged = (activeRemoteDevice != Settings.getRemoteDevice());

                refreshDevice();
            }
        });
    }
}
