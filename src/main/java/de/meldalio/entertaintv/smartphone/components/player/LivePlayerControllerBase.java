/*
 * Shared base for live-TV player controllers: it keeps the latest EIT event info, the channel
 * being played and a live concurrency manager in step with the player and the activity life cycle.
 * Swipes, pans and the accessibility next/previous buttons all go to the sliding cover controller,
 * which init only creates when the controller is not for a recording. setPlayerStream and
 * setConcurrencyManager feed refreshConcurrencyData, which keeps, switches or starts the
 * concurrency lock depending on whether the channel and media ids changed. onPause saves the
 * playback position and playing state, onStop stops the player and unlocks the concurrency
 * manager, and onStart locks it again if onStop had paused it. Subclasses fill in the empty seek
 * and stream hooks.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;

import app.player.PlayerStream;

import androidx.media3.common.Player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;

import de.meldalio.entertaintv.player.model.EitMessage;
import de.meldalio.entertaintv.services.concurrency.ConcurrencyManager;
import de.meldalio.entertaintv.services.concurrency.LiveConcurrencyManager;
import de.meldalio.entertaintv.services.model.StreamingQuality;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.StringResources;

import logging.Logger;

import java.util.Objects;

public abstract class LivePlayerControllerBase extends PlayerController implements PlayerController.EitMessageHandler, PlayerSlidingCoverController.TransitionListener {

    private static final String TAG = "LivePlayerControllerBase";

    /**
     * Last message stored by setLastEitMessage and compared with each incoming one to decide
     * whether the event info counts as new; null until the first message or after
     * resetLastEitMessage.
     */
    protected EitMessage lastEitMessage = null;

    protected boolean isUnbookedMessageVisible = false;

    /**
     * Assigned in setConcurrencyManager through a cast, so any manager passed there must be a
     * LiveConcurrencyManager or the cast throws ClassCastException.
     */
    protected LiveConcurrencyManager concurrencyManager = null;

    /**
     * When non-null, onStart adds this listener to the current player each time it runs.
     */
    protected Player.Listener onResumeListener;

    protected boolean streamIsLoaded = false;
    /**
     * Whether the player was playing at the moment onPause ran.
     */
    protected boolean isLastStatePlaying;

    /**
     * Segment timestamp captured in onPause; stays 0 until the first pause.
     */
    protected long lastPlaybackTimestamp = 0L;

    int lastSeekBarPosition;

    int newSeekBarPosition;

    /**
     * not visible
     */
    protected boolean isInBackground = false;

    protected boolean playWhenLoaded = false;

    /**
     * Resolved from the stream source in refreshConcurrencyData; keeps its previous value when the
     * source is neither a play bill nor a channel.
     */
    protected HuaweiChannel channel;
    protected void checkPositionAndRestartIfNeeded() {}


    public LivePlayerControllerBase(Context context) {
        super(context);
    }

    public LivePlayerControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerControllerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Turns the stream's quality name into a channel definition and asks the OTT channel service
     * for the physical channel of the current channel at that definition; it reads the channel
     * field, so refreshConcurrencyData sets that first and handles a null result.
     */
    private HuaweiPhysicalChannel getPlayablePhysicalChannel() {
        String channelDefinition = StreamingQuality.fromName(playerStream.getQuality()).toChannelDefinition();
        return ServiceLocator.huaweiService.channel().ott().getPlayablePhysicalChannel(channel, channelDefinition);
    }

    public EitMessage getLastEitMessage() {
        return lastEitMessage;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Here the cover controller is only created for live playback, which is why every cover
        // method below checks slidingCoverController for null.
        if (!isRecording()) {
            slidingCoverController = new PlayerSlidingCoverController(coverViewLeft, coverViewRight, this);
        }

        // The explicit next/previous buttons appear only for screen-reader users on live playback;
        // they take the same path as a swipe, with velocity 0.
        if (isScreenReaderActive && !isRecording()) {

            imageViewAccessibilityNextChannel.setVisibility(View.VISIBLE);
            imageViewAccessibilityPreviousChannel.setVisibility(View.VISIBLE);

            imageViewAccessibilityNextChannel.setOnClickListener((view) -> {
                playNextChannel(0);
            });

            imageViewAccessibilityPreviousChannel.setOnClickListener((view) -> {
                playPreviousChannel(0);
            });

        } else {

            imageViewAccessibilityNextChannel.setVisibility(View.GONE);
            imageViewAccessibilityPreviousChannel.setVisibility(View.GONE);

        }
    }


    /**
     * Hands both neighbouring programmes to the cover controller so it always holds the current
     * previous and next entries.
     */
    public void onNeighborProgramsChanged(Pair<HuaweiChannel, HuaweiPlayBill> previousProgram, Pair<HuaweiChannel, HuaweiPlayBill> nextProgram) {
        if (slidingCoverController != null) {
            slidingCoverController.setPreviousProgram(previousProgram);
            slidingCoverController.setNextProgram(nextProgram);
        }
    }

    @Override
    public void onNonSwipeTouchUp() {
        if (slidingCoverController != null) {
            slidingCoverController.onTouchUp();
        }
    }

    @Override
    public void onPanGesture(float x) {
        if (slidingCoverController != null) {
            slidingCoverController.translate(x);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Player Activity life-cycle
    //----------------------------------------------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        streamIsLoaded = false;
        // In the activity life cycle onStop follows onPause and stops the player, so the position
        // and playing state must be read here, before that happens.
        lastPlaybackTimestamp = getCurrentSegmentTimestamp();
        isLastStatePlaying = playerView.getPlayer().isPlaying();
        Logger.info(TAG, "lastPlaybackTimestamp onPause: " + Utils.getTimestampInSafiDateTimeString(lastPlaybackTimestamp));
    }


    @Override
    protected void onSeekBarChangeStopped(SeekBar seekBar) {
        super.onSeekBarChangeStopped(seekBar);
        // When the user releases the seek bar the subclass hook applies the chosen position; true
        // asks it to store the progress as well.
        applyProgress(true);

    }

    @Override
    protected void onSeekBarChanged(SeekBar seekBar, long progressTime) {
        super.onSeekBarChanged(seekBar, progressTime);
        // Passes the raw seek bar position, not the converted progress time, to the subclass hook.
        onSeekBarProgressChanged(seekBar.getProgress());
    }

    /**
     * progress was modified by user
     */
    protected void onSeekBarProgressChanged(int newSeekBarPosition) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Undoes what onStop did: marks the controller visible, registers the resume listener
        // again, asks the activity to resume the live stream and relocks concurrency.
        isInBackground = false;

        if (onResumeListener != null) {
            playerView.getPlayer().addListener(onResumeListener);
        }

        activity.resumeLiveStream();

        // getPaused is true after onStop set it; a manager that was never paused is left as it is.
        if (concurrencyManager != null && concurrencyManager.getPaused()) {
            concurrencyManager.lock();
        }

    }

    @Override
    protected void onStartSeekBarTouch(SeekBar seekBar, long progressTime) {
        super.onStartSeekBarTouch(seekBar, progressTime);
        // The position is saved as the drag begins, so the subclass hooks have the position from
        // before the seek.
        storeCurrentPlaybackPosition();

    }

    /**
     * Empty hooks for subclasses: applyProgress runs when a seek ends and
     * storeCurrentPlaybackPosition when one begins.
     */
    protected void applyProgress(boolean storeProgress) {

    }

    protected void storeCurrentPlaybackPosition() {

    }

    @Override
    public void onStop() {
        super.onStop();
        isInBackground = true;
        // The player is stopped, not paused, and the concurrency slot is released and flagged
        // paused so onStart knows to lock it again.
        playerView.getPlayer().stop();

        if (concurrencyManager != null) {
            concurrencyManager.unlock();
            concurrencyManager.setPaused(true);
        }
    }

    protected void onStreamLoadFinished() {

    }
    //----------------------------------------------------------------------------------------------
    // Cover controller stuff
    //----------------------------------------------------------------------------------------------

    @Override
    public void playNextChannel(float velocity) {
        // Both directions animate the cover to its end; true means next and false previous, and
        // velocity carries the swipe speed (0 from the accessibility buttons).
        if (slidingCoverController != null) {
            slidingCoverController.animateToEnd(true, velocity);
        }
    }

    @Override
    public void playPreviousChannel(float velocity) {
        if (slidingCoverController != null) {
            slidingCoverController.animateToEnd(false, velocity);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Live stream dependency
    //----------------------------------------------------------------------------------------------

    protected void refreshConcurrencyData() {

        // Points the concurrency manager at the channel being played; with no stream or no manager
        // nothing happens.
        if (playerStream == null) {
            // no stream is set
            return;
        }

        if (concurrencyManager != null) {


            if (playerStream.getSource() instanceof HuaweiPlayBill) {
                HuaweiPlayBill huaweiPlayBill = (HuaweiPlayBill) playerStream.getSource();

                // A play bill carries only a channel id, so the channel is looked up in the cached
                // channel list and can come back null.
                channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(huaweiPlayBill.getChannelid());


            } else if (playerStream.getSource() instanceof HuaweiChannel) {

                channel = (HuaweiChannel) playerStream.getSource();


            }

            if (channel != null) {
                HuaweiPhysicalChannel physicalChannel = getPlayablePhysicalChannel();

                if (concurrencyManager != null) {

                    // With no playable physical channel the manager is unlocked and keeps its old
                    // ids.
                    if (channel == null || physicalChannel == null) {
                        Logger.warn("Live concurrency could not be initialized!");
                        concurrencyManager.unlock();
                        return;
                    }

                    // The content id becomes the play id and the media id the session id. Three
                    // cases follow: matching ids on a running manager change nothing; a running
                    // manager on other ids releases its play and locks again in the release
                    // callback, with the new ids set right after releasePlay is called; a manager
                    // that is not running gets the new ids and is locked at once.
                    String newCID = channel.getContentId();
                    String newSID = physicalChannel.getMediaId();

                    // check if we are on the same channel
                    if (Objects.equals(newSID, concurrencyManager.getSessionId()) && Objects.equals(newCID, concurrencyManager.getPlayId()) && concurrencyManager.getRunning()) {
                        if (newCID != null && newSID != null) {
                            Logger.verbose(String.format("Same channel (channelId=%s, mediaId=%s)", newCID, newSID));
                        }
                    } else if (concurrencyManager.getRunning()) {
                        Logger.debug(TAG, "refreshConcurrencyData isActive=true");
                        // The callback reads the field again before locking, so a manager cleared
                        // in the meantime is not used.
                        concurrencyManager.releasePlay((consumer) -> {

                            // restart with the new media
                            if (concurrencyManager != null) {
                                concurrencyManager.lock();
                            }
                        });
                        concurrencyManager.setPlayId(newCID);
                        concurrencyManager.setSessionId(newSID);
                    } else {
                        // The ids are set before lock so that the new lock is for this channel.
                        concurrencyManager.setPlayId(newCID);
                        concurrencyManager.setSessionId(newSID);
                        Logger.debug(TAG, "refreshConcurrencyData active=false");
                        // not locked
                        concurrencyManager.lock();
                    }
                }
            }
        }
    }

    /**
     * After this, the next message counts as new unless the activity is already showing event
     * info.
     */
    public void resetLastEitMessage() {
        lastEitMessage = null;
    }


    protected void revertLivePlayer() {
        // Acts only while the activity is alive and has a player: it pauses playback, tells the
        // user they are watching live, reloads the channel at the current index and puts the
        // activity back into live mode.
        Player livePlayer = playerView.getPlayer();
        if (AppUtils.isActivityAlive(activity) && livePlayer != null) {
            if (livePlayer.isPlaying()) {
                livePlayer.pause();
            }
            Snackbar.message(activity, LocalizedText.getResourceText(StringResources.player_msg_watching_live));
            Logger.info(TAG, "----------------  !!!!!!!!!!!!!!!!! REVERTING TO LIVE PLAYER !!!!!!!!!!!!!!!!! ---------------- ");
            activity.switchToChannel(activity.getCurrentChannelIndex());
            activity.setLiveMode(true);
        }
    }

    @Override
    public void setLastEitMessage(final EitMessage lastEitMessage) {
        // A null message is ignored, so it never clears the stored one.
        if (lastEitMessage == null) {
            return;
        }

        Logger.info(TAG, "Eit : " + lastEitMessage);
        boolean isNew = false;
        Logger.info(TAG, "EIT lastEitMessage \n " + this.lastEitMessage + " \n eitMessage: \n" + lastEitMessage);
        // isNew is true when nothing is stored and no event info is shown, or when the stored
        // message is not equal to the incoming one. Example: stored null with info shown and
        // incoming E gives false; stored E and incoming F gives true; stored E and incoming E
        // gives false.
        if (this.lastEitMessage != null || activity.isEitDisplayed()) {
            if (this.lastEitMessage != null && !this.lastEitMessage.equals(lastEitMessage)) {
                isNew = true;
            }
        } else {
            isNew = true;
        }

        this.lastEitMessage = lastEitMessage;
        // Event progress is reset to 0 for the incoming event before the info is shown.
        activity.updateEventProgress(0, lastEitMessage.getEventId());
        activity.showEventInfo(lastEitMessage.getEventId(), isNew);


    }

    //----------------------------------------------------------------------------------------------
    // PlayerController
    //----------------------------------------------------------------------------------------------
    @Override
    public void setPlayerStream(PlayerStream streamRequest) {
        Logger.info(TAG, " LivePlayerControllerBase setPlayerStream %s ", streamRequest);
        // A null request closes the activity and never reaches the superclass.
        if (streamRequest == null) {
            activity.finish();
            return;
        }

        super.setPlayerStream(streamRequest);

        if (slidingCoverController != null) {

            // The cover updater is moved to the new channel's content id first, so the previous
            // and next programmes copied into the cover match that channel.
            PlayerCoverUpdater updater = activity.getCoverUpdater();
            updater.setCurrentChannelId(streamRequest.getContentId());

            slidingCoverController.setPreviousProgram(updater.getPreviousProgram());
            slidingCoverController.setNextProgram(updater.getNextProgram());
        }
    }

    @Override
    public void setConcurrencyManager(ConcurrencyManager concurrencyManager) {
        // Refreshing straight away locks or switches the manager for the stream that is already
        // set.
        this.concurrencyManager = (LiveConcurrencyManager) concurrencyManager;
        refreshConcurrencyData();
    }

}
