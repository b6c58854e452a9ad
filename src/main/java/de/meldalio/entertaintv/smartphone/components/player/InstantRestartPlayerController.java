/*
 * Runs the live player's instant-restart mode, in which the viewer watches the current program
 * from its start inside a window limited by the live stream and a maximum watch time. Program
 * bounds come from the play bill until EIT messages arrive through setLastEitMessage: the first
 * EIT matching the program's event id fixes the start, and a later EIT fixes the end.
 * updateEnterTime turns those bounds into enterTime, seekBarStep and instantRestartMaxWatchTime,
 * which the progress callback, applyProgress and checkPositionAndRestartIfNeeded all read.
 * runningProgram must be set, by setEnterTime or by a play-bill stream source, before any bound
 * getter runs without EIT data, because each getter falls back to it directly.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.LivePlayerTracker;
import app.core.ServiceLocator;

import app.player.DownloadItem;
import app.player.PlayerStream;

import androidx.media3.common.Player;

import time.Clock;

import logging.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import app.resources.StringResources;

import de.meldalio.entertaintv.player.model.EitMessage;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Time;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.OverlayId;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives EIT messages through the handler interface's setLastEitMessage and keeps its own list
 * of them alongside the base class's lastEitMessage.
 */
public class InstantRestartPlayerController extends LivePlayerControllerBase implements PlayerController.EitMessageHandler {

    private static final String TAG = "InstantRestartPlayerController";

    /**
     * Taken from a channel stream source, or looked up in the channel cache by a play bill's
     * channel id; onStreamLoadFinished needs it to read the instant restart length.
     */
    private HuaweiChannel selectedChannel = null;
    /**
     * Instant restart length in milliseconds; zero means not yet computed, and
     * getInstantRestartMaxWatchTime returns 0 while it is zero.
     */
    protected int instantRestartDuration;
    /**
     * Absolute gap between the player's stream duration and the configured length, set only when
     * the stream is at least that long; here it is only logged.
     */
    protected int instantRestartDurationDeviance;

    /**
     * Margin added twice when a paused position is moved forward, and used to treat a position
     * within 3 s of the window start as out of range.
     */
    private final long safetyTime = TimeUnit.SECONDS.toMillis(3);

    /**
     * Program start timestamp; seek bar position 0 maps to this time.
     */
    private long enterTime;
    /**
     * Milliseconds per seek bar unit, program duration / 1000, e.g. a 90 minute program (5,400,000
     * ms) gives 5,400 ms per step; zero stops progress updates.
     */
    private long seekBarStep;
    /**
     * Absolute timestamp past which playback shows the end-of-restart overlay.
     */
    private long instantRestartMaxWatchTime;
    /**
     * Set after applyProgress seeks and cleared by the progress callback once buffering stops;
     * while set and buffering, the bar is held at or below the secondary progress.
     */
    private boolean manualSeek;

    /**
     * Every non-inbound EIT seen, used only to skip duplicates via contains, which relies on
     * EitMessage equality.
     */
    private final List<EitMessage> eitMessages = new ArrayList<>();

    /**
     * First EIT later than lastEitMessage; its presentation time marks the program end. It is set
     * only while null, so later EITs never replace it.
     */
    private EitMessage nextEitMessage = null;

    /**
     * Field initializers run after super(...) returns, so progressUpdateCallback already holds the
     * lambda when it is handed to the base class here.
     */
    public InstantRestartPlayerController(final Context context) {
        super(context);
        progressUpdater = progressUpdateCallback;
        // adjusts padding for the system windows
        setFitsSystemWindows(true);
    }

    public InstantRestartPlayerController(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        progressUpdater = progressUpdateCallback;
    }

    public InstantRestartPlayerController(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressUpdater = progressUpdateCallback;
    }

    /**
     * Play bill of the program being restarted; fallback source for start, end and duration until
     * EIT data arrives.
     */
    private HuaweiPlayBill runningProgram;
    /**
     * EIT event id of that program; only EITs carrying this id become lastEitMessage.
     */
    private String runningEitMessageId;

    /* programStartTime taken from the play bill (approximation), replaced by the first matching EIT */
    private long runningProgramEitStartTime;

