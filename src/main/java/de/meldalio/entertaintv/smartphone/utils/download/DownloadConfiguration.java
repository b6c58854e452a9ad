/*
 * Configures the download manager with the app's storage directory, one shared instance and one
 * download at a time. It also decides whether the background download service must keep running.
 */
package de.meldalio.entertaintv.smartphone.utils.download;

import androidx.core.app.NotificationManagerCompat;

import app.core.ServiceLocator;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.util.Map;

import commons.core.base.device.DeviceInfo;

import tv.accedo.vdk.downloadmanager.Configuration;
import tv.accedo.vdk.downloadmanager.Download;

public class DownloadConfiguration extends Configuration {
    private static final DownloadConfiguration INSTANCE = new DownloadConfiguration();
    private static final long serialVersionUID = -6567828130175201579L;

    public DownloadConfiguration() {
        super(AppUtils.getStorageDirectory(DeviceInfo.getContext()));
    }

    public static DownloadConfiguration getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean shouldServiceRun(Map<Integer, Download> downloads) {
        // The service can run only when the network check flag is on, the map has downloads and a
        // user is logged in. It then needs at least one of the current user's downloads that is
        // unfinished, paused by a network restriction, recently failed by a network change or
        // still downloading.
        if (networkCheckEnabled && downloads != null && !downloads.isEmpty() && ServiceLocator.huaweiService.auth().isLoggedIn()) {
            String userHash = ServiceLocator.huaweiService.auth().getUserId();
            // Downloads that belong to other user ids are skipped.
            for (Download download : downloads.values()) {
                if (DownloadChecker.belongsToUser(download, userHash) &&
                        ((download.getState() != Download.State.COMPLETED && download.getState() != Download.State.FAILED)
                                || download.isPausedByNetworkRestriction() || download.hasFailedByNetworkChangeRecently() ||
                                DownloadController.getInstance().isDownloading(download.getId()))) {
                    return true;
                }
            }
        } else {
            // service is not needed, drop the download notification
            NotificationManagerCompat.from(DeviceInfo.getContext()).cancel(53499);
        }
        return false;
    }

    @Override
    public int getMaxSimultaneousDownloads() {
        // Limits simultaneous downloads to one.
        return 1;
    }
}
