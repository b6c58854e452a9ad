/*
 * Describes one remote device through strings, two dates and a list of parental-control settings,
 * and implements RemoteDevice. Online and capability flags stay as raw strings and become booleans
 * only by comparison with "1". Three RemoteDevice methods return a fixed false, and a named
 * parental-control entry can be looked up in the held list.
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.RemoteDevice;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HuaweiDevice implements Serializable, RemoteDevice {

	private static final long serialVersionUID = 300497706512186560L;

	private String channelNamespace;
	private String channelNamespaceName;
	private String deviceId;
	private String deviceName;
	private String deviceToken;
	private String deviceType;
	private String fps;
	private String definition;
	private String includeExtendedSatChannel;

	/**
	 * The three capability fields below are read from JSON keys that differ in case from the field
	 * names.
	 */
	@SerializedName("isSupportDVBS")
	private String isSupportDvbs; // 1 is supported

	@SerializedName("isSupportPVR")
	private String isSupportPvr; // 1 is supported

	@SerializedName("isSupportRPVR")
	private String isSupportRpvr; // 1 is supported

	/**
	 * Raw string; isOnline() treats only "1" as online.
	 */
	private String isonline;
	/**
	 * Held as Date, unlike nextWakeupTime, which stays a raw string.
	 */
	private Date lastOfflineTime;
	private Date lastOnlineTime;
	private String nextWakeupTime;
	private String physicalDeviceId;
	private String status;
	private List<HuaweiParentalCtrlCfg> parentalCtrlCfg;
	private String terminalType;
	private String terminalVendor;

	public String getChannelNamespace() {
		return channelNamespace;
	}

	public String getChannelNamespaceName() {
		return channelNamespaceName;
	}

	public String getDefinition() {
		return definition;
	}

	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getFps() {
		return fps;
	}

	public String getIncludeExtendedSatChannel() {
		return includeExtendedSatChannel;
	}

	public Date getLastOfflineTime() {
		return lastOfflineTime;
	}

	public Date getLastOnlineTime() {
		return lastOnlineTime;
	}

	public String getNextWakeupTime() {
		return nextWakeupTime;
	}

	public List<HuaweiParentalCtrlCfg> getParentalCtrlCfg() {
		return parentalCtrlCfg;
	}

	public String getPhysicalDeviceId() {
		return physicalDeviceId;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String getTerminalType() {
		return terminalType;
	}

	public String getTerminalVendor() {
		return terminalVendor;
	}

	public boolean isDvbsSupported() {
		// 1 is supported, anything else (including null) is not
		return "1".equals(isSupportDvbs);
	}

	@Override
	public boolean isOnline() {
		// "1" indicates that the device is online
		return "1".equals(isonline);
	}

	public boolean isPvrSupported() {
		// 1 is supported, anything else (including null) is not
		return "1".equals(isSupportPvr);
	}

	public boolean isRpvrSupported() {
		// 1 is supported, anything else (including null) is not
		return "1".equals(isSupportRpvr);
	}

	/**
	 * Returns the first entry whose name matches ignoring case, or null when none does.
	 */
	public HuaweiParentalCtrlCfg getParentalCtrlCfg(String name) {
		// Neither the list nor each entry's name is checked for null, so both must be present when
		// this is called.
		for (HuaweiParentalCtrlCfg parentalCtrlCfg : parentalCtrlCfg) {
			if (parentalCtrlCfg.getName().equalsIgnoreCase(name)) {
				return parentalCtrlCfg;
			}
		}
		return null;
	}

	// Required by RemoteDevice; not supported for Huawei devices, so always false.
	@Override
	public boolean isSupported() {
		return false;
	}

	/**
	 * Fixed to false like isSupported and isActive; the only device state derived from the data is
	 * online status and capabilities.
	 */
	@Override
	public boolean isSmartControlActivated() {
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}
}