    /**
     * The instant restart stream's logo URL value selects the mode and its stream URL value holds
     * the number; Integer.parseInt throws NumberFormatException on non-numeric text. Example:
     * program 20:00 to 21:00, mode "2" with "1800" gives min(22:00, 21:30) = 21:30; with
     * instantRestartDuration of 2 h the cap is 23:00, so the result is 21:30.
     */
    private long getInstantRestartMaxWatchTime() {
        if (instantRestartDuration == 0) {
            return 0;
        }
        DownloadItem ir = playerStream.getInstantRestartStream();
        long instantRestartMaxTime = getProgramEndTime() + instantRestartDuration;

        long irMaxWatchTime;
        switch (ir.getLogoUrl()) {
            case "2":
                // duration in seconds, counted from the program end time
                int irDuration = Integer.parseInt(ir.getStreamUrl());
                irDuration *= 1000; // need to convert to millis
                Logger.debug(TAG, "irDuration: " + irDuration + ",  " + Time.fromMillis(irDuration).toString());
                // Mode "2" is also limited to twice the program duration counted from the start.
                irMaxWatchTime = Math.min(getProgramStartTime() + 2 * getProgramDuration(), getProgramEndTime() + irDuration);
                break;
            case "1":
                // duration as a multiplier of the program duration, counted from the program start time
                int durationMultiplier = Integer.parseInt(ir.getStreamUrl());
                Logger.debug(TAG, "durationMultiplier: " + durationMultiplier);
                irMaxWatchTime = getProgramStartTime() + getProgramDuration() * durationMultiplier;
                break;
            case "0":
            default:
                // twice the program duration, counted from the program start time
                irMaxWatchTime = getProgramStartTime() + 2 * getProgramDuration();
                break;
        }

        // Whatever the mode, the result never passes program end plus the instant restart length.
        return Math.min(irMaxWatchTime, instantRestartMaxTime);
    }

    /***
     * @return programDuration relative to last known EIT message or play bill duration, if EIT is not yet present
     */
    private long getProgramDuration() {
        // With both EITs the duration is the gap between their presentation times, e.g. 20:00:30
        // and 21:01:10 give 61 min 40 s.
        if (nextEitMessage != null && lastEitMessage != null) {
            return nextEitMessage.getPresentationTimeMs() - lastEitMessage.getPresentationTimeMs();
        } else if (lastEitMessage != null) {
            return lastEitMessage.getDurationMs();
        } else {
            // Falls back to the play bill, so runningProgram must be set before any EIT has
            // arrived.
            return runningProgram.getDuration();
        }
    }

    /**
     * @return  programEndTime relative to next EIT, last EIT or HuaweiPlayBill, where:
     *          the start of the next EIT is the end time of the current program
     */
    private long getProgramEndTime() {
        if (nextEitMessage != null) {
            return nextEitMessage.getPresentationTimeMs();
        } else if (lastEitMessage != null) {
            // Start comes from the first matching EIT, so the end is that start plus the latest
            // matching EIT's duration.
            return getProgramStartTime() + lastEitMessage.getDurationMs();
        } else {
            return runningProgram.getEndMillis();
        }
    }

    /**
     * @return programStartTime relative to first EIT or HuaweiPlayBill
     */
    private long getProgramStartTime() {
        // Zero means no matching EIT has arrived yet, so the play bill start is used.
        return runningProgramEitStartTime == 0 ? runningProgram.getStartMillis() : runningProgramEitStartTime;
    }

