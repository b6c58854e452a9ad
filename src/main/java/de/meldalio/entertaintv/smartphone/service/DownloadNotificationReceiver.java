/*
 * Turns taps on download notification actions into download operations. createPendingIntent builds
 * a broadcast aimed at this receiver that carries an action string and the download id, and
 * onReceive dispatches on that action. Pause and resume go straight to the shared download
 * manager. Cancel records a manual stop and deletes the download. Dismiss and play suppress the
 * download's notification so the next refresh cancels it rather than posting it again. Play and
 * go-to-app open SplashActivity or MainActivity with an extra naming what to show.
 */
package de.meldalio.entertaintv.smartphone.service;

import app.core.ServiceLocator;
import app.core.DownloadTracker;

import app.downloads.DownloadExpiry2;
import app.downloads.DownloadListManager;
import app.downloads.DownloadNotifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import de.meldalio.entertaintv.downloadmanager.DownloadService;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;
import de.meldalio.entertaintv.smartphone.utils.ActivityState;

import java.util.Map;

public class DownloadNotificationReceiver extends BroadcastReceiver {
    /**
     * Each action selects one branch of onReceive, and the extra key carries the integer download
     * id.
     */
    public static final String
            ACTION_DISMISS = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.DISMISS",
            ACTION_PLAY = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.PLAY",
            ACTION_PAUSE = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.PAUSE",
            ACTION_RESUME = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.RESUME",
            ACTION_GO_TO_APP = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.GO_TO_APP",
            ACTION_CANCEL = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.CANCEL",
            EXTRA_DOWNLOAD_ID = "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.download_id";

    /**
     * Extras play no part in PendingIntent matching, so the download id is used as the request
     * code to keep the same action for two downloads from resolving to one PendingIntent; a null
     * id throws when it is unboxed.
     */
    public static PendingIntent createPendingIntent(Context context, String action, Integer downloadId) {
        Intent intent = new Intent(context, DownloadNotificationReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);

        return PendingIntent.getBroadcast(context, downloadId, intent, DownloadNotifications.pendingIntentFlags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // A missing extra reads as -1 and the broadcast is dropped, so even ACTION_GO_TO_APP,
        // which never uses the id, is only handled when an id was sent.
        int downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1);

        if (downloadId == -1) {
            return;
        }

        switch (intent.getAction()) {
            case ACTION_DISMISS:
                dismissNotification(context, downloadId);
                break;
            case ACTION_PLAY:
                playDownload(context, downloadId);
                break;
            case ACTION_PAUSE:
                pauseDownload(downloadId);
                break;
            case ACTION_RESUME:
                resumeDownload(downloadId);
                break;
            case ACTION_GO_TO_APP:
                openDownloads(context);
                break;
            case ACTION_CANCEL:
                cancelDownload(context, downloadId);
                break;
        }
    }

    private void pauseDownload(int downloadId) {
        ServiceLocator.downloadManager.pause(downloadId);
    }

    private void resumeDownload(int downloadId) {
        ServiceLocator.downloadManager.resume(downloadId);
    }

    /**
     * Removes the notification and suppresses the download before opening the app, so the next
     * notification refresh does not bring it back.
     */
    private void playDownload(Context context, int downloadId) {
        // first dismiss the android notification
        NotificationManagerCompat.from(context).cancel(downloadId);
        // then suppress it
        dismissNotification(context, downloadId);

        Intent intent = createLaunchIntent(context);
        intent.putExtra("PLAY_DOWNLOAD_ID", downloadId);
        context.startActivity(intent);
    }

    private Intent createLaunchIntent(@NonNull Context context) {
        Intent intent;
        // When no activity exists the app is started through SplashActivity; otherwise
        // MainActivity is targeted directly.
        if (WindowInsetsManager.getInstance().getActivityState() == ActivityState.NOT_EXIST) {
            intent = new Intent(context, SplashActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        // NEW_TASK is required because the receiver's context is not an Activity, and
        // startActivity from such a context throws without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void cancelDownload(@NonNull Context context, int downloadId) {
        // track the download as manually stopped
        Download download = ServiceLocator.downloadManager.getDownload(downloadId);
        if (download != null) {
            DownloadTracker.getInstance(download).stop(DownloadStopReason.MANUALLY_INTERRUPTED);
        }

        // Supported assets are removed through DownloadExpiry2 and all others through the download
        // manager, and the notification is cancelled after either path.
        if (DownloadExpiry2.isSupportedAsset(download)) {
            DownloadExpiry2.removeDownload(download);
        } else {
            ServiceLocator.downloadManager.remove(downloadId);
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(downloadId);
    }

    /**
     * Suppression always applies, but only when none of the manager's downloads is active does
     * this also stop the connection check and cancel every notification the app has posted,
     * including the summary.
     */
    private void dismissNotification(@NonNull Context context, int downloadId) {
        DownloadNotifications.getInstance().suppress(downloadId);
        Map<Integer, Download> downloads = ServiceLocator.downloadManager.getDownloads();

        if (!DownloadListManager.getInstance().hasActiveDownloads(downloads)) {
            DownloadService.stopConnectionCheck(context, DownloadListManager.getInstance());

            NotificationManagerCompat.from(context).cancelAll();
        }
    }

    /**
     * Unlike play, this neither cancels nor suppresses any notification.
     */
    private void openDownloads(@NonNull Context context) {
        Intent intent = createLaunchIntent(context);
        intent.putExtra("NAVIGATION_ACTION", NavigationAction.DOWNLOADS);
        context.startActivity(intent);
    }
}
