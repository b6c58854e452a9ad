/*
 * Shows one remote device as a list row: its name, its support and availability status, and its
 * smart-control state. The row dims and shows an info icon unless all three flags are true, in
 * which case it shows a connect action instead. Tapping connect starts a chain of steps. First a
 * progress indicator is shown, then MQTT authorisation runs with the DCP API key. On success the
 * returned bootstrap is used to connect, and on that success the device is stored in Settings and
 * the chooser overlay is hidden. A failure at either step logs the error, hides the progress
 * indicator and shows an error snackbar. The handle of the running step is kept in task so that
 * cancel() can stop it.
 */
package app.remote;

import app.core.ServiceLocator;
import logging.Logger;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.ui.holder.RemoteDeviceViewHolder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.RemoteDevice;
import de.meldalio.entertaintv.services.model.dcp.DcpBootstrap;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.remote.RemoteChooserOverlay;
import de.meldalio.entertaintv.smartphone.model.ActiveRemoteDevice;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class RemoteDeviceAdapter extends Module<RemoteDeviceViewHolder> implements Cancellable{

	private RemoteDevice device;
	/**
	 * Holds the most recent async step. activate() overwrites it, so once authorisation succeeds,
	 * cancel() targets the connect step instead.
	 */
	private Cancellable task;

	public RemoteDeviceAdapter(RemoteDevice device) {

		this.device = device;
	}

	private void onStatusInfoClick(View v) {
		showStatusDialog((Activity)v.getContext());
	}

	private void onConnectClick(View v) {
		connect((Activity)v.getContext());
	}

	/**
	 * Both failure paths end here. Hiding the progress indicator closes the one that connect()
	 * opened.
	 */
	private void handleError(Activity activity, Exception e) {
		Logger.log(e);
		AppUtils.hideProgress(activity);
		Snackbar.error(activity, LocalizedText.getUserText("8000002"));
	}

	private void showStatusDialog(Activity activity) {
		// Unsupported devices open the device chooser. A supported device that has smart control
		// off but is online gets the activate-smart-control hint. All other cases get the
		// remote_device_chooser_inactive_stb overlay, for example a device that is offline, or one
		// that has smart control on but is not active.
		if (!device.isSupported()) {
			DialogUtils.showRemoteDeviceChooser(activity, true);
		} else {
			if (!device.isSmartControlActivated() && device.isOnline()) {
				DialogUtils.showResourceOverlay(activity,
						StringResources.remote_device_chooser_activate_smart_control_title,
						StringResources.remote_device_chooser_activate_smart_control_message,
						DrawableIds.ic_tv_settings
				);
			} else {
				DialogUtils.showResourceOverlay(activity,
						StringResources.remote_device_chooser_inactive_stb_title,
						StringResources.remote_device_chooser_inactive_stb_message,
						DrawableIds.ic_tv_exclamation_mark
				);
			}
		}
	}

	private void connect(Activity activity) {
		AppUtils.showProgress(activity);
		// Only a MainActivity has its bottom bar enabled. Other activities skip this step.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setBottomBarEnabled(true);
		}
		// Each lambda captures the activity, so the callbacks report to the screen that started
		// the connection.
		task = ServiceLocator.dcpService.async().authorizeMqtt(
				ServiceLocator.serviceRegistry.getControlMetadata().getDcpApiKey(),
				dcpBootstrap -> onMqttAuthorized(activity, dcpBootstrap),
				e -> onAuthorizeFailed(activity, e)
		);
	}

	private void activate(Activity activity, DcpBootstrap dcpBootstrap) {
		task = ServiceLocator.asyncExecutor.async().connect(dcpBootstrap,
				device1 -> onActivated(activity, device1),
				e -> onActivateFailed(activity, e)
		);
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", and either case picks the plain text.
	 * Otherwise the variant with the terminalType placeholder is filled in.
	 */
	private String getStatusText(int resTextId, int resTextIdWithParam) {

		if (TextUtils.isEmpty(device.getTerminalType())) {
			return LocalizedText.getResourceText(resTextId);
		} else {
			return LocalizedText.getFormattedResource(
					resTextIdWithParam,
					KeyValue.ofSingle("terminalType", device.getTerminalType())
			);
		}
	}

	private void onMqttAuthorized(Activity activity, DcpBootstrap dcpBootstrap) {
		activate(activity, dcpBootstrap);
	}

	private void onAuthorizeFailed(Activity activity, ServiceException e) {
		handleError(activity, e);
	}

	private void onActivated(Activity activity, Void mock) {
		// device is cast to DcpDevice, so connecting requires the RemoteDevice given to the
		// constructor to be a DcpDevice.
		Settings.setRemoteDevice(new ActiveRemoteDevice((DcpDevice)device));

		// activation was successful, dismiss overlay
		AppUtils.hideProgress(activity);

		// getInstance may return null, and in that case only the progress indicator is hidden.
		FullScreenOverlay remoteOverlay = RemoteChooserOverlay.getInstance(activity);
		if (remoteOverlay != null) {
			remoteOverlay.hide(false);
		}
	}

	private void onActivateFailed(Activity activity, Exception e) {
		handleError(activity, e);
	}

	@Override
	public void onBindViewHolder(RemoteDeviceViewHolder holder) {

		// name
		if (!TextUtils.isEmpty(device.getDeviceName())) {
			holder.nameText.setText(device.getDeviceName());
		} else {
			holder.nameText.setText(LocalizedText.getResourceText(StringResources.remote_device_chooser_unknown_device_name));
		}

		boolean supported = device.isSupported();
		boolean activated = device.isActive();
		boolean smartControlActivated = device.isSmartControlActivated();
		// The status text is chosen as follows. An unsupported device gets not_supported. A
		// supported and active device gets available. Any other supported device gets
		// not_available. Each text has a terminal-type variant.
		if(!supported) {
			holder.statusText.setText(getStatusText(StringResources.remote_device_chooser_not_supported, StringResources.remote_device_chooser_not_supported_with_terminal_type));
		} else {
			if (activated) {
				holder.statusText.setText(getStatusText(StringResources.remote_device_chooser_available, StringResources.remote_device_chooser_available_with_terminal_type));
			} else {
				holder.statusText.setText(getStatusText(StringResources.remote_device_chooser_not_available, StringResources.remote_device_chooser_not_available_with_terminal_type));
			}
		}

		// smart control status text
		if(supported) {
			// The smart-control line is shown only for supported devices. For unsupported devices
			// it is GONE.
			holder.smartControlStatusText.setVisibility(View.VISIBLE);
			holder.smartControlStatusText.setText(LocalizedText.getResourceText(smartControlActivated ? StringResources.remote_device_chooser_smart_control_activated : StringResources.remote_device_chooser_smart_control_not_activated));
		} else {
			holder.smartControlStatusText.setVisibility(View.GONE);
		}

		// fading
		if (!supported || !activated || !smartControlActivated) {
			holder.nameText.setAlpha(0.4f);
			holder.statusText.setAlpha(0.4f);
			holder.smartControlStatusText.setAlpha(0.4f);

			holder.connectText.setVisibility(View.GONE);
			holder.infoIcon.setVisibility(View.VISIBLE);
		} else {

			holder.nameText.setAlpha(1f);
			holder.statusText.setAlpha(1f);
			holder.smartControlStatusText.setAlpha(1f);

			holder.connectText.setVisibility(View.VISIBLE);
			holder.connectText.setText(LocalizedText.getResourceText(StringResources.remote_device_chooser_connect));
			holder.infoIcon.setVisibility(View.GONE);
		}

		holder.infoIcon.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_remote_device_status_info));

		// The listeners are set again on every bind, which replaces any listener left from an
		// earlier device bound to the same holder.
		holder.infoIcon.setOnClickListener(v -> onStatusInfoClick(v));
		holder.connectText.setOnClickListener(v -> onConnectClick(v));
	}

	@Override
	public RemoteDeviceViewHolder onCreateViewHolder(ModuleView parent) {
		return new RemoteDeviceViewHolder(parent);
	}

	@Override
	public void cancel() {
		// This cancels whichever step task refers to at that moment, either the authorisation or
		// the connect step.
		TaskCanceller.cancelIfPossible(task);
	}
}
