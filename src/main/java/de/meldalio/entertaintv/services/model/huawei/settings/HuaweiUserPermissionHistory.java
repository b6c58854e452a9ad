/*
 * Mutable record of one change to a user permission: when it changed, on which device and software
 * version, its status and its origin. It can be built empty and filled through chained setters, or
 * filled in one step by the six-argument constructor. The class does not implement Serializable.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

public class HuaweiUserPermissionHistory {
    private static final long serialVersionUID = -1705046003233529716L;

    private String changedAt;
    private String deviceModel;
    private String deviceId;
    private String softwareVersion;
    private String status;
    private String origin;

    /**
     * Leaves every field null until the setters are called.
     */
    public HuaweiUserPermissionHistory() {
    }

    /**
     * Static accessor for the constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getChangedAt() {
        return changedAt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each setter returns this, so calls can chain, for example new
     * HuaweiUserPermissionHistory().setStatus(s).setOrigin(o).
     */
    public HuaweiUserPermissionHistory setChangedAt(String changedAt) {
        this.changedAt = changedAt;
        return this;
    }

    public HuaweiUserPermissionHistory setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public HuaweiUserPermissionHistory setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public HuaweiUserPermissionHistory setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public HuaweiUserPermissionHistory setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
        return this;
    }

    public HuaweiUserPermissionHistory setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * The argument order differs from the getter order, and all six arguments are Strings, so
     * swapped arguments still compile and fill the wrong fields silently.
     */
    public HuaweiUserPermissionHistory(String changedAt, String deviceModel, String deviceId, String softwareVersion, String status, String origin) {
        this.changedAt = changedAt;
        this.deviceModel = deviceModel;
        this.deviceId = deviceId;
        this.softwareVersion = softwareVersion;
        this.status = status;
        this.origin = origin;
    }
}
