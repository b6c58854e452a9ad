/*
 * Controls the swipe-up lane at the bottom of the player, a layout that holds a ModuleView. The
 * lane starts pushed down by initialTranslation, so only part of it shows. On phones a
 * touch-consumer view receives all touches. handleTouch forwards them to the ModuleView, or after
 * a vertical drag of more than 36 dp moves the layout itself, and on release snaps the lane fully
 * open or back down. Each move reports the translation and its fraction to a listener, and the
 * player controller is told to lock or show its UI. init must run before the other methods,
 * because it looks up all views.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;

import app.resources.DimenResources;
import app.resources.ViewIds;

import androidx.core.math.MathUtils;

import animation.AnimationEndListener;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

public class PlayerLane {
    /**
     * Total vertical drag needed before a gesture stops going to the list and starts moving the
     * lane.
     */
    private static final float MIN_Y_DISTANCE_FOR_TRANSLATE = AppUtils.dpToPx(36);
    /**
     * Largest distance from the closed position at release that still counts as a tap on the time
     * views.
     */
    private static final float CLICK_Y_THRESHOLD = AppUtils.dpToPx(4);

    /**
     * Closed offset, equal to the lane height minus its initially visible part. Translation 0 is
     * fully open, and this value is closed.
     */
    private float initialTranslation;
    private float lastTouchY;
    private float yDistance;
    private boolean initialised;
    private boolean lockShow;
    private boolean translating;
    private boolean visible;
    private FrameLayout layout;
    private LaneInteractionListener interactionListener;
    private ModuleAdapter moduleAdapter;
    private ModuleView moduleView;
    private PlayerController playerController;
    private TextView currentTimeView;
    private TextView endTimeView;
    private View touchConsumer;

    private void animateEnd() {
        // Snaps to the nearer end. With initialTranslation 300 px, a release at 140 opens to 0 and
        // a release at 160 closes to 300.
        boolean open = layout.getTranslationY() < initialTranslation / 2;

        // Cancels any running animation, such as one from hide or open, before the snap starts.
        layout.animate().cancel();

        layout.animate()
                .translationY(open ? 0 : initialTranslation)
                .setDuration(150)
                .setUpdateListener(animation -> onTranslateY())
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        visible = open;

                        if (open) {
                            playerController.lockUi();
                        } else {
                            playerController.show();
                        }
                    }
                })
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private boolean clickIfInView(final View view, final float rawX, final float rawY) {
        boolean isViewClicked = isViewClicked(view, rawX, rawY);

        if (isViewClicked) {
            view.performClick();
            return true;
        }

        return false;
    }

    /**
     * Always returns true, so the touch consumer keeps the whole gesture.
     */
    private boolean handleTouch(final View v, final MotionEvent event) {
        float handleDistance;

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layout.animate().cancel();
                lastTouchY = rawY;
                yDistance = 0;

                // Layout not at top
                translating = layout.getTranslationY() > 0;

                // On down, the list gets the event when the lane is fully open or the touch hits a
                // time view. Otherwise a partly closed lane starts as a drag of the lane.
                if (!translating || isViewClicked(currentTimeView, rawX, rawY) || isViewClicked(endTimeView, rawX, rawY)) {
                    moduleView.dispatchTouchEvent(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Movement since the last event; a positive value means the finger moved down. The
                // running sum in yDistance decides when dragging starts.
                handleDistance = event.getRawY() - lastTouchY;

                yDistance += handleDistance;

                lastTouchY = event.getRawY();

                if (Math.abs(yDistance) > MIN_Y_DISTANCE_FOR_TRANSLATE) {
                    // Once set, translating stays true until the next down, so the rest of the
                    // gesture moves the lane.
                    translating = true;
                }

                if (translating) {
                    translate(handleDistance);
                } else {
                    moduleView.dispatchTouchEvent(event);
                }

                // Every move keeps the player UI locked while the finger drags.
                playerController.lockUi();
                break;

            case MotionEvent.ACTION_UP:
                animateEnd();

                // Example: initialTranslation 300 px and a release at 298 px give a distance of 2,
                // under 4 dp, so this is a tap near the closed position.
                boolean isClick = Math.abs(initialTranslation - layout.getTranslationY()) < CLICK_Y_THRESHOLD;

                if (isClick) {
                    boolean clicked = clickIfInView(currentTimeView, rawX, rawY);
                    // Short-circuit: endTimeView is tried only when currentTimeView did not take
                    // the click.
                    clicked = clicked || clickIfInView(endTimeView, rawX, rawY);

                    if (clicked) {
                        return true;
                    }
                }

                // The list sees the release only when the lane was not being dragged, which
                // matches the down and move events it received.
                if (!translating) {
                    moduleView.dispatchTouchEvent(event);
                }

                break;
        }

        return true;
    }

    /**
     * Hit test in screen coordinates; only visible, enabled views with a click listener qualify.
     * The box grows by 12 dp upward only, because the offset taken off the top is added back at
     * the bottom. For a 100 x 40 view at (50, 500), with 12 dp as 36 px, it accepts x from 50 to
     * 150 and y from 464 to 540.
     */
    private boolean isViewClicked(final View view, final float rawX, final float rawY) {
        if (view == null || view.getVisibility() != View.VISIBLE || !view.isEnabled() || !view.hasOnClickListeners()) {
            return false;
        }

        // Make the clickable area a little bit bigger
        final int offset = (int) AppUtils.dpToPx(12);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1] - offset;

        return rawX >= viewX && rawX <= viewX + view.getWidth()
                && rawY >= viewY && rawY <= viewY + view.getHeight() + offset;
    }

    private void onTranslateY() {
        if (null != interactionListener) {
            // The fraction is 0 when fully open and 1 when closed. If initialTranslation is 0, the
            // float division gives NaN or infinity.
            interactionListener.onLaneTranslated(layout.getTranslationY(), layout.getTranslationY() / initialTranslation);
        }
    }

    /**
     * Example: closed at 300 px, a drag of -50 moves the lane to 250, and a further drag of -400
     * stops at 0.
     */
    private void translate(final float requestedTranslation) {
        // Do NOT allow translation above initialTranslation
        layout.setTranslationY(MathUtils.clamp(
                layout.getTranslationY() + requestedTranslation,
                0,
                initialTranslation
        ));

        onTranslateY();
    }

    public ModuleAdapter getModuleAdapter() {
        return moduleAdapter;
    }

    /**
     * Fades and slides the lane to closed and disables the touch consumer. When that is done, the
     * list scrolls back to the top and the listener gets the closed position.
     */
    public void hide() {
        // Check, if someone wanted to lock the visibility of the lane
        if (lockShow) {
            return;
        }

        touchConsumer.setEnabled(false);

        ViewAnimations.toggleFadeOut(layout)
                .translationY(initialTranslation)
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        moduleView.setScroll(0);
                        onTranslateY();
                    }
                });
    }

    public void init(PlayerController playerController, Module laneRoot, LaneInteractionListener interactionListener) {
        this.playerController = playerController;
        this.interactionListener = interactionListener;

        moduleView = playerController.findViewById(ViewIds.moduleViewLane);
        layout = playerController.findViewById(ViewIds.layoutLane);
        touchConsumer = playerController.findViewById(ViewIds.viewTouchConsumer);
        currentTimeView = playerController.findViewById(ViewIds.textViewCurrentTime);
        endTimeView = playerController.findViewById(ViewIds.textViewEndTime);

        moduleAdapter = new ModuleAdapter();
        moduleAdapter.addModule(laneRoot);
        moduleView.setAdapter(moduleAdapter);

        // Example: a 200 dp lane with 40 dp initially visible gives an offset of 160 dp, converted
        // to pixels.
        this.initialTranslation = playerController.getResources().getDimension(DimenResources.player_lane_height) - playerController.getResources().getDimension(DimenResources.player_lane_initially_visible_part);

        layout.setTranslationY(initialTranslation);

        // On tablets the touch consumer is hidden, so the lane is never dragged there and touches
        // reach the views under it.
        if (DeviceFlags.isTablet()) {
            touchConsumer.setVisibility(View.GONE);
        } else {
            touchConsumer.setOnTouchListener((v, event) -> handleTouch(v, event));
        }

        initialised = true;
    }

    public boolean isInitialised() {
        return initialised;
    }

    /**
     * Animates the lane fully open, reports each frame to the listener and locks the player UI at
     * the end. Unlike hide, it ignores lockShow.
     */
    public void open() {
        ViewAnimations.fadeIn(layout)
                .translationY(0)
                .setUpdateListener(animation -> onTranslateY())
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        visible = true;

                        playerController.lockUi();
                    }
                })
                .start();

        touchConsumer.setEnabled(true);
    }

    public void setLockShow(boolean lockShow) {
        // While set, hide returns at once; open and show are not affected.
        this.lockShow = lockShow;
    }

    public void show() {
        // Only fades the lane in and enables touch again; the translation stays where it is.
        ViewAnimations.fadeIn(layout);
        touchConsumer.setEnabled(true);
    }

    public interface LaneInteractionListener {
        void onLaneTranslated(float translation, float fraction);
    }
}
