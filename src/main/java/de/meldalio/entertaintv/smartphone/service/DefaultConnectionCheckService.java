/*
 * Keeps download notifications in step with download state, as a subclass of b_2. e() updates the
 * tracked set in DownloadNotificationHelper from each download's state, posts or cancels a
 * notification per visible download, then posts a summary notification under the id from f() and
 * returns it. Per-download updates that come within 700 ms of the last immediate one are deferred
 * to one pending refreshTask on handler, which re-reads the visible downloads when it runs.
 */
package de.meldalio.entertaintv.smartphone.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.utils.CollectionUtils;
import de.meldalio.entertaintv.smartphone.utils.ResourceHelper;

import java.util.List;

import logging.Logger;

import app.AppContextProvider;

import tv.accedo.vdk.downloadmanager.b_2;
import tv.accedo.vdk.downloadmanager.c_2;

import download.DownloadConfiguration;
import download.DownloadNotificationHelper;
import download.Downloads;

public class DefaultConnectionCheckService extends b_2
{
    /**
     * Elapsed-realtime timestamp of the last immediate per-download update; zero means none yet,
     * so the first e() call updates at once.
     */
    private long lastRefreshTime;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so
     * refreshTask runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = () -> refreshNotifications();

    private void refreshNotifications()
    {
        List<c_2> downloads = Downloads.getVisibleDownloads();

        if (!CollectionUtils.isEmpty(downloads))
        {
            Logger.debug("DownloadService", "Updating lately");
            showDownloadNotifications(downloads);
        }
        else
        {
            Logger.debug("DownloadService", "Nothing to show");
            // A null token drops every pending callback and message on this handler, including a
            // queued refreshTask.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showDownloadNotifications(List<c_2> completedDownloads)
    {
        if (!CollectionUtils.isEmpty(completedDownloads))
        {
            Context context = AppContextProvider.getContext();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            for (c_2 download : completedDownloads)
            {
                // The value from n() serves as the notification id for both cancel and notify; a
                // tracked download loses its own notification, an untracked one gets a fresh one.
                boolean alreadyNotified = DownloadNotificationHelper.getInstance().isTracked(download.n());
                if (alreadyNotified)
                {
                    notificationManager.cancel(download.n());
                }
                else
                    notificationManager.notify(download.n(), DownloadNotificationHelper.createDownloadNotification(context, download));
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    protected void c()
    {
        // Recreating a channel with an existing id updates its name instead of adding a second
        // channel.
        NotificationChannel channel = new NotificationChannel("downloadNotificationChannelId", ResourceHelper.getString(R.string.settings_downloads_title), NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManagerCompat.from(this).createNotificationChannel(channel);
    }

    @Override
    protected Notification e()
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        for (c_2 download : Downloads.getAllDownloads())
        {
            // Completed and failed downloads leave the tracked set, so showDownloadNotifications
            // then posts them instead of cancelling them.
            boolean isInprogressNotificationShown = DownloadNotificationHelper.getInstance().isTracked(download.n());
            // Completed or failed downloads are untracked if tracked; untracked ones get tracked
            // otherwise.
            if (download.r() == c_2.c_3.COMPLETED || download.r() == c_2.c_3.FAILED)
            {
                if (isInprogressNotificationShown)
                    DownloadNotificationHelper.getInstance().untrack(download.n());
            }
            else if (!isInprogressNotificationShown)
                DownloadNotificationHelper.getInstance().track(download.n());
        }

        List<c_2> completedDownloads = Downloads.getVisibleDownloads();

        // Per-download notifications are throttled to at most one update every 700 ms
        long delta = lastRefreshTime > 0 ? SystemClock.elapsedRealtime() - lastRefreshTime : 0;
        // Example: last update 300 ms ago gives delta 300, so the else branch delays by 700 - 300
        // = 400 ms.
        if (delta == 0 || delta >= 700)
        {
            Logger.debug("DownloadService", "Updating notifications");
            showDownloadNotifications(completedDownloads);
            // Set only on an immediate update, so the 700 ms window runs from the latest update.
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
        else
        {
            delta = 700 - delta;
            Logger.debug("DownloadService", "Delaying notifications by " + delta + "ms");
            // Removing first keeps a single pending refreshTask, so bursts of calls collapse into
            // one deferred update.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, delta);
        }

        // The summary is rebuilt and posted on every call, whether or not the per-download update
        // was delayed.
        Notification activeDownloadNotification = DownloadNotificationHelper.createSummaryNotification(this, DownloadNotificationHelper.getSummary(completedDownloads));
        notificationManager.notify(f(), activeDownloadNotification);

        return activeDownloadNotification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int res = super.onStartCommand(intent, flags, startId);

        // g is reassigned from DownloadConfiguration on each start, after the superclass has
        // handled the command.
        g = DownloadConfiguration.get();
        return res;
    }

    @Override
    protected int f()
    {
        // A constant id makes each summary notify replace the previous summary.
        return 53499;
    }
}
