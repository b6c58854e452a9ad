/*
 * Builds Android notifications for single downloads and for their group summary, and tracks which
 * download ids currently have a notification shown or suppressed. buildNotification maps the
 * download state to an icon, optional progress bar, receiver actions and status text, then starts
 * an image load whose callback posts the notification again under the download id with a large
 * icon. getIconForDownloads ranks states through a fixed icon order so a summary can show the most
 * urgent one. The singleton's two id sets are read by DownloadListManager through isShown.
 */
package app.downloads;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.utils.OutOfStorageException;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.SplashActivity;
import de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver;
import de.meldalio.entertaintv.smartphone.utils.ActivityState;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadNotifications {
    private static final DownloadNotifications INSTANCE = new DownloadNotifications();
    /**
     * List order is the priority used by getIconForDownloads via indexOf; an icon missing from the
     * list yields -1 and can never be selected.
     */
    private static final List<Integer> iconIds =
            Arrays.asList(
                    DrawableIds.ic_download,            // <- lowest priority icon
                    DrawableIds.ic_check,
                    DrawableIds.ic_player_pause,
                    DrawableIds.ic_exclamation_mark,
                    DrawableIds.ic_download_animation); // <- highest priority icon
    /**
     * From Android 12 a PendingIntent must declare mutability; FLAG_UPDATE_CURRENT makes a
     * matching existing intent take the new extras.
     */
    public static final int pendingIntentFlags =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_UPDATE_CURRENT;
    /**
     * Backed by a ConcurrentHashMap so add, remove and contains from different threads need no
     * extra lock.
     */
    private final Set<Integer> shownIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * An id here makes isShown false even while it is still in shownIds.
     */
    private final Set<Integer> suppressedIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // region Public API
    public static Notification buildNotification(Context context, Download download) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        String statusText = null;
        int smallIcon = 0;
        // -1 means no progress bar; only DOWNLOADING and PAUSED replace it with the download's
        // fraction.
        float progress = -1;

        // QUEUED gets only an icon and no actions; an unlisted state leaves smallIcon at 0.
        switch (download.getState()) {
            case QUEUED:
                smallIcon = DrawableIds.ic_download;
                break;
            case DOWNLOADING:
                smallIcon = DrawableIds.ic_download_animation;
                progress = download.getProgress();
                // Each action carries the download id, so the receiver knows which download to
                // pause, resume, cancel or play.
                actions.add(createAction(
                        context,
                        StringResources.download_notification_pause,
                        "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.PAUSE",
                        download.getId()));
                actions.add(createAction(
                        context,
                        StringResources.download_notification_cancel,
                        "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.CANCEL",
                        download.getId()));
                break;
            case PAUSED:
                smallIcon = DrawableIds.ic_player_pause;
                progress = download.getProgress();
                actions.add(createAction(
                        context,
                        StringResources.download_notification_resume,
                        "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.RESUME",
                        download.getId()));
                actions.add(createAction(
                        context,
                        StringResources.download_notification_cancel,
                        "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.CANCEL",
                        download.getId()));
                break;
            case COMPLETED:
                smallIcon = DrawableIds.ic_check;
                actions.add(createAction(
                        context,
                        StringResources.download_notification_play,
                        "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.PLAY",
                        download.getId()));
                statusText = LocalizedText.getResourceText(StringResources.download_notification_completed);
                break;
            case FAILED:
                smallIcon = DrawableIds.ic_exclamation_mark;
                actions.add(createAction(
                        context,
                        StringResources.download_notification_go_to_app,
                        "de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.GO_TO_APP",
                        download.getId()
                ));
                // getErrorType returns a class, so isAssignableFrom also matches subclasses of
                // OutOfStorageException.
                if (download.getErrorType() != null && OutOfStorageException.class.isAssignableFrom(download.getErrorType())) {
                    statusText = LocalizedText.getResourceText(StringResources.download_notification_out_of_storage);
                } else {
                    statusText = LocalizedText.getResourceText(StringResources.download_notification_failed);
                }
                break;
            default:
                break;
        }

        String title = DownloadExpiry2.getDownloadTitle(download);
        if (progress != -1) {
            // Example: progress 0.456 gives 45.6, cast to 45, so the title becomes "Title (45%)".
            title += " (" + (int) (100 * progress) + "%)";
        }
        if (progress != -1) {
            // Scaling to 1000 steps gives a finer bar than percent; 0.456 becomes 456, and
            // anything above 1 is capped at 1000.
            progress = Math.min(progress, 1) * 1000f;   // 0..1000
        }

        // The shared group key ties this notification to the summary, and setOnlyAlertOnce keeps
        // repeated progress updates from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "downloadNotificationChannelId")
                .setContentTitle(title)
                .setSmallIcon(smallIcon)
                .setContentIntent(createContentIntent(context))
                .setColor(context.getColor(ColorIds.accentDarker))
                .setGroup("downloadNotificationGroup")
                .setVibrate(new long[]{0L})
                .setDeleteIntent(createDismissIntent(context, download.getId()))
                .setOnlyAlertOnce(true);

        if (progress != -1) {
            // Maximum 1000 matches the scaling above; false makes the bar determinate.
            builder.setProgress(1000, (int) progress, false);
        }
        if (!TextUtils.isEmpty(statusText)) builder.setSubText(statusText);
        final String subtitle = DownloadExpiry2.getEpisodeLabel(download);
        if (!TextUtils.isEmpty(subtitle)) builder.setContentText(subtitle);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        String asset = DownloadExpiry2.getDownloadSubtitle(download);
        if (!TextUtils.isEmpty(asset)) {
            // Loading is asynchronous: the notification returned now has no large icon, and the
            // callback replaces it only if the caller posted it under the same download id.
            loadIconInto(context, builder, download.getId(), asset);
        }
        return builder.build();
    }

    /**
     * Uses the same channel and group with setGroupSummary(true); getIconForDownloads can supply
     * smallIcon.
     */
    public static Notification buildSummaryNotification(Context context, int smallIcon) {
        return new NotificationCompat.Builder(context, "downloadNotificationChannelId")
                .setContentTitle(LocalizedText.getResourceText(StringResources.download_notification_summary_title))
                .setSmallIcon(smallIcon)
                .setContentIntent(createContentIntent(context))
                .setVibrate(new long[]{0L})
                .setOnlyAlertOnce(true)
                .setGroup("downloadNotificationGroup")
                .setGroupSummary(true)
                .build();
    }
    // endregion

    // region Helpers
    @SuppressLint("MissingPermission")
    private static void loadIconInto(Context context, NotificationCompat.Builder builder, int id, String url) {
        // Requests a 64dp square image converted to pixels for the current screen density.
        url = ImageUrlBuilder.buildScaledImageUrl(
                url,
                (int) AppUtils.dpToPx(64),
                (int) AppUtils.dpToPx(64));

        // The builder is captured and reused by the callback after buildNotification has already
        // returned.
        ImageLoader.load(url).into(bitmap -> updateWithBitmap(builder, context, id, bitmap));
    }

    private static NotificationCompat.Action createAction(Context context, int textId, String purpose, int downloadId) {
        PendingIntent intent = DownloadNotificationReceiver.createPendingIntent(context, purpose, downloadId);
        // Icon 0 gives a text-only action button.
        return new NotificationCompat.Action.Builder(0, LocalizedText.getResourceText(textId), intent).build();
    }

    private static PendingIntent createDismissIntent(Context context, int downloadId) {
        Intent intent = new Intent(context, DownloadNotificationReceiver.class);
        intent.setAction("de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.DISMISS");
        intent.putExtra("de.meldalio.entertaintv.smartphone.service.DownloadNotificationReceiver.download_id", downloadId);
        // Using the download id as request code keeps each download's dismiss intent distinct;
        // with one shared code FLAG_UPDATE_CURRENT would overwrite the id extra of the others.
        return PendingIntent.getBroadcast(context, downloadId, intent, pendingIntentFlags);
    }

    /**
     * Starts at ic_download, position 0, and keeps an icon only if it ranks higher; example:
     * PAUSED and COMPLETED give positions 2 and 1, so ic_player_pause wins. An empty list returns
     * ic_download.
     */
    public static int getIconForDownloads(List<Download> downloads) {
        int selectedIcon = DrawableIds.ic_download;
        int position = iconIds.indexOf(selectedIcon);

        if (!AppUtils.isEmptyCollection(downloads)) {
            for (Download download : downloads) {
                int icon = getIconForDownload(download);
                int newPosition = iconIds.indexOf(icon);
                if (newPosition > position) {
                    selectedIcon = icon;
                    position = newPosition;
                }
            }
        }

        return selectedIcon;
    }

    /**
     * QUEUED and any other unlisted state fall back to ic_download.
     */
    private static int getIconForDownload(Download download) {
        switch (download.getState()) {
            case DOWNLOADING:
                return DrawableIds.ic_download_animation;
            case PAUSED:
                return DrawableIds.ic_player_pause;
            case COMPLETED:
                return DrawableIds.ic_check;
            case FAILED:
                return DrawableIds.ic_exclamation_mark;
            default:
                return DrawableIds.ic_download;
        }
    }

    public static DownloadNotifications getInstance() {
        return INSTANCE;
    }

    private static PendingIntent createContentIntent(Context context) {
        Intent intent;
        // With no activity alive the splash screen is launched, otherwise the main activity; both
        // receive the downloads navigation action.
        if (WindowInsetsManager.getInstance().getActivityState() == ActivityState.NOT_EXIST) {
            intent = new Intent(context, SplashActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        // NavigationAction for opening the downloads page
        intent.putExtra("NAVIGATION_ACTION", NavigationAction.DOWNLOADS);
        // NEW_TASK is required to start an activity from a non-activity context such as a
        // notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared, so every notification reuses one PendingIntent per target
        // activity, refreshed by FLAG_UPDATE_CURRENT.
        return PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);
    }

    /**
     * Resets both shown and suppressed tracking for every download.
     */
    public void clearAll() {
        shownIds.clear();
        suppressedIds.clear();
    }

    public void suppress(int id) {
        // Suppression leaves the id in shownIds; only dismiss or clearAll removes it.
        suppressedIds.add(id);
    }

    public boolean isSuppressed(int id) {
        return suppressedIds.contains(id);
    }

    /**
     * Clears both sets for this id, unlike markHidden, which leaves suppression in place.
     */
    public void dismiss(int id) {
        shownIds.remove(id);
        suppressedIds.remove(id);
    }

    public boolean isShown(int id) {
        return shownIds.contains(id) && !isSuppressed(id);
    }

    public void markShown(int id) {
        shownIds.add(id);
    }

    public void markHidden(int id) {
        shownIds.remove(id);
    }

    /**
     * Called from the image callback; it rebuilds and posts under the download id, replacing the
     * notification without the icon.
     */
    private static void updateWithBitmap(NotificationCompat.Builder builder, Context context, int id, Bitmap bitmap) {
        builder.setLargeIcon(bitmap);
        Notification notification = builder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(id, notification);
    }
}
