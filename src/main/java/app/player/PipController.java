/*
 * Manages picture-in-picture for a player activity. If PIP is supported, the constructor builds
 * the PIP params and a player listener that finishes the activity on playback end or error. It
 * also builds a receiver for play and pause broadcasts. onPipModeChanged connects these on
 * entering PIP and disconnects them on leaving. While in PIP, updatePipActions keeps one play or
 * pause button matching the player state, and taps on it return through the receiver.
 */
package app.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.core.ServiceLocator;
import logging.Logger;
import app.resources.DrawableIds;
import app.resources.StringResources;

import de.meldalio.entertaintv.player.MagentaPlayerView;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.components.player.PlayerController;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.Collections;
import java.util.List;

public class PipController {

    private static final String ACTION_MEDIA_CONTROL = "media_control";
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;

    private Player.Listener playerListener;
    /**
     * Set when PIP is left and never cleared in this class.
     */
    private boolean exitRequested;
    /**
     * Recomputed on each mode change. When false, no actions are shown and broadcasts are ignored.
     */
    private boolean playPauseEnabled;
    private boolean receiverRegistered;
    private FragmentActivity activity;
    private PictureInPictureParams.Builder paramsBuilder;
    private BroadcastReceiver mediaReceiver;
    private MagentaPlayerView playerView;
    private boolean inPip;

    /**
     * When PIP is unsupported the constructor returns early, so every field keeps its default of
     * null or false.
     */
    @SuppressLint("NewApi")
    public PipController(final FragmentActivity activity, MagentaPlayerView playerView) {
        if (!isPipSupported(activity)) {
            return;
        }
        this.activity = activity;
        this.playerView =  playerView;
        paramsBuilder = PipParamsFactory.createParamsBuilder()
                .setActions(null);

        playerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updatePipActions(isPlaying);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Reaching STATE_ENDED, or any player error, unregisters the receiver and
                // closes the activity.
                if (Player.STATE_ENDED == playbackState) {
                    finishPlayer();
                }
            }

            @Override
            public void onPlayerError(PlaybackException e) {
                finishPlayer();
            }
        };

        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent newIntent) {
                // Handles only the media-control action, and only while play/pause is enabled and
                // a player exists. An unknown control type does nothing.
                final Player player = playerView.getPlayer();
                if (newIntent == null || !ACTION_MEDIA_CONTROL.equals(newIntent.getAction())) {
                    return;
                }
                if (playPauseEnabled && player != null) {
                    final int controlType = newIntent.getIntExtra(EXTRA_CONTROL_TYPE, 0 /*unknown*/);
                    switch (controlType) {
                        case CONTROL_TYPE_PLAY:
                            player.play();
                            break;

                        case CONTROL_TYPE_PAUSE:
                            player.pause();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Compares the device model against the control-metadata list without regard to case. An empty
     * list or a missing model means the device is not blacklisted.
     */
    private static boolean isModelBlacklisted() {
        List<String> blacklist = ServiceLocator.serviceRegistry.getControlMetadata().getPipBlacklist();
        if (!AppUtils.isEmptyCollection(blacklist) && (android.os.Build.MODEL != null)) {
            for (String model : blacklist) {
                if (android.os.Build.MODEL.equalsIgnoreCase(model)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires API 26 or later, a model not on the blacklist, a live activity and the PIP system
     * feature. The check is run again on every use rather than cached.
     */
    private boolean isPipSupported(final Activity activity) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                && !isModelBlacklisted()
                && AppUtils.isActivityAlive(activity) && activity.getPackageManager() != null
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerMediaReceiver() {
        // Unregistering first prevents a double registration. Above API 33 the receiver is
        // registered as not exported.
        unregisterMediaReceiver();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mediaReceiver, new IntentFilter(ACTION_MEDIA_CONTROL), Context.RECEIVER_NOT_EXPORTED);
        } else activity.registerReceiver(mediaReceiver, new IntentFilter(ACTION_MEDIA_CONTROL));
        receiverRegistered = true;
    }

    private void unregisterMediaReceiver() {
        // The flag keeps this from unregistering a receiver that is not registered, which the
        // platform rejects with an exception.
        if (receiverRegistered) {
            activity.unregisterReceiver(mediaReceiver);
        }
        receiverRegistered = false;
    }

    private void updatePipActions(boolean isPlaying) {
        if (playPauseEnabled) {
            // The button offers pause while playing and play otherwise. Each control type uses its
            // own request code, because PendingIntent identity ignores extras and the two intents
            // would otherwise share one PendingIntent.
            final Icon icon = Icon.createWithResource(activity, isPlaying ? DrawableIds.ic_player_pause : DrawableIds.ic_player_play_small);
            final String title = LocalizedText.getResourceText(isPlaying ? StringResources.download_notification_pause : StringResources.download_notification_play);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    activity,
                    isPlaying ? CONTROL_TYPE_PAUSE : CONTROL_TYPE_PLAY,
                    new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, isPlaying ? CONTROL_TYPE_PAUSE : CONTROL_TYPE_PLAY),
                    PendingIntent.FLAG_IMMUTABLE);
            paramsBuilder.setActions(Collections.singletonList(RemoteActionFactory.createRemoteAction(icon, title, title, pendingIntent)));
        } else {
            paramsBuilder.setActions(null);
        }

        // Pushing the params makes the change visible in a PIP window already on screen.
        if(isPipSupported(activity)) {
            activity.setPictureInPictureParams(paramsBuilder.build());
        }
    }

    public void enterPip() {
        if(!isPipSupported(activity)) {
            return;
        }
        activity.enterPictureInPictureMode(paramsBuilder.build());
    }

    public void finishPlayer() {
        unregisterMediaReceiver();
        activity.finish();
    }

    public boolean isExitRequested() {
        return exitRequested;
    }

    /**
     * Asks the system, whereas isInPip returns the state last recorded by onPipModeChanged.
     */
    public boolean isPipActive() {
        return isPipSupported(activity) && activity.isInPictureInPictureMode();
    }

    public boolean isInPip() {
        return inPip;
    }

    public void releaseReceiver() {
        unregisterMediaReceiver();
    }

    @SuppressLint("NewApi")
    public void onPipModeChanged(boolean isInPipMode, PlayerController playerController) {
        final Player player = playerView.getPlayer();
        if (!isPipSupported(activity) || player == null) {
            return;
        }
        Logger.log("onPictureInPictureModeChanged: " + isInPipMode);
        // Live streams never get the play/pause action, whatever the controller allows.
        playPauseEnabled = playerController.isPlayPauseEnabled() && !playerController.isLive();
        inPip = isInPipMode;

        // Entering PIP assumes playback is running, so it starts with the pause action, and the
        // listener keeps it in step afterwards. Leaving removes the listener and the receiver.
        if (isInPipMode) {
            player.addListener(playerListener);
            playerController.enterPictureInPictureMode();
            registerMediaReceiver();
            updatePipActions(/* isPlaying */ true);
        } else {
            exitRequested = true;
            playerController.exitPictureInPictureMode();
            player.removeListener(playerListener);
            unregisterMediaReceiver();
        }
    }

    /**
     * Unregisters the receiver, sends this task to the back and starts PlayerActivity with
     * reorder-to-front, which brings an existing instance forward instead of creating a new one.
     */
    public void returnToPlayer() {
        unregisterMediaReceiver();
        activity.moveTaskToBack(false);
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
