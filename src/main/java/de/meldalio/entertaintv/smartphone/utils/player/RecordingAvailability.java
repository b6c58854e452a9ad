/*
 * Serializable value holder for a recording's playback options. It carries two enabled flags and
 * two availability flags, all fixed in the constructor, plus a trick-play stream. The PVR settings
 * are not a constructor argument and stay null until the chained setter supplies them.
 */
package de.meldalio.entertaintv.smartphone.utils.player;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;

import java.io.Serializable;

public class RecordingAvailability implements Serializable {

    private static final long serialVersionUID = -4002868531910219688L;

    /**
     * These fields are package-private, so code in the same package can read or change them
     * directly without going through the getters.
     */
    boolean npvrEnabled;
    boolean cpvrEnabled;

    boolean npvrRecordingAvailable;
    boolean cpvrRecordingAvailable;
    HuaweiPvrSettings pvrSettings;
    ExtraStream trickPlay;

    public RecordingAvailability(boolean npvrEnabled, boolean cpvrEnabled, boolean npvrRecordingAvailable, boolean cpvrRecordingAvailable, ExtraStream trickPlay) {
        this.npvrEnabled = npvrEnabled;
        this.cpvrEnabled = cpvrEnabled;
        this.npvrRecordingAvailable = npvrRecordingAvailable;
        this.cpvrRecordingAvailable = cpvrRecordingAvailable;
        this.trickPlay = trickPlay;
    }

    public HuaweiPvrSettings getPvrSettings() {
        return pvrSettings;
    }

    public ExtraStream getTrickPlay() {
        return trickPlay;
    }

    public boolean isCpvrEnabled() {
        return cpvrEnabled;
    }

    public boolean isCpvrRecordingAvailable() {
        return cpvrRecordingAvailable;
    }

    public boolean isNpvrEnabled() {
        return npvrEnabled;
    }

    public boolean isNpvrRecordingAvailable() {
        return npvrRecordingAvailable;
    }

    /**
     * Returns this so the setting can be chained onto construction, e.g. new
     * RecordingAvailability(true, false, true, false, stream).setPvrSettings(settings).
     */
    public RecordingAvailability setPvrSettings(HuaweiPvrSettings pvrSettings) {
        this.pvrSettings = pvrSettings;
        return this;
    }
}
