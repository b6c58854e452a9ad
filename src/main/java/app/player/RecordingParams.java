/*
 * Holds the options for a recording download: four behaviour flags, optional recording settings
 * and a DownloadItem callback, as a Serializable bundle that can be passed wherever Java
 * serialization is used.
 */
package app.player;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;

import java.io.Serializable;

public class RecordingParams implements Serializable {

    boolean optionAutoStart;
    boolean optionKeepAlive;
    boolean optionShowProgress;
    boolean optionWifiOnly;

    HuaweiPvrSettings pvrSettings;
    DownloadItem callback;

    /**
     * A fixed value keeps serialized instances readable across builds; changing it makes
     * previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -4002868531910219688L;

    public RecordingParams(boolean optionAutoStart, boolean optionKeepAlive, boolean optionShowProgress, boolean optionWifiOnly, DownloadItem callback) {
        this.optionAutoStart = optionAutoStart;
        this.optionKeepAlive = optionKeepAlive;
        this.optionShowProgress = optionShowProgress;
        this.optionWifiOnly = optionWifiOnly;
        this.callback = callback;
    }

    public DownloadItem getCallback() {
        return callback;
    }

    /**
     * Optional, chainable setter; pvrSettings stays null unless this is called.
     */
    public RecordingParams setPvrSettings(HuaweiPvrSettings pvrSettings) {
        this.pvrSettings = pvrSettings;
        return this;
    }
}
