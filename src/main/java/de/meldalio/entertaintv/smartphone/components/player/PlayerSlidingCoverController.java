/*
 * Drives two full-width cover views, parked one screen width off each side of the player, that
 * follow a horizontal drag and either snap back or slide in to announce the previous or next
 * program. Drags add up in currentTranslation, and both covers are placed relative to their parked
 * positions. On release, onTouchUp chooses between animateBack and animateToEnd. The enabled flag
 * is cleared while any animation runs, so input is ignored until the animation's end callback sets
 * it again. After a completed slide-in, a main-thread handler resets the cover, then reports the
 * stored program pair to the TransitionListener.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import logging.Logger;
import animation.AnimationEndListener;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;

public class PlayerSlidingCoverController {

    private final static String TAG = PlayerSlidingCoverController.class.getSimpleName();

    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * Delay in ms between the end of the slide-in (or fade) and the reset plus listener callback.
     */
    private static final int CALLBACK_DELAY = 150;
    private static final int ANIM_BACK = 200;
    /**
     * Upper bound in ms for the slide-in duration computed from swipe velocity.
     */
    private static final int ANIM_END_MAX = 450;
    private static final int ANIM_FADE_OUT = 150;

    private PlayerCoverView leftCoverView;
    private PlayerCoverView rightCoverView;

    private TransitionListener transitionListener;
    private float screenSize;
    /**
     * Sum of all dx since the last reset; negative means the right cover has been pulled in,
     * positive the left one.
     */
    private float currentTranslation;

    private boolean fadeOutOnEnd;
    private boolean enabled = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Pair<HuaweiChannel, HuaweiPlayBill> nextProgram;
    private Pair<HuaweiChannel, HuaweiPlayBill> previousProgram;

    public interface TransitionListener {
        void onFinishedAnimationToEnd(HuaweiChannel channel, HuaweiPlayBill playBill, boolean next);
    }

    public PlayerSlidingCoverController(PlayerCoverView left,
                                        PlayerCoverView right,
                                        TransitionListener listener) {
        this.leftCoverView = left;
        this.rightCoverView = right;
        this.transitionListener = listener;
        // The left view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) left.getContext();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Uses the real display width, including system decorations, as the parking distance for
        // both covers.
        this.screenSize = size.x;
        this.leftCoverView.setTranslationX(-screenSize);
        this.rightCoverView.setTranslationX(screenSize);
    }

    /**
     * Translation by distance dx
     *
     * @param dx Distance in px
     */
    public void translate(float dx) {
        if (!enabled) {
            return;
        }
        // With a 1080 px screen and accumulated -300, the right cover sits at 780 and the left at
        // -1380.
        currentTranslation += dx;
        Logger.debug(TAG, "onPan: dx = %f, currentTranslation = %f", dx, currentTranslation);
        updateViewTranslation();
    }

    private void updateViewTranslation() {
        leftCoverView.setTranslationX(-screenSize + currentTranslation);
        rightCoverView.setTranslationX(+screenSize + currentTranslation);
    }

    /**
     * Animates view back. Used when user cancels swipe to next program.
     */
    public void animateBack() {
        if (!enabled) {
            return;
        }
        // A translation of exactly zero starts no animation and leaves enabled unchanged.
        if (currentTranslation < 0) {
            animateBack(rightCoverView, screenSize);
        } else if (currentTranslation > 0) {
            animateBack(leftCoverView, -screenSize);
        }
    }

    /**
     * Animates view full to screen.
     *
     * @param next            True if view should be animated to the left, false to the right.
     * @param velocityInPxPerS The velocity the user was swiping with.
     */
    public void animateToEnd(boolean next, float velocityInPxPerS) {
        if (!enabled) {
            return;
        }
        long animationDuration;
        // The duration is the current translation divided by velocity in px/ms, capped at
        // ANIM_END_MAX. Example: -540 px at -2000 px/s gives 2 px/ms and 270 ms. Velocity 1 px/s,
        // as onTouchUp passes, gives a huge value that is capped to 450 ms. Zero velocity jumps
        // with no animation.
        if (velocityInPxPerS != 0) {
            float velocityInPxPerMs = velocityInPxPerS / 1000;
            float distance = currentTranslation / velocityInPxPerMs;
            animationDuration = Math.min((long) Math.abs(distance), ANIM_END_MAX);
        } else {
            animationDuration = 0;
        }
        if (next) {
            animateViewToEnd(rightCoverView, next, screenSize, animationDuration);
            // The cover that is not sliding in is snapped back to its parked spot.
            leftCoverView.setTranslationX(-screenSize);
        } else {
            animateViewToEnd(leftCoverView, next, -screenSize, animationDuration);
            rightCoverView.setTranslationX(+screenSize);
        }
    }

    private void animateBack(PlayerCoverView v, float translation) {
        Logger.debug(TAG, "Animating back");
        enabled = false;
        // Cancels any running animation on this view before starting a new one.
        v.animate().cancel();
        v.animate().translationX(translation).setDuration(ANIM_BACK).setInterpolator(INTERPOLATOR).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end callback clears the translation and re-enables input; until then
                // translate, animateBack and animateToEnd return early.
                currentTranslation = 0;
                enabled = true;
            }
        }).start();
    }

    private void animateViewToEnd(final PlayerCoverView v, final boolean next, final float initialTranslation, long duration) {
        Logger.debug(TAG, "Animating to end (next: %b) in %d ms. Initial translation: %f", next, duration, initialTranslation);
        // Stays disabled through the slide, the optional fade and the CALLBACK_DELAY, until the
        // posted reset runs.
        enabled = false;
        v.animate().cancel();
        v.animate().translationX(0).setDuration(duration).setInterpolator(INTERPOLATOR).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fadeOutOnEnd) {
                    animateOutOnEnd(v, next, initialTranslation);
                } else {
                    onEndAnimationFinished(v, next, initialTranslation);
                }
            }
        }).start();
    }

    private void animateOutOnEnd(final PlayerCoverView v, final boolean next, final float initialTranslation) {
        // Detaches the slide-in listener from the view's animator before the fade is chained.
        v.animate().setListener(null);
        v.animate().alpha(0).setDuration(ANIM_FADE_OUT).setInterpolator(INTERPOLATOR).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEndAnimationFinished(v, next, initialTranslation);
            }
        }).start();
    }

    private void onEndAnimationFinished(PlayerCoverView v, boolean next, float initialTranslation) {

        // discarding previously posted callbacks
        handler.removeCallbacksAndMessages(null);

        // Resets the view and notifies the listener after a short delay.
        handler.postDelayed(() -> {
            // Moves the cover back off-screen and restores its alpha after a fade.
            v.setTranslationX(initialTranslation);
            v.setAlpha(1);
            currentTranslation = 0;
            // next selects the pair set by setNextProgram; a null pair skips the callback but
            // still re-enables input.
            Pair<HuaweiChannel, HuaweiPlayBill> program = next ? nextProgram : previousProgram;
            if (program != null) {
                transitionListener.onFinishedAnimationToEnd(program.first, program.second, next);
            }
            enabled = true;
        }, CALLBACK_DELAY);
    }

    public Pair<HuaweiChannel, HuaweiPlayBill> getNextProgram() {
        return nextProgram;
    }

    public Pair<HuaweiChannel, HuaweiPlayBill> getPreviousProgram() {
        return previousProgram;
    }

    public void onTouchUp() {
        if (!enabled) {
            return;
        }
        // Less than half a screen width of drag snaps back. Otherwise a negative translation, from
        // dragging left, means the next program.
        if (Math.abs(currentTranslation) < screenSize / 2) {
            animateBack();
        } else {
            boolean next = currentTranslation < 0;
            animateToEnd(next, 1f);
        }
    }

    public void setEnabled(boolean enable) {
        // This flag is overwritten by the animations; a false set during an animation is undone
        // when that animation ends.
        this.enabled = enable;
    }

    public void setFadeOutOnEnd(boolean fadeOutOnEnd) {
        this.fadeOutOnEnd = fadeOutOnEnd;
    }

    public void setNextProgram(Pair<HuaweiChannel, HuaweiPlayBill> program) {
        nextProgram = program;
        ChannelAvailabilityChecker availabilityChecker = null;
        // A null program yields no availability checker, and refreshCover hides the right cover.
        if (program != null) {
            availabilityChecker = new ChannelAvailabilityChecker()
                    .loadOttAndIptvChannels(program.first.getContentId())
                    .evaluateBooking();
        }
        refreshCover(rightCoverView, program, availabilityChecker);
    }

    public void setPreviousProgram(Pair<HuaweiChannel, HuaweiPlayBill> program) {
        previousProgram = program;
        ChannelAvailabilityChecker availabilityChecker = null;
        if (program != null) {
            availabilityChecker = new ChannelAvailabilityChecker()
                    .loadOttAndIptvChannels(program.first.getContentId())
                    .evaluateBooking();
        }
        refreshCover(leftCoverView, program, availabilityChecker);
    }

    private void refreshCover(PlayerCoverView v,
                              Pair<HuaweiChannel, HuaweiPlayBill> program,
                              ChannelAvailabilityChecker availabilityChecker) {
        if (program != null) {

            // Prefers the program image; without one, the channel logo is shown as the cover
            // instead.
            v.setChannelLogo(ChannelHelper.formatText(program.first.getChannelLogoUrl()));

            if (TextUtils.isEmpty(program.second.getImageUrl())) {
                v.setOverlayImageVisibility(false);
                v.setLogoImageVisibility(true);
                v.setCoverLogoUrl(program.first.getChannelLogoUrl());
            } else {
                v.setOverlayImageVisibility(true);
                v.setLogoImageVisibility(false);
                v.setImageUrl(program.second.getImageUrl());
            }

            v.setTitle(EpisodeTitleFormatter.fromPlayBill(program.second));

            // The blocking overlay is shown whenever the program is judged not playable.
            v.setOverlayVisible(!isChannelPlayable(program.second, availabilityChecker));

            v.setVisibility(View.VISIBLE);

        } else {
            v.setVisibility(View.GONE);
        }
    }

    private boolean isChannelPlayable(HuaweiPlayBill playBill,
                                      ChannelAvailabilityChecker availabilityChecker) {
        // A missing checker counts as not bookable. A bookable channel is still rejected when
        // parental control blocks the program's rating.
        boolean isChannelAvailable = availabilityChecker != null && availabilityChecker.isBookable();
        return isChannelAvailable && !ParentalControl.getInstance().isAssetBlocked(playBill.getRatingIdInt());
    }

}
