/*
 * An immutable pair of network flags fixed at construction. Both getters just return the values
 * that were passed to the constructor.
 */
package de.meldalio.entertaintv.services.model.network;

public class DtNetworkInfo {
    private final boolean isWifi;
    private final boolean isFast;

    public DtNetworkInfo(boolean isWifi, boolean isFast) {
        this.isWifi = isWifi;
        this.isFast = isFast;
    }

    public boolean isFast() {
        return isFast;
    }

    public boolean isWifi() {
        return isWifi;
    }
}
