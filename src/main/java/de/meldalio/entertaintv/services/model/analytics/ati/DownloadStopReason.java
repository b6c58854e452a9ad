/*
 * Lists the ways a download can end, each with the fixed hit name string that getHitName returns
 * for reporting.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public enum DownloadStopReason {
    DOWNLOAD_COMPLETE("Download_complete"),
    MANUALLY_INTERRUPTED("Manually_interrupted"),
    LEAVING_WIFI_INTERRUPTED("LeavingWIFI_interrupted"),
    APP_STOPPED_INTERRUPTED("AppStopped_interrupted"),
    OTHER_INTERRUPTED("Other_interrupted");

    private final String hitName;

    DownloadStopReason(final String hitName) {
        this.hitName = hitName;
    }

    public String getHitName() {
        return hitName;
    }
}
