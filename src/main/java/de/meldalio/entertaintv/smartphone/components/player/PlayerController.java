package de.meldalio.entertaintv.smartphone.components.player;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import cast.CastUtils;
import app.concurrency.ConcurrencyListener;
import app.core.LivePlayerTracker;
import app.core.ServiceLocator;
import androidx.media3.exoplayer.util.DebugTextViewHelper;
import app.settings.DcamResetDialog;
import logging.Logger;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import app.modules.FilterTagModule;
import app.modules.SelectableItemModule;
import hu.sydator.commons.widgets.modular.Module;
import app.player.AudioChannels;
import app.player.PlaybackHelper;
import app.player.PlayerStream;
import app.player.TrackSelectionHelper;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import app.model.ErrorInfo;
import time.Clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ExoTimeoutException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException;

import com.airbnb.lottie.LottieAnimationView;

import de.meldalio.entertaintv.player.MagentaPlayerView;
import de.meldalio.entertaintv.player.model.EitMessage;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyManager;
import de.meldalio.entertaintv.services.concurrency.DcpConcurrencyManager;
import de.meldalio.entertaintv.services.model.analytics.ati.ErrorParameters;
import de.meldalio.entertaintv.services.util.AtiPlayerTracker;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.OverflowObservableToolbar;
import de.meldalio.entertaintv.smartphone.model.tutorial.TutorialPage;
import de.meldalio.entertaintv.smartphone.service.model.Bitrates;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.FormatComparator;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.IndexedValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ProgressView;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.smartphone.utils.tutorial.TutorialManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Media player controls (overlay) view
 */
