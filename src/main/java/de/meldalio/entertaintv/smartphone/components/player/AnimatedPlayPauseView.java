/*
 * Play/pause toggle drawn by a Lottie animation: showPlay and showPause each play a fixed progress
 * range of the animation, or jump to its end when animation is off, and update the accessibility
 * description to match. showingPlay starts false, so the view begins in the pause state, and a
 * call for the state already shown does nothing.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import com.airbnb.lottie.LottieAnimationView;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.StringResources;

public class AnimatedPlayPauseView extends LottieAnimationView {

    /**
     * Progress ranges of the animation: [0.65, 1] ends on the play icon and [0.05, 0.5] ends on
     * the pause icon.
     */
    private static final Pair<Float, Float> TO_PLAY_INTERVAL = new Pair<>(0.65f, 1f);
    private static final Pair<Float, Float> TO_PAUSE_INTERVAL = new Pair<>(0.05f, 0.5f);

    private boolean showingPlay;

    public AnimatedPlayPauseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_pause));
    }

    public AnimatedPlayPauseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedPlayPauseView(Context context) {
        this(context, null);
    }

    /**
     * When animated, playback is limited to the interval. Otherwise the range is reset to [0, 1]
     * first, so that setProgress can land on the interval's end.
     */
    private void transitionTo(Pair<Float, Float> interval, boolean animated) {
        if (animated) {
            setMinAndMaxProgress(interval.first, interval.second);

            playAnimation();
        } else {
            setMinAndMaxProgress(0f, 1f);
            setProgress(interval.second);
        }
    }

    public void showPause(boolean animated) {
        if (showingPlay) {
            showingPlay = false;
            transitionTo(TO_PAUSE_INTERVAL, animated);

            setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_pause));
        }
    }

    public void showPlay(boolean animated) {
        if (!showingPlay) {
            showingPlay = true;
            transitionTo(TO_PLAY_INTERVAL, animated);

            setContentDescription(LocalizedText.getContentDescription(StringResources.cd_player_play));
        }
    }

}
