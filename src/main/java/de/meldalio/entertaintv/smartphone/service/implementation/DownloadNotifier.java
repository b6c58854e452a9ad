package de.meldalio.entertaintv.smartphone.service.implementation;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.listeners.DownloadsChangedReceiver;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadConfig;
import de.meldalio.entertaintv.downloadmanager.DownloadManagerImpl;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;

/**
 * The app's download manager: a DownloadManagerImpl that also tells the download's listeners why
 * it stopped. ServiceLocator.downloadManager holds it.
 */
public class DownloadNotifier extends DownloadManagerImpl {

    public DownloadNotifier(Context context, DownloadConfig config) {
        super(context, config);
    }

    /**
     * Sends DownloadManager.ACTION_DOWNLOADS_CHANGED with the download's id and the reason, which
     * DownloadsChangedReceiver reads.
     */
    public void broadcastDownloadState(Download download, DownloadStopReason reason) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DownloadManager.ACTION_DOWNLOADS_CHANGED")
                .putExtra(DownloadsChangedReceiver.EXTRA_DOWNLOAD_ID, download.getId())
                .putExtra(DownloadsChangedReceiver.EXTRA_STOP_REASON, reason));
    }
}
