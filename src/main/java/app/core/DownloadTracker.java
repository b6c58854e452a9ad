/*
 * Tracks one download for analytics: getInstance keeps a single tracker per download id in a
 * static map, and start sends a start hit. start also schedules a repeating refresh hit on a
 * Handler and registers broadcast receivers for that id. When a receiver reports a stop reason,
 * stopAndReport sends the stop hit, unregisters the receivers, cancels the refresh loop and drops
 * the tracker from the map. stop only halts the refresh loop and asks a DownloadNotifier, if that
 * is the download manager, to broadcast the download state. VOD assets and recordings use
 * different actions and hit parameters, chosen once in the constructor.
 */
package app.core;

import app.core.listeners.DownloadListeners;
import app.core.listeners.DownloadsChangedReceiver;
import app.core3.SessionApplication;
import app.downloads.DownloadExpiry2;
import app.player.PlayerStream;

import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.Maps;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.DownloadStopReason;
import de.meldalio.entertaintv.services.model.analytics.ati.PlaybackAction;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.service.implementation.DownloadNotifier;
import de.meldalio.entertaintv.smartphone.service.model.ati.RecordingDownloadHitParameters;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodDownloadHitParameters;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloadTracker {
    /**
     * Trackers keyed by download id; an entry is removed only by stopAndReport, so a
     * stopped-but-not-reported tracker is handed out again by getInstance.
     */
    private static final Map<Integer, DownloadTracker> TRACKERS = Maps.newHashMap();
    /**
     * Receivers registered per download id, kept so unregisterListeners can remove exactly the
     * ones it registered.
     */
    private static final Map<Integer, List<DownloadsChangedReceiver>> LISTENERS = Maps.newHashMap();
    private static final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SessionApplication.getAppContext());
    private static final IntentFilter downloadsChangedFilter = new IntentFilter("DownloadManager.ACTION_DOWNLOADS_CHANGED");

    private final AtiTracker analytics = ServiceLocator.analyticsService.ati();
    private final Download downloadItem;
    private final boolean isVod;
    private final long refreshIntervalMs;
    private final Handler handler = new Handler();
    /**
     * Re-posts itself after each hit; checking running lets a post that was already queued before
     * stop end the chain instead of sending another hit.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                sendRefreshHit();
                handler.postDelayed(this, refreshIntervalMs);
            }
        }
    };

    private boolean running;

    private DownloadTracker(Download download) {
        downloadItem = download;
        // Fixed for the tracker's lifetime; it picks VOD or recording actions, event type and
        // parameter builder everywhere below.
        isVod = DownloadExpiry2.isSupportedAsset(downloadItem);
        AtiConfiguration configuration = analytics.getConfiguration();
        // Without an ATI configuration the refresh interval falls back to 600 s, i.e. 600000 ms.
        refreshIntervalMs = configuration != null ? configuration.getDownloadPageRefreshTime() : TimeUnit.SECONDS.toMillis(600);
    }

    /**
     * Returns the existing tracker for an id even when a different Download object with the same
     * id is passed; only the first call's object is kept.
     */
    public static DownloadTracker getInstance(Download download) {
        int id = download.getId();
        if (!TRACKERS.containsKey(id)) {
            DownloadTracker tracker = new DownloadTracker(download);
            TRACKERS.put(id, tracker);
        }
        return TRACKERS.get(id);
    }

    public static boolean hasActiveTrackers() {
        return TRACKERS.values().stream().anyMatch((v) -> v.isRunning());
    }

    private static void registerListener(DownloadsChangedReceiver v) {
        broadcastManager.registerReceiver(v, downloadsChangedFilter);
    }

    private void registerDownloadListeners() {
        // The id check stops a second start from registering a duplicate set of receivers.
        if (!LISTENERS.containsKey(downloadItem.getId())) {
            Iterable<DownloadsChangedReceiver> listeners = DownloadListeners.create(downloadItem, (x) -> stopAndReport(x));
            ((Map) LISTENERS).put(downloadItem.getId(), listeners);
            listeners.forEach((v) -> registerListener(v));
        }
    }

    private void sendRefreshHit() {
        analytics.handleEvent(eventType(), buildHitParameters(isVod ? PlaybackAction.REFRESH_DOWNLOAD_VOD : PlaybackAction.REFRESH_DOWNLOAD_RECORDING));
    }

    /**
     * Full shutdown path run from the receivers: stop hit with the given reason first, then
     * receivers, refresh loop and map entry are removed.
     */
    private void stopAndReport(DownloadStopReason x) {
        DownloadHitParameters parameters = buildHitParameters(isVod ? PlaybackAction.STOP_DOWNLOAD_VOD : PlaybackAction.STOP_DOWNLOAD_RECORDING);
        parameters.setStopReason(x);
        analytics.handleEvent(eventType(), parameters);
        unregisterListeners();
        running = false;
        handler.removeCallbacks(refreshTask);
        TRACKERS.remove(downloadItem.getId());
    }

    private void unregisterListeners() {
        if (LISTENERS.containsKey(downloadItem.getId())) {
            LISTENERS.get(downloadItem.getId()).forEach(broadcastManager::unregisterReceiver);
        }
        LISTENERS.remove(downloadItem.getId());
    }

    /**
     * VOD downloads report under the VOD player event, all others under the TV player event.
     */
    private EventHit eventType() {
        return isVod ? EventHit.OPEN_VOD_PLAYER : EventHit.OPEN_TV_PLAYER;

    }

    private DownloadHitParameters buildHitParameters(PlaybackAction action) {
        return isVod ? buildVodParameters(action) : buildRecordingParameters(action);
    }

    /**
     * Downloaded size is progress times total size, truncated to long; for example a progress of
     * 0.25 and a size of 800 gives 200. The default tag must be a PlayerStream or the cast throws.
     */
    private DownloadHitParameters buildVodParameters(PlaybackAction action) {
        PlayerStream source = (PlayerStream) downloadItem.getDefaultTag();
        long downloadSize = DownloadExpiry2.getDownloadSize(downloadItem);
        return (DownloadHitParameters) (new VodDownloadHitParameters()).setTotalSize(downloadSize)
            .setDownloadedSize((long) (downloadItem.getProgress() * downloadSize))
            .setPlaybackAction(action)
            .setContentId(source.getContentId())
            .setProductId(source.getChannelName())
            .setMovieNumber(source.getSubtitle());
    }

    private DownloadHitParameters buildRecordingParameters(PlaybackAction action) {
        // Same size arithmetic as the VOD builder; the content must be a RecordingWrapper, and its
        // channel and PVR fields supply the recording identifiers.
        RecordingWrapper source = (RecordingWrapper) DownloadExpiry2.getDownloadContent(downloadItem);
        long downloadSize = DownloadExpiry2.getDownloadSize(downloadItem);
        return (DownloadHitParameters) (new RecordingDownloadHitParameters()).setTotalSize(downloadSize)
            .setDownloadedSize((long) (downloadItem.getProgress() * downloadSize))
            .setPlaybackAction(action)
            .setChannelCode(source.huaweiChannel.getExternalCode())
            .setPhysicalChannelCode(source.getPhysicalChannelCode())
            .setRecordingId(source.huaweiPvrContent.getPvrId())
            .setProgramCode(source.huaweiPvrContent.getProgramCode())
            .setMasterCopy(source.huaweiPvrContent.isMasterCopy())
            .setPeriodicRecording(source.huaweiPvrContent.isPeriodic());
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Removing pending callbacks before posting keeps repeated start calls from running two
     * refresh chains; the first refresh comes one interval after start, not immediately.
     */
    public void start() {
        running = true;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, refreshIntervalMs);
        analytics.handleEvent(eventType(), buildHitParameters(isVod ? PlaybackAction.START_DOWNLOAD_VOD : PlaybackAction.START_DOWNLOAD_RECORDING));
        registerDownloadListeners();
    }

    /**
     * Does nothing when not running. It leaves receivers registered and the tracker in the map, so
     * a later stop report still goes through stopAndReport.
     */
    public void stop(DownloadStopReason reason) {
        if (!running) return;
        running = false;
        handler.removeCallbacks(refreshTask);
        if (ServiceLocator.downloadManager instanceof DownloadNotifier) {
            ((DownloadNotifier) ServiceLocator.downloadManager).broadcastDownloadState(downloadItem, reason);
        }
    }

}
