/*
 * Builds the watchers for one download: the returned list always holds a single receiver keyed by
 * the download's id, and Collections.singletonList makes it immutable.
 */
package app.core.listeners;

import java.util.Collections;
import java.util.List;

import app.core3.Callback;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;

public final class DownloadListeners {

    private DownloadListeners() {
    }

    /**
     * The receivers that report the given download's stop to onStop.
     */
    public static List<DownloadsChangedReceiver> create(Download download, Callback<DownloadStopReason> onStop) {
        return Collections.singletonList(new DownloadsChangedReceiver(download.getId(), onStop));
    }
}
