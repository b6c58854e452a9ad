/*
 * Drives the player controls for time-shifted live TV, where playback sits inside a moving window
 * that ends at the live head. enterTime marks the window start and maps to progress 0, and
 * progress counts thousandths of timeShiftDuration. progressUpdaterTS draws that mapping,
 * applyProgress turns a seek bar drag back into a clamped wall-clock seek, and checkTimeWindow
 * pulls enterTime forward as the window moves. onStreamLoadFinished performs the first seek and
 * derives the window length while it is still 0. Incoming EIT messages are kept and matched
 * against the playing timestamp to choose which programme's info is shown.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.LivePlayerTracker;
import app.core.ServiceLocator;

import app.player.PlayerStream;

import app.resources.StringResources;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import time.Clock;

import logging.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import de.meldalio.entertaintv.player.model.EitMessage;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeShiftPlayerController extends LivePlayerControllerBase implements PlayerController.EitMessageHandler, PlayerSlidingCoverController.TransitionListener {

    private static final String TAG = "TimeShiftPlayerController";
    /**
     * Playback must move more than this many milliseconds (5 s) away from lastPlaybackTimestamp
     * before the EIT lookup runs again.
     */
    private static final long EIT_CHECK_THRESHOLD = TimeUnit.SECONDS.toMillis(5);

    /**
     * Length of the time-shift window in ms; 0 means not yet known, and then the progress updater
     * skips drawing.
     */
    protected int timeShiftDuration = 0;
    /**
     * How much longer the player's stream is than the window, in ms; it is subtracted from the
     * player position to get the position within the window.
     */
    protected int timeShiftDurationDeviance = 0;
    /**
     * Wall-clock ms of the window start, shown as progress 0; checkTimeWindow only ever moves it
     * forward.
     */
    private long enterTime;
    private boolean initialSeekNeeded;
    private HuaweiChannel selectedChannel;
    /**
     * Cached result of the EIT lookup, returned whenever a fresh lookup is skipped.
     */
    private String lastPlayingEitEventId = "";
    /**
     * Player-relative position in ms, restored by retryOnError after the player is rebuilt.
     */
    private long lastPlaybackPosition = 0;
    /**
     * EIT messages of the current stream in arrival order, each stored once; cleared when the
     * stream changes.
     */
    private final List<EitMessage> eitMessages = new ArrayList<>();

    /**
     * Returns the cached id while buffering, when no timestamp is known, or when playback moved 5
     * s or less since the last lookup. Otherwise it records the new timestamp in
     * lastPlaybackTimestamp, which applyProgress also uses as its seek base.
     */
    private String getPlayingEitEventId() {
        if (buffering) {
            return lastPlayingEitEventId;
        }
        // enterTime acts as a floor, so a segment timestamp before the window start is looked up
        // as the window start.
        long playbackTimestamp = Math.max(getCurrentSegmentTimestamp(), enterTime);
        if (playbackTimestamp == 0) {
            return lastPlayingEitEventId;
        }
        if (Math.abs(playbackTimestamp - lastPlaybackTimestamp) <= EIT_CHECK_THRESHOLD) {
            return lastPlayingEitEventId;
        }
        lastPlaybackTimestamp = playbackTimestamp;
        return getPlayingEitEventId(playbackTimestamp);
    }

    public TimeShiftPlayerController(final Context context) {
        super(context);
        bufferUiEnabled = false;
        // The field initializer for progressUpdaterTS has already run by the time super(context)
        // returns, so the updater assigned here is non-null.
        progressUpdater = progressUpdaterTS;
        setFitsSystemWindows(true);
    }

    public TimeShiftPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeShiftPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    PlayerController.ProgressUpdater progressUpdaterTS = new PlayerController.ProgressUpdater() {

        @Override
        public void updateProgress() {
            // Skipped while the user drags, so the thumb is not moved under their finger.
            if (playerView != null && !dragging) {
                long now = Clock.getInstance().now();
                long playbackPosition = getCurrentSegmentTimestamp();
                activity.updatePlaybackInfo(playbackPosition, lastPlayingEitEventId);
                int duration = getTimeShiftDuration();
                if (duration == 0) {
                    return;
                }
                // Example: with enterTime T, playback at T plus 30 min and a 60 min window
                // (3,600,000 ms), 1,800,000 × 1000 / 3,600,000 gives progress 500.
                long progressMillis = (playbackPosition - enterTime) * 1000;
                long playbackDuration = duration;
                // enterTime is the target for setting the progress to 0%
                int targetProgress = (int) (progressMillis / playbackDuration);

                // the window head is used for the secondary progress
                int targetSecondaryProgress = (int) (((getCurrentWindowHeadTimeStamp() - enterTime) * 1000) / playbackDuration);
                Logger.d(TAG, "progressUpdaterTS -> \n"
                        + "enterTime: " + Utils.getTimestampInSafiDateTimeString(enterTime)
                        + ", now: " + Utils.getTimestampInSafiDateTimeString(now)
                        + ", playbackDuration: " + translationSource.getStringForTime(playbackDuration)
                        + ", playbackPosition: " + Utils.getTimestampInSafiDateTimeString(playbackPosition)
                        + ", progress: " + targetProgress
                        + ", secondary: " + targetSecondaryProgress);

                if (duration > 0) {
                    seekBar.setProgress(targetProgress);
                    seekBar.setSecondaryProgress(targetSecondaryProgress);
                }
                String time = Utils.getTimestampInTimeString(playbackPosition);
                textViewProgressTime.setText(time);
                // The label's x follows the thumb: usable track width times progress over max,
                // plus left padding and two thirds of the thumb offset.
                int parentWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                int parentX = seekBar.getPaddingLeft() + parentWidth * seekBar.getProgress() / seekBar.getMax();
                textViewProgressTime.setX(parentX + (seekBar.getThumbOffset() * 2 / 3f));
                // The title is replaced only when the activity's current bill is the programme
                // that the EIT lookup last matched.
                HuaweiPlayBill bill = activity.getCurrentBill();
                if (bill != null && bill.getEitEventId().equals(lastPlayingEitEventId)) {
                    setTitle(EpisodeTitleFormatter.fromPlayBill(bill));
                }
            }
        }
    };

    @Override
    protected void init(Context context) {
        super.init(context);
        slidingCoverController.setFadeOutOnEnd(true);
    }

    @Override
    public void onStart() {
        // When coming back from the background, the player is stopped and a one-shot listener
        // decides on the next playing change whether to resume, based on the last known playing
        // state. It removes itself and clears onResumeListener, so it acts only once.
        if (isInBackground) {
            final Player player = playerView.getPlayer();
            if (player != null) {
                player.stop();

                onResumeListener = new Player.Listener() {
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        Logger.d(TAG, "onIsPlayingChanged(isPlaying -> %b", isPlaying);

                        if (isLastStatePlaying && !activity.isFinishingActivity()) {
                            player.play();
                            sendAtiPlayHit(false);
                        } else {
                            player.pause();
                        }

                        player.removeListener(this);
                        onResumeListener = null;
                    }
                };

                // If the player is null in the background case, super.onStart is not called.
                super.onStart();
            }
        } else {
            super.onStart();
        }
    }

    @Override
    public void setPlayerStream(PlayerStream newStream) {
        // Forward and rewind are turned off first, and updateStreamInfo then re-enables them
        // through enableControlsOnBarrier from the new stream's flags. Resetting streamIsLoaded
        // lets onStreamLoadFinished run its first-load block again, and clearing eitMessages keeps
        // the old stream's events out of the lookup.
        super.setPlayerStream(newStream);
        setForwardRewindEnabled(false);
        updateStreamInfo(newStream);
        setInitialSeekDone();
        streamIsLoaded = false;
        eitMessages.clear();
    }

    public boolean isInitialSeekNeeded() {
        return initialSeekNeeded;
    }

    @Override
    protected void applyProgress(boolean fromUser) {
        int seekBarPosition = newSeekBarPosition;
        int duration = getTimeShiftDuration();
        int seekBarDiff = seekBarPosition - lastSeekBarPosition;
        // Example: a 60 min window (3,600,000 ms) and a drag of +100 give 3,600,000 × 100 / 1000 =
        // 360,000 ms, six minutes after lastPlaybackTimestamp. The long cast matters because
        // 3,600,000 × 1000 already exceeds the int range.
        long newPosition = lastPlaybackTimestamp + (long) duration * seekBarDiff / 1000;
        // A drag in a disabled direction is dropped without any seek.
        if ((seekBarDiff < 0 && !rewindEnabled) || (seekBarDiff > 0 && !fastForwardEnabled)) {
            return;
        }
        long windowHeadTimestamp = getCurrentWindowHeadTimeStamp();
        // keep the new position inside the time-shift window
        if (newPosition < enterTime) {
            newPosition = enterTime;
        } else if (newPosition > windowHeadTimestamp) {
            // A target past the head lands 6 s before the head rather than on it.
            newPosition = windowHeadTimestamp - TimeUnit.SECONDS.toMillis(6);
        }
        Logger.d(TAG, "applyProgress()"
                + "\nlastSeekB: " + lastSeekBarPosition
                + "\nseekBarP: " + seekBarPosition
                + "\nseekBarDiff: " + seekBarDiff
                + "\nenterTimt: " + Utils.getTimestampInSafiDateTimeString(enterTime)
                + "\nsavedPosition: " + Utils.getTimestampInSafiDateTimeString(lastPlaybackTimestamp)
                + "\nwindowEndTime: " + Utils.getTimestampInSafiDateTimeString(windowHeadTimestamp)
                + "\nnewPosition: " + Utils.getTimestampInSafiDateTimeString(newPosition));
        seekToTimestamp(newPosition);
        // Live trackers get the new position in seconds as the programme start before the seek is
        // reported.
        if (atiPlayerTracker instanceof LivePlayerTracker) {
            ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(TimeUnit.MILLISECONDS.toSeconds(newPosition));
            atiPlayerTracker.onSeek(playerView.getPlayer().isPlaying());
        }
    }

    @Override
    protected void checkPositionAndRestartIfNeeded() {

        long duration = getTimeShiftDuration();
        // Measured from the window start, with timeShiftDurationDeviance removed.
        long position = getTimeShiftCurrentPosition();
        long barrier = TimeUnit.SECONDS.toMillis(5);

        Logger.d(TAG, "checkPositionAndRestartIfNeeded()"
                + "checking - position: " + position + ", duration: " + duration + ", barrier: " + barrier);
        // Within 5 s of the window start, a paused player is restarted and rewind and play/pause
        // are locked. They unlock only beyond 15 s, so between 5 and 15 s the controls keep their
        // current state.
        if (position <= barrier) {
            if (!playerView.getPlayer().isPlaying()) {
                if (atiPlayerTracker != null) {
                    atiPlayerTracker.onPlay(true);
                }
                playerView.getPlayer().play();
                Logger.d(TAG, "checkPositionAndRestartIfNeeded()"
                        + "checking - position: " + position + ", duration: " + duration);
                disableControlsOnBarrier();
            }
        } else if (position > barrier + (10 * 1000)) {
            enableControlsOnBarrier();
        }
        checkTimeWindow();
    }

    public void checkTimeWindow() {
        // once the time-shift window moves forward, enterTime follows its tail
        long windowHeadTimestamp = getCurrentWindowHeadTimeStamp();
        // Example: a head at 20:00 and a 60 min window give a tail of 19:00, so an enterTime of
        // 18:55 moves to 19:00 while a later enterTime stays. With duration 0 the tail equals the
        // head, and the duration check keeps enterTime from jumping to the head.
        long windowTailTimestamp = windowHeadTimestamp - getTimeShiftDuration();
        Logger.d(TAG, "checkTimeWindow() - now: " + Utils.getTimestampInSafiDateTimeString(windowHeadTimestamp)
                + ", elapsed: " + Utils.getTimestampInSafiDateTimeString(windowTailTimestamp)
                + ", enterTime: " + Utils.getTimestampInSafiDateTimeString(enterTime));
        if (windowTailTimestamp > enterTime && getTimeShiftDuration() > 0) {
            enterTime = windowTailTimestamp;
            Logger.d(TAG, "checkTimeWindow()", "updated enterTime");
        }
    }

    public void disableControlsOnBarrier() {
        // Used at the window start, where there is nothing earlier to rewind to and playback is
        // forced on.
        setRewindEnabled(false);
        setPlayPauseEnabled(false);
    }

    public void enableControlsOnBarrier() {
        // Both stay false without a time-shift stream. Forward follows the stream's
        // getProtectedContent flag and rewind follows its getAllowOffline flag, and each is
        // further limited by the current position.
        boolean forwardAllowed = false;
        boolean rewindAllowed = false;
        if (playerStream.hasTimeShift()) {
            forwardAllowed = playerStream.getTimeShiftStream().getProtectedContent();
            rewindAllowed = playerStream.getTimeShiftStream().getAllowOffline();
        }

        // The restriction text is shown whenever at least one direction is blocked.
        setExtraInfoTextEnabled(!forwardAllowed || !rewindAllowed,
                ChannelHelper.getSeekRestrictionMessage(forwardAllowed, rewindAllowed));
        setFastForwardEnabled(forwardAllowed && canSeekForward());
        setRewindEnabled(rewindAllowed && canSeekBackward());
        setPlayPauseEnabled(playerStream.hasTimeShift());
    }

    @Override
    public void onFinishedAnimationToEnd(HuaweiChannel channel, HuaweiPlayBill playBill, boolean isTimeShift) {
        // Only the time-shift flag is passed on; the channel and play bill are not used.
        switchChannel(isTimeShift);
    }

    @Override
    protected void onSeekBarProgressChanged(int progress) {
        // Only recorded here; applyProgress later turns the difference from lastSeekBarPosition
        // into a seek.
        newSeekBarPosition = progress;
    }

    @Override
    protected void storeCurrentPlaybackPosition() {
        // Snapshot read by applyProgress (seek bar position and wall-clock timestamp) and by
        // retryOnError (player position).
        lastSeekBarPosition = seekBar.getProgress();
        lastPlaybackPosition = playerView.getPlayer().getCurrentPosition();
        lastPlaybackTimestamp = getCurrentSegmentTimestamp();
    }

    protected boolean canSeekBackward() {
        // Rewind needs progress of at least 1 and more than 10 s between the current segment and
        // enterTime.
        return seekBar.getProgress() >= 1 && getCurrentSegmentTimestamp() - 10000 > enterTime;
    }

    // seekable up to 15 seconds before the window head
    protected boolean canSeekForward() {
        return getCurrentSegmentTimestamp() < getCurrentWindowHeadTimeStamp() - 15000d;
    }

    private void switchChannel(final boolean isTimeShift) {
        // No overlay is built for an activity that is no longer alive.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        new FullScreenOverlay.Builder(activity)
                .title(LocalizedText.getResourceText(StringResources.player_alert_exit_timeshift_title))
                .content(LocalizedText.getResourceText(StringResources.player_alert_exit_timeshift))
                .contentGravity(Gravity.CENTER)
                .buttonCancelText(LocalizedText.getResourceText(StringResources.common_cancel))
                .buttonOkText(LocalizedText.getResourceText(StringResources.common_ok))
                .fromPlayer()
                .clickListener((sender, okClicked) -> {
                    // The controls are hidden while the dialog is answered. Cancel shows them
                    // again, while OK pauses playback and hands over to the live stream.
                    hide();

                    sender.hide();
                    if (okClicked) {
                        Snackbar.message(getContext(), LocalizedText.getResourceText(StringResources.player_msg_watching_live));
                        Player player = playerView.getPlayer();
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        activity.switchToLive(isTimeShift);
                    } else {
                        show();
                    }
                }).show();
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
        Logger.d(TAG, "setEnterTime() " + Utils.getTimestampInSafiDateTimeString(enterTime));
    }

    @Override
    protected void onStreamLoadFinished() {
        final Player player = (ExoPlayer) playerView.getPlayer();
        // The first-load block runs once per stream, because setPlayerStream resets
        // streamIsLoaded.
        if (!streamIsLoaded) {
            if (playWhenLoaded) {
                player.play();
            } else {
                player.pause();
            }
            initialSeekNeeded = true;
            // The delayed seek never targets a point before the window start, since it uses the
            // larger of the saved timestamp and enterTime.
            getHandler().postDelayed(() -> seekToTimestamp(Math.max(lastPlaybackTimestamp, enterTime)), 100);
            canHideCoverImageInTsIrMode = true;
            streamIsLoaded = true;
            // playWhenLoaded applies to a single load only.
            playWhenLoaded = false;
        }
        // The channel comes from the stream source, or from the cached channels by a play bill's
        // channel id. Any other source leaves it null, and the duration setup below is then
        // skipped.
        if (selectedChannel == null) {
            if (playerStream.getSource() instanceof HuaweiChannel) {
                selectedChannel = (HuaweiChannel) playerStream.getSource();
            } else if (playerStream.getSource() instanceof HuaweiPlayBill) {
                String channelId = ((HuaweiPlayBill) playerStream.getSource()).getChannelid();
                selectedChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(channelId);
            }
        }
        // Runs only while the duration is unknown. Example: a period of "3600" gives 3,600,000 ms,
        // and a 3,900,000 ms stream keeps that value with a deviance of 300,000. A 3,000,000 ms
        // stream instead shortens the window to 3,000,000. A non-numeric period makes
        // Integer.parseInt throw.
        if (timeShiftDuration == 0 && selectedChannel != null) {
            String timeShiftPeriodLength = ServiceLocator.huaweiService.channel().ott().getTimeShiftPeriodLength(selectedChannel);
            timeShiftDuration = Integer.parseInt(timeShiftPeriodLength) * 1000; // convert s to ms
            int streamDuration = (int) player.getDuration();
            Logger.d(TAG, "TimeShift - Duration: " + timeShiftDuration + ", stream duration: " + streamDuration);
            if (streamDuration < timeShiftDuration) {
                // the duration never exceeds the stream's duration
                timeShiftDuration = streamDuration;
            } else {
                // the offset between stream length and time-shift length corrects the current position
                timeShiftDurationDeviance = Math.abs(streamDuration - timeShiftDuration);
            }
            Logger.d(TAG, "TimeShift - will use value for duration: " + timeShiftDuration
                    + "; with timeShiftDurationDeviance: " + timeShiftDurationDeviance);
        }

        if (isLastStatePlaying) {
            show();
        } else {
            show(0);
        }
    }

    /**
     * Also called by setPlayerStream, so a new stream starts with the flag cleared.
     */
    public void setInitialSeekDone() { this.initialSeekNeeded = false; }

    @Override
    public void setLastEitMessage(EitMessage eitMessage) {
        // Inbound messages are ignored.
        if (EitMessage.Direction.INBOUND.equals(eitMessage.getDirection())) {
            return;
        }

        if (AppUtils.isEmptyCollection(eitMessages) || !eitMessages.contains(eitMessage)) {
            Logger.d(TAG, "added EitMessage(" + eitMessage.getEventId()
                    + ") - presentationTime: " + Utils.getTimestampInSafiDateTimeString(eitMessage.getPresentationTimeMs())
                    + " duration: " + Utils.getTimestampInSafiDateTimeString(eitMessage.getPresentationTimeMs() + eitMessage.getTimescale()));
            eitMessages.add(eitMessage);
        }

        // Only the message for the programme at the current playback timestamp reaches the base
        // class, and the same message is not passed twice in a row.
        String playingEitEventId = getPlayingEitEventId();
        if (eitMessage.getEventId().equals(playingEitEventId) && !eitMessage.equals(lastEitMessage)) {
            Logger.d(TAG, "setLastEitMessage(" + eitMessage.getEventId()
                    + ") - presentationTime: " + Utils.getTimestampInSafiDateTimeString(eitMessage.getPresentationTimeMs()));
            // we are showing only the EPG info for the eit id of the currently playing segment
            super.setLastEitMessage(eitMessage);
        }
    }

    @Override
    public void updateStreamInfo(final PlayerStream newStream) {
        super.updateStreamInfo(newStream);
        // Recomputes seek permissions for the new stream. The restart button is always off,
        // back-to-live follows the screen reader state, and the start and end time labels are
        // blanked.
        enableControlsOnBarrier();
        setRestartButtonEnabled(false);
        setBackToLiveEnabled(!isScreenReaderActive);
        setProgressTimeTextEnabled(true);
        textViewEndTime.setText("");
        textViewCurrentTime.setText("");
        refreshConcurrencyData();

        // Tells the activity the current window start.
        activity.onEnterTimeUpdated(enterTime);
    }

    public int getTimeShiftDuration() {
        return timeShiftDuration;
    }

    protected int getTimeShiftCurrentPosition() {
        // Example: a player position of 320,000 ms with a 300,000 ms deviance gives 20,000 ms into
        // the window.
        return (int) (playerView.getPlayer().getCurrentPosition() - timeShiftDurationDeviance);
    }

    private String getPlayingEitEventId(long playbackTimestamp) {
        boolean foundTimestamp = false;
        // First pass: every message whose span, from presentation time to presentation time plus
        // getTimescale(), contains the timestamp sets the id, so the last such message in list
        // order wins.
        for (EitMessage message : eitMessages) {
            if (message.getPresentationTimeMs() <= playbackTimestamp
                    && playbackTimestamp <= message.getPresentationTimeMs() + message.getTimescale()) {
                foundTimestamp = true;
                lastPlayingEitEventId = message.getEventId();
            }
        }
        // Fallback: walking in arrival order, lastId tracks messages that start before the
        // timestamp and is taken at the first message starting at or after it. Example: A at 100
        // and B at 200 with timestamp 150 yield A. If both start before the timestamp, the loop
        // ends without a change and the cached id is kept.
        if (!foundTimestamp) {
            String lastId = "";
            for (EitMessage message : eitMessages) {
                if (message.getPresentationTimeMs() < playbackTimestamp) {
                    lastId = message.getEventId();
                } else if (!"".equals(lastId)) {
                    lastPlayingEitEventId = lastId;
                    break;
                }
            }
        }
        return lastPlayingEitEventId;
    }

    @Override
    protected void retryOnError() {
        // Makes the next first-load block start playing.
        playWhenLoaded = true;
        super.retryOnError();
        setupPlayer(playerStream);
        // 500 ms later the rebuilt player returns to the position saved by
        // storeCurrentPlaybackPosition.
        postDelayed(() -> {
            Player player = playerView.getPlayer();
            player.seekTo((int) lastPlaybackPosition);
        }, 500);
    }

    @Override
    protected PlayerController.ControllerType getControllerType() {
        return PlayerController.ControllerType.LIVE_TS;
    }
}
