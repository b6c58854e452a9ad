/*
 * Supplies the download configuration singleton, rooted at the app's storage directory, and
 * decides whether the logged-in user still has download activity. hasActiveDownloads walks the
 * download map and, for finished or failed items, asks DownloadNotifications whether their
 * notification is still shown.
 */
package app.downloads;

import androidx.core.app.NotificationManagerCompat;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.downloadmanager.DownloadConfig;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.core.ServiceLocator;
import app.core3.SessionApplication;

import java.util.Collection;
import java.util.Map;

/**
 * Provides a globally accessible state for Downloads, as well as awareness about active downloads.
 */
public class DownloadListManager extends DownloadConfig {
    private static final long serialVersionUID = -6567828130175201579L;
    /**
     * Built eagerly when the class loads, so SessionApplication.getAppContext() must already
     * return a context by the first access.
     */
    private static final DownloadListManager INSTANCE = new DownloadListManager();

    public DownloadListManager() {
        super(AppUtils.getStorageDirectory(SessionApplication.getAppContext()));
    }

    public static DownloadListManager getInstance() {
        return INSTANCE;
    }

    @Override
    public int getQueueType() {
        return 1;
    }

    @Override
    public boolean hasActiveDownloads(Map<Integer, Download> downloads) {
        // When downloads are disabled, the map is null or empty, or no user is logged in, a
        // fixed-id notification is cancelled before reporting no activity.
        if (!enabled || downloads == null || downloads.isEmpty() || !ServiceLocator.authManager.isLoggedIn()) {
            NotificationManagerCompat.from(SessionApplication.getAppContext()).cancel(53499);
            return false;
        }

        String loggedUserId = ServiceLocator.authManager.getUserId();
        Collection<Download> downloadsToAdd = downloads.values();
        for (Download download : downloadsToAdd) {
            // Downloads that DownloadExpiry2.belongsToUser rejects for the logged-in id are
            // skipped, so another account's items never count.
            if (!DownloadExpiry2.belongsToUser(download, loggedUserId)) {
                continue;
            }

            // Completed or failed items count only while a stop was requested, a network error is
            // flagged, or their notification is shown and not suppressed; any other state returns
            // true at once.
            if (download.getState() == Download.DownloadState.COMPLETED || download.getState() == Download.DownloadState.FAILED) {
                if (download.isStopRequested() || download.isNetworkError() || DownloadNotifications.getInstance().isShown(download.getId())) {
                    return true;
                }
                continue;
            }

            return true;
        }

        return false;
    }

}
