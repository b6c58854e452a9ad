package app.core.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core3.Callback;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;

/**
 * Hands on the stop of one download: DownloadNotifier.broadcastDownloadState sends
 * DownloadManager.ACTION_DOWNLOADS_CHANGED with the download's id and the reason it stopped.
 * Broadcasts for other downloads, or without a reason, are ignored.
 */
public class DownloadsChangedReceiver extends BroadcastReceiver {

    public static final String EXTRA_DOWNLOAD_ID = "DownloadManager.EXTRA_DOWNLOAD_ID";
    public static final String EXTRA_STOP_REASON = "DownloadManager.EXTRA_STOP_REASON";

    private final int downloadId;
    private final Callback<DownloadStopReason> onStop;

    public DownloadsChangedReceiver(int downloadId, Callback<DownloadStopReason> onStop) {
        this.downloadId = downloadId;
        this.onStop = onStop;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadStopReason reason = (DownloadStopReason) intent.getSerializableExtra(EXTRA_STOP_REASON);
        if (reason != null && intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1) == downloadId) {
            onStop.accept(reason);
        }
    }
}
