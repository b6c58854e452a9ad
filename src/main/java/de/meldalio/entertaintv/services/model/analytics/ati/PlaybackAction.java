/*
 * Enumerates player and download actions, each with the action name that LiveHitParameters writes
 * under f13 and VodHitParameters writes under f6.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public enum PlaybackAction {
    APP_IN_FOREGROUND("AppInForeground"),
    APP_IN_BACKGROUND("AppInBackground"),
    START_DOWNLOAD_RECORDING("StartDownloadRecording"),
    STOP_DOWNLOAD_RECORDING("StopDownloadRecording"),
    START_DOWNLOAD_VOD("StartDownloadVOD"),
    STOP_DOWNLOAD_VOD("StopDownloadVOD"),
    WATCH_LIVE_TV("WatchLiveTV"),
    WATCH_IR("WatchIR"),
    WATCH_TS("WatchTSTV"),
    WATCH_RECORDING("WatchRec"),
    WATCH_VOD("WatchVOD"),
    REFRESH_DOWNLOAD_VOD("RefreshDownloadVOD"),
    REFRESH_DOWNLOAD_RECORDING("RefreshDownloadRecording");

    /**
     * Not final, but assigned only in the constructor and read only through getActionName.
     */
    private String actionName;

    PlaybackAction(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
