/*
 * Pairs a DCP device with an MQTT-style topic prefix. The prefix is built once, at construction,
 * from the signed-in user's id and the device's physical id, in the form
 * tv/devices/<user>/STB/<device>/.
 */
package de.meldalio.entertaintv.smartphone.model;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.model.dcp.DcpDevice;

public class ActiveRemoteDevice {
    private DcpDevice dcpDevice;
    private String topicBase;

    public ActiveRemoteDevice(final DcpDevice dcpDevice){
        this.dcpDevice = dcpDevice;
        this.topicBase = String.format("tv/devices/%s/STB/%s/", ServiceLocator.authManager.getUserId(), dcpDevice.getPhysicalDeviceId());
    }

    public DcpDevice getDcpDevice() {
        return dcpDevice;
    }

    public String getTopicBase() {
        return topicBase;
    }
}
