package de.meldalio.entertaintv.smartphone.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.core3.SessionApplication;

/**
 * Various view animation utilities.
 */
public class ViewAnimations {

    /**
     * One animator is shared by all windows. Starting a status bar animation cancels any other one
     * still running.
     */
    private static ValueAnimator animator;

    /**
     * Cancels any running animation of the given view and returns an animator
     * with the default duration and interpolator.
     */
    public static ViewPropertyAnimator animateWithDefaults(View view) {
        // The view's animator keeps its listeners across animate() calls. Clearing them before
        // cancel stops an earlier fade-out's end callback from changing visibility during a new
        // animation.
        view.animate().setListener(null)
                .setUpdateListener(null)
                .cancel();
        // Default: 300 ms with accelerate/decelerate easing.
        return view.animate()
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Fades out the view and then sets its visibility to GONE.
     * Only animates if the view is VISIBLE before the toggling occurs.
     */
    public static ViewPropertyAnimator toggleFadeOut(final View view) {

        // We might not need to fade out the view so bail out early
        // if that's the case.
        if (view.getVisibility() != View.VISIBLE) {
            // Returns the view's animator without starting a fade and leaves visibility unchanged.
            return view.animate();
        }

        return fadeOutAndSetVisibility(view, View.GONE);
    }

    /**
     * Fades the view out and then sets its visibility to the given <code>state</code>.
     */
    public static ViewPropertyAnimator fadeOutAndSetVisibility(final View view, final int state) {
        // The end listener removes itself, so later animations on this view do not reapply this
        // visibility.
        final ViewPropertyAnimator animation = animateWithDefaults(view).alpha(0f);

        animation.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // nop
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end of the fade out animation, set the
                // visibility to the given state.
                view.setVisibility(state);
                //Remove the listener.
                animation.setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nop
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nop
            }
        });

        return animation;
    }

    /**
     * Fade in the view.
     */
    public static ViewPropertyAnimator fadeIn(View view) {
        // Set to transparent and visible first, so a hidden view fades in from zero.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        return animateWithDefaults(view).alpha(1);
    }

    /**
     * Animates the window status bar to the given <code>color</code>
     * using a standard duration from <code>config_shortAnimTime</code>.
     */
    public static void animateStatusBarToColor(final Window window, int color) {
        // Duration comes from the platform resource, in milliseconds.
        animateStatusBarToColorWithDuration(
                window,
                color,
                SessionApplication.getAppContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * Animates the window status bar to the given <code>color</code>
     * for the given duration.
     *
     * @param window   The application window to be animated.
     * @param color    The target status bar color after the animation completes.
     * @param duration The duration of the animation in milliseconds.
     */
    public static void animateStatusBarToColorWithDuration(final Window window, final int color, int duration) {

        //Keep track of the start color.
        final int startColor = window.getStatusBarColor();

        // Cancel the any ongoing color animations.
        if (animator != null) {
            animator.cancel();
        }

        // Create, set up and start the color animation.
        animator = ValueAnimator.ofFloat(0, 1);
        // startColor is read before cancelling, so an interrupted animation continues from the
        // color shown at that moment.
        animator.addUpdateListener(animation -> applyBlendedStatusBarColor(startColor, color, window, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ValueAnimator) animation).removeAllUpdateListeners();
                if (animator == animation) {
                    animator = null;
                }
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Blends the two colors based on the fraction value.
     *
     * @return The blended value.
     */
    private static int blendColors(int from, int to, float fraction) {
        // Each channel is interpolated linearly and then truncated. Example: red from 0 to 255 at
        // fraction 0.5 gives 127.
        float inverseFraction = 1f - fraction;

        int alpha = (int) (Color.alpha(to) * fraction + Color.alpha(from) * inverseFraction);
        int red = (int) (Color.red(to) * fraction + Color.red(from) * inverseFraction);
        int green = (int) (Color.green(to) * fraction + Color.green(from) * inverseFraction);
        int blue = (int) (Color.blue(to) * fraction + Color.blue(from) * inverseFraction);

        return Color.argb(alpha, red, green, blue);
    }

    private static void applyBlendedStatusBarColor(int fromColor, int toColor, Window w, ValueAnimator animation) {
        // Fraction runs from 0 to 1 over the duration.
        float fraction = animation.getAnimatedFraction();

        // Animate the status bar color.
        w.setStatusBarColor(blendColors(fromColor, toColor, fraction));
    }
}
