/*
 * Plays one PlayerStream at a time in full screen. onCreate reads the stream from the intent,
 * builds an ExoPlayer, installs a controller overlay, and loadPlayerStream checks the parental PIN
 * before preparing a media item, with Widevine DRM when the stream names a license URL. The
 * controller and the helper services call back into the public methods here to switch channels, to
 * move between live, time shift and instant restart, to restart after DRM or CDN trouble, and to
 * track which programme (the playing bill) is on. The fields shared by these paths are the current
 * stream and controller, the PIN and concurrency flags behind shouldPauseOnReady, the fail-over
 * counter and the drmKeyRenewal flag that buildMediaItem reads. Lifecycle callbacks forward to the
 * controller, stop the timed services and release the player, audio focus and the analytics
 * adapter.
 */
package de.meldalio.entertaintv.smartphone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.google.android.gms.cast.framework.CastSession;
import com.npaw.core.options.AnalyticsOptions;

import org.json.JSONObject;

import java.util.List;

import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;
import app.concurrency.ConcurrencyListener;
import app.core.LivePlayerTracker;
import app.core.RecordingPlayerTracker;
import app.core.ServiceLocator;
import app.core.VodPlayerTracker;
import app.player.PinOverlay;
import app.player.PipController;
import app.player.PlaybackHelper;
import app.player.PlayerStream;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import cast.CastUtils;
import cast.listener.SessionListenerAdapter;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.player.MagentaPlayerView;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.AtiPlayerTracker;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.smartphone.components.player.AudioFocusManager;
import de.meldalio.entertaintv.smartphone.components.player.InstantRestartPlayerController;
import de.meldalio.entertaintv.smartphone.components.player.PlaybackBookmarkService;
import de.meldalio.entertaintv.smartphone.components.player.PlayerController;
import de.meldalio.entertaintv.smartphone.components.player.PlayerCoverUpdater;
import de.meldalio.entertaintv.smartphone.components.player.ResumeService;
import de.meldalio.entertaintv.smartphone.components.player.TimeShiftResumeService;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.player.youbora.YouboraMedia3Adapter;
import de.meldalio.entertaintv.smartphone.utils.player.youbora.YouboraOptionsFactory;
import hu.sydator.commons.threading.Cancellable;
import logging.Logger;

/**
 * Full screen player. Hosts the ExoPlayer, its view and the controller overlay that matches the
 * stream (live, time shift, instant restart, recording or VOD), and handles the PIN gate, picture
 * in picture, audio focus, DRM renewal and the CDN fail-over restarts the controller asks for.
 */
public class PlayerActivity extends BaseActivity implements ConcurrencyListener, PlayerCoverUpdater.OnNeighborProgramChangedListener {

    private static final String TAG = "PlayerActivity";

    /**
     * Intent extra key: startPlayer puts the Serializable PlayerStream under it, and onCreate
     * reads it back.
     */
    public static final String EXTRA_PLAYER_STREAM = "extra_player_stream";
    /**
     * Request code used when an activity starts the player; finish and finishWithResult both set a
     * result that the caller receives under this code.
     */
    public static final int REQUEST_CODE_PLAYER = 26;

    /**
     * A stream is restarted on another CDN at most this many times in a row; a stream that loads
     * resets the count.
     */
    private static final int MAX_CDN_FAIL_OVER = 3;
    /**
     * 30 * 1000 = 30 000 ms, the interval handed to ResumeService in startPositionCheck.
     */
    private static final long POSITION_CHECK_INTERVAL = 30 * 1000;
    /**
     * Delay in ms handed to TimeShiftResumeService: a live pause must last 3 s before it turns
     * into time shift.
     */
    private static final long TIME_SHIFT_RESUME_DELAY = 3000;

    /**
     * Replaced rather than reused on each reloadPlayback: the old instance is released and
     * createPlayer assigns a new one.
     */
    ExoPlayer player;
    /**
     * The stream being played. loadPlayerStream, switchToChannel and restartWithCdnFailOver
     * reassign it, and most queries below read it.
     */
    PlayerStream playerStream;
    /**
     * Installed by setupController. isTimeShift and isInstantRestart ask it, so these follow
     * whichever controller is in place, not the stream.
     */
    PlayerController playerController;
    /**
     * Built in setupController to match the stream kind; setPlayingBill hands bills only to the
     * live tracker.
     */
    AtiPlayerTracker<PlayerStream> atiPlayerTracker;
    /**
     * True from showPinPrompt until clearPinPrompt. It keeps playback paused and stops picture in
     * picture and casting.
     */
    boolean blockingPinShown;
    /**
     * While true, isChannelLocked reports no channel as locked; clearPinPromptPublic sets it back
     * to false.
     */
    boolean pinUnlocked;

    private MagentaPlayerView playerView;
    private ViewGroup controllerHolder;
    private TextView debugTextView;
    private PipController pipController;
    private AudioFocusManager audioFocusManager;
    private PlayerCoverUpdater coverUpdater;
    private ResumeService resumeService;
    private PlaybackBookmarkService bookmarkService;
    private TimeShiftResumeService timeShiftResumeService;

