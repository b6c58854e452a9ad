/*
 * Keeps download notifications current as a ConnectionCheckService. Each createNotification call
 * first updates the shown and hidden marks for user downloads. It then posts one notification per
 * startable download, keyed by the download's id, and returns a summary notification posted under
 * a fixed id. Per-download posting is throttled to a 700 ms window. A call inside that window
 * schedules updateNotifications on a main-thread Handler for the remaining time, and
 * lastUpdateTime records the last real posting. onStartCommand registers a download state receiver
 * and onDestroy unregisters it.
 */
package de.meldalio.entertaintv.smartphone.service;

import app.core.DownloadStateReceiver;
import app.core3.SessionApplication;
import app.downloads.DownloadExpiry2;
import app.downloads.DownloadHealthChecker;
import app.downloads.DownloadListManager;
import app.downloads.DownloadNotifications;
import logging.Logger;
import app.receivers.RegistrableReceiver;
import app.resources.StringResources;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import de.meldalio.entertaintv.downloadmanager.ConnectionCheckService;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.util.List;

public class DtDefaultConnectionCheckService extends ConnectionCheckService {
    private static final String TAG = ConnectionCheckService.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is needed so that removeCallbacks can drop an earlier pending
     * delayed update before a new one is posted.
     */
    private final Runnable updateRunnable = () -> updateNotifications();
    /**
     * Holds an elapsedRealtime value in milliseconds. It stays zero until the first posting, and
     * createNotification treats zero as no throttling.
     */
    private long lastUpdateTime;
    private final RegistrableReceiver stateReceiver;

    public DtDefaultConnectionCheckService() {
        super();
        stateReceiver = new DownloadStateReceiver();
    }

    /**
     * Deferred update run by the handler. It posts the current startable downloads and refreshes
     * lastUpdateTime, or, if there are none, clears every pending callback and message on the
     * handler.
     */
    private void updateNotifications() {
        List<Download> startableDownloads = DownloadExpiry2.getStartableDownloads();

        if (!AppUtils.isEmptyCollection(startableDownloads)) {
            Logger.debug("DownloadService", "Updating lately");
            showNotifications(startableDownloads);
            lastUpdateTime = SystemClock.elapsedRealtime();
        } else {
            Logger.debug("DownloadService", "Nothing to show");
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Suppressed downloads have their notification cancelled instead of posted. A missing
     * notification permission surfaces as a SecurityException, which is logged, and the loop moves
     * on to the next download.
     */
    private void showNotifications(List<Download> startableDownloads) {
        if (!AppUtils.isEmptyCollection(startableDownloads)) {
            Context context = SessionApplication.getAppContext();
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            for (Download download : startableDownloads) {
                boolean isSuppressed = DownloadNotifications.getInstance().isSuppressed(download.getId());
                if (!isSuppressed) {
                    Logger.info("DownloadService", "Notification triggered for %d, progress: %.3f", download.getId(), download.getProgress());
                    try {
                        manager.notify(download.getId(), DownloadNotifications.buildNotification(context, download));
                        // Only after a completed download's notification is posted is that
                        // download also saved asynchronously through DownloadHealthChecker.
                        if (download.getState().equals(Download.DownloadState.COMPLETED)) {
                            DownloadHealthChecker.saveDownloadToFileAsync(download, false, null, null);
                        }
                    } catch (SecurityException ex) {
                        Logger.info(TAG, "Notifications permission is not granted.");
                    }
                } else {
                    manager.cancel(download.getId());
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void createNotificationChannel() {
        // Notification channels exist only from API 26, hence the TargetApi annotation. The
        // channel uses default importance and is named from the localized downloads settings
        // title.
        NotificationChannel notificationChannel = new NotificationChannel("downloadNotificationChannelId",
                LocalizedText.getResourceText(StringResources.settings_downloads_title),
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManagerCompat.from(this).createNotificationChannel(notificationChannel);
        Logger.info("DownloadService", "Notification channel created", notificationChannel.getName());
    }

    @Override
    protected Notification createNotification() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);

        // Suppressed downloads in any state are marked hidden, active unsuppressed ones are marked
        // shown, and unsuppressed completed or failed downloads keep their current mark.
        for (Download download : DownloadExpiry2.getUserDownloads()) {
            boolean isSuppressed = DownloadNotifications.getInstance().isSuppressed(download.getId());

            // download is not completed/failed and not suppressed
            if (download.getState() != Download.DownloadState.COMPLETED &&
                    download.getState() != Download.DownloadState.FAILED &&
                    !isSuppressed) {
                // mark it as shown
                DownloadNotifications.getInstance().markShown(download.getId());
            } else if (isSuppressed) {
                // release the suppression
                DownloadNotifications.getInstance().markHidden(download.getId());
            }
        }

        List<Download> startableDownloads = DownloadExpiry2.getStartableDownloads();

        final long notificationDelay = 50 + 650;
        long elapsed = 0;
        if (lastUpdateTime > 0) {
            elapsed = SystemClock.elapsedRealtime() - lastUpdateTime;
        }

        // Example: a posting 300 ms ago gives elapsed 300, which is under 700, so the update is
        // deferred by 400 ms and replaces any earlier pending one. At 900 ms, or with no earlier
        // posting (elapsed 0), notifications are posted at once.
        if (elapsed != 0 && elapsed < notificationDelay) {
            long delay = notificationDelay - elapsed;
            Logger.debug("DownloadService", "Delaying notifications by " + delay + "ms");
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, delay);
        } else {
            Logger.debug("DownloadService", "Updating notifications");
            showNotifications(startableDownloads);
            lastUpdateTime = SystemClock.elapsedRealtime();
        }

        // The summary is rebuilt and posted on every call, even when per-download posting was
        // deferred. Its icon is chosen from the startable downloads.
        Notification notification = DownloadNotifications.buildSummaryNotification(
                this,
                DownloadNotifications.getIconForDownloads(startableDownloads));

        try {
            manager.notify(getNotificationId(), notification);
        } catch (SecurityException ex) {
            Logger.info(TAG, "Notifications permission is not granted.");
        }
        // lastUpdateTime is refreshed only when per-download notifications are shown, so the
        // window counts from the latest actual update.

        return notification;
    }

    @Override
    protected int getNotificationId() {
        // Id of the summary notification. Per-download notifications use download ids, so both
        // draw from the same notification id space.
        return 53499;
    }

    @Override
    public void onDestroy() {
        // Unregisters the state receiver before the parent's teardown runs.
        stateReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The parent's start logic runs first. Then the receiver is registered for the
        // state-change action on every start command, and the inherited config is set to the list
        // manager singleton.
        int startCommand = super.onStartCommand(intent, flags, startId);

        IntentFilter filter = new IntentFilter("DownloadManager.ACTION_DOWNLOAD_STATE_CHANGED");
        stateReceiver.register(this, filter);

        config = DownloadListManager.getInstance();

        return startCommand;
    }
}
