/*
 * Base for player analytics trackers that turn player lifecycle callbacks into hits sent through
 * an AtiTracker service. Subclasses build the rich-media parameters, the page hit and its
 * parameters from the stored player data, while the callbacks here choose which hits to send and
 * in what order. Flags for paused, stopped, stream-loaded and binge-watching carry state between
 * calls. A Handler reposts a REFRESH hit at the configured interval while playback runs. No hit is
 * sent while the service reports itself disabled.
 */
package de.meldalio.entertaintv.services.util;

import android.os.Handler;
import android.os.SystemClock;

import logging.Logger;

import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.PlayerEventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.analytics.ati.ErrorParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.PlaybackAction;

import java.util.concurrent.TimeUnit;

public abstract class AtiPlayerTracker<PlayerData> {

    protected static final String TAG = AtiPlayerTracker.class.getSimpleName();

    protected AtiTracker service;

    protected AtiConfiguration configuration;

    /**
     * The necessary data for the ATI Player Tracker.
     */
    protected PlayerData playerData;

    protected PlaybackAction playbackAction;

    /**
     * Set once onStreamReady has handled the first ready callback; sendStopEvent sends STOP only
     * after this is set, and resetStreamLoadedFlag clears it for the next stream.
     */
    protected boolean isStreamLoadedEventConsumed;

    protected boolean isPaused;

    protected boolean isStopped;

    protected boolean isBingeWatching;

    protected ErrorParameters errorParameters;

    /**
     * Elapsed-realtime value of the last STOP sent by sendStopEvent; it stays zero until one is
     * sent.
     */
    protected long lastStopTimestamp;

    /**
     * A Handler to send periodic refresh events while playing.
     */
    protected Handler refreshHandler = new Handler();

    /**
     * Sends a REFRESH hit and reposts itself after the configured refresh time, so once posted it
     * keeps firing until stopRefresh removes it or refresh/startRefresh replace it.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "refreshRunnable run()");
            onRefresh();
            refreshHandler.postDelayed(refreshRunnable, configuration.getRefreshTime());
        }
    };

    /**
     * Player data is stored before the configuration is read from the service; the scheduling
     * methods skip posting when that configuration is null.
     */
    public AtiPlayerTracker(AtiTracker service, PlayerData playerData) {
        this.service = service;

        setPlayerData(playerData);
        this.configuration = service.getConfiguration();

        Logger.debug(TAG, "Initialized player tracker");
    }

    protected abstract HitParameters getRichMediaParameters();

    protected abstract HitParameters getPageHitParameters();

    protected abstract EventHit getPageHit();

    protected boolean isEnabled() {
        return service.isEnabled();
    }

    /**
     * Example: a stop at elapsed time 10,000 ms queried at 10,600 ms gives 600 < 1,000, so true;
     * with no stop sent the timestamp is 0, so it is true only within the first second after boot.
     */
    public boolean isStopSentRecently() {
        long msSinceStop = SystemClock.elapsedRealtime() - lastStopTimestamp;

        // Return true when the last stop was less than a second ago
        return msSinceStop < TimeUnit.SECONDS.toMillis(1);
    }

    public boolean isStreamLoadedEventConsumed() {
        return isStreamLoadedEventConsumed;
    }

    /**
     * Handles a playback error.
     */
    public void onError(ErrorParameters errorParameters) {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onError()");
        this.errorParameters = errorParameters;
        sendPageHit();
    }

    /**
     * New session
     */
    public void onNewSession() {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onNewSession()");
        sendPageHit();
    }

    public void onPause() {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onPause()");
        isPaused = true;
        service.handleEvent(PlayerEventHit.PAUSE, getRichMediaParameters());
        stopRefresh();
    }

    public void onPlay(boolean doShowSpinner) {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onPlay()");
        // A page hit goes out before PLAY when resuming from pause or when a spinner was shown, as
        // on the first ready callback from onStreamReady.
        if (isPaused || doShowSpinner) {
            sendPageHit();
        }

        isPaused = false;
        isStopped = false;
        service.handleEvent(PlayerEventHit.PLAY, getRichMediaParameters());
        startRefresh();
    }

    protected void onRefresh() {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onRefresh()");
        service.handleEvent(PlayerEventHit.REFRESH, getRichMediaParameters());
    }

    public void onRestart(boolean isPlaying) {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onRestart()");
        HitParameters richMediaParameters = getRichMediaParameters();
        // A restart is reported as STOP and then, if still playing, as page and PLAY hits. The
        // refresh timer restarts from now only when still playing.
        service.handleEvent(PlayerEventHit.STOP, richMediaParameters);
        // Marking stopped here lets sendPageAndPlayHit clear it again when playing, and keeps a
        // later sendStopEvent from sending a second STOP when not playing.
        isStopped = true;

        if (isPlaying) {
            sendPageAndPlayHit(richMediaParameters);
            refresh();
        } else {
            stopRefresh();
        }
    }

