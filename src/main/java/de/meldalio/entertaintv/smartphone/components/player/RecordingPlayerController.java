/*
 * Plays a network recording and keeps its position, bookmark and play count in step with the
 * backend. When a stream whose source is a recording wrapper is set, the controller resolves the
 * recording, its channel and any cached bookmark, picks a start position and seeks there. It then
 * enables pause, skip and seek controls from the stream's playback capabilities. A periodic
 * progress updater maps the player position, minus a cached start offset, onto a 0–1000 seek bar.
 * Seeks, skip checks and bookmark reports all subtract that same offset. Pause sends a forced
 * bookmark, stop and start release and retake the stream lock, and finish or destroy may report
 * one playback.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;
import app.downloads.BookmarkManager;
import app.player.DownloadItem;
import app.player.PlayerStream;
import app.resources.StringResources;

import androidx.media3.common.Player;
import time.Clock;
import logging.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.media3.exoplayer.ExoPlayer;

import de.meldalio.entertaintv.player.model.EitMessage;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyManager;
import de.meldalio.entertaintv.services.concurrency.DcpConcurrencyManager;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiUserBookmark;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class RecordingPlayerController extends LivePlayerControllerBase implements PlayerController.EitMessageHandler {

    private static final String TAG = "RecordingPlayerController";
    private DcpConcurrencyManager recordingConcurrencyManager;
    /**
     * Start offset in milliseconds between the player's seek window and the recording start; -1
     * means not yet computed, and getStartTimeOffset fills it on first use and keeps it.
     */
    private int startTimeOffset = -1;
    /**
     * Seconds to start before a bookmark; set only when a stored bookmark is used, and bookmark
     * reports are skipped while the position is still below it.
     */
    private int startBehind;
    /**
     * Seek bar positions on the 0–1000 scale: the last one is captured by
     * storeCurrentPlaybackPosition and the new one by onSeekBarProgressChanged, and their
     * difference tells applyProgress the seek direction.
     */
    private int lastSeekBarPosition;
    private int seekBarNewPosition;
    /**
     * Control permissions read in setupTrickPlay; they stay false when the stream has no
     * capabilities or no callback item.
     */
    private boolean pauseAllowed;
    private boolean fastForwardAllowed;
    private boolean rewindAllowed;
    /**
     * Starts true, so canSeekForward shows the end message only after an allowed forward check has
     * first hidden it and reset this to false.
     */
    private boolean endOfContentMessageShown = true;
    /**
     * Set before the report is sent, so only the first of onFinish and onDestroy can report a
     * playback.
     */
    private boolean playTimeReported;
    private long liveHeadPositionAtStart;
    /**
     * Cached or newly created bookmark for the recording; while it is null, sendBookmarkReport
     * does nothing.
     */
    private HuaweiUserBookmark bookmark;
    private HuaweiPvrContent huaweiPvrContent;

    public RecordingPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordingPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public RecordingPlayerController(Context context, DcpConcurrencyManager dcpConcurrencyManager) {
        super(context);
        Logger.info(TAG, " creating new RecordingPlayerController( ... )");
        this.recordingConcurrencyManager = dcpConcurrencyManager;
        // progressUpdaterLive is a field initializer, so it has already been assigned once
        // super(context) returns and can be used here.
        progressUpdater = progressUpdaterLive;
        // The periodic recorder sends an unforced report, which goes out only after the position
        // has moved more than the save interval; the trigger posts a status message.
        bookmarkRecorder = new BookmarkRecorder() {
            @Override
            public void recordBookmark() {
                sendBookmarkReport(false);
            }

            @Override
            public void triggerBookmarkMessage() {
                sendBookmarkMessage();
            }
        };
    }

    private void reportPlayTime() {
        // Marked first, before the asynchronous call, so a second lifecycle callback sees the flag
        // at once.
        playTimeReported = true;
        String firstPlayTime = null;
        // New play count is the stored count plus this playback.
        int playedCount = (huaweiPvrContent.getPlayedTimes() + 1);
        EntertainTvServices huaweiService = ServiceLocator.huaweiService;

        // set firstPlayTime to the current time on last play count
        if (playedCount == (huaweiService.channel().ott().getRecordingMaxPlayTimes(channel) - 100)) {
            // Only when the new count equals the channel's maximum minus 100 is the current UTC
            // time sent as the first play time; otherwise null is sent.
            firstPlayTime = Utils.formatTimestampUtc("yyyyMMddHHmmss", Clock.getInstance().now());
            Logger.debug(TAG, "firstPlayTime set: " + firstPlayTime);
        }

        Logger.debug(TAG, "Reporting new playTime " + playedCount);
        huaweiService.pvr().async().reportPvrUsage(
                huaweiPvrContent.getPvrId(),
                1,
                firstPlayTime,
                (result) -> {
                    Logger.debug(TAG, "Successfully reported playTime.");
                    // After a successful report, changed recordings are queried again so that
                    // cached play counts refresh.
                    ServiceLocator.huaweiService.pvr().async().queryChangedPvr(
                            null,
                            null
                    );
                },
                (error) -> {
                    Logger.warn(TAG, "Failed to report playTime");
                    LocalizedText.getUserText("4004004");
                }
        );
        // The result extra is set at once, whatever the asynchronous report later returns.
        activity.getResultIntent().putExtra("pvr_usage_reported", true);
    }

    private void setupTrickPlay() {
        if (playerStream.getPlaybackCapabilities() != null) {

            DownloadItem downloadItem = playerStream.getPlaybackCapabilities().getCallback();
            // If capabilities exist but carry no callback item, the three flags keep their earlier
            // values.
            if (downloadItem != null) {
                fastForwardAllowed = downloadItem.getProtectedContent();
                rewindAllowed = downloadItem.getAllowOffline();
                pauseAllowed = downloadItem.getHd();
            }

            // The restriction text is shown when either direction is disallowed and hidden when
            // both are allowed.
            boolean trickPlayRestricted = !fastForwardAllowed || !rewindAllowed;
            setExtraInfoTextEnabled(trickPlayRestricted, ChannelHelper.getSeekRestrictionMessage(fastForwardAllowed, rewindAllowed));
        }
    }

    /**
     * True only if nothing was reported yet, a player exists, the stream has ended or the position
     * past the start offset has reached the minimum watch time minus chunkSize, the maximum is
     * positive and the played count is below the maximum minus 100. For example, minWatch 60000
     * and chunkSize 6000 make position 54000 enough.
     */
    private boolean shouldReportPlayTime() {
        Player audioPlayer = playerView.getPlayer();
        if (playTimeReported || audioPlayer == null) {
            return false;
        }

        long currentPosition = playerView == null ? -1 : audioPlayer.getCurrentPosition() - getStartTimeOffset();
        long minWatchDuration = huaweiPvrContent.getMinWatchDurationMillis();
        EntertainTvServices huaweiService = ServiceLocator.huaweiService;
        int maxPlayTimes = huaweiService.channel().ott().getRecordingMaxPlayTimes(channel);
        int playedCount = huaweiPvrContent.getPlayedTimes();
        Logger.debug(TAG, "duration=%d, position=%d", playerView == null ? -1 :  audioPlayer.getDuration(), playerView == null ? -1 :  audioPlayer.getCurrentPosition());
        Logger.debug(TAG, "Checking playTime reporting. maxPlayTimes=%d, playedTimes=%d, pos=%d, streamEnd=%b, minWatch=%d, chunkSize=%d", maxPlayTimes, playedCount, currentPosition, isStreamEnded, minWatchDuration, chunkSize);
        if ((isStreamEnded || currentPosition >= (minWatchDuration - chunkSize)) && maxPlayTimes > 0 && playedCount < (maxPlayTimes - 100)) {
            return true;
        }
        return false;
    }

    private void showEndOfContentMessage() {
        setExtraInfoTextEnabled(true, LocalizedText.getResourceText(StringResources.player_msg_end_of_recording_reached));
    }

    @Override
    protected void applyProgress(boolean shouldSeek) {
        int seekBarDiff = seekBarNewPosition - lastSeekBarPosition;
        // realRecordLength is in seconds and the bar runs 0–1000, so seconds times bar position
        // yields milliseconds. Length 3600 s, bar 500 and offset 120000 give 120000 + 1800000 =
        // 1920000 ms.
        long newTimestamp = getStartTimeOffset() + (long) huaweiPvrContent.getRealRecordLength() * (long) seekBarNewPosition;

        // A seek in a direction whose skip button is currently disabled is dropped; a zero
        // difference always passes.
        if ((seekBarDiff < 0 && !rewindEnabled) ||
                (seekBarDiff > 0 && !fastForwardEnabled)) {
            return;
        }

        Player player = playerView.getPlayer();
        long playerDuration = player.getDuration();

        if(isOngoing()) {
            // For an ongoing recording, a target past the player duration is pulled back to 6 s
            // before the duration, and the end message is shown.
            if (newTimestamp > playerDuration) {
                newTimestamp = playerDuration - TimeUnit.SECONDS.toMillis(6);
                showEndOfContentMessage();
                endOfContentMessageShown = true;
            } else {
                setExtraInfoTextEnabled(false, null);
            }
        }

        Logger.info(TAG,
                "applyProgress()"
                        + "\nisMasterCopy: " + huaweiPvrContent.isMasterCopy()
                        + "\nlastSeekB: " + lastSeekBarPosition
                        + "; seekBarP: " + seekBarNewPosition
                        + "; seekBarDiff: " + seekBarDiff
                        + "\nstartOffset(ms): " + getStartTimeOffset()
                        + "\nduration(ms): " + playerDuration
                        + "\nrealRecordLength(ms): " + TimeUnit.SECONDS.toMillis(huaweiPvrContent.getRealRecordLength())
                        + "\nnewTimestamp(ms): " + newTimestamp + " -> " + Utils.getTimestampInSafiDateTimeString(newTimestamp)
        );

        seekToTimestamp(newTimestamp);
    }

    protected boolean canSeekBackward() {
        long currentPosMillis = getCurrentSegmentTimestamp();
        // Needs the bar off zero and a 10 s jump back that still lands at or after the start
        // offset.
        return (seekBar.getProgress() >= 1 && currentPosMillis - 10_000 >= getStartTimeOffset());
    }

    // returns true if we can skip 10s from the current position
    protected boolean canSeekForward() {
        long currentPosMillis = getCurrentSegmentTimestamp();
        boolean ongoing = isOngoing();
        if (ongoing) {
            // For an ongoing recording, forward is allowed while the window head, minus window
            // start and current position, leaves at least 10 s; the end message is toggled at most
            // once per change through endOfContentMessageShown.
            boolean allowedForward = (seekBar.getProgress() <= 1000 && getCurrentWindowHeadTimeStamp() - getCurrentWindowStartTimeStamp() - currentPosMillis >= 10_000);
            if (!allowedForward) {
                // display end of content message
                if (!endOfContentMessageShown) {
                    endOfContentMessageShown = true;
                    showEndOfContentMessage();
                }
            } else if (seekBar.getProgress() > 0) {
                // hide end of content message
                setExtraInfoTextEnabled(false, null);
                endOfContentMessageShown = false;
            }
            return allowedForward;
        } else {
            // For a finished recording, 10 s ahead must stay within the real length in
            // milliseconds; at length 1800 s, relative position 1795000 fails.
            return (seekBar.getProgress() <= 1000 && currentPosMillis - getStartTimeOffset() + 10_000 <= huaweiPvrContent.getRealRecordLength() * 1000L);
        }
    }

    @Override
    protected void checkPositionAndRestartIfNeeded() {

        long duration = playerView.getPlayer().getCurrentPosition() - getStartTimeOffset();
        int realRecordLength = huaweiPvrContent.getRealRecordLength();
        // Negative positions count as 0; playback ends once the position past the offset reaches
        // the full recorded length.
        if ((int) Math.max(duration, 0) >= realRecordLength * 1000) {
            finishActivity();
        }
        setRewindEnabled(rewindAllowed && canSeekBackward());
        // Because of the short-circuit, canSeekForward and its end-message side effect run only
        // when fast forward is allowed at all.
        setFastForwardEnabled(fastForwardAllowed && canSeekForward());
    }

    @Override
    protected ControllerType getControllerType() {
        return ControllerType.NPVR;
    }

    public int getStartTimeOffset() {
        if (startTimeOffset == -1) {
            // For a master copy the offset is the recording start minus the seek window begin; a
            // recording starting 300000 ms into the window gives 300000. If called before the
            // content is set, 0 is cached and kept.
            if (huaweiPvrContent != null && huaweiPvrContent.isMasterCopy()) {
                long recordingStart = huaweiPvrContent.getStartTimeMillis();
                long windowStart = playerStream.getPlaySeekBeginMillis();
                startTimeOffset = (int) (recordingStart - windowStart);
            } else {
                startTimeOffset = 0;
            }
        }
        return startTimeOffset;
    }

    @Override
    protected void init(Context context) {
        Logger.info(TAG, "init ...");
        super.init(context);
    }

    public boolean isOngoing() {
        return huaweiPvrContent.getStatus() == HuaweiPvrStatus.STILL_RECORDING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldReportPlayTime()) {
            reportPlayTime();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (shouldReportPlayTime()) {
            reportPlayTime();
        }
    }

    @Override
    public void onFinishedAnimationToEnd(HuaweiChannel huaweiChannel, HuaweiPlayBill huaweiPlayBill, boolean animateToLive) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finished recordings store the player position; others store the current segment
        // timestamp instead.
        if (huaweiPvrContent.getStatus() == HuaweiPvrStatus.RECORDED_SUCCESSFULLY) {
            lastPlaybackTimestamp = playerView.getPlayer().getCurrentPosition();
        } else {
            // store current content head timestamp
            lastPlaybackTimestamp = getCurrentSegmentTimestamp();
        }

        // Forced, but still skipped when there is no bookmark or the position is below
        // startBehind.
        sendBookmarkReport(true);
    }

    @Override
    protected void onSeekBarProgressChanged(int progress) {
        seekBarNewPosition = progress;
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "  -->  onStart()");

        Player player = (ExoPlayer) playerView.getPlayer();

        if (recordingConcurrencyManager != null) {
            // The lock is taken on every start and released in onStop.
            recordingConcurrencyManager.lockStream();
        }

        // The play hit or pause below applies only when returning from the background.
        if (!isInBackground) {
            super.onStart();
            return;
        }
        // Playback resumes with a hit only if it was playing and no PIN dialog is blocking;
        // otherwise the player is paused.
        if (isLastStatePlaying && !activity.isBlockingPinShown()) {
            sendAtiPlayHit(false);
        } else {
            player.pause();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        isInBackground = true;

        if (recordingConcurrencyManager != null) {
            recordingConcurrencyManager.unlockStream();
        }

        super.onStop();
    }

    @Override
    protected void onStreamLoadFinished() {
        // Only sets the flag; nothing else runs when loading finishes.
        streamIsLoaded = true;
    }

    @Override
    public void playNextChannel(float progress) {
    }

    @Override
    public void playPreviousChannel(float progress) {
    }

    @Override
    protected void retryOnError() {
        // The current position, in seconds, becomes the stream start so that the retry resumes
        // from it.
        playerStream.setRawDuration((int)TimeUnit.MILLISECONDS.toSeconds(playerView.getPlayer().getCurrentPosition()));

        super.retryOnError();
    }

    PlayerController.ProgressUpdater progressUpdaterLive = () -> {
        // Skipped while the user drags the bar, so the updater does not overwrite the drag
        // position.
        if (playerView != null && playerView.getPlayer() != null && !dragging) {
            Player player = playerView.getPlayer();
            if(lastEitMessage != null) {
                activity.fillUpAiringChannelProgram(0, lastEitMessage.getEventId());
            }

            int progress = (int) Math.max(player.getCurrentPosition()-getStartTimeOffset(), 0);
            int duration = huaweiPvrContent.getRealRecordLength() * 1000;

            if (duration > 0) {
                // Bar position is per mille of the real length: 900000 ms into an 1800 s recording
                // gives 500.
                long pos = 1000L * progress / duration;
                seekBar.setProgress((int) pos);
            }

            // Keeps updating while the secondary bar is non-zero, so it returns to 0 once the head
            // passes the scheduled end.
            if (isOngoing() || seekBar.getSecondaryProgress() > 0) {
                // set secondary progress
                double startstamp = huaweiPvrContent.getStartTimeMillis();
                double endstamp = huaweiPvrContent.getEndTimeMillis();
                // Share of the scheduled time reached by the window head, in per mille: start 0,
                // end 3600000 and head 900000 give 250; 1000 or more shows 0.
                int progressPercentage = (int) (((getCurrentWindowHeadTimeStamp() - startstamp) / (endstamp - startstamp) * 1000.0));

                seekBar.setSecondaryProgress(progressPercentage < 1000 ? progressPercentage : 0);
            }

            textViewEndTime.setText(translationSource.getStringForTime(duration));
            textViewCurrentTime.setText(translationSource.getStringForTime(progress));

            // Captured once, on the first tick where the field is still zero.
            if (liveHeadPositionAtStart == 0) {
                liveHeadPositionAtStart = getCurrentSegmentTimestamp();
            }
        }
    };

    public void sendBookmarkMessage() {
        statusHandler.sendEmptyMessage(3);
    }

    protected void sendBookmarkReport(boolean forceSend) {
        if (bookmark == null) return;
        // Position in milliseconds relative to the start offset, matching the scale of
        // lastReportedPosition.
        int currentPosition = (int) (playerView.getPlayer().getCurrentPosition() - getStartTimeOffset());

        if (currentPosition < TimeUnit.SECONDS.toMillis(startBehind)) {
            return;
        }

        // Report if position is different from last reported position.
        if (lastReportedPosition < 0) {
            // With no earlier report, the baseline is the stream's start, converted from seconds
            // to milliseconds.
            lastReportedPosition = (int) TimeUnit.SECONDS.toMillis(playerStream.getDuration());
        }

        // With an interval of 30000 and a last report at 60000, a report goes out above 90000,
        // below 30000, or whenever forced.
        if (currentPosition > lastReportedPosition + bookmarkSaveInterval || currentPosition < lastReportedPosition - bookmarkSaveInterval || forceSend) {
            Logger.info(TAG, "sendBookmarkReport() - contentId: " + bookmark.getContentId() + ", position: " + currentPosition);

            bookmark.setRangeTimeMillis(currentPosition);
            bookmark.setUpdateTime(Utils.getUtcTimestampInDateTimeString(Clock.getInstance().now()));

            EntertainTvServices huaweiService = ServiceLocator.huaweiService;
            huaweiService.pvr().async().addBookmark(new LinkedList<>(Collections.singleton(bookmark)),
                    strCode -> {
                        if ("0".equals(strCode)) {
                            Logger.info(TAG, "sendBookmarkReport() - Bookmark successfully sent.");
                        }
                    },
                    Logger::error
            );

            // store the bookmark into the app bookmark cache
            BookmarkManager.getInstance().addHuaweiBookmark(bookmark);

            // The local cache is updated and all recordings are re-queried; the baseline moves at
            // once, without waiting for the server's result.
            huaweiService.pvr().async().queryAllPvr(null, null);
            lastReportedPosition = currentPosition;
        }
    }

    @Override
    public void setConcurrencyManager(ConcurrencyManager concurrencyManager) {
        super.setConcurrencyManager(concurrencyManager);
    }

    @Override
    public void setLastEitMessage(EitMessage lastEitMessage) {
        // Only a non-null message that differs from the stored one replaces it, while the
        // superclass receives every call.
        if (lastEitMessage != null && !lastEitMessage.equals(this.lastEitMessage)) {
            Logger.info(TAG, "PlayerEIT setting new message ID: " + lastEitMessage.getEventId());
            this.lastEitMessage = lastEitMessage;
        }
        super.setLastEitMessage(lastEitMessage);
    }

    @Override
    public void setPlayerStream(PlayerStream playerStream) {
        Logger.info(TAG, " setPlayerStream %s", playerStream);

        // Recording data is resolved only for recording sources; other streams skip straight to
        // the superclass and control setup.
        if (playerStream.getSource() instanceof RecordingWrapper) {
            this.playerStream = playerStream;
            this.huaweiPvrContent = ((RecordingWrapper) playerStream.getSource()).huaweiPvrContent;
            EntertainTvServices huaweiService = ServiceLocator.huaweiService;
            this.bookmark = huaweiService.pvr().getContentBookmarkFromCache(huaweiPvrContent.getPvrId());

            channel = huaweiService.channel().ott().getCachedChannelById(huaweiPvrContent.getChannelId());

            // Start offset in seconds, used as the earliest start position.
            int currentPlaybackTime = (int) TimeUnit.MILLISECONDS.toSeconds(getStartTimeOffset());

            // A position already reported, as after a retry or a stream being set again, takes
            // precedence over the stored bookmark.
            if (lastReportedPosition > 0) {
                playerStream.setRawDuration((int) TimeUnit.MILLISECONDS.toSeconds(lastReportedPosition));
                streamIsLoaded = false;
                Logger.info(TAG, " Last reported position is %d", lastReportedPosition);
            }
            else if (bookmark != null && !TextUtils.isEmpty(bookmark.getRangeTime()) && bookmark.getRangeTime().matches("^[+-]?[0-9]+$")) {
                Logger.info(TAG, "bookmark found: " + bookmark.getBookmarkPositionJson().toString());

                startBehind = ServiceLocator.serviceRegistry.getControlMetadata().getVodBookmarkPlayBehindSeconds();
                // Negative bookmarks are clamped to the offset. With offset 120 s, range 600,
                // startBehind 10 and length 3600, the bookmark is 720 and the start 710 s. The
                // chain after the check takes bookmark minus startBehind if it stays at or after
                // the offset, else the bookmark if at least startBehind, else the offset.
                int bookmarkPosition = Math.max(Integer.parseInt(bookmark.getRangeTime()) + currentPlaybackTime, currentPlaybackTime);

                // A bookmark at 95% of the length or more restarts from the offset; for 3600 s the
                // threshold is 3420 s.
                if (bookmarkPosition - currentPlaybackTime >= huaweiPvrContent.getRealRecordLength() * 0.95) {
                    Logger.info(TAG, "Bookmark is at the very end of the recording, start the playback from the start");
                    bookmarkPosition = currentPlaybackTime;
                }

                // Start the playback a little before the bookmark.
                currentPlaybackTime = bookmarkPosition - startBehind >= currentPlaybackTime ? bookmarkPosition - startBehind : bookmarkPosition >= startBehind ? bookmarkPosition : currentPlaybackTime;
                playerStream.setRawDuration(currentPlaybackTime); // from the bookmark
                this.lastReportedPosition = currentPlaybackTime * 1000;
            } else {
                // Without a usable bookmark, playback starts at the offset and a new bookmark is
                // created at that position.
                this.lastReportedPosition = currentPlaybackTime * 1000;

                playerStream.setRawDuration(currentPlaybackTime);
                this.bookmark = new HuaweiUserBookmark().initNpvrBookmark(huaweiPvrContent.getPvrId(), lastReportedPosition+"");
                Logger.info(TAG, "No bookmark found created a record:\nb " + bookmark.getBookmarkPositionJson().toString());
            }

            // Online streams seek at once; offline ones only log the planned target.
            if (!playerStream.isOffline()) {
                Logger.info(TAG, " Seeking to %d", lastReportedPosition);
                seekToTimestamp(lastReportedPosition);
            } else if (lastReportedPosition != -1) {
                Logger.info(TAG, " Should later seek to %d", lastReportedPosition);
            } else {
                Logger.info(TAG, " where to seek?");
            }
        }

        // The superclass receives every stream; controls are then configured from the permission
        // flags.
        super.setPlayerStream(playerStream);

        setupTrickPlay();
        setPlayPauseEnabled(pauseAllowed);
        setFastForwardEnabled(fastForwardAllowed);
        setRewindEnabled(rewindAllowed);

        if (playerStream.getChannelLogoUrl() != null) {
            setChannelLogo(playerStream.getChannelLogoUrl());
        }

        setTitle(playerStream.getTitle());

        // The trackball is disabled only when both skip directions are disallowed.
        if (!fastForwardAllowed && !rewindAllowed) {
            disableTrackBall();
        }

        updateStreamInfo(playerStream);
    }

    @Override
    protected void storeCurrentPlaybackPosition() {
        // Baseline bar position that applyProgress compares against to find the seek direction.
        lastSeekBarPosition = seekBar.getProgress();
    }

    /**
     * The passed stream is not used: restart, progress text and record buttons are switched off
     * and concurrency data refreshed.
     */
    @Override
    public void updateStreamInfo(PlayerStream playerStream) {
        setRestartButtonEnabled(false);
        setProgressTimeTextEnabled(false);
        setRecordButtonEnabled(false, false);
        refreshConcurrencyData();
    }
}