    /**
     * Starts as an empty intent, so a plain finish returns RESULT_OK with it unless
     * finishWithResult has replaced it.
     */
    private Intent resultIntent = new Intent();
    /**
     * The programme taken as playing. It stays null until a fill or update method finds a bill,
     * and resetPlayBillState clears it on a channel switch.
     */
    private HuaweiPlayBill playingBill;
    /**
     * Content id the PIN was last entered for. loadPlayerStream skips the prompt for a stream with
     * the same id, so a restart of that content does not ask again.
     */
    private String validatedPinContentId;
    /**
     * Audio language picked for this session; while it is null, the saved setting applies.
     */
    private String sessionAudio;
    /**
     * Id of the event last reported; updateEventProgress compares new ids against it to notice a
     * new event.
     */
    private String currentEventId;
    /**
     * Fail-overs done in a row. restartWithCdnFailOver stops at MAX_CDN_FAIL_OVER, and
     * onStreamLoaded and onPlaybackRecovered reset it to 0.
     */
    private int cdnFailOverCount;
    /**
     * While true, buildMediaItem leaves out the stored offline key set. loadPlayerStream clears it
     * after preparing, so it lasts for one load only.
     */
    private boolean drmKeyRenewal;
    /**
     * Starts true. resumeTimeShift sets it to false, switchToLive sets it back to true.
     */
    private boolean liveTvMode = true;
    private boolean eitDisplayed;
    /**
     * While a tutorial is shown, shouldPauseOnReady keeps a newly loaded stream paused.
     */
    private boolean tutorialVisible;
    /**
     * Captured in onPause and before casting, and read by resumeIfPlayingBeforePause.
     */
    private boolean playingBeforePause;
    /**
     * Set by onConcurrencyError and cleared by onConcurrencyReset; it blocks playback in the same
     * way as the PIN prompt.
     */
    private boolean concurrencyBlocked;

    /**
     * Opens the player for the stream. Nothing is left pending once the activity is started, so
     * no task is returned.
     */
    public static Cancellable startPlayer(Context context, PlayerStream stream) {
        // Nothing is started unless there is both a context and a stream.
        if (context == null || stream == null) {
            Logger.warn(TAG, "startPlayer() without context or stream");
            return null;
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_PLAYER_STREAM, stream);
        // Started from an activity, the player reports back through onActivityResult under
        // REQUEST_CODE_PLAYER.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_PLAYER);
        } else {
            // A context that is not an activity has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return null;
    }

    /**
     * Plays a finished download from its local file, with the stream it was started from (the
     * download's default tag).
     */
    public static void openDownload(Context context, Download download) {
        // The stream a download came from is kept as its default tag. A download without a
        // PlayerStream tag cannot be played here.
        if (download == null || !(download.getDefaultTag() instanceof PlayerStream)) {
            Logger.warn(TAG, "openDownload() without a stream tag");
            return;
        }
        // The download is attached before startPlayer puts the stream into the intent.
        PlayerStream stream = download.getDefaultTag();
        stream.attachDownload(download);
        startPlayer(context, stream);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_player);

        playerView = findViewById(ViewIds.magentaPlayerView);
        controllerHolder = findViewById(ViewIds.controllerHolder);
        debugTextView = findViewById(ViewIds.debugTextView);

        // The stream comes only from the intent. Without one the activity finishes before any
        // player or controller exists, which is why onStart and onDestroy check for null.
        playerStream = (PlayerStream) getIntent().getSerializableExtra(EXTRA_PLAYER_STREAM);
        if (playerStream == null) {
            Logger.warn(TAG, "No stream to play");
            finish();
            return;
        }

        // audioFocusManager must exist before createPlayer, which hands it the player.
        pipController = new PipController(this, playerView);
        audioFocusManager = new AudioFocusManager(this);
        // Only live streams get a cover updater. It takes this activity, which implements its
        // neighbour listener; for other streams getCoverUpdater returns null.
        if (playerStream.isLive()) {
            coverUpdater = new PlayerCoverUpdater(this);
        }

        // castManager comes from BaseActivity and may be null. When a session starts, the current
        // stream is handed over to it.
        if (castManager != null) {
            castManager.addSessionListener(new SessionListenerAdapter() {
                @Override
                public void onSessionStarted(CastSession session, String sessionId) {
                    castCurrentStream();
                }
            });
        }

