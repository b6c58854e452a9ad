/*
 * Describes a remote device by name, id, power state and flags, and derives readiness in three
 * layers. isOnline looks only at the power state, isActive also needs reachable, and
 * isAbleToReceiveMessages also needs remoteControlAllowed. isSupported is always true.
 */
package de.meldalio.entertaintv.services.model.dcp;

import de.meldalio.entertaintv.services.model.RemoteDevice;
import de.meldalio.entertaintv.services.util.ServiceTools;

public class DcpDevice implements RemoteDevice {

    private String deviceName;
    private String physicalDeviceId;
    private String powerState;
    private String terminalType;
    private boolean reachable;
    private boolean remoteControlAllowed;
    private boolean voiceSupported;

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getPowerState() {
        return powerState;
    }

    @Override
    public String getTerminalType() {
        return terminalType;
    }

    /**
     * Example: powerState "standby", reachable true and remoteControlAllowed false make isActive
     * true but this false.
     */
    public boolean isAbleToReceiveMessages() {
        return isActive() && remoteControlAllowed;
    }

    @Override
    public boolean isActive() {
        return isOnline() && reachable;
    }

    @Override
    public boolean isOnline() {
        // Both "online" and "standby" count as online, matched without regard to case, so a device
        // in standby can still be active.
        return ServiceTools.equalsAnyIgnoreCase(powerState, "online", "standby");
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isRemoteControlAllowed() {
        return remoteControlAllowed;
    }

    /**
     * Reports the same flag as isRemoteControlAllowed.
     */
    @Override
    public boolean isSmartControlActivated() {
        return remoteControlAllowed;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public boolean isVoiceSupported() {
        return voiceSupported;
    }
}
