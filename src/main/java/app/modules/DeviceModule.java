/*
 * Shows one device as a clickable row, with an optional divider below. The row's text lists the
 * device's name, client ID, online state, last offline and online times and active flag. Clicking
 * the row hands the device to the listener.
 */
package app.modules;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import module.adapter.ModuleAdapter;

import ui.expandable.ScaledModule;

public class DeviceModule extends ScaledModule {

	private HuaweiDevice device;
	private OnDeviceClickListener listener;
	private boolean showDivider;

	public DeviceModule(HuaweiDevice device, OnDeviceClickListener listener, boolean showDivider) {
		// Passes the device row layout to the scaled module base.
		super(LayoutIds.module_device);
		this.device = device;
		this.listener = listener;
		this.showDivider = showDivider;
	}

	private String describe() {
		// Uses the first non-empty value among device name, vendor and type, and falls back to a
		// localized missing-name text.
		String name = (!TextUtils.isEmpty(device.getDeviceName()))
				? device.getDeviceName() : (!TextUtils.isEmpty(device.getTerminalVendor()))
					? device.getTerminalVendor() : (!TextUtils.isEmpty(device.getTerminalType()))
							? device.getTerminalType() : LocalizedText.getResourceText(StringResources.device_missing_name);
		// A missing time appears as the text none instead of a formatted timestamp.
		String lastOffline = (device.getLastOfflineTime() == null) ? "none" : (Utils.getTimestampInSafiDateTimeString(device.getLastOfflineTime().getTime()));
		String lastOnline = (device.getLastOnlineTime() != null) ? Utils.getTimestampInSafiDateTimeString(device.getLastOnlineTime().getTime()) : "none";
		return name +
				"\nDeviceId (Client Id): " + device.getDeviceId() +
				"\n\n" +
				"LastOfflineTime: " + lastOffline + "\n" +
				"IsOnline: " + device.isOnline() + "\n" +
				"LastOnlineTime: " + lastOnline + "\n" +
				"Active: " + device.isActive();
	}

	private void onDeviceClicked(View view) {
		listener.onDeviceSelected(device);
	}

	@Override
	public void onBindViewHolder(ModuleAdapter.ModuleViewHolder holder) {
		// The base binding runs first; then the text view found by its ID receives the
		// description.
		super.onBindViewHolder(holder);
		((TextView) holder.itemView.findViewById(ViewIds.textView)).setText(AppUtils.firstNonEmpty(describe(), device.getPhysicalDeviceId()));
		holder.itemView.setOnClickListener(this::onDeviceClicked);
		// The divider is set both ways because holders are reused for other rows.
		if (showDivider) {
			holder.itemView.findViewById(ViewIds.bottomLine).setVisibility(View.VISIBLE);
		} else {
			holder.itemView.findViewById(ViewIds.bottomLine).setVisibility(View.GONE);
		}
	}

	public interface OnDeviceClickListener {
		void onDeviceSelected(HuaweiDevice device);
	}
}