    /**
     * Pauses playback and sends the tracker stop event before showing the overlay; back press is
     * disabled so the user must pick close (finishes the activity) or back to live.
     */
    private void showEndOfProgramOverlay(final boolean showRetryIrButton) {
        if (playerView.getPlayer().isPlaying()) {
            playerView.getPlayer().pause();
        }
        if (atiPlayerTracker != null) {
            atiPlayerTracker.sendStopEvent();
        }

        final FullScreenOverlay.Builder builder = new FullScreenOverlay.Builder(activity)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_close))
                .buttonOkText(LocalizedText.getResourceText(StringResources.player_btn_end_of_instantrestart_back_to_livetv))
                .id(OverlayId.INSTANT_RESTART_END)
                .title(LocalizedText.getResourceText(StringResources.player_msg_end_of_instantrestart_title))
                .content(LocalizedText.getResourceText(StringResources.player_msg_end_of_instantrestart))
                .contentGravity(Gravity.CENTER_HORIZONTAL)
                .disallowBackPress(true)
                .fromPlayer()
                .clickListener((overlay, positiveButton) -> {
                    overlay.hide();
                    if (positiveButton) {
                        Snackbar.message(getContext(), LocalizedText.getResourceText(StringResources.player_msg_watching_live));
                        activity.backToLive(true);
                    } else {
                        finishActivity();
                    }
                });

        // The extra button restarts the program: it closes the overlay, resumes the tracker, seeks
        // to the program start and plays.
        if (showRetryIrButton) {
            builder.buttonExtraText(LocalizedText.getResourceText(StringResources.player_btn_end_of_instantrestart_back_to_ir));
            builder.extraButtonClickListener(v -> {
                FullScreenOverlay.tryToClose(activity);
                if (atiPlayerTracker != null) {
                    atiPlayerTracker.onPlay(true);
                }
                // Uses the latest matching EIT's presentation time, not
                // runningProgramEitStartTime, so the start may differ from getProgramStartTime
                // once several matching EITs have arrived.
                long startTime = lastEitMessage != null ? lastEitMessage.getPresentationTimeMs() : runningProgram.getStartMillis();
                seekToTimestamp(startTime);
                playerView.getPlayer().play();
            });
        }

        builder.show();
    }

    /**
     * Asks for confirmation before leaving instant restart; the controller is hidden first and
     * shown again on cancel. Nothing happens if the activity is no longer alive.
     */
    private void switchChannel(boolean forceAsLivePlay) {
        if (AppUtils.isActivityAlive(activity)) {
            new FullScreenOverlay.Builder(activity)
                .title(LocalizedText.getResourceText(StringResources.player_alert_exit_instantrestart_title))
                .content(LocalizedText.getResourceText(StringResources.player_alert_exit_instantrestart))
                .contentGravity(Gravity.CENTER)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_cancel))
                .buttonOkText(LocalizedText.getResourceText(StringResources.common_ok))
                .fromPlayer().clickListener((overlay, accepted) -> {
                hide();
                overlay.hide();
                if (accepted) {
                    Snackbar.message(getContext(), LocalizedText.getResourceText(StringResources.player_msg_watching_live));
                    // Pausing before switchToLive keeps the restart stream from playing on after
                    // the switch is requested.
                    if (playerView.getPlayer().isPlaying()) {
                        playerView.getPlayer().pause();
                    }
                    activity.switchToLive(forceAsLivePlay);
                } else {
                    show();
                }
            }
            ).show();
        }
    }

    @Override
    protected ControllerType getControllerType() {
        // Reports the live instant-restart controller type to the base class.
        return ControllerType.LIVE_IR;
    }

        /**
         * Skipped while there is no view or the user drags the seek bar, so the bar does not jump
         * under the finger.
         */
        private final ProgressUpdater progressUpdateCallback = () -> {
        if (playerView == null || dragging) {
            return;
        }

        long currentTime = Clock.getInstance().currentTimeMillis();
        long playbackPosition = getCurrentSegmentTimestamp();
        int playbackDuration = (int) getProgramDuration();
        // prevent division by 0
        if (playbackDuration == 0 || seekBarStep == 0) {
            return;
        }

        // Example: enterTime 20:00 and a 60 min program (seekBarStep 3,600 ms) with position 20:15
        // give 900,000 / 3,600 = 250.
        int progress = (int) ((int) (playbackPosition - enterTime) / seekBarStep);
        // The live head mapped onto the same scale, e.g. head 20:30 gives 1,800,000 * 1000 /
        // 3,600,000 = 500.
        int secondary = (int) ((getCurrentWindowHeadTimeStamp() - enterTime) * 1000 / playbackDuration);

        String timeString = "progressUpdatesIs -> \n";
        timeString += "enterTime: " + Utils.getTimestampInSafiDateTimeString(enterTime);
        timeString += ", now: " + Utils.getTimestampInSafiDateTimeString(currentTime);
        timeString += ", playbackDuration: " + translationSource.getStringForTime(playbackDuration);
        timeString += ", playbackPosition: " + Utils.getTimestampInSafiDateTimeString(playbackPosition);
        timeString += ", progress: " + progress;
        timeString += ", secondary: " + secondary;
        Logger.debug("InstantRestart", timeString);

        // While a manual seek buffers, the bar shows the requested position, capped at the
        // secondary line, instead of the stale playback position.
        if (buffering && manualSeek) {
            // Check if the current progress would fall too far outside the secondary progress line
            if (progress >= secondary) {
                progress = secondary;
            } else if (newSeekBarPosition != 0) {
                progress = Math.min(newSeekBarPosition, secondary);
            }
        }
        if (manualSeek && !buffering) { // player buffered enough to ignore manual seek now
            manualSeek = false;
        }
        // A negative duration leaves the bar untouched.
        if (playbackDuration > 0) {
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(secondary);
        }

        // The current-time label shows the program start time, not the playback position.
        textViewEndTime.setText(Utils.getTimestampInTimeString(getProgramEndTime()));
        textViewCurrentTime.setText(Utils.getTimestampInTimeString(getProgramStartTime()));
    };

    /**
     * Resetting streamIsLoaded makes the next onStreamLoadFinished perform the initial seek and
     * play or pause decision again.
     */
    @Override
    public void updateStreamInfo(PlayerStream playerStream) {
        super.updateStreamInfo(playerStream);

        streamIsLoaded = false;

        enableControlsOnBarrier();

        setRestartButtonEnabled(false);
        setBackToLiveEnabled(!isScreenReaderActive);
        setProgressTimeTextEnabled(false);

        refreshConcurrencyData();

        // A play bill source also sets runningProgram, but not runningEitMessageId, which comes
        // from setEnterTime or setRunningEitMessageId.
        if (playerStream.getSource() instanceof HuaweiChannel) {
            selectedChannel = (HuaweiChannel) playerStream.getSource();
        } else if (playerStream.getSource() instanceof HuaweiPlayBill) {
            runningProgram = (HuaweiPlayBill) playerStream.getSource();
            Logger.debug(TAG, "Set running program #1 : %s; EitMessageId: %s", runningProgram.getId(), runningProgram.getEitEventId());
            selectedChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(runningProgram.getChannelid());
        }
    }

    /**
     * Forward and rewind start disabled; updateStreamInfo then calls enableControlsOnBarrier,
     * which enables them again only as the stream flags and current position allow.
     */
    @Override
    public void setPlayerStream(PlayerStream playerStream) {
        super.setPlayerStream(playerStream);

        setForwardRewindEnabled(false);
        updateStreamInfo(playerStream);
    }

    /**
     * Only records the position; applyProgress later converts it into a seek.
     */
    @Override
    protected void onSeekBarProgressChanged(int progress) {
        newSeekBarPosition = progress;
    }

    /**
     * Pairs seek bar position and stream timestamp so applyProgress can turn a seek bar difference
     * into a time offset.
     */
    @Override
    protected void storeCurrentPlaybackPosition() {
        // stores the stream timestamp along with the seek bar position
        lastSeekBarPosition = seekBar.getProgress();
        lastPlaybackTimestamp = getCurrentSegmentTimestamp();
    }

    /**
     * playWhenLoaded forces play after the reload even if the player was paused, and the tracker
     * gets the last stored timestamp in seconds.
     */
    @Override
    protected void retryOnError() {
        playWhenLoaded = true;
        if (atiPlayerTracker instanceof LivePlayerTracker) {
                ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(TimeUnit.MILLISECONDS.toSeconds(lastPlaybackTimestamp));
        }
        super.retryOnError();
        // The player is rebuilt first, then the pending seek bar change is applied without sending
        // a tracker seek event.
        setupPlayer(playerStream);
        applyProgress(false);
    }

    /**
     * Called whenever the bounds change: play bill set, EIT arrival, or instant restart length
     * known.
     */
    private void updateEnterTime() {
        enterTime = getProgramStartTime();
        seekBarStep = getProgramDuration() / 1000;
        instantRestartMaxWatchTime = getInstantRestartMaxWatchTime();

        Logger.debug(TAG, "updateEnterTime() - \n" +
                "enterTime: " + Utils.getTimestampInSafiDateTimeString(enterTime) + ", \n" +
                "irMaxWatchTime: " + Utils.getTimestampInSafiDateTimeString(instantRestartMaxWatchTime) + ", \n" +
                "programDuration: " + Time.fromMillis(getProgramDuration()).toString()
        );
        setTitle(EpisodeTitleFormatter.fromPlayBill(runningProgram));
    }

    // Apply the changes from the seek bar to the stream
    @Override
    protected void applyProgress(boolean setTrackerPosition) {
        // Example: stored position 250 at 20:15, new position 400, step 3,600 ms gives 150 * 3,600
        // = 540,000 ms, so the target is 20:24.
        int progress = newSeekBarPosition - lastSeekBarPosition;
        long newPosition = lastPlaybackTimestamp + progress * seekBarStep;
        // A backward seek is dropped only when canSeekBackward fails and the controls are at the
        // barrier.
        if (!canSeekBackward() && !controlsOnBarrierEnabled && progress < 0) {
            return;
        }

        // Honors the rewind and fast forward permissions set by enableControlsOnBarrier.
        if ((progress < 0 && !rewindEnabled) || (progress > 0 && !fastForwardEnabled)) {
            return;
        }
        long windowEndTime = getCurrentWindowHeadTimeStamp();
        // The earliest reachable time is the later of the program start and one program duration
        // behind the live head.
        long windowStartTime = Math.max(enterTime, windowEndTime - getProgramDuration());
        if (newPosition < windowStartTime) {
            newPosition = windowStartTime;
        } else if (newPosition > windowEndTime) {
            // Targets past the live head land 6 s before it.
            newPosition = windowEndTime - TimeUnit.SECONDS.toMillis(6);
        }

        String logString = "applyProgress()";
        logString += "\nlastSeekB: " + lastSeekBarPosition;
        logString += "\nseekBarP: " + newSeekBarPosition;
        logString += "\nseekBarDiff: " + progress;
        logString += "\nsavedPosition: " + Utils.getTimestampInSafiDateTimeString(lastPlaybackTimestamp);
        logString += "\nwindowEndTime: " + Utils.getTimestampInSafiDateTimeString(windowEndTime);
        logString += "\nnewTimestamp: " + Utils.getTimestampInSafiDateTimeString(newPosition);
        Logger.debug(TAG, logString);
        seekToTimestamp(newPosition);

        // Makes the progress callback hold the bar until buffering ends.
        manualSeek = true;

        // The tracker receives the new position in seconds; a seek event is sent only when
        // requested.
        if (atiPlayerTracker instanceof LivePlayerTracker) {
            ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(TimeUnit.MILLISECONDS.toSeconds(newPosition));
            if (setTrackerPosition) {
                boolean isPlaying = playerView.getPlayer().isPlaying();
                atiPlayerTracker.onSeek(isPlaying);
            }
        }
    }

    /**
     * Backward seeking needs a bar position of at least 1, at least 10 s of room above the allowed
     * start, and a position not before the stream window start.
     */
    protected boolean canSeekBackward() {
        long currentSegmentTimestamp = getCurrentSegmentTimestamp();
        long windowEndTime = getCurrentWindowHeadTimeStamp();
        long windowStartTime = Math.max(enterTime, windowEndTime - getProgramDuration());
        return (seekBar.getProgress() >= 1) && (currentSegmentTimestamp - 10_000) >= windowStartTime
                && currentSegmentTimestamp >= getCurrentWindowStartTimeStamp();
    }

    /**
     * Forward seeking is allowed only when more than 15 s behind the live head.
     */
    protected boolean canSeekForward() {
        long currentSegmentTimestamp = getCurrentSegmentTimestamp();
        long windowEndTime = getCurrentWindowHeadTimeStamp();
        return (currentSegmentTimestamp < (windowEndTime - 15_000.0));
    }

    @Override
    protected void checkPositionAndRestartIfNeeded() {
        // Nothing is checked until onStreamLoadFinished has set streamIsLoaded and a player
        // exists.
        if (!streamIsLoaded || playerView.getPlayer() == null) {
            return;
        }

        long currentPlaybackPosition = getCurrentSegmentTimestamp();
        long windowStartTime = getCurrentWindowStartTimeStamp();
        long windowEndTime = getCurrentWindowHeadTimeStamp();
        long remainingPlaybackTime = getProgramEndTime() - currentPlaybackPosition;
        long programDuration = getProgramDuration();

        String logString;
        // check if we have paused
        if (!playerView.getPlayer().isPlaying()) {
            // While the end overlay is shown, a paused player is left alone so it cannot be
            // resumed behind the overlay.
            if (FullScreenOverlay.isShowingAny(activity, OverlayId.INSTANT_RESTART_END)) {
                Logger.debug(TAG, "checkPositionAndRestartIfNeeded() -> displaying IR end screen, not letting to resume.");
                return;
            }

            // allowedMinimumPlaybackPosition - calculate the earliest time that the user is allowed to rewind to
            long allowedMinimumPlaybackPosition = windowEndTime - programDuration;
            // Seeks when the paused position is at or before one program duration behind the head,
            // or within safetyTime of the window start.
            boolean doAutomaticSeek =
                    allowedMinimumPlaybackPosition >= currentPlaybackPosition ||
                    windowStartTime >= currentPlaybackPosition - safetyTime;

            long remainingTimeUntilAutoSeek = currentPlaybackPosition - allowedMinimumPlaybackPosition;

            logString = "checkPositionAndRestartIfNeeded()";
            logString += " - - - paused - - -";
            logString += " \ncurrentPlaybackPosition = " + Utils.getTimestampInSafiDateTimeString(currentPlaybackPosition);
            logString += "\nallowedMinimumPlaybackPosition " + Utils.getTimestampInSafiDateTimeString(allowedMinimumPlaybackPosition);
            logString += "\nwindowStartTime = " + Utils.getTimestampInSafiDateTimeString(windowStartTime);
            logString += "\nwindowEndTime = " + Utils.getTimestampInSafiDateTimeString(windowEndTime);
            logString += "\ninstantRestartMaxWatchTime = " + Utils.getTimestampInSafiDateTimeString(instantRestartMaxWatchTime);
            logString += "\nprogramDuration = (" + programDuration + ") -> " + translationSource.getStringForTime(programDuration);
            logString += "\nremainingPlaybackTime = (" + remainingPlaybackTime + ") -> " + translationSource.getStringForTime(remainingPlaybackTime);
            logString += "; next EIT available " + (nextEitMessage != null ? "yes " + Utils.getTimestampInSafiDateTimeString(nextEitMessage.getPresentationTimeMs()) : "no");
            logString += "\nTime remaining until auto seek = (" + remainingTimeUntilAutoSeek + ") -> " + translationSource.getStringForTime(remainingTimeUntilAutoSeek);
            Logger.debug(TAG, logString);

            if (doAutomaticSeek) {
                // the paused position has left the allowed window, so move it forward
                // The position moves safetyTime past the later of the allowed minimum and safetyTime
                // past the window start. Example: paused at 20:00:00 with the window start at 20:00:05
                // and an earlier allowed minimum gives 20:00:11.
                long newPlaybackPosition = Math.max(allowedMinimumPlaybackPosition, windowStartTime + safetyTime) + safetyTime;
                Logger.debug(TAG, "Seeking to new position -> " + Utils.getTimestampInSafiDateTimeString(newPlaybackPosition));
                seekToTimestamp(newPlaybackPosition);
                // do a pause / resume to start streaming in the new position
                doPauseResume();
            } else {
                enableControlsOnBarrier();
            }
        // check if we ran out of stream
        } else if (!buffering) {
            // still within the allowed watch time and the current program
            if (currentPlaybackPosition <= instantRestartMaxWatchTime && (nextEitMessage == null || currentPlaybackPosition <= nextEitMessage.getPresentationTimeMs())) {
                logString = "checkPositionAndRestartIfNeeded()";
                logString += " - - - playing - - -";
                logString += " \ncurrentPlaybackPosition = " + Utils.getTimestampInSafiDateTimeString(currentPlaybackPosition);
                logString += "\ngetProgramStartTime() = " + Utils.getTimestampInSafiDateTimeString(getProgramStartTime());
                logString += "\ngetProgramEndTime() = " + Utils.getTimestampInSafiDateTimeString(getProgramEndTime());
                logString += "\ninstantRestartMaxWatchTime = " + Utils.getTimestampInSafiDateTimeString(instantRestartMaxWatchTime);
                logString += "\nremainingPlaybackTime = " + translationSource.getStringForTime(remainingPlaybackTime);
                logString += "; next EIT available " + (nextEitMessage != null ? "yes " + Utils.getTimestampInSafiDateTimeString(nextEitMessage.getPresentationTimeMs()) : "no");
                logString += "\ninstantRestartMaxWatchTime - remainingPlaybackTime = " + Utils.getTimestampInSafiDateTimeString(instantRestartMaxWatchTime - remainingPlaybackTime);
                logString += "\nwindowEndTime - runningProgram.getDuration() = " + Utils.getTimestampInSafiDateTimeString(windowEndTime - programDuration + 10_000);
                logString += "\nwindowEndTime = " + Utils.getTimestampInSafiDateTimeString(windowEndTime);
                Logger.debug(TAG, logString);

                // check if the stream ran out and we want to restart it. If so, disable the rewind and play/pause controls
                if (windowEndTime >= instantRestartMaxWatchTime && instantRestartMaxWatchTime - remainingPlaybackTime <= windowEndTime - programDuration + 10_000) {
                    disableControlsOnBarrier();
                } else {
                    enableControlsOnBarrier();
                }
            } else {
                logString = "checkPositionAndRestartIfNeeded()";
                logString += " - - - playing - - -";
                logString += " \ncurrentPlaybackPosition = " + Utils.getTimestampInSafiDateTimeString(currentPlaybackPosition);
                logString += "\ngetProgramEndTime() = " + Utils.getTimestampInSafiDateTimeString(getProgramEndTime());
                logString += "\ninstantRestartMaxWatchTime = " + Utils.getTimestampInSafiDateTimeString(instantRestartMaxWatchTime);
                Logger.debug(TAG, logString);
                // The retry button appears only while head minus program duration is still earlier
                // than the max watch time.
                showEndOfProgramOverlay(!(windowEndTime - programDuration >= instantRestartMaxWatchTime));
            }
        }
    }

    @Override
    public void onStreamEnd() {
        // A stream end never offers the retry button.
        showEndOfProgramOverlay(false);
    }

    @Override
    public void setLastEitMessage(EitMessage lastEitMessage) {
        // Inbound EITs are ignored entirely.
        if (EitMessage.Direction.INBOUND.equals(lastEitMessage.getDirection())) {
            Logger.debug(TAG, "ignored %s", lastEitMessage);
            return;
        }

        if (AppUtils.isEmptyCollection(eitMessages) || !eitMessages.contains(lastEitMessage)) {
            Logger.debug(TAG, "added EitMessage(%s, %s, %s, %s)", lastEitMessage.getEventId()
                    , Utils.getTimestampInSafiDateTimeString(lastEitMessage.getPresentationTimeMs()), translationSource.getStringForTime(lastEitMessage.getTimescale())
                    , translationSource.getStringForTime(lastEitMessage.getDurationMs()));
            eitMessages.add(lastEitMessage);

            // Checked before lastEitMessage changes, so the very first EIT never becomes
            // nextEitMessage; only a later, newer one can.
            if (this.nextEitMessage == null && this.lastEitMessage != null &&
                    (lastEitMessage.getPresentationTimeMs() > this.lastEitMessage.getPresentationTimeMs())) {
                this.nextEitMessage = lastEitMessage;
                updateEnterTime();
            }
        }
        // check if we got the last EIT, which is the same Id as the eitEventId of the program we want to watch with IR
        if (!TextUtils.isEmpty(runningEitMessageId) && runningEitMessageId.equals(lastEitMessage.getEventId())) {
            // A matching EIT is taken if it is newer than enterTime or if no EIT is stored yet.
            if (lastEitMessage.getPresentationTimeMs() > enterTime || this.lastEitMessage == null) {

                Logger.debug(TAG, "setLastEitMessage(%s) - presentationTime: %s \n%s"
                        , lastEitMessage.getEventId(), Utils.getTimestampInSafiDateTimeString(lastEitMessage.getPresentationTimeMs())
                        , lastEitMessage);
                this.lastEitMessage = lastEitMessage;
                // Only the first matching EIT fixes the program start; later ones update
                // lastEitMessage but keep the start.
                if (this.runningProgramEitStartTime == 0) {
                    this.runningProgramEitStartTime = lastEitMessage.getPresentationTimeMs();
                }
                updateEnterTime();
                super.setLastEitMessage(this.lastEitMessage);
            }
        }
    }

    @Override
    protected void onStreamLoadFinished() {
        Player player = playerView.getPlayer();

        // Runs once after each updateStreamInfo: resumes from the stored timestamp but never
        // before the program start.
        if (!streamIsLoaded) {
            long playbackPosition = Math.max(lastPlaybackTimestamp, enterTime);
            Logger.debug(TAG, "onStreamLoadFinished() -> SeekTo: " + Utils.getTimestampInSafiDateTimeString(playbackPosition));
            // The seek is posted 100 ms later rather than run at once.
            postDelayed(() -> seekToTimestamp(playbackPosition), 100);
            streamIsLoaded = true;
            // Stays paused only when restoring a position that was not playing and no retry asked
            // for play.
            if (lastPlaybackTimestamp != 0 && !isLastStatePlaying && !playWhenLoaded) {
                player.pause();
            } else {
                player.play();
            }
            playWhenLoaded = false;
            canHideCoverImageInTsIrMode = true;
            show();
        }

        if (instantRestartDuration == 0 && selectedChannel != null) { // instantRestartDuration -> calculate just once
            // The channel's length string in seconds becomes milliseconds, e.g. 7200 gives
            // 7,200,000; a player duration of 5,400,000 then replaces it, while 7,300,000 keeps it
            // with a deviance of 100,000.
            instantRestartDuration = Integer.parseInt(ServiceLocator.huaweiService.channel().ott().getInstantRestartLength(selectedChannel)) * 1000;

            int streamDuration = (int) player.getDuration();
            Logger.debug("InstantRestart", "Duration: " + instantRestartDuration + ", stream duration: " + streamDuration);
            if (streamDuration < instantRestartDuration) {
                instantRestartDuration = (int) player.getDuration();
            } else {
                instantRestartDurationDeviance = Math.abs(streamDuration - instantRestartDuration);
            }

            Logger.debug("InstantRestart", "will use value for duration: " + instantRestartDuration + "; with instantRestartDurationDeviance: " + instantRestartDurationDeviance);
            updateEnterTime();
            enableControlsOnBarrier();
        }
    }

    /**
     * Disables only rewind and play/pause; fast forward stays as it was. Repeated calls return
     * early through the flag.
     */
    public void disableControlsOnBarrier() {
        if (!controlsOnBarrierEnabled) {
            return;
        }
        controlsOnBarrierEnabled = false;

        setRewindEnabled(false);
        setPlayPauseEnabled(false);
    }

    /**
     * True while controls follow the stream permissions, false at the barrier; applyProgress reads
     * it for backward seeks.
     */
    boolean controlsOnBarrierEnabled;

    /**
     * Permission flags are read from the instant restart stream's getProtectedContent,
     * getAllowOffline and getHd values; without such a stream the previous flag values stay. The
     * buttons also depend on the current position via canSeekForward and canSeekBackward.
     */
    public void enableControlsOnBarrier() {
        controlsOnBarrierEnabled = true;

        if (playerStream.hasInstantRestart()) {
            fastForwardEnabled = playerStream.getInstantRestartStream().getProtectedContent();
            rewindEnabled = playerStream.getInstantRestartStream().getAllowOffline();
            playPauseEnabled = playerStream.getInstantRestartStream().getHd();
        }
        setExtraInfoTextEnabled(!fastForwardEnabled || !rewindEnabled  || !playPauseEnabled, ChannelHelper.getSeekRestrictionMessage(fastForwardEnabled, rewindEnabled));
        setFastForwardEnabled(fastForwardEnabled && canSeekForward());
        setRewindEnabled(rewindEnabled && canSeekBackward());
        setPlayPauseEnabled(playPauseEnabled);
    }

    @Override
    public void onStart() {
        if (isInBackground) {
            // When coming back from the background with no player, neither the listener is
            // installed nor super.onStart called.
            Player player = playerView.getPlayer();
            if (player != null) {
                player.stop();

                // One-shot listener: on the next playing change it resumes if playback was running
                // and is not blocked, otherwise pauses, then removes itself and clears
                // onResumeListener.
                onResumeListener = new Player.Listener() {
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        Logger.debug(TAG, "onIsPlayingChanged(" + isPlaying + ")");
                        if (isLastStatePlaying && !activity.isPlaybackBlocked()) {
                            player.play();
                            if (atiPlayerTracker instanceof LivePlayerTracker) {
                                ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(TimeUnit.MILLISECONDS.toSeconds(getCurrentSegmentTimestamp()));
                            }
                            sendAtiPlayHit(false);
                        } else {
                            player.pause();
                        }
                        player.removeListener(this);
                        onResumeListener = null;
                    }
                };
                enableControlsOnBarrier();
                super.onStart();
            }
        } else {
            super.onStart();
        }
    }

    @Override
    public void onFinishedAnimationToEnd(HuaweiChannel channel, HuaweiPlayBill playbill, boolean forceAsLivePlay) {
        // Reaching the end of the channel animation asks for confirmation before switching to
        // live.
        switchChannel(forceAsLivePlay);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The sliding cover fades out when its animation reaches the end.
        slidingCoverController.setFadeOutOnEnd(true);
    }

    public long getEnterTime() {
        return enterTime;
    }

    /**
     * Sets the program and its EIT id, then recomputes enterTime, step and max watch time.
     */
    public void setEnterTime(HuaweiPlayBill programInfo) {
        runningProgram = programInfo;
        runningEitMessageId = runningProgram.getEitEventId();
        Logger.debug(TAG, "Set running program #2 : %s; EitMessageId: %s", runningProgram.getId(), runningProgram.getEitEventId());
        updateEnterTime();
    }

    /**
     * Changes which EIT id is matched without recomputing the bounds; they update when a matching
     * EIT arrives.
     */
    public void setRunningEitMessageId(String runningEitMessageId) {
        this.runningEitMessageId = runningEitMessageId;
    }
}
