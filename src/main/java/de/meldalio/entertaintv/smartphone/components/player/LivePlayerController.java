/*
 * Runs the live-TV player overlay. A progress updater, installed by every constructor, positions
 * the seek bar and sets the start and end times from the activity's playing play bill, and it
 * prefers the duration of the latest inbound EIT message once one has arrived. Channel changes
 * come from the player lane and from sliding-cover swipes, and both end in switchChannel. That
 * method checks channel availability, then either loads a new stream through the activity or hands
 * the case to ChannelHelper. setupPlayer resolves redirected stream URLs asynchronously before the
 * base setup runs, or it blacks out an unbooked channel instead. init creates the
 * RecordingController, so it must run before setPlayingPlayBill or startRecording.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.lanes.LivePlayerLane;
import app.modules.PlayBillModule;
import app.player.DownloadItem;
import app.player.PlaybackHelper;
import app.player.PlayerStream;
import app.detail.modules.DetailModules;

import androidx.media3.common.Player;
import time.Clock;
import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.ExoPlayer;

import de.meldalio.entertaintv.player.model.EitMessage;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyManager;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.components.OnRecordingsChangedListener;
import de.meldalio.entertaintv.smartphone.model.RecordType;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.FavoritesLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.RecordingController;
import de.meldalio.entertaintv.smartphone.utils.Settings;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.smartphone.utils.tutorial.TutorialManager;

import app.core.ServiceLocator;
import app.resources.DimenResources;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.List;

public class LivePlayerController extends LivePlayerControllerBase implements PlayBillModule.OnPlayBillSelectedListener,
        PlayerLane.LaneInteractionListener, PlayerController.EitMessageHandler, PlayerSlidingCoverController.TransitionListener,
        OnRecordingsChangedListener {
    private static final String TAG = LivePlayerController.class.getSimpleName();

    /**
     * Created in init and used by setPlayingPlayBill and startRecording, so both need init to have
     * run first.
     */
    private RecordingController recordingInitiator;
    /**
     * Set only through setConcurrencyMessageVisibility, and read only by isBlockingMessageVisible.
     */
    private boolean isConcurrencyMessageVisible;
    /**
     * Holds only the latest redirect lookup started by setupPlayer, because each call overwrites
     * it. onStop cancels it, so its callback does not go on to set up the player.
     */
    private Cancellable runningTask;
    /**
     * Stays null until setPlayingPlayBill sees a recordable play bill. startRecording acts only on
     * NOT_RECORDING or RECORDING_NOW.
     */
    private RecordType recordType;

    /**
     * Does nothing while the user drags the seek bar. Both time texts fall back to "0:00" when the
     * activity is gone or nothing is playing.
     */
    private final ProgressUpdater progressUpdaterLive = () -> {
        if (playerView != null && !dragging) {
            fillUpAiringChannelProgram();

            String textCurrentTime = "0:00";
            String textEndTime = "0:00";

            if (AppUtils.isActivityAlive(activity) && activity.getPlayingPlayBill() != null) {
                HuaweiPlayBill nowPlayingPlayBill = activity.getPlayingPlayBill();

                textCurrentTime = Utils.getTimestampInTimeString(nowPlayingPlayBill.getStartMillis());
                textEndTime = Utils.getTimestampInTimeString(getProgramEndTime(nowPlayingPlayBill));

                long durationMillis = getProgramDuration(nowPlayingPlayBill);
                long realProgressMillis = getCurrentSegmentTimestamp() - nowPlayingPlayBill.getStartMillis();
                // Progress is in thousandths of the programme. For a programme starting at 20:00
                // and lasting 3,600,000 ms, a segment timestamp of 20:15 gives 900,000 * 1000 /
                // 3,600,000 = 250. A zero duration yields 0 instead of dividing by zero.
                long progressPerMille = durationMillis != 0 ? realProgressMillis * 1000 / durationMillis : 0;
                seekBar.setProgress((int) progressPerMille);
                // Live playback always clears the secondary progress.
                seekBar.setSecondaryProgress(0);
                setTitle(EpisodeTitleFormatter.fromPlayBill(nowPlayingPlayBill));

            }

            textViewCurrentTime.setText(textCurrentTime);
            textViewEndTime.setText(textEndTime);
        }
    };

    public LivePlayerController(Context context) {
        super(context);
        // Every constructor installs the live progress updater.
        progressUpdater = progressUpdaterLive;
    }

    public LivePlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressUpdater = progressUpdaterLive;
    }

    public LivePlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressUpdater = progressUpdaterLive;
    }

    /**
     * Passes 0 and the last EIT event id, or an empty id when no message has arrived. retryOnError
     * passes the current clock time and null instead.
     */
    private void fillUpAiringChannelProgram() {
        if (AppUtils.isActivityAlive(activity)) {
            activity.fillUpAiringChannelProgram(0, lastEitMessage != null ? lastEitMessage.getEventId() : "");
        }
    }

    /**
     * The duration from an EIT message overrides the play bill's own scheduled duration.
     */
    private long getProgramDuration(HuaweiPlayBill nowPlayingPlayBill) {
        return lastEitMessage != null ? lastEitMessage.getDurationMs() : nowPlayingPlayBill.getDuration();
    }

    /**
     * With an EIT message, the end is the play bill's start plus the EIT duration. A 20:00 start
     * with a 90-minute message gives 21:30, whatever end the play bill holds.
     */
    private long getProgramEndTime(HuaweiPlayBill nowPlayingPlayBill) {
        if (lastEitMessage != null) {
            return nowPlayingPlayBill.getStartMillis() + lastEitMessage.getDurationMs();
        }
        return nowPlayingPlayBill.getEndMillis();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Each init builds a new lane, but the sliding cover controller is created only when it is
        // still null.
        this.playerLane = new PlayerLane();

        if (slidingCoverController == null) {
            slidingCoverController = new PlayerSlidingCoverController(coverViewLeft, coverViewRight, this);
        }

        // Only the bottom padding is replaced, with the lane dimension; the other three sides are
        // kept.
        layoutBottomControls.setPadding(layoutBottomControls.getPaddingLeft(),
                layoutBottomControls.getPaddingTop(),
                layoutBottomControls.getPaddingRight(),
                (int) this.getResources().getDimension(DimenResources.player_bottom_control_padding_lane)
        );

        // With a screen reader, two buttons stand in for swiping the lane open or closed. Close
        // starts hidden and open starts visible. Without a screen reader, the live tutorial loads
        // instead.
        if (isScreenReaderActive) {
            buttonAccessibilityCloseLane.setOnClickListener(v -> playerLane.hide());
            buttonAccessibilityOpenLane.setOnClickListener(v -> playerLane.open());
            buttonAccessibilityCloseLane.setVisibility(View.GONE);
            buttonAccessibilityOpenLane.setVisibility(View.VISIBLE);
            buttonAccessibilityCloseLane.setText(LocalizedText.getResourceText(StringResources.common_close));
            buttonAccessibilityOpenLane.setText(LocalizedText.getResourceText(StringResources.tv_player_overlay_live_channels));

        } else {
            TutorialManager.getInstance().loadTutorial("player-live");
        }

        // This controller is passed in and implements OnRecordingsChangedListener, so
        // onRecordingsChanged refreshes the record button.
        recordingInitiator = new RecordingController(activity, true, this);
        recordingInitiator.setProgressView(this);
        recordingInitiator.loadSettings();
    }

    @Override
    protected ControllerType getControllerType() {
        return super.getControllerType();
    }

    @Override
    public boolean isBlockingMessageVisible() {
        // onStart uses this to decide whether to restart playback after the app returns from the
        // background.
        return isUnbookedMessageVisible || isConcurrencyMessageVisible || (playerView != null && playerView.isPrimaryBlackoutAttached()) || super.isBlockingMessageVisible();
    }

    @Override
    public void onChannelSelected(@NonNull HuaweiPlayBill playBill, @NonNull HuaweiChannel channel) {
        // Lane selection and the end of a swipe animation (below) both lead to the same
        // switchChannel path.
        switchChannel(channel, playBill);
    }

    @Override
    public void onFinishedAnimationToEnd(@NonNull HuaweiChannel channel, @NonNull HuaweiPlayBill playBill, boolean isSwipeDown) {
        switchChannel(channel, playBill);
    }

    @Override
    public void onLaneTranslated(float translate, float translatePercent) {
        // A translatePercent of 0 is the lane fully open and 1 is fully closed, so the title alpha
        // falls to 0 as the lane opens. Cover swipes work only when the lane is fully closed.
        refreshTitleAlpha(translatePercent);
        setBottomControlAlpha(translatePercent);
        setExtraInfoTextAlpha(translatePercent);
        setCenterControlsAlpha(translatePercent);
        slidingCoverController.setEnabled(translatePercent >= 1.0f);

        // Values between the ends change only the alphas. The accessibility buttons swap, and
        // their focus moves, only at exactly open or exactly closed.
        if (isScreenReaderActive) {
            if (translatePercent <= 0.0F) {
                ViewAnimations.fadeIn(buttonAccessibilityCloseLane);
                ViewAnimations.fadeOutAndSetVisibility(buttonAccessibilityOpenLane, View.GONE);
                buttonAccessibilityOpenLane.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                buttonAccessibilityCloseLane.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            } else if (translatePercent >= 1.0F) {
                ViewAnimations.fadeIn(buttonAccessibilityOpenLane);
                ViewAnimations.fadeOutAndSetVisibility(buttonAccessibilityCloseLane, View.GONE);
                buttonAccessibilityCloseLane.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                buttonAccessibilityOpenLane.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        } else {
            buttonAccessibilityCloseLane.setVisibility(View.GONE);
            buttonAccessibilityOpenLane.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNonSwipeTouchUp() {
        // Touches and pans that are not lane swipes drive the sliding cover between neighbouring
        // channels.
        slidingCoverController.onTouchUp();
    }

    @Override
    public void onPanGesture(float translateX) {
        slidingCoverController.translate(translateX);
    }

    @Override
    public void onRecordingsChanged() {
        // Rebuilds the record button state from whatever play bill the activity is playing now.
        setPlayingPlayBill(activity.getPlayingPlayBill());
    }

    @Override
    public void onResume(boolean hasFocus) {
        super.onResume(hasFocus);

        // The unbooked view is reapplied and the player paused without focus only when no PIN
        // challenge is active.
        if (!isPinChallengeActive()) {
            setUnbookedChannelViewVisibility(isUnbookedMessageVisible);
            if (!hasFocus && playerView.getPlayer() != null) {
                playerView.getPlayer().pause();
            }
        }
    }

    @Override
    public void onStart() {
        // A start that does not follow onStop just defers to the base class.
        if (!isInBackground) {
            super.onStart();
            return;
        }

        ExoPlayer player = (ExoPlayer) playerView.getPlayer();

        if (player != null) {
            // When nothing blocks playback, the player is restarted and jumped to the live head of
            // the stream.
            if (!isBlockingMessageVisible()) {
                player.prepare();
                player.play();

                seekToStreamHead();
            }

            // Builds a one-shot listener stored in onResumeListener. It reports the play hit only
            // if playback started with no PIN challenge or blocking message.
            onResumeListener = new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Logger.debug(TAG, "onIsPlayingChanged(" + isPlaying + ")");
                    if (isPlaying && !isPinChallengeActive() && !isBlockingMessageVisible()) {
                        sendAtiPlayHit(false);
                        player.removeListener(this);
                    }

                    // The listener detaches and clears the field after its first callback,
                    // whatever the state, so at most one hit goes out per resume.
                    player.removeListener(this);
                    onResumeListener = null;
                }
            };
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Marks the controller so that the next onStart takes the resume path.
        isInBackground = true;

        if (this.runningTask != null) {
            this.runningTask.cancel();
        }
    }

    @Override
    public void playNextChannel(float velocity) {
        // While the cover animates, the centre cover shows the next program's image, taken from
        // the pair's second element.
        slidingCoverController.animateToEnd(true, velocity);
        if (slidingCoverController.getNextProgram() != null) {
            coverViewCenter.setImageUrl(slidingCoverController.getNextProgram().second.getImageUrl());
        }
    }

    @Override
    public void playPreviousChannel(float velocity) {
        // The same as playNextChannel, but in the other direction, using the previous program.
        slidingCoverController.animateToEnd(false, velocity);
        if (slidingCoverController.getPreviousProgram() != null) {
            coverViewCenter.setImageUrl(slidingCoverController.getPreviousProgram().second.getImageUrl());
        }
    }

    @Override
    public void resetAudioAndSubtitle() {
        super.resetAudioAndSubtitle();
        // After the base reset, the session audio goes back to the language saved in Settings.
        activity.setSessionAudio(Settings.getAudioLanguage());
    }

    @Override
    protected void retryOnError() {
        super.retryOnError();
        if (AppUtils.isActivityAlive(this.activity)) {
            // Unlike the progress updater, this refill passes the current clock time and no event
            // id.
            activity.fillUpAiringChannelProgram(Clock.getInstance().currentTimeMillis(), null);
        }
    }

    @Override
    public void setConcurrencyManager(ConcurrencyManager concurrencyManager) {
        super.setConcurrencyManager(concurrencyManager);
    }

    @Override
    public void setConcurrencyMessageVisibility(boolean isVisible) {
        isConcurrencyMessageVisible = isVisible;
    }

    @Override
    public void setLastEitMessage(EitMessage eitMessage) {
        // Null messages, messages equal to the current one and non-inbound messages are all
        // ignored, so only new inbound events reach the base class.
        if (eitMessage == null || eitMessage.equals(lastEitMessage)) {
            return;
        }

        if (!EitMessage.Direction.INBOUND.equals(eitMessage.getDirection())) {
            return;
        }

        Logger.debug(TAG, "PlayerEIT setting new message ID: " + eitMessage.getEventId());

        super.setLastEitMessage(eitMessage);
    }

    @Override
    public void setPlayerStream(PlayerStream stream) {
        Logger.debug(TAG, " LivePlayerController setPlayerStream %s ", stream);

        // The base class runs first. isUnbookedMessageVisible, set earlier by switchChannel, then
        // decides between broadcasting the new stream and hiding the centre cover.
        super.setPlayerStream(stream);

        setUnbookedChannelViewVisibility(isUnbookedMessageVisible);

        if (!isUnbookedMessageVisible) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("broadcast.new.player.stream").putExtra("player_stream", stream));
        } else {
            coverViewCenter.setVisibility(View.GONE);
        }

        // Live streams never get forward, rewind or the trackball.
        setForwardRewindEnabled(false);

        if (stream.getChannelLogoUrl() != null) {
            setChannelLogo(stream.getChannelLogoUrl());
        }

        disableTrackBall();
        updateStreamInfo(stream);

        // The channel id comes from a play bill source, or else from a channel source, or else it
        // is empty. It tells the favourites loader which channel is current.
        String currentChannelId = stream.getSource() instanceof HuaweiPlayBill ? ((HuaweiPlayBill) stream.getSource()).getChannelid() :
                (stream.getSource() instanceof HuaweiChannel ? ((HuaweiChannel) stream.getSource()).getContentId() : "");

        fillUpAiringChannelProgram();

        // The lane is initialised once and keeps its loader across later stream changes.
        if (!playerLane.isInitialised()) {
            playerLane.init(this, new FavoritesLoader(this, currentChannelId, Settings.isLivePlayerShowFavorites(), 0, 0.0f), this);
        }
    }

    /**
     * Enabled only for play bills with OTT or IPTV recording available. The second flag is true
     * while the programme is recording now.
     */
    public synchronized void setPlayingPlayBill(HuaweiPlayBill playBill) {
        if (playBill != null && (DetailModules.isOttRecordingAvailable(playBill) || DetailModules.isIptvRecordingAvailable(playBill))) {
            recordType = DetailModules.getRecordType(playBill, DetailModules.getRecordState(playBill));
            recordingInitiator.setRecordType(recordType);
            recordingInitiator.setProgram(playBill);
            setRecordButtonEnabled(true, recordType == RecordType.RECORDING_NOW);
        } else {
            setRecordButtonEnabled(false, false);
        }
    }

    @Override
    protected void setupPlayer(final PlayerStream stream) {
        // For an unbooked channel, nothing is resolved: the activity releases its session if it is
        // alive, the player stops and the blackout shows. A null stream on a booked channel does
        // nothing.
        if (isUnbookedMessageVisible) {
            if (AppUtils.isActivityAlive(activity)) {
                activity.releaseYoubora();
            }

            playerView.getPlayer().stop();
            setUnbookedChannelViewVisibility(true);
        } else if (stream != null) {
            String userAgent = PlaybackHelper.getUserAgent();
            // The time-shift URL travels as the title of the time-shift item. Both URLs are
            // resolved in one call, and the results come back in the same order: index 0 is the
            // main stream and index 1 is the time shift.
            if (stream.getTimeShiftStream() != null) {
                List<String> urls = new ArrayList<>();
                urls.add(stream.getUrl());
                urls.add(stream.getTimeShiftStream().getTitle());

                runningTask = ServiceLocator.huaweiService.liveTv().async().getRedirectedUrls(urls, userAgent, redirects -> {
                    stream.setUrl(redirects.get(0).getUrl());
                    // The cookie from the redirect is stored as the stream label.
                    stream.setLabel(redirects.get(0).getCookie());
                    stream.setTimeShiftStream(DownloadItem.copyWithTitle(stream.getTimeShiftStream(), redirects.get(1).getUrl()));

                    super.setupPlayer(stream);
                });
            } else {
                runningTask = ServiceLocator.huaweiService.liveTv().async().getRedirectedUrl(stream.getUrl(), userAgent, (redirection) -> {
                    stream.setUrl(redirection.getUrl());
                    stream.setLabel(redirection.getCookie());

                    super.setupPlayer(stream);
                });
            }
        }
    }

    public void startRecording() {
        // Both branches hide the overlay first. Any other record type does nothing.
        if (recordType == RecordType.NOT_RECORDING) {
            hide();
            recordingInitiator.onRecordClicked();
        } else if (recordType == RecordType.RECORDING_NOW) {
            hide();
            recordingInitiator.showStopConfirmation();
        }
    }

    @Override
    public void updateStreamInfo(PlayerStream stream) {
        super.updateStreamInfo(stream);

        setExtraInfoTextEnabled(ChannelHelper.hasRestrictedPlayback(stream), ChannelHelper.getRestrictionMessage(stream));
        // Play/pause works only on time-shift streams, and restart only on streams with instant
        // restart.
        setPlayPauseEnabled(stream.hasTimeShift());
        setRestartButtonEnabled(stream.hasInstantRestart());
        setProgressTimeTextEnabled(false);

        refreshConcurrencyData();
    }

    private void refreshTitleAlpha(float percent) {
        // An alpha of 1 minus the lane percent: 0.25 gives 0.75. Only a LivePlayerLane on-now
        // module is faded.
        float alpha = 1.0f - percent;
        Module onNow = playerLane.getModuleAdapter().findModuleByTag("tag_player_on_now");
        if (onNow instanceof LivePlayerLane) {
            ((LivePlayerLane) onNow).setAlpha(alpha);
        }
    }

    private void setUnbookedChannelViewVisibility(boolean isVisible) {
        if (isVisible) {
            playerView.addPrimaryBlackout();

            if (this.coverViewCenter.getVisibility() == View.VISIBLE) {
                ViewAnimations.toggleFadeOut(coverViewCenter);
            }

            // Availability is checked for the controller's current channel field.
            ChannelAvailabilityChecker channelAvailability = new ChannelAvailabilityChecker()
                    .loadOttAndIptvChannels(channel.getContentId())
                    .evaluateBooking();

            // Not on the device and not supported gives the device-not-supported text. On the
            // device but not supported gives the content-right restriction text. Every other case
            // gives the unbooked text.
            String messageText = !channelAvailability.isOnDevice() && !channelAvailability.isDeviceSupported() ?
                    LocalizedText.getResourceText(StringResources.player_msg_device_not_supported) :
                    (channelAvailability.isOnDevice() && !channelAvailability.isDeviceSupported()) ?
                            LocalizedText.getResourceText(StringResources.info_title_content_right_restriction_for_OTT) :
                            LocalizedText.getResourceText(StringResources.player_msg_channel_unbooked);


            setExtraInfoTextWithButtonEnabled(true, messageText, LocalizedText.getResourceText(StringResources.player_btn_show_more), view -> {
                // on click
                if (channelAvailability.isOnDevice() && !channelAvailability.isDeviceSupported()) {
                    DialogUtils.showErrorTitleMessage(activity,
                            LocalizedText.getResourceText(StringResources.info_title_content_right_restriction_for_OTT),
                            LocalizedText.getSubscriberFormattedResource(StringResources.info_message_content_right_restriction_for_OTT),
                            null);
                } else if (ServiceLocator.sessionManager.canPurchaseVod()) {
                    NavigationHelper.open(activity, NavigationAction.SETTINGS_PACKAGE_MANAGEMENT.getActionName(), "");
                } else {
                    NavigationHelper.showPackageManagementOverlay(activity);
                }
            });

        } else {
            playerView.removePrimaryBlackout();
            setExtraInfoTextWithButtonEnabled(false, null, null, null);
        }
    }

    private boolean shouldSelectChannel(final ChannelAvailabilityChecker channelAvailability) {
        // A channel is selected when it is bookable, or when it is not on the device and the
        // account is not VOD-only.
        return channelAvailability.isBookable() || (!channelAvailability.isOnDevice() && !ServiceLocator.authManager.isVodOnly());
    }

    private boolean shouldShowUnbookedView(final ChannelAvailabilityChecker channelAvailability) {
        // Combined with shouldSelectChannel, this is true only for a channel that is not bookable,
        // not on the device and not VOD-only. A channel that is on the device but unsupported and
        // unbookable is never selected.
        return !channelAvailability.isBookable() && (
                (!channelAvailability.isOnDevice() || !channelAvailability.isDeviceSupported()) && !ServiceLocator.authManager.isVodOnly()
        );
    }

    private void switchChannel(HuaweiChannel channel, HuaweiPlayBill playBill) {
        // The current playback is torn down before availability is checked: the overlay hides, the
        // forced-stop flag and PIN prompt are cleared and the player stops. A rejected channel
        // therefore leaves nothing playing.
        hideProgress();
        forceHide();
        isStreamForceStopped = false;
        Player player = playerView.getPlayer();
        if (player != null) {
            player.stop();
        }

        activity.clearPinPromptPublic();

        final ChannelAvailabilityChecker channelAvailability = new ChannelAvailabilityChecker()
                .loadOttAndIptvChannels(channel.getContentId())
                .evaluateBooking();

        if (shouldSelectChannel(channelAvailability)) {
            // Must be set before loadPlayerStream, because setPlayerStream and setupPlayer read
            // it.
            isUnbookedMessageVisible = shouldShowUnbookedView(channelAvailability);
            activity.resetPlayBillState();
            activity.setNextPlayBill(playBill);
            activity.loadPlayerStream(PlayerStream.forPlayBill(playBill));
            updatePlayerLane(channel);
        } else {
            ChannelHelper.handlePlaybackState(this.activity, channelAvailability);
        }
    }

    private void updatePlayerLane(HuaweiChannel channel) {
        if (playerLane != null) {
            // Points the lane's on-now module at the new channel, so the lane follows the switch.
            Module onNow = playerLane.getModuleAdapter().findModuleByTag("tag_player_on_now");
            if (onNow instanceof LivePlayerLane) {
                ((LivePlayerLane) onNow).setContentId(channel.getContentId());
            }
        }
    }
}
