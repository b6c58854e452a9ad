/*
 * Static helpers for view fades and status-bar color changes. Every view fade starts from
 * resetAnimator, which clears the listeners on the view's shared ViewPropertyAnimator, cancels it
 * and sets a 300 ms ease-in-out. Because of this, fade-outs and fade-ins on the same view replace
 * each other instead of stacking. Status-bar color changes share one static ValueAnimator, so a
 * new change cancels the one in progress.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.core3.SessionApplication;

public class AnimationUtils {
    public enum FragmentAnimation {
        FADE,
        OPEN
    }

    /**
     * Only one status-bar color animation runs at a time; this field is kept so the next call can
     * cancel it.
     */
    private static ValueAnimator animator = null;

    public static ViewPropertyAnimator resetAnimator(View view) {
        // Listeners are cleared before cancel so a pending fade-out's end callback does not fire
        // and cannot hide a view that is now fading in.
        view.animate().setListener(null).setUpdateListener(null).cancel();
        return view.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public static ViewPropertyAnimator fadeOutIfVisible(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // it's already hidden, no need to animate
            return view.animate();
        }
        return fadeOutAndSetVisibility(view, View.GONE);
    }

    public static ViewPropertyAnimator fadeOutAndSetVisibility(final View view, int visibility) {
        ViewPropertyAnimator animation = resetAnimator(view).alpha(0f);
        animation.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(visibility);
                // The view's animator is reused by later animations, so the listener removes
                // itself and this visibility is not applied again.
                animation.setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animation;
    }

    public static ViewPropertyAnimator fadeIn(View view) {
        // Setting the view transparent and visible first makes the fade run from 0 to 1 even if
        // the view was hidden.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        return resetAnimator(view).alpha(1f);
    }

    public static void setStatusBarColorAnimated(Window window, int newColor) {
        int duration = SessionApplication.getAppContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        animateStatusBarColor(window, newColor, duration);
    }
    public static void animateStatusBarColor(final Window window, final int newColor, int duration) {
        // Blending starts from the color at call time, which may be a partly blended value if a
        // previous animation is cancelled below.
        final int currentColor = window.getStatusBarColor();

        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int blendedColor = blendColors(currentColor, newColor, valueAnimator.getAnimatedFraction());
                window.setStatusBarColor(blendedColor);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;

        // Each channel is mixed linearly: with ratio 0.5 and red values 0 and 255 this gives
        // 127.5, which the int cast truncates to 127.
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        float a = (Color.alpha(color2) * ratio) + (Color.alpha(color1) * inverseRatio);

        return Color.argb((int)a, (int)r, (int)g, (int)b);
    }
}
