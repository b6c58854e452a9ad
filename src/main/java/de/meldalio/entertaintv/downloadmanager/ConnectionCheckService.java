/*
 * A foreground service that watches internet connectivity and, when it appears or drops, rewrites
 * the states of stored downloads and hands them back to DownloadService. onStartCommand takes the
 * config from the intent, creates the DownloadStore when missing and registers networkCallback
 * once. The callback flips networkAvailable and calls onNetworkChange, which picks the downloads
 * to touch from the active transports. applyDownloadStates then sets their states inside
 * downloads.update and calls reschedule, which either broadcasts to a pending job or schedules a
 * new one. Subclasses supply the notification channel, notification and id that startForeground
 * needs.
 */
package de.meldalio.entertaintv.downloadmanager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * A connection check service which must be subclassed to work
 */
public abstract class ConnectionCheckService extends Service {

    private static final String TAG = "ConnectionCheckService";

    // --------------------------------------------------------------------------------------------
    // Timeouts
    // --------------------------------------------------------------------------------------------
    public static long TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(3);

    // --------------------------------------------------------------------------------------------
    // Member
    // --------------------------------------------------------------------------------------------
    protected DownloadStore downloads;
    protected DownloadConfig config;
    /**
     * Gates onCapabilitiesChanged so repeated capability updates on a connected network trigger
     * onNetworkChange only once; onLost clears it again.
     */
    protected boolean networkAvailable;
    /**
     * hasTransport copies this into a local before its null check, so onDestroy clearing it cannot
     * cause a null dereference between the check and the use.
     */
    protected volatile ConnectivityManager connectivityManager;

