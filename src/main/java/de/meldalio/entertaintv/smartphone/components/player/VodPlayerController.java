/*
 * A video-on-demand player controller that adds bookmarking, chapter marks and trick-play previews
 * to the base player controller. Bookmarks are sent both to the remote bookmark service and to the
 * local BookmarkManager. This happens on periodic recorder callbacks and once more with
 * leavingPlayer set when the controller pauses. Playback positions are taken from the player in
 * milliseconds and scaled by the stream's playback speed before they are stored or passed to the
 * chapter controller. Lifecycle calls keep the player, the chapter controller and an optional
 * ConcurrencyManager started and stopped together, and onStop records whether playback was running
 * so onStart can resume reporting.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;

import app.downloads.BookmarkManager;
import app.downloads.VodBookmarkEntry;

import app.player.AudioChannels;
import app.player.PlaybackHelper;
import app.player.PlayerStream;

import time.Clock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.SeekBar;

import logging.Logger;

import de.meldalio.entertaintv.player.MagentaPlayerView;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyManager;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.util.Utils;

import java.util.concurrent.TimeUnit;

public class VodPlayerController extends PlayerController {
    private static final String TAG = VodPlayerController.class.getSimpleName();
    protected ChapterController chapterController;
    protected TrickPlayController trickPlayController;
    /**
     * Optional; it is null until setConcurrencyManager is called, so onStart and onStop check it
     * before use.
     */
    protected ConcurrencyManager concurrencyManager;
    /**
     * Set in onStop to whether the player was playing just before it was stopped; onStart reads it
     * and clears it once the play hit has been sent.
     */
    protected boolean savedState;

    /**
     * Only this constructor installs a bookmarkRecorder. Periodic recording calls
     * sendBookmarkReport with leavingPlayer false, so a report still depends on the position
     * having moved far enough.
     */
    public VodPlayerController(Context context, PlayerStream playerStream) {
        super(context);
        this.playerStream = playerStream;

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

    public VodPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodPlayerController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Falls back to "de" when no audio track is selected, its language is empty, or its language
     * equals "mis" in any letter case.
     */
    private String getAudioBookmarkText() {
        return selectedAudio != null && !TextUtils.isEmpty(selectedAudio.language) && !"mis".equalsIgnoreCase(selectedAudio.language) ? selectedAudio.language : "de";
    }

    /**
     * Reports DOLBY_AUDIO unless a track is selected whose format maps to a known AudioChannels
     * value and whose language is not "mis".
     */
    private String getAudioFormatText() {
        String result = AudioChannels.DOLBY_AUDIO.name();

        if (selectedAudio != null && AudioChannels.fromFormat(selectedAudio) != AudioChannels.UNKNOWN &&
                !"mis".equalsIgnoreCase(selectedAudio.language)) {
            result = AudioChannels.fromFormat(selectedAudio).name();
        }
        return result;
    }

    /**
     * Expects position in milliseconds and stores whole seconds through integer division, so
     * 135999 ms becomes 135.
     */
    private LocalPlayerBookmarkItem getPlayerBookmarkData(String contentId, int position) {
        return new LocalPlayerBookmarkItem(contentId, position / 1000, getAudioBookmarkText(), getAudioFormatText(), getSubtitleBookmarkText());
    }

    /**
     * An empty string means no subtitle is selected or the selected track matches the
     * subtitles-off format.
     */
    private String getSubtitleBookmarkText() {
        return selectedSubtitle != null && !PlaybackHelper.isSameTrack(PlaybackHelper.subtitlesOffFormat, selectedSubtitle) ? selectedSubtitle.language : "";
    }

    /**
     * Any exception while walking the trick-play index is taken as "not available", including a
     * null index or an empty asset list; only the first asset is checked.
     */
    private boolean isTrickPlayAvailable() {
        boolean isAvailable = false;

        try {
            if (playerStream.getTrickPlayIndex().getTrickPlayAssets().get(0).getTrickPlayAsset() != null) {
                isAvailable = true;
            }
        } catch (Exception e) {
            // missing trick-play data means trick play is not available
        }

        return isAvailable;
    }

    /**
     * Posts empty message code 3 to statusHandler; the handler decides what that code triggers.
     */
    private void sendBookmarkMessage() {
        statusHandler.sendEmptyMessage(3);
    }

    /**
     * Trailers, streams without an HTTP action and positions below 1 ms are never reported. The
     * position is read before those checks, so it is 0 when there is no player.
     */
    private void sendBookmarkReport(boolean leavingPlayer) {
        int position = 0;

        if (playerView.getPlayer() != null) {
            position = (int) playerView.getPlayer().getCurrentPosition();
        }
        if (PlayerStream.ContentType.TRAILER.equals(playerStream.getContentType())) {
            return;
        }

        if (playerStream.getHttpAction() == null) {
            return;
        }

        if (position < 1) {
            return;
        }

        int logPosition = (int) TimeUnit.MILLISECONDS.toSeconds(position);

        // Logs only on whole-second positions that are multiples of 10, to keep debug output
        // sparse.
        if (logPosition % 10 == 0) {
            Logger.debug(TAG, "invoked -> sendBookmarkReport(onExit: " + leavingPlayer + "); position: " + logPosition);
        }

        // A negative lastReportedPosition means nothing has been reported yet. It is then seeded
        // with the stream duration converted from seconds to milliseconds, so an early position is
        // far from it and the first call reports.
        if (lastReportedPosition < 0) {
            lastReportedPosition = (int) TimeUnit.SECONDS.toMillis(playerStream.getDuration());
        }

        // Reports when the position has moved more than bookmarkSaveInterval in either direction
        // since the last report, or always when leaving. Example: at 1.5x speed a position of
        // 90000 ms is stored as 135000 ms and then 135 s. lastReportedPosition keeps the unscaled
        // 90000.
        if (position > lastReportedPosition + bookmarkSaveInterval || position < lastReportedPosition - bookmarkSaveInterval || leavingPlayer) {
            // the playing position is calculated by getCurrentPosition with different player speed
            // so we need multiply the playing position with the actual player speed to get the real record video length
            LocalPlayerBookmarkItem playerBookmarkItem = getPlayerBookmarkData(playerStream.getContentId(),
                    (int) (position * playerStream.getPlaybackSpeed()));
            final VodasHttpAction httpAction = playerStream.getHttpAction();
            // The timestamp comes from the shared Clock instance, so the remote and local copies
            // carry the same updatedOn value.
            playerBookmarkItem.setUpdatedOn(Utils.getUtcVodasBookmarkDateString(Clock.getInstance().getCurrentTime()));
            ServiceLocator.vodasService.bookmark().async().setBookmarkWithHttpAction(httpAction, playerBookmarkItem,
                    responseCallback -> Logger.debug(TAG, "sendBookmarkReport() - Bookmark successfully sent."),
                    Logger::error
            );
            VodBookmarkEntry bookmarkEntry = new VodBookmarkEntry(httpAction, playerBookmarkItem);
            BookmarkManager.getInstance().addOrUpdateVodBookmark(bookmarkEntry);
            lastReportedPosition = position;
        }
    }

    @Override
    protected ControllerType getControllerType() {
        return ControllerType.VOD;
    }

    @Override
    protected void hideTopAndBottomControls() {
        super.hideTopAndBottomControls();
        chapterController.animateDown();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        chapterController = new ChapterController(this);
        trickPlayController = new TrickPlayController(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A report with leavingPlayer true skips the interval check, so pausing stores the current
        // position even right after an earlier report.
        sendBookmarkReport(true);
    }

    @Override
    protected void onSeekBarChangeStopped(SeekBar seekBar) {
        super.onSeekBarChangeStopped(seekBar);
        trickPlayController.hide();
        // The progress is converted to milliseconds, then truncated to int for seekTo; the label
        // shows the untruncated value.
        long timePosition = calculateTimePosition(seekBar.getProgress());
        playerView.getPlayer().seekTo((int) timePosition);
        textViewCurrentTime.setText(translationSource.getStringForTime(timePosition));
    }

    @Override
    protected void onSeekBarChanged(SeekBar seekBar, long timePosition) {
        super.onSeekBarChanged(seekBar, timePosition);
        trickPlayController.onSeek(seekBar, timePosition);
        textViewProgressTime.setText("");
    }

    @Override
    public void onStart() {
        super.onStart();

        chapterController.onStart();
        // Playback always starts after prepare. It is paused straight away when the activity asks
        // for it; otherwise the play hit is sent only if playback was running at the last onStop.
        playerView.getPlayer().prepare();
        playerView.getPlayer().play();
        if (activity.shouldPausePlayback()) {
            playerView.getPlayer().pause();
        }
        else if (savedState) {
            sendAtiPlayHit(false);
            savedState = false;
        }

        if (concurrencyManager != null) {
            concurrencyManager.start();
        }
    }

    @Override
    protected void onStartSeekBarTouch(SeekBar seekBar, long progress) {
        super.onStartSeekBarTouch(seekBar, progress);
        trickPlayController.onSeek(seekBar, progress);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must be read before stop, since the player no longer reports playing once stopped.
        savedState = playerView.getPlayer().isPlaying();
        chapterController.onStop();
        playerView.getPlayer().stop();
        if (concurrencyManager != null) {
            concurrencyManager.stop();
        }
    }

    @Override
    protected void onStreamPlay() {
        super.onStreamPlay();
        // the playing position is calculated by getCurrentPosition with different player speed
        // so we need multiply the playing position with the actual player speed to get the real record video length
        chapterController.onSeek(Math.round(playerView.getPlayer().getCurrentPosition() * playerStream.getPlaybackSpeed() / 1000));
    }

    @Override
    protected void onStreamSeek(long timePosition, boolean fromUser) {
        super.onStreamSeek(timePosition, fromUser);
        // Only user-driven seeks update the chapter position; programmatic seeks are left to
        // onStreamPlay.
        if (fromUser) {
            chapterController.onSeek(TimeUnit.MILLISECONDS.toSeconds(timePosition));
        }
    }

    @Override
    protected void onStreamStop() {
        super.onStreamStop();
        chapterController.onPause();
    }

    @Override
    protected void retryOnError() {
        // The current position is stored as whole seconds in the stream's raw duration before the
        // base retry runs.
        playerStream.setRawDuration((int) TimeUnit.MILLISECONDS.toSeconds(playerView.getPlayer().getCurrentPosition()));
        super.retryOnError();
    }

    @Override
    public void setConcurrencyManager(ConcurrencyManager concurrencyManager) {
        this.concurrencyManager = concurrencyManager;
    }

    @Override
    public void setPlayerStream(PlayerStream playerStream) {
        Logger.debug(TAG, " VODPlayerController setPlayerStream %s ", playerStream);
        super.setPlayerStream(playerStream);
        // Speed is passed as a duration factor so chapter times match the speed-scaled positions
        // used elsewhere in this controller.
        chapterController.setChapterMarks(playerStream.getFeature().getMetadata().getChapterMarks());
        chapterController.setDurationFactor(playerStream.getPlaybackSpeed());
        chapterController.setCurrentAsset((VodasAssetDetailsContent) playerStream.getSource());
        // Trailers never get trick-play previews. When a download exists it is handed over before
        // the assets are set.
        if (isTrickPlayAvailable() && !playerStream.isTrailer()) {
            if (playerStream.getDownload() != null) {
                trickPlayController.setDownload(playerStream.getDownload());
            }
            trickPlayController.setTrickPlayAssets(playerStream.getTrickPlayIndex().getTrickPlayAssets().get(0).getTrickPlayAsset());
        }
    }

    @Override
    public void setPlayerView(MagentaPlayerView playerView) {
        super.setPlayerView(playerView);
        chapterController.setPlayerView(playerView);
    }

    @Override
    protected void showTopAndBottomControls() {
        super.showTopAndBottomControls();
        chapterController.animateUp();
    }
}