    public void onSeek(boolean isPlaying) {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onSeek(isPlaying=" + isPlaying + ")");
        HitParameters richMediaParameters = getRichMediaParameters();

        // A seek during playback is reported as PAUSE, MOVE, then page and PLAY hits with the same
        // parameters; when not playing only MOVE is sent and the refresh timer is left as it is.
        if (isPlaying) {
            service.handleEvent(PlayerEventHit.PAUSE, richMediaParameters);
        }

        service.handleEvent(PlayerEventHit.MOVE, richMediaParameters);

        if (isPlaying) {
            sendPageAndPlayHit(richMediaParameters);
            refresh();
        }
    }

    public void onStart() {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "onStart()");
    }

    /**
     * Sends the stop event and marks the player as paused and stopped.
     */
    public void onStop() {
        Logger.debug(TAG, "onStop()");
        // The flags are set even while disabled, because sendStopEvent checks enablement itself;
        // with isPaused true, a later onPlay sends a page hit first.
        sendStopEvent();
        isPaused = true;
        isStopped = true;
    }

    public void onStreamReady(boolean isPlaying) {
        Logger.debug(TAG, "onStreamReady()");
        // Only the first ready callback after a reset counts: it starts playback tracking when
        // playing or when binge watching was flagged, and the binge flag is cleared once used;
        // later callbacks do nothing until resetStreamLoadedFlag.
        if (!isStreamLoadedEventConsumed) {
            if (isPlaying || isBingeWatching) {
                isBingeWatching = false;
                onPlay(true);
            }
            isStreamLoadedEventConsumed = true;
        }
    }

    /**
     * Restarts the refresh timer from now; removing pending callbacks first keeps a single
     * runnable queued, so repeated calls don't multiply REFRESH hits. Unlike startRefresh it does
     * nothing while disabled.
     */
    protected void refresh() {
        if (!isEnabled()) {
            return;
        }

        Logger.debug(TAG, "refresh()");
        refreshHandler.removeCallbacks(refreshRunnable);
        if (configuration != null) {
            refreshHandler.postDelayed(refreshRunnable, configuration.getRefreshTime());
        }
    }

    public void resetError() {
        this.errorParameters = null;
    }

    public void resetStreamLoadedFlag() {
        this.isStreamLoadedEventConsumed = false;
    }

    /**
     * Both flags are cleared so later pause and stop logic sees playback as running; the page hit
     * is sent before PLAY.
     */
    protected void sendPageAndPlayHit(HitParameters richMediaParameters) {
        isStopped = false;
        isPaused = false;
        sendPageHit();
        service.handleEvent(PlayerEventHit.PLAY, richMediaParameters);
    }

    public void sendPageHit() {
        if (!isEnabled()) {
            return;
        }

        service.handleEvent(getPageHit(), getPageHitParameters());
    }

    /**
     * Sends a stop event if the stream was loaded and has not been stopped yet.
     */
    public void sendStopEvent() {
        // The timer is stopped before the enabled check so it halts even when tracking is
        // disabled.
        stopRefresh();
        if (!isEnabled()) {
            return;
        }

        // STOP is sent at most once per loaded stream until a play clears isStopped; the timestamp
        // recorded here feeds isStopSentRecently.
        if (isStreamLoadedEventConsumed && !isStopped) {
            Logger.debug(TAG, "sendStopEvent()");
            lastStopTimestamp = SystemClock.elapsedRealtime();
            isStopped = true;
            HitParameters richMediaParameters = getRichMediaParameters();
            service.handleEvent(PlayerEventHit.STOP, richMediaParameters);
            stopRefresh();
        }
    }

    public void setBingeWatching(boolean bingeWatching) {
        isBingeWatching = bingeWatching;
    }

    public void setPlaybackAction(PlaybackAction playbackAction, boolean useBeforeUnload, boolean respectSendStop) {
        Logger.debug(TAG, "Set playback action: " + playbackAction);
        this.playbackAction = playbackAction;
    }

    public void setPlayerData(PlayerData playerData) {
        Logger.debug(TAG, "setPlayerData()");
        this.playerData = playerData;
    }

    /**
     * Starts the ATI refresh timer
     */
    protected void startRefresh() {
        Logger.debug(TAG, "startRefresh()");
        refreshHandler.removeCallbacks(refreshRunnable);

        if (configuration != null) {
            refreshHandler.postDelayed(refreshRunnable, configuration.getRefreshTime());
        }
    }

    public void stopRefresh() {
        Logger.debug(TAG, "stopRefresh()");
        refreshHandler.removeCallbacks(refreshRunnable);
    }
}
