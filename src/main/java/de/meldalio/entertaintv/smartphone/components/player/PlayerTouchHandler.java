/*
 * Turns raw touch events on the player surface into actions. A single tap shows or hides the
 * controls after a 300 ms wait, two taps in that window toggle the video resize mode, and vertical
 * drags step the music volume. Each event that passes the status-bar check is also fed to a
 * HorizontalSwipeDetector, whose pan and swipe callbacks are forwarded to the PlayerController.
 * Touches that begin within 24 dp of the top are swallowed entirely. gestureHandled carries across
 * events so that a touch used for volume or swiping does not also show the controls when the
 * delayed tap runs.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.media3.ui.AspectRatioFrameLayout;

import logging.Logger;
import de.meldalio.entertaintv.smartphone.components.HorizontalSwipeDetector;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;

public class PlayerTouchHandler implements HorizontalSwipeDetector.SwipeListener {

    private final static String TAG = PlayerTouchHandler.class.getSimpleName();
    /**
     * Created without a Looper argument, so the constructing thread must have a Looper; the
     * delayed tap runnable runs on it.
     */
    private final Handler handler = new Handler();

    private static final int CLICK_HANDLING_TIMEOUT = 300;
    private static final float MIN_Y = AppUtils.dpToPx(24);

    private final AudioManager audioManager;
    /**
     * One volume step per 10% of screen height dragged; on a 2000 px tall display that is 200 px.
     */
    private final float volumeMovementThreshold;
    private final float volumeXMovementLimit;
    private final float volumeMovementTopLimit;
    private final PlayerController playerController;
    private final HorizontalSwipeDetector horizontalSwipeDetector;
    /**
     * Counts ACTION_DOWN events since the last reset. A second tap arriving before clickRunnable
     * fires makes the count 2, which triggers the double click.
     */
    private int clickCount;

    private float lastY;
    private float lastX;
    private float xMovement;
    private float yMovement;
    private boolean inStatusBarArea;

    // set when a touch was consumed by a gesture (volume change, swipe);
    // such a touch does not show the controls
    private boolean gestureHandled;

    PlayerTouchHandler(PlayerController playerController) {
        volumeMovementThreshold = playerController.getResources().getDisplayMetrics().heightPixels * 0.1f;
        volumeXMovementLimit = AppUtils.dpToPx(48);
        volumeMovementTopLimit = AppUtils.dpToPx(48);
        this.playerController = playerController;
        audioManager = (AudioManager) playerController.getContext().getSystemService(Context.AUDIO_SERVICE);
        horizontalSwipeDetector = new HorizontalSwipeDetector(playerController.getContext(), this);
    }

    private void adjustVolume(boolean up) {
        if (!DeviceFlags.isVolumeControlDisabled()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        }
    }

    // toggles the resize mode between RESIZE_MODE_FIT and RESIZE_MODE_ZOOM
    private void onDoubleClick() {
        // Any resize mode other than FIT or ZOOM is left unchanged.
        if (playerController.playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
            playerController.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } else if (playerController.playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            playerController.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    public void cancelClickRunnable() {
        handler.removeCallbacks(clickRunnable);
    }

    private final Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // Visible controls are always hidden. Hidden ones are shown only when no gesture
            // consumed the touch. A live player showing a blocking message gets just the toolbar
            // and lane.
            if (playerController.isShowing()) {
                playerController.hide();
            } else if (!gestureHandled && playerController.canHideCoverImageInTsIrMode()) {
                if (playerController.isLive() && playerController.isBlockingMessageVisible()) {
                    playerController.showToolBar();
                    playerController.showPlayerLane();
                } else {
                    playerController.show();
                }
            }
            // Resets both tap state and gesture state, so the next touch starts fresh.
            clickCount = 0;
            gestureHandled = false;
        }
    };

    boolean handleTouch(MotionEvent event) {

        boolean touchEventHandled = true;

        // Once a touch starts in the status bar area, every event is consumed until its ACTION_UP
        // or ACTION_CANCEL.
        if (inStatusBarArea) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                inStatusBarArea = false;
            }
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Returns before the swipe detector sees this ACTION_DOWN, and the status-bar
                // branch above keeps the whole touch from it.
                if (event.getRawY() < MIN_Y) {
                    inStatusBarArea = true;
                    return true;
                }

                clickCount++;
                lastY = event.getRawY();
                lastX = event.getRawX();
                xMovement = yMovement = 0;

                if (playerController.isShowing()) {
                    playerController.show(0);
                }

                touchEventHandled = true;
                break;

            case MotionEvent.ACTION_UP:
                if (clickCount <= 1) {
                    handler.postDelayed(clickRunnable, CLICK_HANDLING_TIMEOUT);
                    // A single tap's ACTION_UP is the only case that reports the event as
                    // unhandled.
                    touchEventHandled = false;
                } else {
                    cancelClickRunnable();
                    onDoubleClick();
                    clickCount = 0;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                float tempY = event.getRawY();
                float tempX = event.getRawX();

                // lastY - tempY is positive when the finger moves up, so an upward drag raises the
                // volume.
                yMovement += (lastY - tempY);
                xMovement += (lastX - tempX);

                lastY = tempY;
                lastX = tempX;

                touchEventHandled = true;

                // Volume changes only below the top 48 dp and while horizontal drift stays under
                // 48 dp. Resetting yMovement after each step lets a long drag produce several
                // steps.
                if (tempY > volumeMovementTopLimit && Math.abs(xMovement) < volumeXMovementLimit) {
                    if (yMovement > volumeMovementThreshold) {
                        yMovement = 0;

                        // this action is interactive, no need extra gesture to hide the controls
                        gestureHandled = true;

                        adjustVolume(true);
                    } else if (yMovement < -volumeMovementThreshold) {
                        yMovement = 0;
                        gestureHandled = true;
                        adjustVolume(false);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                clickCount = 0;
                playerController.hide();
                break;
        }

        // Once true, the flag stays set until clickRunnable runs, even if later events are not
        // swipes.
        gestureHandled = gestureHandled || horizontalSwipeDetector.onTouchEvent(event);
        Logger.info(TAG, "gesture handled: " + gestureHandled);

        return touchEventHandled;
    }

    @Override
    public void onNonSwipeTouchUp() {
        playerController.onNonSwipeTouchUp();
    }

    @Override
    public void onPan(float dx) {
        playerController.onPanGesture(dx);
    }

    @Override
    public void onSwipe(HorizontalSwipeDetector.Direction direction, float velocityX) {
        Logger.debug("SWIPE", direction.name());
        // Any direction other than RIGHT_TO_LEFT is treated as a request for the previous channel.
        if (direction == HorizontalSwipeDetector.Direction.RIGHT_TO_LEFT) {
            playerController.playNextChannel(velocityX);
        } else {
            playerController.playPreviousChannel(velocityX);
        }
    }

}