        // Order matters: player first, then the controller, then the load. loadPlayerStream calls
        // into the controller and prepares the player, and buildMediaItem asks the controller for
        // the stream kind. The first LiveType is INSTANT_RESTART only when the stream was opened
        // in that mode.
        createPlayer();
        setupController(playerStream.isInstantRestart() ? PlayerController.LiveType.INSTANT_RESTART : PlayerController.LiveType.LIVE);
        setImmersiveUi();
        loadPlayerStream(playerStream);
    }

    private void createPlayer() {
        // Requests carry the app's user agent. DefaultDataSource serves local URIs itself and uses
        // this HTTP factory for network ones.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setUserAgent(PlaybackHelper.getUserAgent());
        player = new ExoPlayer.Builder(this)
                .setLoadControl(PlaybackHelper.createLoadControl())
                .setLivePlaybackSpeedControl(PlaybackHelper.createLivePlaybackSpeedControl())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, httpFactory)))
                .build();
        // The built-in controls are off; the PlayerController overlay in controllerHolder draws
        // the UI instead.
        playerView.setUseController(false);
        playerView.setPlayer(player);
        // Each play or pause change goes to onPlayingChanged, which arms or cancels the switch
        // from live to time shift.
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                onPlayingChanged(isPlaying);
            }
        });
        // Runs again on each createPlayer, so after a restart audio focus and the analytics
        // adapter follow the new player. The adapter reads the player position only for live
        // streams.
        audioFocusManager.setPlayer(player);
        ServiceLocator.deviceHelper.setAdapter(new YouboraMedia3Adapter(this, player).setUsePlayerPosition(playerStream.isLive()));
    }

    /**
     * Puts the controller that matches the current stream over the player view, replacing the one
     * shown before.
     */
    private void setupController(PlayerController.LiveType liveType) {
        // The old controller's listeners on the player view are removed before its view leaves the
        // holder, so it stops reacting to that view.
        if (playerController != null) {
            playerController.removeExoPlayerViewListeners();
            controllerHolder.removeView(playerController);
        }
        // The factory receives the holder, stream, view and liveType, and this activity too,
        // through which the controller calls the public methods below.
        playerController = PlayerController.getPlayerController(controllerHolder, playerStream, playerView, liveType, this);
        if (playerController instanceof InstantRestartPlayerController) {
            // the programme restarted from its start: the one the stream was opened for, else the one on air
            ((InstantRestartPlayerController) playerController).setEnterTime(playerStream.getSource() instanceof HuaweiPlayBill
                    ? (HuaweiPlayBill) playerStream.getSource() : getCurrentBill());
        }
        // Audio focus events go to the new controller. Subtitles are restyled only when
        // PlaybackHelper asks for it for this controller.
        audioFocusManager.setPlayerController(playerController);
        if (PlaybackHelper.shouldOverwriteSubtitleStyle(playerController)) {
            PlaybackHelper.applySubtitleStyle(this, playerView.getSubtitleView());
        }

        // The tracker follows the stream, not the controller. A live stream, also in time shift or
        // instant restart, gets LivePlayerTracker; recordings get their own tracker; everything
        // else counts as VOD.
        if (playerStream.isLive()) {
            atiPlayerTracker = new LivePlayerTracker(ServiceLocator.analyticsService.ati(), playerStream);
        } else if (playerStream.isRecording()) {
            atiPlayerTracker = new RecordingPlayerTracker(ServiceLocator.analyticsService.ati(), playerStream);
        } else {
            atiPlayerTracker = new VodPlayerTracker(ServiceLocator.analyticsService.ati(), playerStream);
        }
        playerController.setAtiPlayerTracker(atiPlayerTracker);
    }

    /**
     * Plays the stream: shows the PIN prompt first when its rating is blocked, hands the stream to
     * the controller and prepares the player with it.
     */
    public void loadPlayerStream(PlayerStream stream) {
        // Assigned first, so the PIN overlay, the channel lookups and the media item all read the
        // new stream.
        playerStream = stream;
        // Example: a blocked stream with content id A prompts. After storePinValidated records A,
        // reloading A skips the prompt, while a blocked stream B prompts again.
        if (ParentalControl.getInstance().isAssetBlocked(stream.getParentalRating())
                && !TextUtils.equals(validatedPinContentId, stream.getContentId())) {
            // The prompt does not stop loading. blockingPinShown makes shouldPauseOnReady true, so
            // the stream is prepared paused.
            showPinPrompt();
        }
        playerController.setPlayerStream(stream);
        // The controller still receives the stream, but an activity that is no longer alive
        // prepares nothing.
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        applyYouboraOptions(stream);
        // setMediaItem replaces any earlier item. prepare starts loading, and playWhenReady
        // decides whether playback starts once it has buffered.
        player.setMediaItem(buildMediaItem(stream));
        player.setPlayWhenReady(!shouldPauseOnReady());
        player.prepare();
        // Cleared only after the load, because buildMediaItem has already read it for this item.
        drmKeyRenewal = false;
    }

    private void applyYouboraOptions(PlayerStream stream) {
        // There is nothing to fill while the device helper has no analytics options.
        AnalyticsOptions options = ServiceLocator.deviceHelper.getAnalyticsOptions();
        if (options == null) {
            return;
        }
        // VOD gets the VODAS options. All other streams get the Huawei ones with a bill: the
        // playing bill if known, else the one airing now.
        if (stream.isVod()) {
            YouboraOptionsFactory.applyVodasOptions(options, stream);
        } else {
            HuaweiPlayBill bill = playingBill != null ? playingBill : getCurrentBill();
            YouboraOptionsFactory.applyHuaweiOptions(options, stream, bill, isTimeShift(), isInstantRestart());
        }
    }

    private MediaItem buildMediaItem(PlayerStream stream) {
        // Time shift and instant restart play their own URL; everything else the stream URL.
        String url = (isTimeShift() || isInstantRestart()) && !TextUtils.isEmpty(stream.getPlayUrl())
                ? stream.getPlayUrl() : stream.getUrl();
        // Example: stream format "DASH" (case ignored) or a URL containing ".mpd" is marked as
        // MPD; any other URL is left for ExoPlayer to infer from the URI.
        MediaItem.Builder builder = new MediaItem.Builder().setUri(Uri.parse(url));
        if ("dash".equalsIgnoreCase(stream.getStreamFormat()) || url.contains(".mpd")) {
            builder.setMimeType(MimeTypes.APPLICATION_MPD);
        }
        // DRM is configured only when the stream has a Widevine license URL; the license request
        // headers come from DrmCapabilityHelper.
        if (!TextUtils.isEmpty(stream.getWidevineLicenseUrl())) {
            MediaItem.DrmConfiguration.Builder drm = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(stream.getWidevineLicenseUrl())
                    .setLicenseRequestHeaders(DrmCapabilityHelper.getDrmRequestHeaders(stream));
            // A renewal fetches a new license instead of the stored offline one.
            if (!drmKeyRenewal && stream.getOfflineLicense() != null) {
                drm.setKeySetId(stream.getOfflineLicense());
            }
            builder.setDrmConfiguration(drm.build());
        }
        return builder.build();
    }

    /**
     * Loads the current stream again on a new player, as after a DRM or CDN restart, which
     * release the old one.
     */
    public void reloadPlayback() {
        if (!AppUtils.isActivityAlive(this) || playerStream == null) {
            return;
        }
        // Release and rebuild give a fresh player; the controller is handed the view again, which
        // now holds the new player.
        player.release();
        createPlayer();
        playerController.setPlayerView(playerView);
        // The controller is kept, so the time shift or instant restart kind survives the restart,
        // and a drmKeyRenewal flag set beforehand applies to this load.
        loadPlayerStream(playerStream);
    }

    public void releasePlaybackSession() {
        // Stops the timed services and empties the player without releasing it, so a later
        // loadPlayerStream can reuse the same instance.
        stopResumeServices();
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }

    public void setDrmKeyRenewal(boolean drmKeyRenewal) {
        this.drmKeyRenewal = drmKeyRenewal;
    }

    public void restartWithOnlineDrm() {
        Logger.info(TAG, "restartWithOnlineDrm()");
        // The flag is set before reloadPlayback, so buildMediaItem leaves out the offline key set
        // and a new license is fetched.
        setDrmKeyRenewal(true);
        reloadPlayback();
    }

    /**
     * Hands the stream over to a cast session that has just started; the player closes once the
     * receiver plays it.
     */
    private void castCurrentStream() {
        // No hand-over while the PIN prompt blocks, so blocked content is not sent to the
        // receiver.
        if (playerStream == null || blockingPinShown) {
            return;
        }
        // Whether local playback was running is saved before pausing it.
        playingBeforePause = player.isPlaying();
        player.pause();
        JSONObject customData = CastUtils.buildCustomData(playerStream);
        // The receiver starts at the local position in ms, cast to int, with autoplay on and the
        // same custom data in the media info and in the load call.
        castManager.loadMedia(CastUtils.buildMediaInfo(playerStream, customData), (int) player.getCurrentPosition(),
                true, customData, new PlayerControlListener(this));
    }

    public void reportCdnFailOver(String message) {
        // Logs the number of the attempt about to be made: after two fail-overs the line reads
        // "CDN fail-over 3".
        Logger.warn(TAG, "CDN fail-over " + (cdnFailOverCount + 1) + ": " + message);
    }

    /**
     * Restarts the stream with a freshly resolved URL, which reaches another CDN node. A live
     * channel is resolved again from its channel.
     *
     * @return false once the fail-overs in a row are used up.
     */
    public boolean restartWithCdnFailOver() {
        // Example: with the limit of 3, the first three calls in a row restart and return true and
        // the fourth returns false, until a loaded stream resets the count.
        if (cdnFailOverCount >= MAX_CDN_FAIL_OVER) {
            return false;
        }
        cdnFailOverCount++;
        // A live stream with a known channel is rebuilt from the channel so its URL is resolved
        // again. Instant restart mode is kept, any other mode becomes NONE. Other streams reload
        // unchanged.
        HuaweiChannel channel = getCurrentChannel();
        if (playerStream.isLive() && channel != null) {
            playerStream = PlayerStream.forLiveChannel(channel).setPlaybackMode(
                    playerStream.isInstantRestart() ? PlayerStream.PlaybackMode.INSTANT_RESTART : PlayerStream.PlaybackMode.NONE);
        }
        reloadPlayback();
        return true;
    }

    public void onPlaybackRecovered() {
        cdnFailOverCount = 0;
    }

    public void onStreamLoaded() {
        // Reaching this point ends the fail-over run, so the next CDN failure counts from attempt
        // 1 again.
        cdnFailOverCount = 0;
        audioFocusManager.requestAudioFocus();
        startPositionCheck();
        // VOD positions are reported as bookmarks at the configured interval.
        if (playerStream.isVod()) {
            if (bookmarkService != null) {
                bookmarkService.stop();
            }
            // The metadata interval is in seconds, e.g. 30 becomes 30 000 ms. A running service is
            // stopped first, so only one reports at a time.
            bookmarkService = new PlaybackBookmarkService(ServiceLocator.serviceRegistry.getControlMetadata().getVodSaveBookmarkInterval() * 1000L, playerController);
            bookmarkService.start();
        }
    }

    /**
     * A paused time shift or instant restart position is checked against the moving window at
     * an interval.
     */
    private void startPositionCheck() {
        if (isTimeShift() || isInstantRestart()) {
            // Created once and reused; start runs on each call, including from resumeLiveStream.
            if (resumeService == null) {
                resumeService = new ResumeService(POSITION_CHECK_INTERVAL, this);
            }
            resumeService.start();
        }
    }

    /**
     * Asks the controller to check the live position; sent from the repeating position check.
     */
    public void sendCheckPositionMessage() {
        // Ignored until a controller exists.
        if (playerController != null) {
            playerController.sendCheckPositionAndRestartMessage();
        }
    }

    public void onPlaybackResumed() {
        // Keeps the screen on while the controller reports playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onPlaybackStopped() {
        // Lets the screen time out again once playback stops.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onControllerConfigurationChanged() {
        setImmersiveUi();
    }

    void setImmersiveUi() {
        // Applies the AppUtils flags to the decor view; it runs again on each controller
        // configuration change.
        getWindow().getDecorView().setSystemUiVisibility(AppUtils.getImmersiveUiFlags());
    }

    public TextView getDebugTextView() {
        return debugTextView;
    }

    public PlayerCoverUpdater getCoverUpdater() {
        return coverUpdater;
    }

    @Override
    public void onNeighborProgramsChanged(Pair<HuaweiChannel, HuaweiPlayBill> previousProgram, Pair<HuaweiChannel, HuaweiPlayBill> nextProgram) {
        // Without a sliding cover controller, the neighbour programmes are dropped.
        if (playerController != null && playerController.getSlidingCoverController() != null) {
            playerController.getSlidingCoverController().setPreviousProgram(previousProgram);
            playerController.getSlidingCoverController().setNextProgram(nextProgram);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // PIN
    // ---------------------------------------------------------------------------------------------

    private void showPinPrompt() {
        // Set before the overlay opens, so shouldPauseOnReady is already true when
        // loadPlayerStream sets playWhenReady right after.
        blockingPinShown = true;
        new PinOverlay(this).applyRating(playerStream).withSystemUi().checkPin(this, new PlayerStreamCallback(this));
    }

    void clearPinPrompt() {
        // Dismissing does not start playback; storePinValidated does that.
        PinOverlay.dismiss(this);
        blockingPinShown = false;
    }

    /**
     * Clears the prompt before another channel is played; the new channel is checked on its own.
     */
    public void clearPinPromptPublic() {
        clearPinPrompt();
        pinUnlocked = false;
    }

    /**
     * Remembers the content the PIN was entered for and starts its playback.
     */
    void storePinValidated() {
        // Recording the id lets later loads of the same content skip the prompt; play then
        // overrides the paused start that loadPlayerStream chose.
        validatedPinContentId = playerStream != null ? playerStream.getContentId() : null;
        if (player != null) {
            player.play();
        }
    }

    public boolean isPinChallengeActive() {
        return blockingPinShown;
    }

    public boolean isBlockingPinShown() {
        return blockingPinShown;
    }

    public boolean isChannelLocked(HuaweiChannel channel) {
        // A null channel or an unlocked session means not locked. Otherwise only a cached
        // programme on air with a blocked rating locks the channel, so a channel with no cached
        // programme counts as open.
        if (channel == null || pinUnlocked) {
            return false;
        }
        HuaweiPlayBill bill = EpgCache.getInstance().getOngoingProgram(channel.getContentId());
        return bill != null && ParentalControl.getInstance().isAssetBlocked(bill.getRatingIdInt());
    }

    public boolean isPlaybackBlocked() {
        // Either block keeps playback paused through shouldPauseOnReady and
        // resumeIfPlayingBeforePause.
        return blockingPinShown || concurrencyBlocked;
    }

    public boolean shouldPauseOnReady() {
        // A stream loaded while the activity is finishing also starts paused.
        return isPlaybackBlocked() || tutorialVisible || isFinishing();
    }

    public boolean shouldPausePlayback() {
        return shouldPauseOnReady();
    }

    public boolean isFinishingActivity() {
        return isFinishing();
    }

    // ---------------------------------------------------------------------------------------------
    // Stream kind
    // ---------------------------------------------------------------------------------------------

    boolean isLiveStream() {
        return playerStream != null && playerStream.isLive();
    }

    boolean isTimeShift() {
        // Live comes from the stream, but time shift and instant restart come from the installed
        // controller, so they change with setupController, not with the stream.
        return playerController != null && playerController.isTimeShift();
    }

    boolean isInstantRestart() {
        return playerController != null && playerController.isInstantRestart();
    }

    public boolean isLiveIrStream() {
        return isLiveStream() && isInstantRestart();
    }

    public boolean isLiveTsStream() {
        return isLiveStream() && isTimeShift();
    }

    public boolean isTimeShiftAvailable() {
        // These report what the stream offers, whether or not that mode is in use now.
        return playerStream != null && playerStream.hasTimeShift();
    }

    public boolean isInstantRestartAvailable() {
        return playerStream != null && playerStream.hasInstantRestart();
    }

    /**
     * Live playback can be paused, rewound or restarted only when the channel offers time shift
     * or instant restart.
     */
    public boolean canControlLivePlayback() {
        return isTimeShiftAvailable() || isInstantRestartAvailable();
    }

    public boolean isLiveTvMode() {
        return liveTvMode;
    }

    public void setLiveMode(boolean liveTvMode) {
        this.liveTvMode = liveTvMode;
    }

    // ---------------------------------------------------------------------------------------------
    // Live, time shift and instant restart
    // ---------------------------------------------------------------------------------------------

    public HuaweiChannel getCurrentChannel() {
        if (playerStream == null) {
            return null;
        }
        // The channel comes from the source: the channel itself, or a bill's channel id looked up
        // in the cached OTT list, or else the stream's content id used as a channel id. Callers
        // handle a null result.
        Object source = playerStream.getSource();
        if (source instanceof HuaweiChannel) {
            return (HuaweiChannel) source;
        }
        if (source instanceof HuaweiPlayBill) {
            return ServiceLocator.huaweiService.channel().ott().getCachedChannelById(((HuaweiPlayBill) source).getChannelid());
        }
        return ServiceLocator.huaweiService.channel().ott().getCachedChannelById(playerStream.getContentId());
    }

    public int getCurrentChannelIndex() {
        // Position in the cached list by content id; -1 when the channel or the list is unknown or
        // the channel is not in it.
        HuaweiChannel current = getCurrentChannel();
        List<HuaweiChannel> channels = ServiceLocator.huaweiService.channel().ott().getCachedChannelList();
        if (current == null || channels == null) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (TextUtils.equals(channels.get(i).getContentId(), current.getContentId())) {
                return i;
            }
        }
        return -1;
    }

    public void switchToChannel(int index) {
        List<HuaweiChannel> channels = ServiceLocator.huaweiService.channel().ott().getCachedChannelList();
        // Bad indexes are ignored, e.g. getCurrentChannelIndex() + 1 on the last channel, or -1,
        // does nothing.
        if (channels == null || index < 0 || index >= channels.size()) {
            return;
        }
        // The new stream is plain live: the old channel's bill state is cleared and a LIVE
        // controller is installed before loading, so the PIN check runs on the new content id.
        playerStream = PlayerStream.forLiveChannel(channels.get(index));
        resetPlayBillState();
        setupController(PlayerController.LiveType.LIVE);
        loadPlayerStream(playerStream);
    }

    /**
     * Leaves time shift or instant restart and plays the channel live again.
     */
    public void switchToLive(boolean fromTimeShift) {
        Logger.info(TAG, "switchToLive(fromTimeShift: %b)", fromTimeShift);
        // Timed services stop first, so no position check, pending pause switch or bookmark from
        // the old mode goes on running; fromTimeShift only goes into the log.
        stopResumeServices();
        playerStream.resetPlaybackMode();
        setLiveMode(true);
        setupController(PlayerController.LiveType.LIVE);
        loadPlayerStream(playerStream);
    }

    public void backToLive(boolean fromInstantRestart) {
        // Inverts the flag: returning from instant restart is logged as fromTimeShift false,
        // anything else as true.
        switchToLive(!fromInstantRestart);
    }

    /**
     * Called whenever a live controller starts. Time shift and instant restart stop their player
     * when they come back from the background; time shift is prepared again after a short delay,
     * instant restart at once. Plain live prepares itself.
     */
    public void resumeLiveStream() {
        startPositionCheck();
        // Only an idle player that still holds a media item is prepared again; a buffering,
        // playing or cleared player is left alone.
        if ((isTimeShift() || isInstantRestart()) && player != null
                && player.getPlaybackState() == Player.STATE_IDLE && player.getMediaItemCount() > 0) {
            player.prepare();
        }
    }

    /**
     * A channel with time shift that the user pauses live goes over to time shift once the
     * pause has lasted a moment; playing again before that stays live.
     */
    private void onPlayingChanged(boolean isPlaying) {
        // Any play or pause change cancels a pending switch, so playing again within
        // TIME_SHIFT_RESUME_DELAY stays live.
        if (timeShiftResumeService != null) {
            timeShiftResumeService.stop();
        }
        // Armed only for a user pause on plain live: not playing and playWhenReady false
        // (buffering keeps it true), on a channel offering time shift.
        if (!isPlaying && !player.getPlayWhenReady() && isLiveStream() && !isTimeShift() && !isInstantRestart()
                && isTimeShiftAvailable()) {
            timeShiftResumeService = new TimeShiftResumeService(TIME_SHIFT_RESUME_DELAY, this);
            timeShiftResumeService.start();
        }
    }

    /**
     * Switches a paused live channel to its time shift stream, which stays paused until the user
     * plays it.
     */
    public void resumeTimeShift() {
        // Checked again when the delay ends: if the user pressed play meanwhile or the mode has
        // already changed, nothing happens.
        if (!AppUtils.isActivityAlive(this) || player == null || player.getPlayWhenReady() || !isLiveStream()
                || isTimeShift() || isInstantRestart()) {
            return;
        }
        setLiveMode(false);
        // The TIME_SHIFT controller goes in before loading, because buildMediaItem asks the
        // controller when choosing the URL. playWhenReady is forced false afterwards, since
        // loadPlayerStream may have set it true.
        setupController(PlayerController.LiveType.TIME_SHIFT);
        loadPlayerStream(playerStream);
        player.setPlayWhenReady(false);
    }

    /**
     * Time shift was entered at this time: the programme airing then becomes the playing bill.
     */
    public void onEnterTimeUpdated(long enterTime) {
        // The current event id is passed on unchanged; only the bill is updated.
        fillUpAiringChannelProgram(enterTime, currentEventId);
    }

    /**
     * Follows the time shift position: the bill that airs at the position becomes the playing
     * bill.
     */
    public void updatePlaybackInfo(long position, String eventId) {
        HuaweiChannel channel = getCurrentChannel();
        if (channel == null) {
            return;
        }
        // The end is exclusive: a bill from 1000 to 2000 covers positions 1000 to 1999. Only
        // outside it is the cache asked.
        if (playingBill != null && playingBill.getStartMillis() <= position && position < playingBill.getEndMillis()) {
            return;
        }
        // The window [position, position + 1) asks for the programme covering that millisecond,
        // and the first match wins; the event id changes only when a bill is found.
        List<HuaweiPlayBill> bills = EpgCache.getInstance().getPrograms(channel.getContentId(), position, position + 1);
        if (bills != null && !bills.isEmpty()) {
            setPlayingBill(bills.get(0));
            currentEventId = eventId;
            playerController.setTitle(playingBill.getTitle());
        }
    }

    /**
     * Finds the programme that airs on the current channel at the time (now for 0) and makes it
     * the playing bill.
     */
    public void fillUpAiringChannelProgram(long time, String eventId) {
        HuaweiChannel channel = getCurrentChannel();
        if (channel == null) {
            return;
        }
        HuaweiPlayBill bill;
        // A time of 0 or less means now and takes the ongoing programme; a positive time uses a 1
        // ms window as in updatePlaybackInfo.
        if (time <= 0) {
            bill = EpgCache.getInstance().getOngoingProgram(channel.getContentId());
        } else {
            List<HuaweiPlayBill> bills = EpgCache.getInstance().getPrograms(channel.getContentId(), time, time + 1);
            bill = bills != null && !bills.isEmpty() ? bills.get(0) : null;
        }
        // A missing bill keeps the previous one, but the event id is replaced either way.
        if (bill != null) {
            setPlayingBill(bill);
        }
        currentEventId = eventId;
    }

    public boolean isEitDisplayed() {
        return eitDisplayed;
    }

    /**
     * Progress 0 marks the start of an event, whose info is then shown anew.
     */
    public void updateEventProgress(int progress, String eventId) {
        // Example: progress 0 for event b after event a clears eitDisplayed, so showEventInfo
        // shows it again; progress 0 with the same id leaves the flag set.
        if (progress == 0 && !TextUtils.equals(eventId, currentEventId)) {
            eitDisplayed = false;
        }
        currentEventId = eventId;
    }

    /**
     * Shows the programme of the EIT event; a new event fills the playing bill first.
     */
    public void showEventInfo(String eventId, boolean isNew) {
        // Refills the bill with the programme airing now when the event is new or no bill is
        // known; otherwise the known bill's title is shown again.
        if (isNew || playingBill == null) {
            fillUpAiringChannelProgram(0, eventId);
        }
        if (playingBill != null) {
            playerController.setTitle(playingBill.getTitle());
            eitDisplayed = true;
        }
    }

    public HuaweiPlayBill getPlaybill() {
        return playingBill;
    }

    public HuaweiPlayBill getPlayingPlayBill() {
        return playingBill;
    }

    public void setPlayingBill(HuaweiPlayBill playingBill) {
        // All bill changes pass through here, so the live tracker stays in step; other trackers
        // get no bills.
        this.playingBill = playingBill;
        if (atiPlayerTracker instanceof LivePlayerTracker) {
            ((LivePlayerTracker) atiPlayerTracker).setBill(playingBill);
        }
    }

    public void setNextPlayBill(HuaweiPlayBill playBill) {
        // Same as setPlayingBill.
        setPlayingBill(playBill);
    }

    /**
     * The bill that airs now on the current channel.
     */
    public HuaweiPlayBill getCurrentBill() {
        HuaweiChannel channel = getCurrentChannel();
        // In time shift this can differ from playingBill, which follows the playback position.
        return channel != null ? EpgCache.getInstance().getOngoingProgram(channel.getContentId()) : null;
    }

    public void resetPlayBillState() {
        // Called on a channel switch so the old channel's bill and event do not carry over to the
        // new one.
        playingBill = null;
        eitDisplayed = false;
        currentEventId = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Languages and tutorials
    // ---------------------------------------------------------------------------------------------

    public String getPreferredAudioLanguage() {
        // The session choice wins until the activity ends, since sessionAudio is not saved.
        return sessionAudio != null ? sessionAudio : Settings.getAudioLanguage();
    }

    public String getPreferredSubtitleLanguage() {
        return Settings.getSubtitleLanguage();
    }

    /**
     * The audio language chosen for this session only; it is not saved.
     */
    public void setSessionAudio(String language) {
        sessionAudio = language;
    }

    public void saveAudioLanguage(String language) {
        // Saving also sets the session value, so getPreferredAudioLanguage returns it at once.
        sessionAudio = language;
        Settings.setAudioLanguage(language);
    }

    public void saveSubtitleLanguage(String language) {
        Settings.setSubtitleLanguage(language);
    }

    public void setTutorialVisible(boolean tutorialVisible) {
        this.tutorialVisible = tutorialVisible;
    }

    public void onTutorialsSkipped() {
        // Same effect as setTutorialVisible(false).
        tutorialVisible = false;
    }

    public void releaseYoubora() {
        // Removes the analytics adapter that createPlayer set; onDestroy calls it.
        ServiceLocator.deviceHelper.removeAdapter();
    }

    // ---------------------------------------------------------------------------------------------
    // Result and lifecycle
    // ---------------------------------------------------------------------------------------------

    public Intent getResultIntent() {
        return resultIntent;
    }

    public void finishWithResult(int resultCode, Intent data) {
        // Also stores data as resultIntent, then calls super.finish directly, so the overridden
        // finish does not reset the code to RESULT_OK.
        resultIntent = data;
        setResult(resultCode, data);
        super.finish();
    }

    @Override
    public void finish() {
        // A plain finish reports RESULT_OK with the stored intent.
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * After a failed cast load, local playback continues if it was playing before.
     */
    void resumeIfPlayingBeforePause() {
        // No resume while the PIN prompt or a concurrency block holds.
        if (playingBeforePause && player != null && !isPlaybackBlocked()) {
            player.play();
        }
    }

    @Override
    public void onConcurrencyError(ConcurrencyException exception) {
        Logger.warn(TAG, "Concurrency error: " + exception.getMessage());
        // The flag is set before pausing, so a stream loaded meanwhile also starts paused through
        // shouldPauseOnReady.
        concurrencyBlocked = true;
        if (player != null) {
            player.pause();
        }
        playerController.setConcurrencyMessageVisibility(true);
    }

    @Override
    public void onConcurrencyReset() {
        // Clears the block and the message only; playback is not resumed here.
        concurrencyBlocked = false;
        playerController.setConcurrencyMessageVisibility(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null when onCreate ended early without a stream.
        if (playerController == null) {
            return;
        }
        if (coverUpdater != null) {
            coverUpdater.onStart();
        }
        playerController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerController != null) {
            // The activity has come to the front, so the controller resumes with focus.
            playerController.onResume(true);
        }
    }

    @Override
    protected void onPause() {
        if (player != null) {
            // Sampled before the controller's onPause runs.
            playingBeforePause = player.isPlaying();
        }
        if (playerController != null) {
            playerController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (playerController != null) {
            playerController.onStop();
        }
        // Timed services stop while the activity is hidden; resumeLiveStream starts the position
        // check again.
        stopResumeServices();
        if (coverUpdater != null) {
            coverUpdater.onStop();
        }
        // When the PiP controller has an exit request pending, it finishes the player as the
        // activity stops.
        if (pipController != null && pipController.isExitRequested()) {
            pipController.finishPlayer();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopResumeServices();
        releaseYoubora();
        if (pipController != null) {
            pipController.releaseReceiver();
        }
        if (audioFocusManager != null) {
            audioFocusManager.releaseAudioFocus();
        }
        // With a controller, only its onDestroy is called here; the player is released here
        // directly only when there is no controller.
        if (playerController != null) {
            playerController.onDestroy();
        } else if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private void stopResumeServices() {
        if (resumeService != null) {
            resumeService.stop();
        }
        if (timeShiftResumeService != null) {
            timeShiftResumeService.stop();
        }
        if (bookmarkService != null) {
            bookmarkService.stop();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app during playback enters picture in picture; a paused player or an open
        // PIN prompt keeps the activity out of it.
        if (player != null && player.isPlaying() && !blockingPinShown) {
            pipController.enterPip();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The PiP controller receives the current overlay together with the new mode.
        if (playerController != null) {
            pipController.onPipModeChanged(isInPictureInPictureMode, playerController);
        }
    }
}
