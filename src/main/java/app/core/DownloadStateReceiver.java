/*
 * Turns download state-change broadcasts into analytics tracking calls. onReceive reads the
 * download id and the old and new states from the intent extras, then looks the download up in the
 * download manager. It then starts or stops that download's DownloadTracker, picking a stop reason
 * from the new state. When a download completes, stopAtiIfIdle checks whether the app is in the
 * foreground and whether any user downloads are still pending. If neither holds, it stops the
 * analytics service shortly afterwards.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.downloads.DownloadExpiry2;
import logging.Logger;
import app.receivers.RegistrableReceiver;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.smartphone.VikiApplication;

public class DownloadStateReceiver extends RegistrableReceiver
{
    private static final String logTag = "m";

    /**
     * Leaves the analytics service running while the app is in the foreground or another transfer
     * is still pending; otherwise it schedules the stop half a second later.
     */
    private void stopAtiIfIdle(int downloadId)
    {
        if (VikiApplication.isInForeground())
        {
            Logger.debug(logTag, "Still in foreground, don't stop ati service");
            return;
        }

        for (Download item : DownloadExpiry2.getUserDownloads())
        {
            // Because && binds tighter than ||, this matches any other download that is QUEUED, or
            // any download at all, downloadId included, that is DOWNLOADING.
            if (item.getId() != downloadId && item.getState() == Download.DownloadState.QUEUED
                    || item.getState() == Download.DownloadState.DOWNLOADING)
            {
                // There is still a download in progress, return
                Logger.debug(logTag, "Downloading in progress, don't stop ati service");
                return;
            }
        }

        Logger.debug(logTag, "Stopping service");

        // Handler() binds to the calling thread's Looper, so the stop runs on that thread after
        // 500 ms.
        new Handler().postDelayed(ServiceLocator.analyticsService::stop, 500L);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // All three extras are required; a broadcast missing any of them is ignored before any
        // lookup.
        if (!intent.hasExtra("DownloadManager.EXTRA_DOWNLOAD_ID")
                || !intent.hasExtra("DownloadManager.EXTRA_OLD_STATE")
                || !intent.hasExtra("DownloadManager.EXTRA_NEW_STATE"))
        {
            return;
        }

        Download download = ServiceLocator.downloadManager.getDownload(intent.getIntExtra("DownloadManager.EXTRA_DOWNLOAD_ID", 0));
        Download.DownloadState oldState = (Download.DownloadState) intent.getSerializableExtra("DownloadManager.EXTRA_OLD_STATE");
        Download.DownloadState newState = (Download.DownloadState) intent.getSerializableExtra("DownloadManager.EXTRA_NEW_STATE");
        Logger.debug(logTag, oldState + " -> " + newState);

        // The transition has already been logged at this point, so it shows up in the log even for
        // ids the download manager does not know.
        if (download == null)
        {
            return;
        }

        boolean isStateChanged = oldState != newState;
        DownloadTracker tracker = DownloadTracker.getInstance(download);

        // An unchanged DOWNLOADING state still starts a tracker that is not running, but a running
        // tracker is not started again for a repeated broadcast.
        if (newState == Download.DownloadState.DOWNLOADING && (isStateChanged || !tracker.isRunning()))
        {
            Logger.debug(logTag, "Sending start");

            tracker.start();
        }
        else if (newState == Download.DownloadState.PAUSED && download.isStopRequested() && isStateChanged)
        {
            // Reached for a changed PAUSED state with a stop request; since this branch is tested
            // before the plain pause branch, such pauses are reported as Wi-Fi interruptions
            // rather than manual ones.
            Logger.debug(logTag, "Sending WiFi pause");

            tracker.stop(DownloadStopReason.LEAVING_WIFI_INTERRUPTED);
        }
        else if (newState == Download.DownloadState.PAUSED && isStateChanged)
        {
            // A changed PAUSED state without a stop request counts as a manual pause; unchanged
            // states and other new states call no tracker method.
            Logger.debug(logTag, "Sending pause");

            tracker.stop(DownloadStopReason.MANUALLY_INTERRUPTED);
        }
        else if (newState == Download.DownloadState.COMPLETED && isStateChanged)
        {
            Logger.debug(logTag, "Sending completed");

            // Only completion runs the idle check, passing the finished download's id; pauses
            // leave the analytics service as it is.
            tracker.stop(DownloadStopReason.DOWNLOAD_COMPLETE);

            stopAtiIfIdle(download.getId());
        }
    }
}
