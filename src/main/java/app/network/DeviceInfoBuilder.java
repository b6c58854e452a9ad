/*
 * Collects device network details through chained setters that each return this. The MAC and IP
 * getters replace a null or empty value with a fixed placeholder address, so callers always get a
 * non-empty string.
 */
package app.network;

import android.text.TextUtils;

public class DeviceInfoBuilder {
    /**
     * Starts as an empty string, while the other three fields start as null.
     */
    private String deviceModel = "";
    private String macAddress;
    private String ipAddress;
    private String carrierName;

    public DeviceInfoBuilder() {
    }

    public String getMacAddress() {
        // Both null and "" fall back to the placeholder, because TextUtils.isEmpty treats them
        // alike.
        return TextUtils.isEmpty(macAddress) ? "02:00:00:00:00:00" : macAddress;
    }

    public String getIpAddress() {
        return TextUtils.isEmpty(ipAddress) ? "0.0.0.0" : ipAddress;
    }

    public DeviceInfoBuilder setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public DeviceInfoBuilder setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public DeviceInfoBuilder setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public DeviceInfoBuilder setCarrierName(String carrierName) {
        this.carrierName = carrierName;
        return this;
    }
}
