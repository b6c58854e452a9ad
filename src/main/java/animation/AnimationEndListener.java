package animation;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener for callers that act only when the animation ends.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