@SuppressLint("ClickableViewAccessibility")
public class PlayerController extends FrameLayout implements OverflowObservableToolbar.OverflowVisibilityListener,
        Toolbar.OnMenuItemClickListener, BottomSheet.OnLayoutStatusChangeListener, TutorialManager.TutorialCallback, ProgressView {

    /**
     * Jump sizes in milliseconds for the forward and rewind buttons; the click handler adds the
     * forward value to the current position and subtracts the backward one.
     */
    public static final int DEFAULT_SEEK_FORWARD = 10 * 1000;
    public static final int DEFAULT_SEEK_BACKWARD = 10 * 1000;

    /**
     * Substrings searched for in the message of a MediaCodec.CryptoException cause; either one, on
     * a device not blacklisted for offline DRM, sends live playback into the new-license path of
     * the error handler.
     */
    public static final String DRM_FAILURE_1 = "Crypto key not available";
    public static final String DRM_FAILURE_2 = "requested key has not been loaded";

    /**
     * Matched against both the error message and its direct cause's message; for offline streams
     * the first match triggers one restart of the same stream.
     */
    public static final String DRM_FAILED_TO_RESTORE_KEYS = "Failed to restore keys";

    public static final String DRM_KEY_ACQUISITION_FAILED = "DRM Key acquisition failed.";

    /**
     * Substrings searched for in the top-level error message: the devices-exceeded text opens the
     * reset dialog, the other shows an error and closes the player.
     */
    protected static final String ERROR_TRS_CHECK_FAILED = "TrsCheckFailed";
    protected static final String ERROR_MAXIMUM_DEVICES_REACHED = "MaximumNumberOfDevicesExceeded";
    /**
     * Searched for in a MediaCodecVideoDecoderException message; a match sets
     * Settings.secureDecoderFailed and lets the error fall through to the generic retry dialog.
     */
    protected static final String ERROR_DECODER_FAILED = "Decoder failed: OMX.qcom.video.decoder.avc.secure";
    /**
     * Fraction of the rewind and forward Lottie animations used as their minimum progress, so each
     * click plays the animation from that point on.
     */
    protected static final float REWIND_FORWARD_MIN_PROGRESS = 0.15f;
    private static final String TAG = "PlayerController";

    /**
     * Number of live key renewals allowed; resetDrmRetryCounter restores it during init and after
     * every successfully loaded stream.
     */
    private static final int DEFAULT_DRM_RETRY_COUNT = 5;

    /**
     * Sentinel for unset values: the track ids and lastReportedPosition start at it, and the
     * resume code only acts on larger values.
     */
    protected static final int INT_UNDEFINED = -1;

    /**
     * Minimum distance in seconds from the stream end that a forward seek keeps.
     */
    public static final int PLAYBACK_MIN_HEAD_DISTANCE_SEC = 6;

    /**
     * Message codes for StatusHandler: fade-out hides the controls, show-progress refreshes the
     * seek bar and reschedules itself, the bookmark code calls bookmarkRecorder, and the last one
     * delegates a live position check.
     */
    protected static final int UPDATE_FADE_OUT = 1;
    protected static final int UPDATE_SHOW_PROGRESS = 2;
    protected static final int SEND_BOOKMARK_REPORT = 3;
    protected static final int CHECK_POSITION_AND_RESTART = 4;

    public static final int VIDEO_BIT_RATE_LIMIT = 800_000;

    /**
     * Static, so one value is shared by every controller instance; init sets it to an empty string
     * each time a controller is built.
     */
    public static String eventMessageLog;

    /**
     * Applied to mainContainer whenever the controls are shown; hide replaces it with a
     * transparent colour.
     */
    protected Drawable backgroundDrawable;

    /**
     * Set in init only when the context is a PlayerActivity; most callbacks and the cover view
     * lookups go through it, so it is expected to be set.
     */
    protected volatile PlayerActivity activity;
    protected RelativeLayout mainContainer;
    protected RelativeLayout controlsHolder;
    protected PlayerCoverView coverViewCenter;
    protected PlayerCoverView coverViewLeft;
    protected PlayerCoverView coverViewRight;
    protected View viewOverlay;
    protected OverflowObservableToolbar toolbar;
    protected RelativeLayout layoutBottomControls;
    protected SeekBar seekBar;
    protected TextView textViewExtraInfoText;
    protected TextView textViewCenterInfoText;
    protected TextView textViewCenterInfoBottomText;
    protected TextView textViewCurrentTime;
    protected TextView textViewEndTime;
    protected TextView textViewProgressTime;
    protected TextView debugTextView;

    protected MenuItem languagesMenu;
    protected MenuItem sendToStbMenu;
    protected MenuItem liveTvMenu;

    protected LottieAnimationView imageViewRewind;
    protected LottieAnimationView imageViewForward;
    protected AnimatedPlayPauseView imageViewPause;
    protected Button buttonAccessibilityOpenLane;
    protected ImageView imageViewAccessibilityPreviousChannel;
    protected ImageView imageViewAccessibilityNextChannel;
    protected View viewAccessibilityToggleControls;
    protected Button buttonAccessibilityCloseLane;
    protected MagentaPlayerView playerView;
    protected FrameLayout layoutProgress;

    /**
     * Read once in init; when true, touches fall back to the default view handling, the
     * accessibility toggle and channel buttons become active and the longer auto-hide timeout is
     * used.
     */
    protected boolean isScreenReaderActive;
    /**
     * Enable flags read by the show and hide helpers; the play/pause, forward and rewind setters
     * also set visibility at once, visible only while showing is true.
     */
    protected boolean backToLiveEnabled;
    protected boolean recordButtonEnabled;
    protected boolean fastForwardEnabled;
    protected boolean rewindEnabled;
    protected boolean playPauseEnabled;
    protected boolean extraInfoTextEnabled;
    /**
     * While set, the centre info texts stay up and the play/pause, forward, rewind and extra info
     * controls are left out when the centre controls are shown.
     */
    protected boolean alwaysShowTextEnabled;
    /**
     * True between show and hide; most visibility setters only reveal their control while it is
     * true, and key and menu handling use it to decide whether to hide.
     */
    protected boolean showing;

    /**
     * Playing or paused state to restore after a quality change; resumeOnQualityChange applies it
     * only when resumeStateOnQualityChange is also set.
     */
    protected boolean resumeLastPlaybackStatePlaying;

    /**
     * Set while the user drags the seek bar, so progress updates don't move the thumb and the
     * per-second refresh stops rescheduling.
     */
    protected boolean dragging;
    /**
     * Set when a menu item paused playback; the next bottom sheet that animates out clears it and
     * resumes playback if it is still paused.
     */
    protected boolean restartAfterOverlay;
    /**
     * True while the track list opened from the language sheet is up; back then reopens the
     * category sheet, and any sheet animating out clears it.
     */
    protected boolean backAvailable;
    /**
     * Set by doPauseResume, which animates the button itself; the next playback state change skips
     * its plain button update and clears the flag.
     */
    protected boolean skipPlayPauseUpdate;
    /**
     * Whether the last reported playback state was buffering; while true the centre controls are
     * not faded in on show or after a drag.
     */
    protected boolean buffering;
    /**
     * When false, show no longer makes the controls visible, though it still queues the progress
     * and fade-out messages.
     */
    protected boolean isEnabled = true;

    protected PlayerSlidingCoverController slidingCoverController;

    /**
     * Inactivity watchdog: auto close finishes the activity; when the limit is hit an overlay asks
     * the user, confirming restarts the checker and declining finishes the activity. The checker
     * is told once the overlay starts animating out.
     */
    protected StillWatchingChecker stillWatchingChecker = new StillWatchingChecker(new StillWatchingChecker.Listener() {
        @Override
        public void onAutoClose() {
            finishActivity();
        }

        @Override
        public void onLimitExceeded() {

            DialogUtils.showStillWatchingOverlay(activity, (overlay, ok) -> {
                if (ok) {
                    stillWatchingChecker.start();
                } else {
                    finishActivity();
                }
            }, (overlay, status, ok) -> {
                if (status == LayoutStatus.ANIMATING_OUT) {
                    stillWatchingChecker.onOverlayClosed();
                }
            });
        }
    });
    /**
     * Null here; the bookmark message of StatusHandler calls it directly, so that message is only
     * safe to send after a recorder has been assigned.
     */
    protected BookmarkRecorder bookmarkRecorder = null;
    protected PlayerStream playerStream;
    /**
     * Set for VOD and downloaded recordings when a stream is set, and on retry; the next ready
     * state seeks to the saved position, restores tracks and clears it.
     */
    protected boolean firstRun;
    /**
     * When false, buffering no longer shows the spinner or hides play/pause; a click on play/pause
     * switches it back on.
     */
    protected boolean bufferUiEnabled = true;
    /**
     * Holds the buffering start from elapsedRealtime until the first buffering ends, then the
     * measured duration; bufferTimeMeasured marks which meaning applies.
     */
    protected long bufferTime;
    protected boolean bufferTimeMeasured;
    /**
     * Media time span in milliseconds of the first completed load with a positive span; stays zero
     * until such a load arrives and is not updated afterwards.
     */
    protected long chunkSize;
    /**
     * In time shift and instant restart mode a seek only fades out the cover and spinner when this
     * is set; the accessibility toggle also checks it before showing controls.
     */
    protected boolean canHideCoverImageInTsIrMode;
    /**
     * Position in milliseconds that resume prefers over the stream bookmark when positive;
     * setPlayerStreamWithReportedPositionReset clears it before loading a new stream.
     */
    protected int lastReportedPosition = INT_UNDEFINED;

    protected boolean resumeStateOnQualityChange;

    private boolean doNotForceWvLevel;

    /**
     * Counts behind-live-window errors: the first is recovered by seeking to the default position
     * and preparing again, the second triggers a CDN fail-over and resets the count.
     */
    private int blweCounter;
    /**
     * Nothing in this class clears it, so the restart after an offline key restore failure is
     * tried at most once per controller.
     */
    private boolean drmKeyRestoreAttempted;
    /**
     * Remaining live key renewals; once it drops below 2, shallLiveUseOnlineDrm switches live
     * playback to online DRM.
     */
    private int drmRetryCount;
    /**
     * Set when the generic error dialog is shown and cleared on the next ready state; while set,
     * start, play and stop analytics hits are held back.
     */
    private boolean playbackErrorHappened = false;

    protected PlayerLane playerLane;

    /**
     * Control metadata gives the interval in seconds; multiplying by 1000 turns, say, 30 into 30
     * 000 ms.
     */
    protected int bookmarkSaveInterval = ServiceLocator.serviceRegistry.getControlMetadata().getVodSaveBookmarkInterval() * 1000;
    /**
     * Track group indexes chosen at setup; the resume methods re-select a group only when its
     * index is above -1.
     */
    private int selectedAudioTrackId = INT_UNDEFINED;
    private int selectedSubtitleTrackId = INT_UNDEFINED;

    /**
     * Guards setupPlayerAudioAndSubtitle so tracks are picked once per content;
     * resetAudioAndSubtitle clears it.
     */
    protected boolean areAudioAndSubtitleSetUp;
    protected Format selectedAudio;
    protected Format selectedSubtitle;
    /**
     * Kept so a later setup or stopDebugTextViewFunc can stop the running helper before it is
     * dropped.
     */
    protected DebugTextViewHelper debugTextViewHelper;
    protected boolean isStreamLoaded;
    /**
     * Set by forceStop and cleared by play; while set, a stream that reaches ready skips all load
     * setup and only hides the spinner.
     */
    protected boolean isStreamForceStopped;
    protected boolean isStreamEnded;
    /**
     * True while the toolbar overflow menu is open; hide does nothing then, and forceHide clears
     * it first.
     */
    protected boolean preventHiding;
    /**
     * When set, hide still hides the controls but does not tell the visibility listener.
     */
    protected boolean infoViewVisible;
    /**
     * Makes the live position store happen once per run of errors; cleared on every ready state so
     * the next error stores again.
     */
    protected boolean isStateStoredOnError;

    /**
     * Set by sendAtiErrorHit even without a tracker; cleared on ready and on retry, and exposed
     * through isAtiPlaybackErrorHappened.
     */
    protected boolean atiPlaybackErrorHappened;

    protected PlayerTouchHandler touchHandler;

    /**
     * Created with this controller; its weak reference lets queued messages outlive the view
     * without keeping it alive.
     */
    protected Handler statusHandler = new StatusHandler(this);

    protected VisibilityListener visibilityListener;

    /**
     * Supplies time strings and error titles and messages for the UI and for analytics error hits.
     */
    protected TranslationSource translationSource = new PlayerTranslationSource();
    protected AtiPlayerTracker<PlayerStream> atiPlayerTracker;

    /**
     * Callback invoked when the visibility of the player controls changes.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Receives the last EIT message of a live stream.
     */
    public interface EitMessageHandler {

        void setLastEitMessage(EitMessage eitMessage);
    }

    /**
     * Maps the live type to a subclass; LIVE and any value other than time shift or instant
     * restart give a LivePlayerController.
     */
    public static PlayerController getLivePlayerController(Context context, LiveType liveType) {
        switch (liveType) {
            case TIME_SHIFT:
                Logger.debug(TAG, "new TimeShiftPlayerController(ctx)");
                return new TimeShiftPlayerController(context);
            case INSTANT_RESTART:
                Logger.debug(TAG, "new InstantRestartPlayerController(ctx)");
                return new InstantRestartPlayerController(context);
            default:
                Logger.debug(TAG, "new LivePlayerController(ctx)");
                return new LivePlayerController(context);
        }
    }

    /**
     * Creates the controller matching the stream, attaches the player view and adds it to the parent.
     */
    public static PlayerController getPlayerController(ViewGroup parent, PlayerStream stream, MagentaPlayerView playerView,
                                                       LiveType liveType, ConcurrencyListener concurrencyListener) {
        // Live streams flagged as instant restart get that controller whatever liveType says;
        // recordings get a concurrency manager built from the stream management service, with true
        // passed unless the user is VOD only.
        PlayerController controller;
        if (stream.isLive()) {
            controller = getLivePlayerController(parent.getContext(),
                    stream.isInstantRestart() ? LiveType.INSTANT_RESTART : liveType);
        } else if (stream.isRecording()) {
            controller = new RecordingPlayerController(parent.getContext(),
                    new DcpConcurrencyManager(ServiceLocator.dcpService.streamManagementService(),
                            !ServiceLocator.authManager.isVodOnly(), concurrencyListener));
        } else {
            controller = new VodPlayerController(parent.getContext(), stream);
        }
        // setPlayerView casts the view's player and registers both listeners on it, so the view
        // must already hold an ExoPlayer.
        controller.setPlayerView(playerView);
        // Fills the parent so touches anywhere on the video reach this overlay.
        parent.addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return controller;
    }

    /**
     * Returns this; callers check getControllerType on it and then cast it to the subclass that
     * type implies.
     */
    protected PlayerController getPlayerController() {
        return this;
    }

    /**
     * Records and reports bookmarks of the current playback.
     */
    public interface BookmarkRecorder {
        void recordBookmark();

        void triggerBookmarkMessage();
    }

    public enum ControllerType {
        VOD,
        LIVE,
        LIVE_TS,
        LIVE_IR,
        NPVR
    }

    public enum LiveType {
        LIVE,
        INSTANT_RESTART,
        TIME_SHIFT
    }

    /**
     * Seek bar runs 0 to 1000: 30 000 ms into a 120 000 ms stream gives 250. The buffered
     * percentage is scaled by 10, so 40 percent becomes 400. Nothing is updated while dragging, so
     * the thumb stays under the finger.
     */
    protected ProgressUpdater progressUpdater = new ProgressUpdater() {
        @Override
        public void updateProgress() {
            if (playerView != null && !dragging && playerView.getPlayer() != null) {
                Player exoPlayer = (ExoPlayer) playerView.getPlayer();
                int position = (int) exoPlayer.getCurrentPosition();
                int duration = (int) exoPlayer.getDuration();
                // Only a positive duration moves the thumb, which also keeps the division from
                // running on zero; the end time text is still set.
                if (duration > 0) {
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                if (playerStream == null || playerStream.isVod()) {
                    // no buffering progress for VOD
                    seekBar.setSecondaryProgress(0);
                } else {
                    seekBar.setSecondaryProgress(exoPlayer.getBufferedPercentage() * 10);
                }

                textViewEndTime.setText(translationSource.getStringForTime(duration));
                textViewCurrentTime.setText(translationSource.getStringForTime(position));
            }
        }
    };

    public interface ProgressUpdater {
        void updateProgress();
    }

    public PlayerController(Context context) {
        this(context, null);
    }

    public PlayerController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chain ends here; the background drawable is loaded before init so show can
     * apply it.
     */
    public PlayerController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        backgroundDrawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.player_top_control_background, null);
        init(context);
    }

    /**
     * Initializer called by all constructors
     *
     * @param ctx Reference to activity context
     */
    protected void init(Context ctx) {
        Logger.info(TAG, " init");
        // Inflation runs even in the layout editor so the preview has its views; everything after
        // it needs a running activity.
        LayoutInflater.from(ctx).inflate(LayoutIds.player_controller, this, true);

        if (isInEditMode()) {
            return;
        }

        // Only a PlayerActivity context sets activity and the debug text view; the cover views
        // below are looked up through it.
        if (ctx instanceof PlayerActivity) {
            this.activity = (PlayerActivity) ctx;
            debugTextView = activity.getDebugTextView();
        }

        isScreenReaderActive = DeviceFlags.isScreenReaderEnabled();
        touchHandler = new PlayerTouchHandler(this);
        layoutProgress = findViewById(ViewIds.layoutProgress);

        mainContainer = findViewById(ViewIds.mainContainer);
        controlsHolder = findViewById(ViewIds.controlsHolderDt);

        layoutBottomControls = findViewById(ViewIds.layoutControlsBottom);
        layoutBottomControls.setVisibility(View.GONE);
        layoutBottomControls.setClickable(false);

        // Pause button
        imageViewPause = findViewById(ViewIds.imageViewPause);
        // Gives the pause button initial focus so key events reach the controls.
        imageViewPause.requestFocus();
        imageViewPause.setOnClickListener(onClickListener);

        imageViewForward = findViewById(ViewIds.imageViewForward);
        imageViewForward.setOnClickListener(onClickListener);
        imageViewForward.setVisibility(View.VISIBLE);
        imageViewForward.setMinProgress(REWIND_FORWARD_MIN_PROGRESS);
        imageViewForward.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_fast_forward));

        imageViewRewind = findViewById(ViewIds.imageViewRewind);
        imageViewRewind.setOnClickListener(onClickListener);
        imageViewRewind.setVisibility(View.VISIBLE);
        imageViewRewind.setMinProgress(REWIND_FORWARD_MIN_PROGRESS);
        imageViewRewind.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_rewind));

        // The cover views sit in the activity layout rather than in this view's tree, so they are
        // found through the activity.
        coverViewCenter = activity.findViewById(ViewIds.coverViewCenter);
        coverViewLeft = activity.findViewById(ViewIds.coverViewLeft);
        coverViewRight = activity.findViewById(ViewIds.coverViewRight);

        // Touches on the side covers and on the toolbar go through handleTouch, which also counts
        // them as interaction for stillWatchingChecker.
        coverViewLeft.setOnTouchListener(onTouchControls);
        coverViewRight.setOnTouchListener(onTouchControls);

        seekBar = findViewById(ViewIds.seekBarProgress);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // A maximum of 1000 matches the per-mille scale used by progressUpdater and
        // calculateTimePosition.
        seekBar.setMax(1000);

        textViewExtraInfoText = findViewById(ViewIds.textExtraInfoText);
        textViewCenterInfoText = findViewById(ViewIds.textCenterInfoText);
        textViewCenterInfoBottomText = findViewById(ViewIds.textCenterInfoClickableText);
        textViewEndTime = findViewById(ViewIds.textViewEndTime);
        textViewCurrentTime = findViewById(ViewIds.textViewCurrentTime);
        textViewProgressTime = findViewById(ViewIds.textProgressTime);
        viewOverlay = findViewById(ViewIds.viewOverlay);

        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setOnTouchListener(onTouchControls);
        // The toolbar navigation button closes the player screen.
        toolbar.setNavigationOnClickListener(v -> finishActivity());
        toolbar.setOverflowVisibilityListener(this);
        toolbar.setNavigationContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_quit));

        buttonAccessibilityCloseLane = findViewById(ViewIds.buttonAccessibilityCloseLane);
        buttonAccessibilityOpenLane = findViewById(ViewIds.buttonAccessibilityOpenLane);
        imageViewAccessibilityNextChannel = findViewById(ViewIds.imageViewAccessibilityNextChannel);
        imageViewAccessibilityPreviousChannel = findViewById(ViewIds.imageViewAccessibilityPreviousChannel);
        viewAccessibilityToggleControls = findViewById(ViewIds.viewAccessibilityToggleControls);

        imageViewAccessibilityNextChannel.setContentDescription(LocalizedText.getContentDescription(StringResources.tv_player_overlay_live_next_channel));
        imageViewAccessibilityPreviousChannel.setContentDescription(LocalizedText.getContentDescription(StringResources.tv_player_overlay_live_previous_channel));

        // Builds the toolbar menu once; inflating again would add the items a second time.
        initMenu();
        eventMessageLog = "";

        // Enables both jump buttons; because showing is still false they stay hidden until show
        // fades them in.
        setForwardRewindEnabled(true);

        showCenterControls();
        // Starts every controller with the full number of key renewals.
        resetDrmRetryCounter();

        // With a screen reader, a focusable full-screen view toggles the controls instead of taps;
        // in time shift or instant restart the controls only reappear once the cover may be
        // hidden.
        if (isScreenReaderActive) {
            viewAccessibilityToggleControls.setOnClickListener(v -> {
                        viewAccessibilityToggleControls.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                        viewAccessibilityToggleControls.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);

                        if (isShowing()) {
                            hide();
                        } else {
                            //hide and show cover image only in case of TS or IR
                            if (canHideCoverImageInTsIrMode()) {
                                show();
                            }
                        }
                    }
            );
            viewAccessibilityToggleControls.setFocusable(true);
            viewAccessibilityToggleControls.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            viewAccessibilityToggleControls.setVisibility(View.VISIBLE);
            viewAccessibilityToggleControls.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_toggle_controls));
        } else {
            viewAccessibilityToggleControls.setVisibility(View.GONE);

            // Tutorials are loaded only without a screen reader; onStreamLoaded shows loaded
            // tutorials and otherwise reports them as skipped.
            TutorialManager.getInstance().loadTutorial("player");
        }
    }

    /**
     * Initializes and displays the menu items in the popup menu
     */
    public void initMenu() {
        toolbar.inflateMenu(MenuIds.player);

        Menu menu = toolbar.getMenu();
        // Adds the cast menu item before the other items are looked up.
        CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), menu, ViewIds.menuCast, activity);

        languagesMenu = menu.findItem(ViewIds.menuLanguages);
        sendToStbMenu = menu.findItem(ViewIds.menuSendToStb);
        liveTvMenu = menu.findItem(ViewIds.menuLive);
        languagesMenu.setTitle(LocalizedText.getResourceText(StringResources.settings_languages_and_subtitles_title));
        liveTvMenu.setTitle(LocalizedText.getResourceText(StringResources.details_watch_live_tv));

        MenuItem infoMenu = menu.findItem(ViewIds.menuInfo);
        // Title comes straight from the resource id rather than through LocalizedText like the
        // other two items.
        infoMenu.setTitle(StringResources.player_menu_info);

        // Menu clicks land in onMenuItemClick below.
        toolbar.setOnMenuItemClickListener(this);

        // visible only if accessibility is enabled
        liveTvMenu.setVisible(isScreenReaderActive && isTimeShiftOrInstantRestart());
    }

    /**
     * Called when the player reaches the ready state for the first time with the current stream.
     */
    protected void onStreamLoaded() {
        // Runs on the first ready state after setPlayerStream cleared isStreamLoaded. Live types
        // hand over to the live base class, and time shift or instant restart also restore the
        // play state kept across a quality change; other types apply the bitrate cap. Then tracks,
        // debug view and DRM counter are set up and tutorials are shown or reported as skipped.
        Logger.info(TAG, "onStreamLoaded()");
        // Set first, so later ready states of the same stream don't run this again even when the
        // stream was force stopped.
        isStreamLoaded = true;
        if (!isStreamForceStopped) {
            Logger.info(TAG, "onStreamLoaded() isStreamForceStopped = FALSE");
            if (isLiveType()) {

                ((LivePlayerControllerBase) this).onStreamLoadFinished();
                if (isTimeShiftOrInstantRestart()) {
                    resumeOnQualityChange();
                }
            } else {
                // Recording or vod considered here
                refreshBitrate();
            }
            setupPlayerAudioAndSubtitle();
            setupDebugView();
            resetDrmRetryCounter();
            if (TutorialManager.getInstance().hasLoadedTutorials()) {
                showTutorial();
            } else {
                activity.onTutorialsSkipped();
            }

            progressUpdater.updateProgress();

            activity.onStreamLoaded();
        } else {
            Logger.info(TAG, "onStreamLoaded() isStreamForceStopped = TRUE");
        }
        // The spinner is hidden on both paths, including a force-stopped stream.
        hideProgress();
    }

    /**
     * Restores the playing or paused state stored before a quality change.
     */
    private void resumeOnQualityChange() {
        // Cleared before acting, so one quality change restores the state only once.
        if (resumeStateOnQualityChange) {
            Logger.info(TAG, " ---------------------- resumeOnQualityChange() ---------------------- ");
            resumeStateOnQualityChange = false;
            if (resumeLastPlaybackStatePlaying) {
                // Resume play
                playerView.getPlayer().play();
            } else {
                playerView.getPlayer().pause();
            }
        }
    }

    /**
     * Refresh / update the bit rate based on the current type of {@link PlayerStream} and wifi availability.
     * The limit is only applied when the quality is limited by the device capability or by the settings;
     * downloaded streams are skipped.
     */
    public void refreshBitrate() {
        // Downloaded recordings and a missing player keep whatever tracks are selected; a null
        // stream does too.
        if (playerStream == null
                || playerStream.isOffline()  // Downloaded recording
                || playerView.getPlayer() == null) {
            return;
        }
        // Wifi
        Bitrates bitrates = ServiceLocator.serviceRegistry.getControlMetadata().getBitrates();
        // Both the limit choice and the settings check depend on whether the current connection is
        // wifi.
        boolean isWifi = Utils.getNetworkConnectionType().isWifi();
        int bitrateLimit;
        // The save-data cap applies when HEVC tracks exist on a device without HEVC support, or
        // when the quality setting for the current network is not 0; otherwise the cap is lifted
        // with Integer.MAX_VALUE.
        if (qualityLimitedByDeviceCapability()
                || qualityLimitedFromSettings(isWifi)) {
            switch (playerStream.getContentType()) {
                case LIVE:
                    bitrateLimit = bitrates.getStreamingSaveDataLive(isWifi);
                    break;
                case RECORDING:
                    bitrateLimit = bitrates.getStreamingSaveDataNpvr(isWifi);
                    break;
                default:
                    bitrateLimit = bitrates.getStreamingSaveDataVod(isWifi);
            }

            // A configured limit of 0 leaves the current selection untouched instead of capping at
            // zero.
            if (bitrateLimit != 0) {
                Logger.debug(TAG, "Set max bitrate %d for %s (isWifi=%b)", bitrateLimit, "" + playerStream.getContentType(), isWifi);
                PlaybackHelper.selectTrack((ExoPlayer) playerView.getPlayer(), bitrateLimit);
            }
        } else {
            bitrateLimit = Integer.MAX_VALUE;
            Logger.debug(TAG, "Set max bitrate %d for %s (isWifi=%b)", bitrateLimit, "" + playerStream.getContentType(), isWifi);
            PlaybackHelper.selectTrack((ExoPlayer) playerView.getPlayer(), bitrateLimit);
        }
    }

    private boolean qualityLimitedByDeviceCapability() {
        // True only when the stream offers HEVC tracks and the device reports no HEVC playback
        // support.
        return TrackSelectionHelper.hasHevcTracks((ExoPlayer) playerView.getPlayer())
                && !DrmCapabilityHelper.isHevcPlaybackSupported(false);
    }

    private boolean qualityLimitedFromSettings(boolean isWifi) {
        // A stored quality of 0 means no limit for that network type; any other value turns the
        // save-data cap on.
        return isWifi ? Settings.getWifiStreamQuality() != 0 :
                Settings.getMobileStreamQuality() != 0;
    }

    private void setupDebugView() {
        // Without a debug text view from the activity, or without a player, nothing is started.
        if (playerView == null || playerView.getPlayer() == null || debugTextView == null) {
            return;
        }

        // Stops the previous helper so only one helper writes into the text view at a time.
        if (debugTextViewHelper != null) {
            debugTextViewHelper.stop();
            debugTextViewHelper = null;
        }

        debugTextViewHelper = new DebugTextViewHelper((ExoPlayer) playerView.getPlayer(), debugTextView);
        debugTextViewHelper.start();
        debugTextView.bringToFront();
    }

    private void setupPlayerAudioAndSubtitle() {
        ExoPlayer player = (ExoPlayer) playerView.getPlayer();
        // Runs once per content: setPlayerStream clears the flag when a stream with another
        // content id is set.
        if (areAudioAndSubtitleSetUp || player == null || playerStream == null) {
            return;
        }

        areAudioAndSubtitleSetUp = true;
        Logger.info(TAG, "setupPlayerAudioAndSubtitle()");

        // Track parameters are reset before choosing, so overrides from earlier content don't
        // carry over.
        TrackSelectionHelper.resetTrackParameters((ExoPlayer) playerView.getPlayer());

        // Each helper returns the chosen format and its track group index; the index is kept so a
        // resume can re-select the same group.
        Pair<Format, Integer> selectedAudioPair = TrackSelectionHelper.selectAudioTrack(player, playerStream, activity.getPreferredAudioLanguage());
        selectedAudio = selectedAudioPair.first;
        selectedAudioTrackId = selectedAudioPair.second;

        Pair<Format, Integer> selectedSubtitlePair = TrackSelectionHelper.selectSubtitleTrack(player, playerStream, activity.getPreferredSubtitleLanguage());
        selectedSubtitle = selectedSubtitlePair.first;
        selectedSubtitleTrackId = selectedSubtitlePair.second;
    }

    private void showTutorial() {
        // Show the tutorial overlays after the configured delay
        new Handler().postDelayed(() -> {
            // The activity may have closed during the delay.
            if (!AppUtils.isActivityAlive(activity)) {
                return;
            }
            // Pauses under the tutorial except for live streams and recordings without play/pause;
            // lockUi keeps the controls up until onTutorialFinished hides them.
            if (!playerStream.isLive() && !(playerStream.isRecording() && !playPauseEnabled)) {
                stop();
            }
            lockUi();
            showTopAndBottomControls();
            TutorialManager.getInstance().showLoadedTutorials(activity, PlayerController.this);

            activity.setTutorialVisible(false);
        }, ServiceLocator.serviceRegistry.getControlMetadata().getFirstTimeUsageOverlayDelay());
    }

    public void lockUi() {
        // Starts the progress refresh and drops any pending fade-out, so the controls stay until
        // something else hides them.
        statusHandler.sendEmptyMessage(UPDATE_SHOW_PROGRESS);
        statusHandler.removeMessages(UPDATE_FADE_OUT);
    }

    public void disableTrackBall() {
        // Consuming every touch on the seek bar stops dragging; removing the thumb hides the
        // handle as well.
        seekBar.setOnTouchListener((v, event) -> true);
        // this would remove the thumb from the seek bar
        seekBar.setSplitTrack(false);
        seekBar.setThumb(null);
    }

    /**
     * Passes the last EIT message to the live controller.
     *
     * @param message - Object containing the event data.
     */
    public void dispatchLastEitMessage(EitMessage message) {
        // Only live types receive the message; the concrete class decides which setter is used,
        // with LivePlayerController for anything not time shift or instant restart.
        PlayerController playerController = getPlayerController();
        if (playerController.isLiveType()) {
            if (playerController instanceof TimeShiftPlayerController) {
                TimeShiftPlayerController timeShiftPlayerController = (TimeShiftPlayerController) playerController;
                timeShiftPlayerController.setLastEitMessage(message);
            } else if (playerController instanceof InstantRestartPlayerController) {
                InstantRestartPlayerController ir = (InstantRestartPlayerController) playerController;
                ir.setLastEitMessage(message);
            } else {
                LivePlayerController livePlayerController = (LivePlayerController) playerController;
                livePlayerController.setLastEitMessage(message);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // Ignores key repeats and key-up events, so a held key acts once.
        final boolean uniqueDown =
                event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                // Back and menu close visible controls; otherwise returning false leaves the key
                // to the activity.
                if (uniqueDown && showing) {
                    hide();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume and camera keys pass through without showing the controls.
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                // Toggles playback and shows the controls on the first press; the event is
                // consumed either way.
                if (uniqueDown) {
                    doPauseResume();
                    show();
                    imageViewPause.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Only acts when paused, so repeated play keys don't send duplicate play hits.
                if (uniqueDown && !playerView.getPlayer().isPlaying()) {
                    playerView.getPlayer().play();
                    updatePlayPauseImage(false);
                    show();
                    sendAtiPlayHit(false);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Stop is treated like pause; the player is paused, not stopped.
                if (uniqueDown && playerView.getPlayer().isPlaying()) {
                    playerView.getPlayer().pause();
                    updatePlayPauseImage(false);
                    show();
                    if (atiPlayerTracker != null) {
                        atiPlayerTracker.onPause();
                    }
                }
                return true;
            default:
                // Any other key shows the controls before normal dispatch.
                show();
                return super.dispatchKeyEvent(event);
        }
    }

    public void play(boolean updateImage) {
        Logger.debug(TAG, "play()");
        // Clears the force-stop flag so the next loaded stream runs its full setup.
        isStreamForceStopped = false;
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().play();
        }
        if (updateImage) {
            updatePlayPauseImage(false);
        }
    }

    /**
     * Empty hook; subclasses override it.
     */
    public void playNextChannel(float adjustedZero) {

    }

    public void playPreviousChannel(float adjustedZero) {

    }

    public boolean isPlayPauseEnabled() {
        return playPauseEnabled;
    }

    public void forceHide() {
        // Clears preventHiding so the controls close even while the overflow menu holds them.
        preventHiding = false;
        hide();
    }

    public void forceStop() {
        // Marks the stream as force stopped so a load that finishes afterwards skips its setup.
        isStreamForceStopped = true;
        stop();
    }

    public void stop() {
        Logger.debug(TAG, "stop()");
        if (playerView != null && playerView.getPlayer() != null) {
            // Pauses rather than stopping, so the player keeps its position and buffer.
            playerView.getPlayer().pause();
        }
        updatePlayPauseImage(false);
    }

    public void stopDebugTextViewFunc() {
        // Does nothing when no debug text view was set up.
        if (debugTextView != null) {
            if (debugTextViewHelper != null) {
                debugTextViewHelper.stop();
                debugTextViewHelper = null;
            }
        }
    }

    /**
     * Called on each view configuration change.
     *
     * @param newConfig the new device configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the activity relayout after rotation or size changes.
        activity.onControllerConfigurationChanged();
    }

    /*
     * Called when activity is destroyed.
     */
    public void onDestroy() {
        // Releases the playback session and the player; the player is not usable afterwards.
        releasePlayer();
    }

    /**
     * Called when activity's player are finished.
     */
    public void onFinish() {

    }

    /**
     * Called when activity stopped.
     */
    public void onStop() {
        // Clears the always-show flag without resetting the centre texts, stops the inactivity
        // checker, tells the activity and sends a stop hit unless an error is pending.
        alwaysShowTextEnabled = false;
        stillWatchingChecker.stop();

        activity.onPlaybackStopped();

        sendAtiStopHit();
    }

    /**
     * Called when activity started.
     */
    public void onStart() {
        // No start hit is sent while an error dialog result is pending.
        if (atiPlayerTracker != null && !playbackErrorHappened) {
            atiPlayerTracker.onStart();
        }
    }

    public void onResume(boolean wasLocked) {
        // Counts the resume as interaction before restarting the checker.
        stillWatchingChecker.interact();
        stillWatchingChecker.start();
        // The activity is told about resumed playback only when the screen had been locked.
        if (wasLocked) {
            activity.onPlaybackResumed();
        }
    }

    /**
     * Called when activity paused.
     */
    public void onPause() {
    }

    public void onNonSwipeTouchUp() {

    }

    public void onPanGesture(float deltaX) {

    }

    protected void hideUiAndReleasePlayer() {
        // Used before restarts from the error handler; forceHide clears preventHiding so an open
        // overflow menu can't keep the controls up.
        releasePlayer();
        hideProgress();
        forceHide();
    }

    /**
     * Called when the stream ended; closes the activity.
     */
    public void onStreamEnd() {
        // Recorded before finishing so other code can tell a natural end from a user exit.
        isStreamEnded = true;
        finishActivity();
    }

    /**
     * Called when player starts playing
     */
    protected void onStreamPlay() {
        // Called from onIsPlayingChanged each time playback starts.
        activity.onPlaybackResumed();
    }

    /**
     * Called when player stops playing
     */
    protected void onStreamStop() {
    }

    /**
     * Registers the buffering listener on the player.
     */
    public void addBufferingListener() {
        // Needs a player on the view; the listener is the same one setPlayerView adds, so calling
        // both registers it twice.
        playerView.getPlayer().addListener(bufferingListener);
    }

    public void removeBufferingListener() {
        playerView.getPlayer().removeListener(bufferingListener);
    }

    public void removeExoPlayerViewListeners() {
        // Null-safe variant that removes both listeners but keeps the view reference, unlike
        // resetPlayerView.
        if (playerView.getPlayer() != null) {
            playerView.getPlayer().removeListener(bufferingListener);
            ExoPlayer exoPlayer = (ExoPlayer) playerView.getPlayer();
            exoPlayer.removeAnalyticsListener(analyticsListener);
        }
    }

    /**
     * E.g. Channel switch, we reset this.
     */
    public void resetAudioAndSubtitle() {
        Logger.info(TAG, "resetAudioAndSubtitle()");
        // we reset this
        areAudioAndSubtitleSetUp = false;
    }

    public void resetBlweCounter() {
        blweCounter = 0;
    }

    /**
     * Reset the retry counter for expired drm keys
     */
    public void resetDrmRetryCounter() {
        Logger.info("Offline", "resetDrmRetryCounter() was: " + drmRetryCount);
        // Restores the full renewal budget of 5.
        drmRetryCount = DEFAULT_DRM_RETRY_COUNT;
    }

    private void restartPlaybackAfterDrmKeyRestorationFailure() {
        // Setting the same stream again reruns the setup for it; doNotForceWvLevel is set before
        // that.
        doNotForceWvLevel = true;
        setPlayerStream(playerStream);
    }

    /**
     * Restarts playback with a renewed DRM key while retries are left.
     *
     * @return true if a restart was triggered.
     */
    private boolean restartPlaybackWithDrmKeyRenewal() {
        // With the default of 5, renewals run at counts 5, 4, 3 and 2; after that the count is 1
        // and shallLiveUseOnlineDrm chooses online DRM instead. Each renewal releases the session,
        // flags key renewal on the activity and reloads.
        String message = "restartPlaybackWithDrmKeyRenewal() - counter: " + drmRetryCount;
        boolean restarted = false;
        Logger.info("OfflineKey", message);
        if (drmRetryCount > 0) {
            restarted = true;
            drmRetryCount = drmRetryCount - 1;
            activity.releasePlaybackSession();
            activity.setDrmKeyRenewal(true);
            activity.reloadPlayback();
        }
        return restarted;
    }

    /**
     * Initialize the player with a video file.
     *
     * @param stream - Video stream object.
     */
    public void setPlayerStream(PlayerStream stream) {
        // Cleared first, so the next ready state runs onStreamLoaded for this stream.
        isStreamLoaded = false;

        Logger.info(TAG, " PlayerController setPlayerStream %s ", stream);
        // The activity may already be gone when a delayed reload arrives.
        if (!AppUtils.isActivityAlive(activity)) {
            Logger.warn(TAG, "Activity doesn't exist anymore, can't set playerStream.");
            return;
        }

        // Track choices persist for the same content; a different content id makes the next load
        // pick audio and subtitles again.
        if (playerStream != null && playerStream != stream) {
            if (!Objects.equals(stream.getContentId(), playerStream.getContentId())) {
                resetAudioAndSubtitle();
            }
        }

        playerStream = stream;

        // Seeds the cached error info with this stream's item so later errors are reported with
        // stream context.
        ServiceLocator.cacheService.setErrorInfo(stream.buildPlayerItem());

        // Streams with an image show the centre cover until playback is ready; time shift and
        // instant restart also show the spinner.
        if (!TextUtils.isEmpty(stream.getImageUrl())) {
            coverViewCenter.setVisibility(View.VISIBLE);
            coverViewCenter.setAlpha(1F);
            coverViewCenter.setImageUrl(stream.getImageUrl());
            coverViewCenter.setChannelLogo(stream.getChannelLogoUrl());
            coverViewCenter.setTitle(stream.getTitle());

            // Show progress only in case of TS and IR mode
            if (isTimeShiftOrInstantRestart()) {
                showProgress();
            }
        } else {
            coverViewCenter.setVisibility(View.GONE);
        }

        // Runs before the early return below, so time shift controllers still get the bitrate cap.
        refreshBitrate();
        // Precedence makes this isTimeShift() || (isInstantRestart() &&
        // !stream.isInstantRestart()): a time shift controller always stops here, an instant
        // restart controller only for a stream not flagged as instant restart; both skip the menu,
        // title and player setup.
        if (isTimeShift() || isInstantRestart() && !stream.isInstantRestart()) {
            return;
        }

        // The languages item shows for VOD and recordings, and for live only when live subtitles
        // are enabled in the settings.
        languagesMenu.setVisible(stream.isVod()
                || stream.isRecording()
                || stream.isLive() && Settings.isLivePlayerSubtitles());
        updateStreamInfo(stream);
        // Live streams get no play/pause button.
        setPlayPauseEnabled(!stream.isLive());
        // Only VOD and downloaded recordings resume from a saved position on the first ready
        // state.
        firstRun = stream.isVod() || (stream.isOffline() && stream.isRecording());

        setupPlayer(stream);

        // Analytics receive the stream data after setup.
        if (atiPlayerTracker != null) {
            atiPlayerTracker.setPlayerData(stream);
        }
    }

    public void updateStreamInfo(PlayerStream stream) {
        // Also hides the progress time text.
        setTitle(stream.getTitle());
        setProgressTimeTextEnabled(false);
    }

    public void enterPictureInPictureMode() {
        // Entering or leaving picture in picture counts as interaction for the still-watching
        // checker.
        stillWatchingChecker.interact();

        // The whole overlay is hidden in picture in picture; the covers switch their own layout.
        setVisibility(View.GONE);

        coverViewCenter.enterPictureInPictureMode();
        coverViewLeft.enterPictureInPictureMode();
        coverViewRight.enterPictureInPictureMode();
    }

    public void exitPictureInPictureMode() {
        stillWatchingChecker.interact();
        setVisibility(View.VISIBLE);

        coverViewCenter.exitPictureInPictureMode();
        coverViewLeft.exitPictureInPictureMode();
        coverViewRight.exitPictureInPictureMode();
    }

    public boolean isBlockingMessageVisible() {
        // True while the player view shows its primary blackout.
        return playerView.isPrimaryBlackoutAttached();
    }

    /**
     * Init the player
     *
     * @param playerStream PlayerStream instance
     */
    protected void setupPlayer(PlayerStream playerStream) {
        // Base setup only refreshes the cached error info; subclasses extend it.
        if (!AppUtils.isActivityAlive(activity)) {
            Logger.warn(TAG, "Activity doesn't exist anymore, can't set up player.");
            return;
        }
        ServiceLocator.cacheService.setErrorInfo(playerStream.buildPlayerItem());
    }

    protected void releasePlayer() {
        // The playback session is released only while the activity is alive; the player is
        // released whenever one is attached.
        if (AppUtils.isActivityAlive(activity)) {
            activity.releasePlaybackSession();
        }
        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().release();
        }
    }

    protected void finishActivity() {
        // Works only when the view's context is an activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Empty hooks for subclasses; the seek bar listener calls them with positions from
     * calculateTimePosition.
     */
    protected void onSeekBarChangeStopped(SeekBar seekBar) {
    }

    protected void onSeekBarChanged(SeekBar seekBar, long position) {
    }

    protected void onStartSeekBarTouch(SeekBar seekBar, long position) {
    }

    protected long calculateTimePosition(int progress) {
        // Maps a 0 to 1000 seek bar value to milliseconds: 250 on a 3 600 000 ms stream gives 900
        // 000.
        return playerView.getPlayer().getDuration() * progress / 1000L;
    }

    /**
     * Decides whether live playback uses online DRM. Online DRM is used for time shift, instant restart,
     * recordings, devices blacklisted for offline DRM and when fewer than two retries are left.
     *
     * @return true when online DRM is to be used.
     */
    public boolean shallLiveUseOnlineDrm() {
        // Online DRM is used for time shift, instant restart, recordings and blacklisted devices,
        // and once fewer than 2 renewals remain.
        boolean timeShift = isTimeShiftOrInstantRestart();
        final boolean skipTimeShiftAndRecordings = timeShift
                || isRecording()
                || ServiceLocator.serviceRegistry.getControlMetadata().isDeviceOfflineDrmBlacklisted();

        boolean useOnlineDrm = skipTimeShiftAndRecordings || drmRetryCount < 2;
        Logger.info(TAG, "DRM used in: " + (useOnlineDrm ? "online" : "offline") + " - mode");
        return useOnlineDrm;
    }

    /**
     * Checks if the activity is opened for playing recording or live TV.
     *
     * @return true if both live and recording playback
     */
    public boolean isLiveType() {
        // Anything not VOD counts, recordings included.
        return !isVod();
    }

    /**
     * Shows the player controls with the configured auto-hide timeout.
     */
    public void show() {
        // Metadata timeouts are in seconds, with a separate value when a screen reader is on.
        long timeout = isScreenReaderActive
                ? ServiceLocator.serviceRegistry.getControlMetadata().getAutoHidePlayerControlsTimeoutWithScreenReader()
                : ServiceLocator.serviceRegistry.getControlMetadata().getAutoHidePlayerControlsTimeout();
        show(TimeUnit.SECONDS.toMillis(timeout));
    }

    /**
     * Player listener handling state changes, buffering UI and playback errors.
     */
    protected Player.Listener bufferingListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int state) {
            Logger.info(TAG, "onPlaybackStateChanged(playbackState -> %s)", parsePlayerStateName(state));
            // Events can arrive after the view has lost its player.
            Player player = playerView.getPlayer();
            if (player == null) {
                return;
            }

            // 2: buffering
            buffering = (Player.STATE_BUFFERING == state);

            // Measured once: buffering starting at 10 000 ms elapsed time and ending at 12 500 ms
            // leaves 2 500 in bufferTime. A second buffering state before the end moves the start
            // to the later time.
            if (buffering && !bufferTimeMeasured) {
                // Buffering started
                bufferTime = SystemClock.elapsedRealtime();
            } else if (!bufferTimeMeasured && bufferTime > 0L) {
                // Buffering ended and not measured already
                long timePassed = SystemClock.elapsedRealtime() - bufferTime;
                bufferTime = timePassed;

                bufferTimeMeasured = true;
            }

            // Show or hide progress
            if (buffering && bufferUiEnabled) {
                showProgress();
                hidePlayPause();
            } else {
                // While the centre cover is up it stays until playback is ready and playing; then
                // it fades out with the spinner.
                if (coverViewCenter.getVisibility() == View.VISIBLE) {
                    if (buffering && isTimeShiftOrInstantRestart()) {
                        showProgress();
                    } else if (state == Player.STATE_READY && player.isPlaying()) {
                        ViewAnimations.toggleFadeOut(coverViewCenter);
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }

                // Show center controls
                if (showing && !skipPlayPauseUpdate) {
                    showCenterControls();
                }
            }

            // The skip flag is consumed by one state change only.
            if (!skipPlayPauseUpdate) {
                updatePlayPauseImage(false);
            } else {
                skipPlayPauseUpdate = false;
            }

            // 3: ready
            if (state == Player.STATE_READY) {
                // A ready state ends the error streak, so the next error stores the live position
                // again.
                isStateStoredOnError = false; // State is ready, a new playback state can be stored if an error happens
                // Lets the activity hold playback paused at ready.
                if (player.isPlaying() && activity.shouldPauseOnReady()) {
                    player.pause();
                }
                // A playing VOD resumes from its bookmark; a downloaded recording resumes whether
                // playing or not. Both clear firstRun.
                if (player.isPlaying() && firstRun && playerStream.isVod()) {
                    resumeVodPlayback();
                } else if (firstRun && playerStream.isOffline() && playerStream.isRecording()) {
                    resumeDownloadedRecPlayback();
                }

                // First ready state of the current stream.
                if (!isStreamLoaded) {
                    onStreamLoaded();
                }

                // No analytics hit while a PIN challenge is up or a live channel is locked.
                boolean ignoreAti = activity.isPinChallengeActive()
                        || (isLive()
                        && activity.isChannelLocked(activity.getCurrentChannel()));

                if (atiPlayerTracker != null && !ignoreAti) {
                    // Send hit!
                    if (atiPlayerTracker.isStreamLoadedEventConsumed() && playbackErrorHappened && player.isPlaying()) {
                        // Send play after an error instead of stream ready
                        atiPlayerTracker.onPlay(true);
                    } else {
                        atiPlayerTracker.onStreamReady(player.isPlaying());
                    }
                }
                // Ready ends the error state for both analytics and lifecycle hits.
                playbackErrorHappened = false;
                atiPlaybackErrorHappened = false;
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Logger.info(TAG, "onPlayWhenReadyChanged(playWhenReady -> %b, reason -> %d)", playWhenReady, reason);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // In instant restart and time shift the spinner is hidden whenever the loading flag
            // changes, in either direction.
            if (isInstantRestart() || isTimeShift()) {
                hideProgress();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying) {
                onStreamPlay();
            } else {
                onStreamStop();
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
                                            int reason) {
            // Window indexes are logged with the reason name.
            Logger.info(TAG, "onPositionDiscontinuity(old: %d, new: %d, reason: %d) -> %s", oldPosition.windowIndex, newPosition.windowIndex, reason,
                    parseDiscontinuityReason(reason));

            // 1: discontinuity caused by a seek
            if (reason == Player.DISCONTINUITY_REASON_SEEK && isTimeShiftOrInstantRestart()) {
                // hiding progress view only in case of TS and IR mode
                if (canHideCoverImageInTsIrMode) {
                    hideProgress();
                    ViewAnimations.toggleFadeOut(coverViewCenter);
                }
            }
        }

        @Override
        public void onPlayerError(PlaybackException exception) {
            Logger.logThrowable(TAG, exception);

            // Live types store the current position once per error streak.
            if (!isStateStoredOnError) {
                isStateStoredOnError = true;
                // Check if it is really live
                if (isLiveType()) {
                    ((LivePlayerControllerBase) PlayerController.this).storeCurrentPlaybackPosition(); // in case playback is interrupted, store the current position
                }
            }
            // Errors handled by the special cases never reach the generic dialog.
            if (checkForSpecialError(exception)) {
                return;
            }
            Logger.exception(exception);

            // Attaches the error to the cached error info.
            setSqmPlaybackInfoError(exception);

            Pair<String, String> titleAndMessage = translationSource.getErrorMessage(exception, getControllerType());
            // The dialog and analytics hit need a live activity; otherwise the error is only
            // logged.
            if (AppUtils.isActivityAlive((Activity) getContext())) {
                sendAtiErrorHit(exception, titleAndMessage.first, titleAndMessage.second);

                if (atiPlayerTracker != null) {
                    atiPlayerTracker.stopRefresh();
                }

                // Holds back lifecycle hits until the next ready state.
                playbackErrorHappened = true;

                // Retry sets the same stream again; declining closes the player.
                DialogUtils.showErrorWithRetry((Activity) getContext(), titleAndMessage.second, (overlay, ok) -> {
                    if (ok) {
                        retryOnError();
                    } else {
                        finishActivity();
                    }
                });
                // Hides the controls behind the dialog even if the overflow menu is open.
                forceHide();
            }
        }

        // Returns true when the error was handled here and no generic dialog may follow. The
        // checks run in order and the first match wins, so changing the order changes which
        // recovery runs for an error.
        private boolean checkForSpecialError(PlaybackException exception) {
            // A timed-out player release is ignored.
            if (exception.getCause() instanceof ExoTimeoutException && exception.getCause().getMessage() != null && exception.getCause().getMessage()
                    .equals("Player release timed out.")) {
                Logger.warn(TAG, "ExoTimeoutException: Player release timed out. - IGNORED");
                return true;
            }
            // An unexpected runtime error caused by IllegalStateException is recovered by
            // preparing and playing again, then reported to the activity as recovered.
            if (exception.getMessage() != null && exception.getMessage().equals("Unexpected runtime error") && exception.getCause() instanceof IllegalStateException) {
                Logger.warn(TAG, "ExoPlaybackException: Unexpected runtime error -> IllegalStateException. - IGNORED");
                Player player = (ExoPlayer) playerView.getPlayer();
                if (player != null) {
                    player.prepare();
                    player.play();
                }
                activity.onPlaybackRecovered();
                return true;
            }
            if (isBehindLiveWindow(exception)) {
                blweCounter++;

                LocalizedText.getUserText("4002008");

                if (AppUtils.isActivityAlive(activity)) {
                    // First occurrence seeks to the default position and prepares again; the
                    // second in a row resets the count and fails over to another CDN.
                    if (blweCounter > 1) {
                        Logger.error(TAG, "OnPlayerError() - isBehindLiveWindow detected, count: "
                                + blweCounter + ", performing player restart with CDN fail-over");
                        blweCounter = 0;
                        return restartPlaybackWithCdnFailOver(exception);
                    } else {
                        Logger.error(TAG, "OnPlayerError() - isBehindLiveWindow detected, count: " + blweCounter + ", performing seek + player preparation");
                        playerView.getPlayer().seekToDefaultPosition();
                        playerView.getPlayer().prepare();
                        return true;
                    }
                }
                // With the activity gone the error falls through to the generic handling.
                return false;
            }

            // Offline licence issues handling
            if (isDownloadKeyRestoreError(exception) && !drmKeyRestoreAttempted) {
                restartPlaybackAfterDrmKeyRestorationFailure();
                drmKeyRestoreAttempted = true;
                return true;
            }

            // Any DRM session error shows a fixed error message and closes the player on dismiss.
            if (exception.getCause() instanceof DrmSession.DrmSessionException) {
                DrmSession.DrmSessionException drmSessionException = (DrmSession.DrmSessionException) exception.getCause();
                if (drmSessionException.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                    String responseMessage = ((HttpDataSource.InvalidResponseCodeException) drmSessionException.getCause()).responseMessage;
                }
                String dialogText = LocalizedText.getUserText("4001000");

                DialogUtils.showErrorWithMessage((Activity) getContext(), dialogText, (dialog, ok) -> finishActivity());

                forceHide();
                return true;
            }
            // Marks the secure decoder as failed but still shows the generic dialog.
            if (exception.getCause() instanceof MediaCodecVideoDecoderException
                    && exception.getCause().getMessage() != null
                    && exception.getCause().getMessage().contains(ERROR_DECODER_FAILED)) {
                Settings.secureDecoderFailed = true;
                return false;
            }

            // Uses the top-level message; a null message skips both message checks.
            String errorMessage = "";
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = exception.getMessage();
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                Logger.info(TAG, "ExoPlaybackException message: " + errorMessage);
                // Too many devices opens the reset dialog, which closes the player when dismissed.
                if (errorMessage.contains(ERROR_MAXIMUM_DEVICES_REACHED)) {
                    setSqmPlaybackInfoError(exception);
                    LocalizedText.getUserText("4001002");

                    new DcamResetDialog((Activity) getContext()).setDismissListener(() -> finishActivity()).show();
                    forceHide();
                    return true;
                } else if (errorMessage.contains(ERROR_TRS_CHECK_FAILED)) {
                    String message = LocalizedText.getUserText("4001001");
                    setSqmPlaybackInfoError(exception);
                    DialogUtils.showErrorWithMessage((Activity) getContext(), message, (overlay, ok) -> finishActivity());
                    forceHide();
                    return true;
                }
            }

            // A missing crypto key on a device allowed to use offline DRM releases the player and
            // restarts live playback with online DRM or a key renewal.
            if (shouldRequestFowNewLiveLicense(exception)) {

                hideUiAndReleasePlayer();

                // For non-live streams this branch ends without returning, after the player was
                // released, so the checks below still run.
                if (playerStream.isLive()) { // Recording not considered
                    if (shallLiveUseOnlineDrm()) {
                        activity.restartWithOnlineDrm();
                        return true;
                    } else {
                        return restartPlaybackWithDrmKeyRenewal();
                    }
                }
            }

            // Live HTTP errors, NAL length parser errors and index errors from any stream restart
            // with a CDN fail-over while the activity is alive.
            if ((playerStream.isLive() && exception.getCause() instanceof HttpDataSource.HttpDataSourceException ||
                    (exception.getCause() instanceof ParserException && exception.getMessage().contains("Invalid NAL length")) ||
                    (exception.getCause() instanceof IndexOutOfBoundsException) ||
                    (exception.getCause() instanceof ArrayIndexOutOfBoundsException))
                    && AppUtils.isActivityAlive(activity)) {
                return restartPlaybackWithCdnFailOver(exception);
            }

            return false;
        }

        private boolean isDownloadKeyRestoreError(PlaybackException error) {
            Throwable cause = error.getCause();
            // Looks only one level down the cause chain and only for offline streams.
            return ((error.getMessage() != null && error.getMessage().contains(DRM_FAILED_TO_RESTORE_KEYS))
                    || (cause != null && cause.getMessage() != null && cause.getMessage().contains(DRM_FAILED_TO_RESTORE_KEYS))) && playerStream.isOffline();
        }

        /**
         * Checks whether the error is a missing crypto key that requires a new live license.
         *
         * @param exoPlaybackException error reported by the player
         * @return true when a new license is needed.
         */
        private boolean shouldRequestFowNewLiveLicense(PlaybackException exoPlaybackException) {
            // Requires a MediaCodec.CryptoException cause whose message has either key text, on a
            // device not blacklisted for offline DRM.
            return !ServiceLocator.serviceRegistry.getControlMetadata().isDeviceOfflineDrmBlacklisted()
                    && exoPlaybackException.getCause() instanceof MediaCodec.CryptoException
                    && ServiceTools.containsAny(exoPlaybackException.getCause().getMessage(), DRM_FAILURE_1, DRM_FAILURE_2);
        }

        /**
         * Reports the error, releases the player and restarts the playback with a CDN fail-over.
         *
         * @param exception object of the error.
         * @return true if the playback is restarted.
         */
        private boolean restartPlaybackWithCdnFailOver(PlaybackException exception) {
            // Behind-live-window errors report the raw message; others report the translated title
            // and message joined by a semicolon.
            if (exception.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                String message = exception.getMessage() + " - performing CDN fail-over";
                activity.reportCdnFailOver(message);
            } else {
                Pair<String, String> message = translationSource.getErrorMessage(exception, getControllerType());
                activity.reportCdnFailOver(message.first + "; " + message.second);
            }
            // The player is released before the activity restarts, and the activity's result
            // becomes the handler's.
            hideUiAndReleasePlayer();
            return activity.restartWithCdnFailOver();
        }

        /**
         * Check if the exception happened due to behind live window.
         *
         * @param e - Exception to check
         * @return does this exception contains BehindLiveWindowException
         */
        private boolean isBehindLiveWindow(PlaybackException e) {
            // Needs both the behind-live-window error code and a BehindLiveWindowException
            // somewhere in the cause chain.
            if (e.errorCode != PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                return false;
            }
            Throwable cause = e.getCause();
            while (cause != null) {
                if (cause instanceof BehindLiveWindowException) {
                    return true;
                }
                cause = cause.getCause();
            }
            return false;
        }

        private String parsePlayerStateName(int playbackState) {
            // Readable state names for the log only.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    return "STATE_IDLE";
                case Player.STATE_BUFFERING:
                    return "STATE_BUFFERING";
                case Player.STATE_READY:
                    return "STATE_READY";
                case Player.STATE_ENDED:
                    return "STATE_ENDED";
                default:
                    return "UNKNOWN_STATE";
            }
        }

        private String parseDiscontinuityReason(int reason) {
            // Readable discontinuity names for the log only; unlisted reasons map to
            // REASON_UNKNOWN.
            switch (reason) {
                case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                    return "DISCONTINUITY_REASON_AUTO_TRANSITION";
                case Player.DISCONTINUITY_REASON_SEEK:
                    return "DISCONTINUITY_REASON_SEEK";
                case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
                    return "DISCONTINUITY_REASON_SEEK_ADJUSTMENT";
                case Player.DISCONTINUITY_REASON_SKIP:
                    return "DISCONTINUITY_REASON_SKIP";
                case Player.DISCONTINUITY_REASON_INTERNAL:
                    return "DISCONTINUITY_REASON_INTERNAL";
            }
            return "REASON_UNKNOWN";
        }
    };

    /**
     * Analytics listener for logging and chunk size measurement.
     */
    protected AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
            Logger.info(TAG, "onDroppedVideoFrames(eventTime: " + Utils.getTimestampInSafiDateTimeString(eventTime.realtimeMs)
                    + ", droppedFrames: " + droppedFrames + ", elapsedMs: " + elapsedMs + ")");
        }

        @Override
        public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // Records the chunk length from the first completed load only; loads with no positive
            // media span are skipped.
            if (chunkSize == 0L) {
                long size = mediaLoadData.mediaEndTimeMs - mediaLoadData.mediaStartTimeMs;
                if (size > 0L) {
                    chunkSize = size;
                }
            }
        }

        @Override
        public void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException error) {
            Logger.info(TAG, "onPlayerError(eventTime: " + Utils.getTimestampInSafiDateTimeString(eventTime.realtimeMs)
                    + ", ExoPlaybackException: " + error + ")");
        }

        @Override
        public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, Player.PositionInfo oldPosition,
                                            Player.PositionInfo newPosition, int reason) {
            // The first seek discontinuity of a time shift controller marks its initial seek as
            // done.
            if (reason == Player.DISCONTINUITY_REASON_SEEK && isTimeShift()
                    && ((TimeShiftPlayerController) getPlayerController()).isInitialSeekNeeded()) {
                ((TimeShiftPlayerController) getPlayerController()).setInitialSeekDone();
            }
        }
    };

    protected String parseExoplayerErrorType(PlaybackException e) {
        // Returns an empty string for other exception classes and unknown types.
        if (e instanceof ExoPlaybackException) {
            int errorCode = ((ExoPlaybackException) e).type;
            switch (errorCode) {
                case ExoPlaybackException.TYPE_SOURCE:
                    return "TYPE_SOURCE";
                case ExoPlaybackException.TYPE_RENDERER:
                    return "TYPE_RENDERER";
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    return "TYPE_UNEXPECTED";
                case ExoPlaybackException.TYPE_REMOTE:
                    return "TYPE_REMOTE";
            }
        }

        return "";
    }

    /*
     * Resets the error state and sets the current stream again. Used after the player delivered an error.
     */
    protected void retryOnError() {
        // Clears the analytics error state so the retried playback reports normally.
        if (atiPlayerTracker != null) {
            atiPlayerTracker.resetError();
        }
        atiPlaybackErrorHappened = false;

        if (AppUtils.isActivityAlive(activity)) {
            activity.releasePlaybackSession();
        }

        // Set before setPlayerStream so the retried VOD or downloaded recording resumes from its
        // position.
        firstRun = true;

        setPlayerStream(playerStream);
    }

    protected void resumeVodPlayback() {
        Logger.debug(TAG, "resumeVodPlayback()");
        ExoPlayer player = (ExoPlayer) playerView.getPlayer();

        if (player == null) {
            return;
        }

        // Cleared at once, so the resume runs a single time per stream load.
        firstRun = false;

        // lastReportedPosition is in milliseconds and the bookmark in seconds; 125 400 ms becomes
        // 125 s.
        int startPosSecs = 0;
        if (lastReportedPosition > 0) {
            startPosSecs = (int) TimeUnit.MILLISECONDS.toSeconds(lastReportedPosition);
        } else {
            startPosSecs = playerStream.getBookmarkPosition();
        }
        if (startPosSecs > 0) {
            // Skips the seek when the start lies beyond 95 percent of getStreamIndex(): 3600 gives
            // 3420, so a bookmark at 3500 s starts from the beginning. Instant restart streams
            // never seek here.
            final double vodDurationNinetyFivePercent = playerStream.getStreamIndex() * 0.95;
            if (vodDurationNinetyFivePercent >= startPosSecs && !playerStream.isInstantRestart()) {
                player.seekTo((long) startPosSecs * 1000);
                Logger.debug(TAG, "exoPlayerView.seekTo(" + startPosSecs * 1000 + ")");
            }
        }
        // Re-selects the groups picked at setup so the resumed playback keeps the chosen audio and
        // subtitles.
        if (selectedAudioTrackId > -1) {
            TrackSelectionHelper.selectTrackGroupAt(player, C.TRACK_TYPE_AUDIO, selectedAudioTrackId);
        }
        if (selectedSubtitleTrackId > -1) {
            TrackSelectionHelper.selectTrackGroupAt(player, C.TRACK_TYPE_TEXT, selectedSubtitleTrackId);
        }
    }

    protected void resumeDownloadedRecPlayback() {
        Logger.debug(TAG, "resumeDownloadedRecPlayback()");
        ExoPlayer player = (ExoPlayer) playerView.getPlayer();

        if (player == null) {
            return;
        }

        firstRun = false;

        int startPosSecs = 0;
        if (lastReportedPosition > 0) {
            startPosSecs = (int) TimeUnit.MILLISECONDS.toSeconds(lastReportedPosition);
        } else {
            startPosSecs = playerStream.getBookmarkPosition();
        }
        if (startPosSecs > 0) {
            // Same rule as VOD but against the player's content duration: 3 600 000 ms gives 3420
            // s, so a bookmark at 3500 s starts from the beginning.
            final double recordingDurationNinetyFivePercent = TimeUnit.MILLISECONDS.toSeconds(player.getContentDuration()) * 0.95;
            if (recordingDurationNinetyFivePercent >= startPosSecs) {
                player.seekTo((long) startPosSecs * 1000);
                Logger.debug(TAG, "exoPlayerView.seekTo(" + startPosSecs * 1000 + ")");
            }
        }
        if (selectedAudioTrackId > -1) {
            TrackSelectionHelper.selectTrackGroupAt(player, C.TRACK_TYPE_AUDIO, selectedAudioTrackId);
        }
        if (selectedSubtitleTrackId > -1) {
            TrackSelectionHelper.selectTrackGroupAt(player, C.TRACK_TYPE_TEXT, selectedSubtitleTrackId);
        }
    }

    public void seekToStreamHead() {
        Logger.debug(TAG, "seekToStreamHead()");
        // Jumps to the default position, the live edge for live streams.
        playerView.getPlayer().seekToDefaultPosition();
    }

    /**
     * Seek to timestamp
     *
     * @param time - target timestamp
     */
    public void seekToTimestamp(long time) {
        Player player = (ExoPlayer) playerView.getPlayer();
        if (player != null) {
            Logger.info(TAG, "seekToTimestamp: " + time + " -> " + Utils.getTimestampInSafiDateTimeString(time));

            // Moves by the difference between the target and the current segment timestamp:
            // position 50 000, segment timestamp 70 000 and time 80 000 seek to 60 000.
            long seekPosition = player.getCurrentPosition() + time - getCurrentSegmentTimestamp();
            Logger.info(TAG, "seekToTimestamp - seekToPosition: " + seekPosition);

            player.seekTo((int) seekPosition);
        } else {
            Logger.debug(TAG, "!!! Player is NULL !!!");
        }
    }

    /**
     * Adds or updates SQM playback info object
     *
     * @param throwable - Throwable object / Exception etc
     */
    public void setSqmPlaybackInfoError(Throwable throwable) {
        // Falls back to a fresh item from the current stream when nothing is cached yet.
        ErrorInfo errorInfo = ServiceLocator.cacheService.getErrorInfo();
        if (errorInfo == null) {
            errorInfo = playerStream.buildPlayerItem();
        }

        errorInfo.setThrowable(throwable);

        ServiceLocator.cacheService.setErrorInfo(errorInfo);
    }

    /**
     * Send Ati error event using media stream information and exception
     *
     * @param e        - Exception to extract error information from
     * @param title    - Error related title
     * @param contents - Error contents description
     */
    protected void sendAtiErrorHit(PlaybackException e, String title, String contents) {
        // Flag is set even without a tracker; the hit itself needs an ExoPlaybackException.
        atiPlaybackErrorHappened = true;

        if (atiPlayerTracker != null && e instanceof ExoPlaybackException) {
            String errorType = parseExoplayerErrorType((ExoPlaybackException) e);
            ErrorParameters params = new ErrorParameters("Exoplayer", title, errorType, contents, null);

            atiPlayerTracker.onError(params);
        }
    }

    public boolean isAtiPlaybackErrorHappened() {
        return atiPlaybackErrorHappened;
    }

    /**
     * Send Ati play event
     */
    public void sendAtiPlayHit(boolean fired) {
        // VOD and recordings first copy the player position into the stream so the hit carries it.
        if (atiPlayerTracker != null && !playbackErrorHappened) {
            if (playerStream.isVod() || playerStream.isRecording()) {
                refreshPlayerStreamPosition();
                atiPlayerTracker.setPlayerData(playerStream);
            }
            atiPlayerTracker.onPlay(fired);
        }
    }

    protected void sendAtiStopHit() {
        // Stop hits are held back while an error is pending.
        if (atiPlayerTracker != null && !playbackErrorHappened) {
            atiPlayerTracker.onStop();
        }
    }

    /**
     * Empty hooks; subclasses that use concurrency override them.
     */
    public void setConcurrencyMessageVisibility(boolean visible) {

    }

    public void setConcurrencyManager(ConcurrencyManager concurrencyManager) {

    }

    /**
     * Touch listener that shows / hides controls.
     */
    protected View.OnTouchListener onTouchControls = (view, event) -> {
        // Shared by the side covers and the toolbar.
        return handleTouch(event);
    };

    /**
     * Passes touch events to the PlayerTouchHandler.
     *
     * @param event - Player touch events
     * @return was event handled and consumed?
     */
    private boolean handleTouch(MotionEvent event) {
        // Every touch counts as interaction. A touch not taken by the touch handler goes to the
        // plain view handling, and if that consumes it the handler's pending click runnable is
        // cancelled.
        stillWatchingChecker.interact();

        if (touchHandler.handleTouch(event)) {
            return true;
        } else if (super.onTouchEvent(event)) {
            touchHandler.cancelClickRunnable();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a screen reader the default view handling is used and the custom gestures are
        // skipped.
        if (isScreenReaderActive) {
            return super.onTouchEvent(event);
        }

        return handleTouch(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball motion only shows the controls and is not consumed.
        show();
        return false;
    }

    /**
     * Show progress indicator in the center of player
     */
    @Override
    public void showProgress() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Base default; every is* type check compares against this, so subclasses override it to
     * change the mode.
     */
    protected ControllerType getControllerType() {
        return ControllerType.LIVE;
    }

    protected SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Tracks whether the last progress change came from the user; passed on when the drag
            // ends.
            usingSeekBar = fromUser;
            if (fromUser) {
                onSeekBarChanged(seekBar, calculateTimePosition(progress));
            }
        }

        private boolean usingSeekBar;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // keep the player controls visible while dragging
            show(60 * 60 * 1000);
            hideCenterControls();
            dragging = true;
            // Stops the per-second refresh so it doesn't fight the drag.
            statusHandler.removeMessages(UPDATE_SHOW_PROGRESS);

            onStartSeekBarTouch(seekBar, calculateTimePosition(seekBar.getProgress()));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before the hook so the updates below run.
            dragging = false;
            onSeekBarChangeStopped(seekBar);
            progressUpdater.updateProgress();

            updatePlayPauseImage(false);
            if (!buffering) {
                showCenterControls();
            }
            show();
            // Restarts the per-second refresh that was stopped when the drag began.
            statusHandler.sendEmptyMessage(UPDATE_SHOW_PROGRESS);

            // VOD and recordings store the new position and report the seek.
            if (playerStream.isVod() || playerStream.isRecording()) {
                refreshPlayerStreamPositionAndReportSeek(usingSeekBar);
            }

            // Screen reader users hear the new time after the drag.
            if (isScreenReaderActive) {
                seekBar.announceForAccessibility(textViewProgressTime.getText());
            }
        }
    };

    /**
     * Reports the new seek position to ATI and {@link PlayerStream}
     *
     * @param fromUser was this event issued from user or programmatically
     */
    private void refreshPlayerStreamPositionAndReportSeek(boolean fromUser) {
        // Stores the position in the stream and reports the seek with it.
        long positionMsec = refreshPlayerStreamPosition();
        onStreamSeek(positionMsec, fromUser);
    }

    protected void onStreamSeek(long positionMsec, boolean fromUser) {
        if (atiPlayerTracker != null) {
            // VOD and recordings refresh the tracker's stream data before the seek hit.
            if (playerStream.isVod() || playerStream.isRecording()) {
                atiPlayerTracker.setPlayerData(playerStream);
            }
            atiPlayerTracker.onSeek(playerView.getPlayer().isPlaying());
        }
    }

    /**
     * Stores the current player position in the player stream.
     *
     * @return returns the new position player stream was refreshed with.
     */
    private long refreshPlayerStreamPosition() {
        // Stored in whole seconds: 65 432 ms becomes 65.
        long positionMsec = playerView.getPlayer().getCurrentPosition();
        playerStream.setPosition((int) TimeUnit.MILLISECONDS.toSeconds(positionMsec));
        return positionMsec;
    }

    /**
     * Translation source for {@link PlayerController}
     */
    public interface TranslationSource {

        String getStringForTime(long timeMs);

        String getTypeName(int typeName);

        /**
         * Returns the display name of a track.
         *
         * @param format - track format containing the language code
         * @return language name as string
         */
        String getTrackName(Format format);

        Pair<String, String> getErrorMessage(Exception e, ControllerType controllerType);
    }

    public PlayerStream getPlayerStream() {
        return playerStream;
    }

    public long getLastMeasuredBufferTime() {
        // Returns 0 until the first buffering has finished and been measured.
        return bufferTimeMeasured ? bufferTime : 0L;
    }

    public void setBufferUiEnabled(boolean bufferUiEnabled) {
        this.bufferUiEnabled = bufferUiEnabled;
    }

    public void setFastForwardEnabled(boolean fastForwardEnabled) {
        this.fastForwardEnabled = fastForwardEnabled;
        // Shown only while the controls are showing.
        int visibility = fastForwardEnabled && showing ? View.VISIBLE : View.GONE;
        imageViewForward.setVisibility(visibility);
    }

    public void setForwardRewindEnabled(boolean enabled) {
        setFastForwardEnabled(enabled);
        setRewindEnabled(enabled);
    }

    public void setRewindEnabled(boolean rewindEnabled) {
        this.rewindEnabled = rewindEnabled;

        // While the centre texts are always shown, only the flag changes and the button keeps its
        // visibility.
        if (!alwaysShowTextEnabled) {
            int visibility = rewindEnabled && showing ? View.VISIBLE : View.GONE;
            imageViewRewind.setVisibility(visibility);
        }
    }

    /**
     * Updates the pause/play button image to reflect the state of the player.
     */
    protected void updatePlayPauseImage(boolean animate) {
        // Nothing changes unless play/pause is enabled and a player is attached.
        if (playPauseEnabled && playerView.getPlayer() != null) {
            imageViewPause.setEnabled(true);
            if (playerView.getPlayer().isPlaying()) {
                imageViewPause.showPause(animate);
            } else {
                imageViewPause.showPlay(animate);
            }
        }
    }

    protected void doPauseResume() {
        if (playerView.getPlayer() != null) {
            // The button is animated here, so the state change that follows must not redraw it.
            skipPlayPauseUpdate = true;
            if (playerView.getPlayer().isPlaying()) {
                if (atiPlayerTracker instanceof LivePlayerTracker) {
                    // Update the program start time for ATI
                    long progStartMillis = getPlayerController().getControllerType() == ControllerType.LIVE ?
                            Clock.getInstance().getCurrentTime() : getCurrentSegmentTimestamp();
                    ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(TimeUnit.MILLISECONDS.toSeconds(progStartMillis));
                }
                playerView.getPlayer().pause();

                if (atiPlayerTracker != null) {
                    atiPlayerTracker.onPause();
                }
            } else {
                playerView.getPlayer().play();
                sendAtiPlayHit(false);
            }
            updatePlayPauseImage(true);
        }
    }

    public void setProgressTimeTextEnabled(boolean progressTimeTextEnabled) {
        // Shows or hides the progress time text below the controls.
        textViewProgressTime.setVisibility(progressTimeTextEnabled ? View.VISIBLE : View.GONE);
    }

    public void setExtraInfoTextEnabled(boolean extraInfoTextEnabled, String text) {
        this.extraInfoTextEnabled = extraInfoTextEnabled;
        // The extra info text appears only with the bottom controls and not while the centre texts
        // are always shown.
        if (!alwaysShowTextEnabled) {
            textViewExtraInfoText.setVisibility(extraInfoTextEnabled && layoutBottomControls.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        textViewExtraInfoText.setOnClickListener(extraInfoTextEnabled ? onClickListener : null);
        textViewExtraInfoText.setText(text);
    }

    public void setExtraInfoTextWithButtonEnabled(boolean alwaysShowTextEnabled,
                                                  String scabText,
                                                  String doubleBookText,
                                                  View.OnClickListener doubleBookListener) {
        Logger.info(TAG, "setExtraInfoTextWithButtonEnabled( %b, %s, %s)", alwaysShowTextEnabled, scabText, doubleBookText);

        // Returns early when the flag is unchanged, so calls with new texts but the same flag
        // leave the old texts in place.
        if (alwaysShowTextEnabled == this.alwaysShowTextEnabled) {
            return;
        }

        // Turning the texts on fades out the centre cover so they can be read.
        if (alwaysShowTextEnabled && coverViewCenter.getVisibility() == View.VISIBLE) {
            ViewAnimations.toggleFadeOut(coverViewCenter);
        }

        this.alwaysShowTextEnabled = alwaysShowTextEnabled;

        textViewCenterInfoText.setVisibility(alwaysShowTextEnabled ? View.VISIBLE : View.GONE);
        textViewCenterInfoBottomText.setVisibility(alwaysShowTextEnabled ? View.VISIBLE : View.GONE);

        textViewCenterInfoBottomText.setOnClickListener(doubleBookListener);
        textViewCenterInfoText.setText(scabText);
        textViewCenterInfoBottomText.setText(doubleBookText);

        // The extra info text and the centre controls make way for the centre texts.
        textViewExtraInfoText.setVisibility(View.GONE);

        hideCenterControls();
    }

    public void setRestartButtonEnabled(boolean enabled) {
        // The restart icon and click handler on the current time appear only when enabled.
        textViewCurrentTime.setCompoundDrawablesRelativeWithIntrinsicBounds(
                enabled ? DrawableIds.ic_player_restart : 0, 0, 0, 0);
        textViewCurrentTime.setOnClickListener(enabled ? onClickListener : null);
        textViewCurrentTime.setContentDescription(enabled ? LocalizedText.getContentDescription(StringResources.cd_player_instant_restart) : null);
    }

    public void setRecordButtonEnabled(boolean recordButtonEnabled, boolean isRecording) {
        this.recordButtonEnabled = recordButtonEnabled;
        // Red circle while recording, plain circle when only the button is enabled, no icon
        // otherwise.
        int drawableId = recordButtonEnabled && isRecording ? DrawableIds.ic_player_circle_red
                : recordButtonEnabled ? DrawableIds.ic_player_circle : 0;
        textViewEndTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableId, 0);
        textViewEndTime.setOnClickListener(recordButtonEnabled ? onClickListener : null);
    }

    protected View.OnClickListener onClickListener = new View.OnClickListener() {

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if ((id == ViewIds.imageViewRewind || id == ViewIds.imageViewForward)) {

                // In time shift, rewind does nothing while the controller can't seek back any
                // further.
                if (isTimeShift() && id == ViewIds.imageViewRewind && !((TimeShiftPlayerController) PlayerController.this).canSeekBackward()) {
                    return;
                }

                if (id == ViewIds.imageViewRewind) {
                    imageViewRewind.playAnimation();
                } else {
                    imageViewForward.playAnimation();
                }

                Player exoPlayer = (ExoPlayer) playerView.getPlayer();
                // Forward adds and rewind subtracts 10 000 ms from the current position.
                int jumpKind = id == ViewIds.imageViewForward ? DEFAULT_SEEK_FORWARD : -DEFAULT_SEEK_BACKWARD;
                int pos = (int) (exoPlayer.getCurrentPosition() + jumpKind);
                int duration = (int) exoPlayer.getDuration();
                // Keeps 6 s from the end: at 595 000 ms in a 600 000 ms stream, forward gives 605
                // 000, which becomes 594 000.
                if (pos > duration) {
                    // Avoid seeking beyond the stream end
                    pos = duration - (int) TimeUnit.SECONDS.toMillis(PLAYBACK_MIN_HEAD_DISTANCE_SEC);
                }
                exoPlayer.seekTo(pos);
                progressUpdater.updateProgress();

                // branch for Streams with (vod) bookmarking
                if (playerStream.isVod() || playerStream.isRecording()) {
                    // VOD and recordings store and report the new position as a user seek.
                    refreshPlayerStreamPositionAndReportSeek(true);
                }

                // Live trackers get the segment timestamp as program start before the seek hit.
                if (atiPlayerTracker instanceof LivePlayerTracker) {
                    ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(TimeUnit.MILLISECONDS.toSeconds(getCurrentSegmentTimestamp()));
                    atiPlayerTracker.onSeek(exoPlayer.isPlaying());
                }

                show();
            } else if (id == ViewIds.imageViewPause) {
                // Live TV mode allows play/pause only when the activity can control live playback.
                if (AppUtils.isActivityAlive(activity) && (activity.canControlLivePlayback() || !activity.isLiveTvMode())) {
                    // A user toggle turns the buffering UI back on.
                    if (!bufferUiEnabled) {
                        bufferUiEnabled = true;
                    }
                    doPauseResume();

                    show();
                }
            } else if (id == ViewIds.textViewCurrentTime) {
                if (AppUtils.isActivityAlive(activity) && activity.isInstantRestartAvailable()) {
                    Logger.info(TAG, "onClickListener -> InstantRestart - enter");
                }
            } else if (id == ViewIds.textViewEndTime) {
                // The end time acts as back to live in time shift and instant restart, and as the
                // record button on plain live.
                if (isTimeShiftOrInstantRestart()) {
                    ((LivePlayerControllerBase) PlayerController.this).revertLivePlayer();
                } else if (isLive()) {
                    ((LivePlayerController) PlayerController.this).startRecording();
                }
            }
        }
    };

    public void setPlayPauseEnabled(boolean playPauseEnabled) {
        this.playPauseEnabled = playPauseEnabled;
        if (!alwaysShowTextEnabled) {
            // While the centre texts are always shown, only the flag changes.
            int visibility = playPauseEnabled && showing ? View.VISIBLE : View.GONE;
            imageViewPause.setVisibility(visibility);
        }
    }

    public void setBackToLiveEnabled(boolean backToLiveEnabled) {
        this.backToLiveEnabled = backToLiveEnabled;
        // The live icon and click handler on the end time appear only when enabled.
        textViewEndTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                backToLiveEnabled ? DrawableIds.ic_live_button : 0, 0);
        textViewEndTime.setOnClickListener(backToLiveEnabled ? onClickListener : null);
    }

    public void show(long timeout) {
        // Building the visible controls only runs on the hidden-to-shown change and only while
        // enabled.
        if (!showing && isEnabled) {
            imageViewPause.requestFocus();
            progressUpdater.updateProgress();
            updatePlayPauseImage(false);
            showTopAndBottomControls();
            showView(viewOverlay);
            if (!buffering) {
                showCenterControls();
            }

            showPlayerLane();

            toolbar.setOverflowVisiblityCheckEnabled(true);

            showing = true;

            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }

            // Applies the control background that hide removes.
            mainContainer.setBackground(backgroundDrawable);
        }
        // Runs even when already showing: the progress refresh restarts and any queued fade-out is
        // replaced by one at the new timeout, so each call extends the visible time.
        statusHandler.sendEmptyMessage(UPDATE_SHOW_PROGRESS);
        statusHandler.removeMessages(UPDATE_FADE_OUT);

        // A timeout of 0 leaves the controls up until hide is called.
        if (timeout != 0) {
            Message msg = statusHandler.obtainMessage(UPDATE_FADE_OUT);
            statusHandler.sendMessageDelayed(msg, timeout);
        }
    }

    protected void showTopAndBottomControls() {
        // The extra info text is animated with the bars unless the centre texts are always shown.
        if (extraInfoTextEnabled && !alwaysShowTextEnabled) {
            showView(textViewExtraInfoText);
        }
        showView(layoutBottomControls);
        showView(toolbar);
    }

    protected void showView(View view) {
        // Resets the slide offset that hideView applies.
        ViewAnimations.fadeIn(view).translationY(0f);
    }

    protected void showPlayerLane() {
        // The lane is optional and only set by subclasses.
        if (playerLane != null) {
            playerLane.show();
        }
    }

    public void setChannelLogo(String logoUrl) {
        // Scales the logo to 24 dp high and keeps the aspect ratio: at 3x density that is 72 px,
        // so a 300 by 150 bitmap gives ratio 0.48 and width 144.
        ImageLoader.load(logoUrl).onLoaded(bitmap -> {
            TextView toolbarTextView = AppUtils.findToolbarTextView(toolbar);
            if (toolbarTextView != null) {
                alignToolbarTitle(toolbarTextView);

                float logoHeight = AppUtils.dpToPx(24.0F);
                float ratio = logoHeight / bitmap.getHeight();
                int logoWidth = (int) (bitmap.getWidth() * ratio);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, logoWidth, (int) logoHeight, true);

                toolbarTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(new BitmapDrawable(getResources(), scaledBitmap), null, null, null);
                toolbarTextView.setCompoundDrawablePadding((int) AppUtils.dpToPx(16.0F));
            }
        });
    }

    protected void hideTopAndBottomControls() {
        // The toolbar slides up by its height and the bottom bar down by its own.
        float toolbarTranslationY = -toolbar.getHeight();
        float bottomTranslationY = layoutBottomControls.getHeight();

        if (extraInfoTextEnabled && !alwaysShowTextEnabled) {
            hideView(textViewExtraInfoText, bottomTranslationY);
        }
        hideView(layoutBottomControls, bottomTranslationY);
        hideView(toolbar, toolbarTranslationY);

        if (playerLane != null) {
            playerLane.hide();
        }
    }

    protected void hideView(View view, float translationY) {
        // toggleFadeOut can return no animator; the slide is only added when one is returned.
        ViewPropertyAnimator viewPropertyAnimator = ViewAnimations.toggleFadeOut(view);
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.translationY(translationY);
        }
    }

    protected void showCenterControls() {
        // Each control appears only if enabled, and not while the centre texts are always shown.
        if (extraInfoTextEnabled && !alwaysShowTextEnabled) {
            ViewAnimations.fadeIn(textViewExtraInfoText);
        }
        if (playPauseEnabled && !alwaysShowTextEnabled) {
            ViewAnimations.fadeIn(imageViewPause);
        }
        if (fastForwardEnabled && !alwaysShowTextEnabled) {
            ViewAnimations.fadeIn(imageViewForward);
        }
        if (rewindEnabled && !alwaysShowTextEnabled) {
            ViewAnimations.fadeIn(imageViewRewind);
        }
        // The screen reader channel buttons are used on plain live only.
        if (isScreenReaderActive && isLive()) {
            ViewAnimations.fadeIn(imageViewAccessibilityNextChannel);
            ViewAnimations.fadeIn(imageViewAccessibilityPreviousChannel);
        }
    }

    protected void setCenterControlsAlpha(float alpha) {
        // A control turns clickable only while its alpha is above 0.
        if (playPauseEnabled) {
            imageViewPause.setAlpha(alpha);
            imageViewPause.setEnabled(alpha > 0);
        }
        if (fastForwardEnabled) {
            imageViewForward.setAlpha(alpha);
            imageViewForward.setEnabled(alpha > 0);
        }
        if (rewindEnabled) {
            imageViewRewind.setAlpha(alpha);
            imageViewRewind.setEnabled(alpha > 0);
        }
    }

    protected void setBottomControlAlpha(float alpha) {
        // The bottom bar turns clickable only while its alpha is above 0.
        layoutBottomControls.setAlpha(alpha);
        layoutBottomControls.setEnabled(alpha > 0);
    }

    protected void setExtraInfoTextAlpha(float alpha) {
        if (extraInfoTextEnabled) {
            textViewExtraInfoText.setAlpha(alpha);
        }
    }

    protected void hidePlayPause() {
        ViewAnimations.toggleFadeOut(imageViewPause);
    }

    protected void hideCenterControls() {
        // The extra info text is kept while the centre texts are always shown.
        if (!alwaysShowTextEnabled) {
            ViewAnimations.toggleFadeOut(textViewExtraInfoText);
        }
        ViewAnimations.toggleFadeOut(imageViewPause);
        ViewAnimations.toggleFadeOut(imageViewForward);
        ViewAnimations.toggleFadeOut(imageViewRewind);
        // Previous and next buttons for accessibility view are only visible in live mode.
        if (isScreenReaderActive && isLive()) {
            ViewAnimations.toggleFadeOut(imageViewAccessibilityPreviousChannel);
            ViewAnimations.toggleFadeOut(imageViewAccessibilityNextChannel);
        }
    }

    protected void hidePlayerLane() {
        if (playerLane != null) {
            playerLane.hide();
        }
    }

    protected void showToolBar() {
        // Shows only the toolbar but marks all controls as showing, so the next hide runs in full.
        showView(toolbar);
        showing = true;
    }

    /*
     * Hides the player controls.
     */
    public void hide() {
        // Does nothing when already hidden or while the overflow menu holds the controls.
        if (showing && !preventHiding) {
            try {
                // Stops the progress refresh; a queued fade-out that fires later finds the
                // controls hidden and does nothing.
                statusHandler.removeMessages(UPDATE_SHOW_PROGRESS);
                hideTopAndBottomControls();
                hideCenterControls();
                hidePlayerLane();
                ViewAnimations.toggleFadeOut(viewOverlay);

                mainContainer.setBackgroundColor(Color.TRANSPARENT);
                toolbar.setOverflowVisiblityCheckEnabled(false);
                if (visibilityListener != null && !infoViewVisible) {
                    visibilityListener.onVisibilityChanged(false);
                }
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "already removed");
            }
            showing = false;
        }
    }

    /**
     * returns the current position relative to the start of the period
     *
     * @param player exoplayer controller
     * @return position in milliseconds, 0 if the timeline is not available
     */
    protected long getCurrentSegmentTimestamp(ExoPlayer player, int windowIndex) {
        // 17: command to access the timeline
        if (player.getAvailableCommands().contains(Player.COMMAND_GET_TIMELINE)) {
            try {
                Timeline currentTimeline = player.getCurrentTimeline();
                if (currentTimeline.getWindowCount() > 0) {
                    Timeline.Period period = new Timeline.Period();
                    // The window index is used as the period index.
                    Timeline.Period period1 = currentTimeline.getPeriod(windowIndex, period);
                    long segmentTimeStart = period1.getPositionInWindowMs();
                    long currentTime = player.getCurrentPosition();

                    // Current position minus the period's offset within the window; any failure
                    // while reading the timeline gives 0.
                    return currentTime - segmentTimeStart;
                }
            } catch (Exception e) {
                Logger.trace(e);
            }
        }

        return 0;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    protected void alignToolbarTitle(TextView toolbarTextView) {
        // Larger title, vertically centred, with a minimum height from the resources; phones also
        // reset its y offset.
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
        toolbarTextView.setGravity(Gravity.CENTER_VERTICAL);
        toolbarTextView.setMinHeight(getResources().getDimensionPixelSize(DimenResources.player_toolbar_title_min_height));

        if (!AppUtils.isTablet()) {
            toolbarTextView.setY(0);
        }
    }

    public void setTitle(String title) {
        // Realigns the title view each time the text changes.
        toolbar.setTitle(title);
        TextView toolbarTextView = AppUtils.findToolbarTextView(toolbar);
        if (toolbarTextView != null) {
            alignToolbarTitle(toolbarTextView);
        }
    }

    @Override
    public void onOverflowVisibilityChanged(boolean show) {
        // An open overflow menu blocks hiding; closing it shows the controls again with a fresh
        // timeout.
        preventHiding = show;
        if (!show) {
            show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The controls hide first so the sheet or dialog opened below isn't covered.
        forceHide();
        if (playerView.getPlayer() == null) {
            return true;
        }
        if (playerView.getPlayer().isPlaying()) {
            // Pauses behind the menu content except for live streams the activity can't control or
            // time shift, and recordings without play/pause; restartAfterOverlay resumes once the
            // sheet closes.
            if ((!playerStream.isLive() || activity.canControlLivePlayback() || activity.isTimeShiftAvailable()) && (!playerStream.isRecording() || playPauseEnabled)) {
                if (atiPlayerTracker instanceof LivePlayerTracker) {
                    long progStartSecs = TimeUnit.MILLISECONDS.toSeconds(Clock.getInstance().getCurrentTime()); // now
                    ((LivePlayerTracker) atiPlayerTracker).setProgramStartTime(progStartSecs);
                }
                restartAfterOverlay = true;
                // pause while the menu content is shown, resumed when the sheet closes
                doPauseResume();
            }
        }

        int itemId = item.getItemId();
        // Info needs a stream; VOD or a missing playbill opens the player info, otherwise an empty
        // program id opens the playbill details and a set one the player info.
        if (itemId == ViewIds.menuInfo) {
            if (playerStream == null) {
                return true;
            }
            if (playerStream.isVod() || activity.getPlaybill() == null) {
                TrackSelectionHelper.showPlayerInfo(activity, playerStream, this);
            } else {
                if (TextUtils.isEmpty(playerStream.getProgramId())) {
                    PlaybackHelper.showPlayBillDetails(activity, playerStream, this);
                } else {
                    TrackSelectionHelper.showPlayerInfo(activity, playerStream, this);
                }
            }
        } else if (itemId == ViewIds.menuLanguages) {
            // Opens the category sheet; the chosen category comes back through
            // audioAndSubtitleCategoryChangedListener.
            TrackSelectionHelper.showLanguageSheet(getContext(), selectedAudio, selectedSubtitle, this, audioAndSubtitleCategoryChangedListener);
        } else if (itemId == ViewIds.menuLive && this instanceof LivePlayerControllerBase) {
            ((LivePlayerControllerBase) this).revertLivePlayer();
        }

        return true;
    }

    @Override
    public void onLayoutStatusChange(BottomSheet sheet, LayoutStatus status) {
        // Closing a sheet ends the back-to-categories state and resumes playback paused for the
        // menu.
        if (status == LayoutStatus.ANIMATING_OUT) {
            backAvailable = false;
            if (restartAfterOverlay) {
                restartAfterOverlay = false;
                if (playerView.getPlayer() == null) {
                    return;
                }
                if (!playerView.getPlayer().isPlaying()) {
                    doPauseResume();
                }
            }
        }
    }

    public boolean onBackPressed() {
        // While a track list is open, back reopens the category sheet and is consumed.
        if (backAvailable) {
            TrackSelectionHelper.showLanguageSheet(getContext(), selectedAudio, selectedSubtitle, this, audioAndSubtitleCategoryChangedListener);
            return true;
        }
        return false;
    }

    /**
     * Builds the track list for the chosen category: the subtitle category gets an off entry
     * followed by the text tracks, any other category gets the audio tracks.
     */
    private final SelectableItemModule.OnItemSelectedListener<String> audioAndSubtitleCategoryChangedListener = new SelectableItemModule.OnItemSelectedListener<String>() {
        @Override
        public void onSelected(String item) {
            ExoPlayer player = (ExoPlayer) playerView.getPlayer();
            if (player == null) {
                return;
            }
            // Fills missing selections from the preferred languages before the list marks the
            // current choice.
            if (selectedAudio == null) {
                Pair<Format, Integer> selectedAudioTrackPair = TrackSelectionHelper.selectAudioTrack(player, playerStream, activity.getPreferredAudioLanguage());
                selectedAudio = selectedAudioTrackPair.first;
            }
            if (selectedSubtitle == null) {
                Pair<Format, Integer> selectedSubtitleTrackPair = TrackSelectionHelper.selectSubtitleTrack(player, playerStream, activity.getPreferredSubtitleLanguage());
                selectedSubtitle = selectedSubtitleTrackPair.first;
            }
            // No subtitle track means subtitles are shown as off.
            if (selectedSubtitle == null) {
                selectedSubtitle = PlaybackHelper.subtitlesOffFormat;
            }
            List<IndexedValue<Format>> tracks = new ArrayList<>();
            List<Module<?>> modules = new ArrayList<>();
            int trackType;
            // Category names are compared with the localized subtitle label, ignoring case.
            if (LocalizedText.getResourceText(StringResources.player_settings_audio_subtitles).equalsIgnoreCase(item)) {
                Format format = PlaybackHelper.subtitlesOffFormat;
                boolean subtitlesAreOff = PlaybackHelper.isSameTrack(format, selectedSubtitle);
                // The off entry resets the track parameters and saves off as the subtitle
                // language; it does nothing when off is already selected.
                modules.add(new FilterTagModule<>(AppUtils.getLanguageName("subtitles_off"), format, subtitlesAreOff, 1, (format1, changed) -> {
                    BottomSheet.tryToClose((Activity) getContext());
                    if (!PlaybackHelper.isSameTrack(selectedSubtitle, format1)) {
                        selectedSubtitle = format1;
                        TrackSelectionHelper.resetTrackParameters(player);
                        activity.saveSubtitleLanguage("subtitles_off");
                    }
                }));
                trackType = C.TRACK_TYPE_TEXT;
            } else {
                trackType = C.TRACK_TYPE_AUDIO;
            }

            List<Tracks.Group> trackGroups = TrackSelectionHelper.getTrackGroups(player, trackType);
            for (int i = 0; i < trackGroups.size(); i++) {
                // Each group is represented by its first format.
                Format trackFormat = trackGroups.get(i).getTrackFormat(0);
                // Audio groups with an unsupported channel layout are left out; text groups are
                // all kept.
                if (trackType != C.TRACK_TYPE_AUDIO || AudioChannels.fromFormat(trackFormat).isSupported()) {
                    tracks.add(new IndexedValue<>(trackFormat, i));
                }
            }
            // Sorting keeps each group's original index, so the click handlers still select the
            // right group.
            tracks.sort(new FormatComparator());

            for (IndexedValue<Format> indexedValue : tracks) {
                Format format = indexedValue.value;
                int finalIndex = indexedValue.index;
                boolean selected = PlaybackHelper.isSameTrack(format, trackType == C.TRACK_TYPE_AUDIO ? selectedAudio : selectedSubtitle);
                String languageName = trackType == C.TRACK_TYPE_AUDIO ? PlaybackHelper.getLanguageLabel(format) : PlaybackHelper.getSubtitleLanguageLabel(format);
                int finalTrackType = trackType;
                // A click closes the sheet, selects the group and saves its language, unless the
                // same track is already selected.
                modules.add(new FilterTagModule<>(languageName, format, selected, 1, (format1, changed) -> {
                    BottomSheet.tryToClose((Activity) getContext());
                    if (finalTrackType == C.TRACK_TYPE_AUDIO) {
                        if (!PlaybackHelper.isSameTrack(format1, selectedAudio)) {
                            selectedAudio = format1;
                            TrackSelectionHelper.selectTrackGroup(player, trackGroups.get(finalIndex));
                            activity.saveAudioLanguage(selectedAudio.language);
                        }
                    } else {
                        if (!PlaybackHelper.isSameTrack(format1, selectedSubtitle)) {
                            // Subtitles are on
                            selectedSubtitle = format1;
                            TrackSelectionHelper.selectTrackGroup(player, trackGroups.get(finalIndex));
                            activity.saveSubtitleLanguage(selectedSubtitle.language);
                        }
                    }
                }).setShowIndicator(true));
            }

            // Set so back reopens the category sheet while this list is shown.
            backAvailable = true;
            TrackSelectionHelper.showModulesSheet(modules, getContext(), PlayerController.this, trackType);
        }
    };

    public boolean canHideCoverImageInTsIrMode() {
        // Outside time shift and instant restart the cover may always be hidden.
        return !isTimeShiftOrInstantRestart() || canHideCoverImageInTsIrMode;
    }

    public boolean isInstantRestart() {
        // These checks all compare against getControllerType, which subclasses override.
        return ControllerType.LIVE_IR == getControllerType();
    }

    public boolean isTimeShift() {
        return ControllerType.LIVE_TS == getControllerType();
    }

    public boolean isTimeShiftOrInstantRestart() {
        return isTimeShift() || isInstantRestart();
    }

    public boolean isLive() {
        return ControllerType.LIVE == getControllerType();
    }

    public boolean isRecording() {
        return ControllerType.NPVR == getControllerType();
    }

    public boolean isPinChallengeActive() {
        // Reports false when the activity is already gone.
        final boolean activityVisible = AppUtils.isActivityAlive(activity);
        return activityVisible && activity.isPinChallengeActive();
    }

    public boolean isVod() {
        return ControllerType.VOD == getControllerType();
    }

    public long getCurrentSegmentTimestamp() {
        ExoPlayer player = (ExoPlayer) playerView.getPlayer();
        if (player != null) {
            // Uses the current media item index as the window for the timestamp.
            return getCurrentSegmentTimestamp(player, player.getCurrentMediaItemIndex());
        }
        return 0;
    }

    public long getCurrentWindowStartTimeStamp() {
        Player player = (ExoPlayer) playerView.getPlayer();
        if (player == null) {
            return 0;
        }
        // 17: command to access the timeline
        if (player.getAvailableCommands().contains(Player.COMMAND_GET_TIMELINE)) {
            Timeline currentTimeline = player.getCurrentTimeline();
            if (!currentTimeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                try {
                    currentTimeline.getWindow(player.getCurrentWindowIndex(), window);
                    return window.windowStartTimeMs;
                } catch (IndexOutOfBoundsException e) {
                    Logger.exception(e);
                    return 0;
                }
            }
        }
        return 0;
    }

    public long getCurrentWindowHeadTimeStamp() {
        long windowDuration = playerView.getPlayer().getDuration();
        // Gives 0 while the window duration is unknown; otherwise the window start plus its
        // duration.
        if (windowDuration == C.TIME_UNSET) {
            return 0;
        }
        return getCurrentWindowStartTimeStamp() + windowDuration;
    }

    public boolean isStreamLoaded() {
        return isStreamLoaded;
    }

    public void setAtiPlayerTracker(AtiPlayerTracker<PlayerStream> atiPlayerTracker) {
        this.atiPlayerTracker = atiPlayerTracker;
    }

    public RelativeLayout getControlsHolder() {
        return controlsHolder;
    }

    public PlayerSlidingCoverController getSlidingCoverController() {
        return slidingCoverController;
    }

    public boolean isShowing() {
        return showing;
    }

    public Format getSelectedAudio() {
        return selectedAudio;
    }

    public Format getSelectedSubtitle() {
        return selectedSubtitle;
    }

    public void setPlayerView(MagentaPlayerView player) {
        playerView = player;
        // The view must already hold an ExoPlayer; both listeners are added to it.
        ExoPlayer exoPlayer = (ExoPlayer) playerView.getPlayer();
        exoPlayer.addListener(bufferingListener);
        exoPlayer.addAnalyticsListener(analyticsListener);
        updatePlayPauseImage(false);
    }

    /*
     * Resets player view and listeners
     */
    public void resetPlayerView() {
        // Expects a player on the view; the view reference is dropped afterwards.
        playerView.getPlayer().removeListener(bufferingListener);
        ((ExoPlayer) playerView.getPlayer()).removeAnalyticsListener(analyticsListener);
        playerView = null;
    }

    public MagentaPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Triggers a check of the live playback position, restarting the playback if needed.
     */
    public void sendCheckPositionAndRestartMessage() {
        // Handled on the main looper, which delegates to the live base class for live types.
        statusHandler.sendEmptyMessage(CHECK_POSITION_AND_RESTART);
    }

    public void setPlayerStreamWithReportedPositionReset(PlayerStream playerStream) {
        // Drops the stored position so the new stream resumes from its own bookmark.
        lastReportedPosition = PlayerController.INT_UNDEFINED;
        activity.loadPlayerStream(playerStream);
    }

    /**
     * Runs on the main looper and keeps only a weak reference, so queued messages don't keep the
     * controller alive.
     */
    protected static class StatusHandler extends Handler {

        WeakReference<PlayerController> controllerRef;

        StatusHandler(PlayerController controller) {
            super(Looper.getMainLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayerController controller = controllerRef.get();
            // Once the controller is collected, all pending messages are dropped.
            if (controller == null) {
                // The controller is gone, drop all pending messages
                removeCallbacksAndMessages(null);
                return;
            }
            int position = 0;

            switch (msg.what) {
                case UPDATE_FADE_OUT:
                    controller.hide();
                    break;
                case UPDATE_SHOW_PROGRESS:
                    controller.progressUpdater.updateProgress();
                    if (controller.playerView != null && !controller.dragging) {
                        position = (int) controller.playerView.getPlayer().getCurrentPosition();
                    }
                    if (!controller.dragging && controller.showing && controller.playerView != null && controller.playerView.getPlayer()
                            .isPlaying()) {
                        msg = obtainMessage(UPDATE_SHOW_PROGRESS);
                        // Reschedules on the next whole second of playback: at 12 345 ms the delay
                        // is 655 ms. It only continues while not dragging, showing and playing.
                        sendMessageDelayed(msg, 1000 - (position % 1000));
                    }
                    break;
                case SEND_BOOKMARK_REPORT:
                    // Assumes bookmarkRecorder has been assigned.
                    controller.bookmarkRecorder.recordBookmark();
                    break;
                case CHECK_POSITION_AND_RESTART:
                    controller.checkPositionAndRestartIfNeeded();
                    break;
            }
        }
    }

    private void checkPositionAndRestartIfNeeded() {
        // Only live types, which are expected to extend the live base class, take part.
        if (isLiveType()) {
            ((LivePlayerControllerBase) PlayerController.this).checkPositionAndRestartIfNeeded();
        }
    }

    @Override
    public void onTutorialFinished() {
        // Unlocks and hides the lane, hides the controls and resumes playback with the button
        // updated.
        if (playerLane != null) {
            playerLane.setLockShow(false);
            playerLane.hide();
        }
        hideTopAndBottomControls();
        hideCenterControls();

        play(true);
    }

    @Override
    public void onTutorialPageCompleted(TutorialPage completedPage, View view) {
    }

    @Override
    public void onTutorialShowed(TutorialPage page) {
        if (playerLane != null) {
            // The lane is shown and locked only for the tutorial page about the on-now lane.
            if ("OnNowLane".equals(page.getId())) {
                playerLane.setLockShow(true);
                playerLane.show();
            }
        }
    }
}
