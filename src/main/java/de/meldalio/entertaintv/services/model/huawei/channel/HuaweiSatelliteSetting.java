/*
 * Read-only pair of a satellite id and its position as a float, with no setters or constructor.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

public class HuaweiSatelliteSetting {
    private String satelliteId;
    private float satellitePosition;

    public String getSatelliteId() {
        return satelliteId;
    }

    public float getSatellitePosition() {
        return satellitePosition;
    }
}
