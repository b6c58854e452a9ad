/*
 * A filter option that pairs a channel type with a device and identifies itself by the device's
 * id. Equality and hashing use the channel type and the device id, not the device object, so two
 * filters holding different device instances with the same id are equal.
 */
package de.meldalio.entertaintv.services.model.epg;

import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;

import java.util.Objects;

public class EpgSourceFilter extends EpgFilterOption {
    private ChannelType channelType;

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    private HuaweiDevice device;

    public HuaweiDevice getDevice() {
        return device;
    }

    public void setDevice(HuaweiDevice device) {
        this.device = device;
    }

    /**
     * Null when no device is set, which also makes getId return null.
     */
    public String getDeviceId() {
        return device != null ? device.getDeviceId() : null;
    }

    @Override
    public String getId() {
        return getDeviceId();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EpgSourceFilter)) {
            return false;
        }
        EpgSourceFilter other = (EpgSourceFilter) o;
        // Example: two filters with the same channelType and no device compare equal, since both
        // ids are null.
        return Objects.equals(other.channelType, channelType) && Objects.equals(other.getDeviceId(), getDeviceId());
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal filters hash alike.
        return Objects.hash(channelType, getDeviceId());
    }
}