    protected ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            // Only the first internet-capable update after a loss counts; passing false tells
            // onNetworkChange the network came back.
            if (!networkAvailable && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                networkAvailable = true;
                onNetworkChange(false);
            }
        }

        @Override
        public void onLost(Network network) {
            networkAvailable = false;
            // Passing true marks the network as lost, so every affected non-completed download is
            // paused.
            onNetworkChange(true);
        }
    };

    // --------------------------------------------------------------------------------------------
    // Service implementations
    // --------------------------------------------------------------------------------------------
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When START_STICKY recreates the service the intent is null, so config stays null and the
        // next onNetworkChange stops the service.
        this.config = (intent != null) ? (DownloadConfig) intent.getSerializableExtra("DownloadManager.EXTRA_CONFIG") : null;
        Logger.info(TAG, "onStartCommand configuration is ->%s available", this.config == null ? " not" : "");

        if (downloads == null) {
            downloads = new DownloadStore(getApplicationContext());
        }

        // Registering only while the field is null keeps repeated start commands from adding the
        // callback twice; onDestroy unregisters it and clears the field.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(createNetworkRequest(), networkCallback);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Only above TIRAMISU is the data sync foreground type passed explicitly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            startForeground(getNotificationId(), createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(getNotificationId(), createNotification());
        }
        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    // --------------------------------------------------------------------------------------------
    // Abstract parts
    // --------------------------------------------------------------------------------------------
    @TargetApi(Build.VERSION_CODES.O)
    protected abstract void createNotificationChannel();

    /**
     * Shown through startForeground on every start command, under the id from getNotificationId.
     */
    protected abstract Notification createNotification();

    protected abstract int getNotificationId();

    // --------------------------------------------------------------------------------------------
    // Implementations
    // --------------------------------------------------------------------------------------------
    protected static NetworkRequest createNetworkRequest() {
        return new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

    }

    /**
     * Runs inside downloads.update; ids no longer in cachedData are skipped. Example: Wi-Fi
     * returns for an item with a stop requested, so stopOverride is true and it becomes QUEUED
     * without a new stop request. On cellular with a non-ANY network type, pauseAll is true and
     * isUnmetered false, so it becomes PAUSED and requestStop is called.
     */
    private void applyDownloadStates(boolean networkLost, boolean pauseAll, List<Integer> updateIds, boolean isUnmetered, Map<Integer, Download> cachedData) {
        boolean paused = networkLost || pauseAll;
        for (int downloadId : updateIds) {
            Download download = cachedData.get(downloadId);
            if (download == null) {
                continue;
            }

            boolean stopRequested = download.isStopRequested();
            boolean stopOverride = stopRequested && isUnmetered;
            download.setState(paused && !stopOverride ? Download.DownloadState.PAUSED : Download.DownloadState.QUEUED);
            download.setError(null);
            if (pauseAll && !stopOverride) {
                download.requestStop();
            }
        }

        reschedule();
    }

    protected void reschedule() {
        // Copied into a LinkedHashMap so the extra is Serializable and keeps the store's order.
        LinkedHashMap<Integer, Download> downloadData = new LinkedHashMap<>(downloads.getDownloads());
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // A pending job gets the new states and config through its reschedule receiver; otherwise
        // a fresh job is scheduled with this config.
        if (DownloadService.isJobScheduled(getApplicationContext())) {
            localBroadcastManager.sendBroadcast(
                    new Intent("DownloadService.ACTION_RESCHEDULE")
                            .putExtra("DownloadManager.EXTRA_DOWNLOADS", downloadData)
                            .putExtra("DownloadManager.EXTRA_CONFIG", this.config)
            );
        } else {
            DownloadService.scheduleJob(getApplicationContext(), this.config);
        }


        // Sent in both branches so listeners always see the changed states.
        localBroadcastManager.sendBroadcast(
                new Intent("DownloadManager.ACTION_DOWNLOADS_CHANGED")
                        .putExtra("DownloadManager.EXTRA_DOWNLOADS", downloadData)
        );
    }

    /**
     * Returns false when the manager was cleared, when there is no active network or when its
     * capabilities are unavailable.
     */
    protected boolean hasTransport(int transportType) {
        ConnectivityManager manager = connectivityManager;
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null) {
                return capabilities.hasTransport(transportType);
            }
        }

        return false;
    }

    protected boolean hasCellular() {
        return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    protected boolean hasWifi() {
        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    protected void onNetworkChange(boolean networkLost) {
        if (downloads == null) return;
        Map<Integer, Download> data = downloads.getDownloads();

        // With nothing stored there is nothing to watch.
        if (data.isEmpty()) {
            this.stopSelf();
            return;
        }
        if (config == null) {
            Logger.info(TAG, "onNetworkChange(lost: %b) configuration is -> null !!!", networkLost);
            this.stopSelf();
            return;
        }
        boolean hasCellular = hasCellular();
        boolean hasWifi = hasWifi();
        // Example: cellular with networkType UNMETERED pauses everything, even when Wi-Fi is also
        // up; with neither Wi-Fi nor cellular, everything is paused too.
        boolean pauseAll = (hasCellular && config.networkType != JobInfo.NETWORK_TYPE_ANY) || (!hasWifi && !hasCellular);
        // Wi-Fi counts as unmetered, and so does cellular when any network type is allowed.
        boolean isUnmetered = hasWifi || (hasCellular && config.networkType == JobInfo.NETWORK_TYPE_ANY);
        List<Integer> updateIds = new ArrayList<>();
        boolean finished = true;

        for (Download item : data.values()) {
            if (item.getState() == Download.DownloadState.COMPLETED) {
                continue;
            }
            // After the network returns, items that had a stop requested are picked up to be
            // requeued.
            boolean requeue = !networkLost && item.isStopRequested();
            // The non-short-circuit | still calls isNetworkError when pauseAll is already true.
            boolean needsUpdate = item.isNetworkError() | pauseAll;
            if (requeue || needsUpdate) {
                updateIds.add(item.getId());
            }
            // Any item that is not completed keeps the service from treating the work as finished.
            finished = false;
        }

        if (!updateIds.isEmpty()) {
            downloads.update(cachedData -> applyDownloadStates(networkLost, pauseAll, updateIds, isUnmetered, cachedData));
        } else if (finished && !config.needsService(data)) {
            this.stopSelf();
        }
    }

}
