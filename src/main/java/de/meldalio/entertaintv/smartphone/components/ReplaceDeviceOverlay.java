/*
 * Lets the user pick one of the registered devices to be replaced by this device or, in cast mode,
 * by the cast device. show() loads the device list behind a progress dialog, then opens a bottom
 * sheet with one DeviceModule per eligible device. Picking a device opens a yes/no sheet: yes runs
 * the replace request, no reopens the list. The replace result closes the sheet and reports
 * success or failure through the gone listener. The activity is held weakly and cleared once the
 * replace request finishes.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.app.Activity;
import android.view.View;

import app.core.ServiceLocator;
import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import app.details.ProgressDialogFragment;
import app.modules.DeviceModule;
import app.resources.StringResources;

import cast.CastUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReplaceDeviceOverlay {
    public interface OnOverlayGoneListener {
        void onOverlayGone(boolean active);
    }

    private static final String TAG = ReplaceDeviceOverlay.class.getSimpleName();

    private WeakReference<Activity> activity;
    private ProgressDialogFragment progressDialog;
    /**
     * The pending request, if any. Each result callback sets it to null before hiding the
     * progress, so a cancel triggered by dismissing the dialog finds nothing to cancel.
     */
    private Cancellable task;
    private OnOverlayGoneListener goneListener;
    private List<HuaweiDevice> devices;
    private int systemUiVisibility = -1;
    private boolean forCast;

    public ReplaceDeviceOverlay(Activity activity) { this(activity, false); }

    public ReplaceDeviceOverlay(Activity activity, boolean forCast) {
        this.activity = new WeakReference<>(activity);
        this.forCast = forCast;
    }

    /**
     * Hides the progress only when a request is pending.
     */
    private void cancel() {
        if (task != null) {
            task.cancel();
            hideProgress();
        }
    }

    private void confirmDeviceReplace(HuaweiDevice device) {
        DialogUtils.showYesNoSheet(activity.get(), LocalizedText.getResourceText(StringResources.device_registration_title), LocalizedText.getResourceText(StringResources.device_registration_alert), (View view) -> {
            replaceDevice(device);
        }, (View view) -> {
            initData();
        })
        .setSheetId(OverlayId.REPLACE_DEVICE)
        .setCustomSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Skips set-top-box device types and, in cast mode, the device whose physical id matches this
     * device's id, ignoring case. The last argument is true for every device except the last of
     * the full list, counted before skipping. With three devices where the third is skipped, both
     * shown modules get true.
     */
    private List<Module<?>> getModules() {
        String androidId = DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());
        List<Module<?>> modules = new ArrayList<>();
        int index = 0;
        for (HuaweiDevice device : devices) {
            String deviceId = device.getPhysicalDeviceId();

            if (forCast && androidId.equalsIgnoreCase(deviceId)) {
                index++;
                continue;
            }

            if (ServiceTools.equalsAny(device.getDeviceType(), ServiceLocator.serviceRegistry.getControlMetadata().getStbDeviceTypes())) {
                index++;
                continue;
            }

            modules.add(new DeviceModule(device, selectedDevice -> confirmDeviceReplace(selectedDevice), index < devices.size() - 1));
            index++;
        }

        return modules;
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
            progressDialog = null;
        }
    }

    private void hideSheet() {
        BottomSheet.tryToClose(activity.get());
    }

    private void initData() {
        if (devices != null) {
            new BottomSheet.Builder(activity.get())
                    .title(LocalizedText.getResourceText(StringResources.device_registration_title))
                    .modules(getModules())
                    .systemUiVisibility(systemUiVisibility)
                    .id(OverlayId.REPLACE_DEVICE)
                    .disallowBackPress(forCast)
                    .show();
        }
    }

    private void loadData() {
        showProgress();

        task = ServiceLocator.huaweiService.device().async()
                .getDeviceList(true, list -> {
                    this.devices = list;
                    task = null;
                    initData();
                    hideProgress();
                }, e -> {
                    Logger.logError(e);
                    task = null;
                    hideProgress();
                    showSnackbar(LocalizedText.getUserText("1000000"));
                });
    }

    private void replaceDevice(HuaweiDevice device) {
        // The id that takes the selected device's place: the cast device's id in cast mode,
        // otherwise this device's id.
        String deviceId = forCast ? CastUtils.fetchCastDeviceId() : DeviceIdProvider.getDeviceId(SessionApplication.getAppContext());

        showProgress();

        task = ServiceLocator.huaweiService.device().async()
                .replaceDevice(device, deviceId, v -> {
                    task = null;
                    hideProgress();
                    hideSheet();
                    activity.clear();

                    if (goneListener != null) {
                        goneListener.onOverlayGone(true);
                    }
                }, e -> {
                    Logger.logWarning(e);
                    task = null;
                    hideProgress();
                    hideSheet();

                    if (goneListener != null) {
                        goneListener.onOverlayGone(false);
                    }

                    // The snackbar needs the activity, so it is shown before the reference is
                    // cleared.
                    showSnackbar(LocalizedText.getUserText("2002001"));

                    activity.clear();
                });
    }

    /**
     * Any earlier dialog is dismissed first, so only one dialog is tracked. Cancelling or
     * dismissing the new dialog cancels the pending request.
     */
    private void showProgress() {
        hideProgress();

        progressDialog = new ProgressDialogFragment();
        progressDialog.setCancelListener(dialog -> cancel());
        progressDialog.setDismissListener(dialog -> cancel());
        progressDialog.showProgress(activity.get());
    }

    private void showSnackbar(String message) {
        Snackbar.message(activity.get(), message);
    }

    public ReplaceDeviceOverlay setGoneListener(OnOverlayGoneListener listener) {
        this.goneListener = listener;
        return this;
    }

    public ReplaceDeviceOverlay setSystemUiVisibility(int systemUiVisibility) {
        this.systemUiVisibility = systemUiVisibility;
        return this;
    }

    /**
     * Every call starts with a fresh device list load, even if a list was loaded before.
     */
    public void show() { loadData(); }
}
