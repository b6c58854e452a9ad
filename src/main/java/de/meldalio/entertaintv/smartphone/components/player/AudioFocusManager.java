/*
 * Requests Android audio focus for media playback and reacts to focus changes on behalf of a
 * Player and its PlayerController. Both must be set through setPlayer and setPlayerController;
 * until then, requests, releases and focus callbacks only log and return. A transient loss lowers
 * the volume to 0.3; a permanent loss mutes live content or stops playing content; a gain restores
 * full volume and, for playing non-live content, calls play. If a request is granted at once, it
 * runs the gain path directly.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import androidx.media3.common.Player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import logging.Logger;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "MediaFocusControl";
    /**
     * Applied for both kinds of transient loss, whether or not ducking is allowed.
     */
    private static final float TRANSIENT_FOCUS_LOSS_VOLUME = 0.3f;

    private final AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
            .build();

    /**
     * With willPauseWhenDucked set, the system reports duckable losses to this listener instead of
     * ducking automatically, and onTransientAudioFocusLoss lowers the volume itself.
     */
    private final AudioFocusRequestCompat audioFocusRequest = new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(this)
            .setWillPauseWhenDucked(true)
            .build();

    private final AudioManager audioManager;

    private Player player;

    private PlayerController playerController;

    public AudioFocusManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean checkPreconditions() {
        return player != null && playerController != null;
    }

    private void onAudioFocusGained() {
        if (!checkPreconditions()) {
            Logger.log(TAG, "onAudioFocusGained: Not initialized");
            return;
        }

        // While a PIN challenge is active, a gain changes nothing and the volume stays as the last
        // loss left it.
        if (!playerController.isPinChallengeActive()) {
            Logger.log(TAG, "Gained");

            if (playerController.isLive()) {
                player.setVolume(1.0f);
            } else if (player.isPlaying()) {
                player.setVolume(1.0f);
                // Restores full volume and calls play(false) on the controller when non-live
                // content is still playing.
                playerController.play(false);
            } else {
                // The player is not playing right at this moment.
                // Nothing is needed.
            }
        }
    }

    private void onAudioFocusLoss(int focusChange) {
        if (!checkPreconditions()) {
            Logger.log(TAG, "onAudioFocusLoss %d: Not initialized", focusChange);
            return;
        }

        Logger.log(TAG, "Loss %d", focusChange);

        if (playerController.isLive()) {
            // Live content is muted instead of stopped
            player.setVolume(0.0f);
        } else if (player.isPlaying()) {
            // Some others took over the audio focus, so we need to stop the playback of the player.
            playerController.stop();
        } else {
            // The player is not playing right at this moment.
            // Nothing is needed.
        }
    }

    private void onTransientAudioFocusLoss(int focusChange) {
        if (!checkPreconditions()) {
            Logger.log(TAG, "onTransientAudioFocusLoss %d: Not initialized", focusChange);
            return;
        }

        Logger.log(TAG, "Transient loss %d", focusChange);

        // The same volume is set for live and non-live content; a later gain restores it to 1.0.
        player.setVolume(TRANSIENT_FOCUS_LOSS_VOLUME);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.log(TAG, focusChange + "");
        // Other focus codes are only logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onTransientAudioFocusLoss(focusChange);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onAudioFocusLoss(focusChange);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                onAudioFocusGained();
                break;
        }
    }

    public void releaseAudioFocus() {
        if (!checkPreconditions()) {
            Logger.log(TAG, "releaseAudioFocus: Not initialized");
            return;
        }

        Logger.log(TAG, "Releasing audio focus");
        // Abandons focus by this listener, which matches the listener registered in
        // audioFocusRequest.
        audioManager.abandonAudioFocus(this);
    }

    public void requestAudioFocus() {
        if (!checkPreconditions()) {
            Logger.log(TAG, "requestAudioFocus: Not initialized");
            return;
        }

        final int result = AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest);

        // Check if we have been granted audio focus yet
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.log(TAG, "Audio focus has not been granted yet.");
        } else {
            // A request granted immediately does not arrive as a callback, so the gain handling is
            // run here.
            onAudioFocusGained();

            Logger.log(TAG, "Audio focus granted");
        }
    }

    public void setCaptureEnabled(boolean captureEnabled) {
        // The capture policy is only available from Android 10 (Q)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Sets the app-wide capture policy, letting only the system capture playback audio, or
            // nothing.
            audioManager.setAllowedCapturePolicy(captureEnabled ? AudioAttributes.ALLOW_CAPTURE_BY_SYSTEM : AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

}
