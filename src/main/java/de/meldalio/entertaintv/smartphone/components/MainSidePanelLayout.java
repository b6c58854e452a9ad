/*
 * Slides a side panel horizontally by changing its own translationX, from 0 when fully shown to
 * the full panel width when moved out, following finger drags and swipes. Both
 * onInterceptTouchEvent and onTouchEvent feed events to HorizontalSwipeDetector. Its onPan
 * callback drags the panel once the summed movement exceeds 8dp, and from then on the layout takes
 * the gesture away from its children. On finger up, onUp either leaves the position to a hide
 * already started by a swipe, or snaps open or closed depending on which side of the panel
 * midpoint the panel is on. A touch that starts on a carousel module stops feeding the detector
 * until the next up, so the carousel keeps its own horizontal scrolling.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.core.math.MathUtils;

import app.core3.SessionApplication;
import app.lanes.CarouselModule;
import app.lanes.PlainCarouselModule;
import app.resources.DimenResources;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

public class MainSidePanelLayout extends LinearLayout implements HorizontalSwipeDetector.SwipeListener {
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private static final float PAN_THRESHOLD = AppUtils.dpToPx(8.0F);

    private HorizontalSwipeDetector horizontalSwipeDetector;
    private float totalPan;
    private float contentTranslationX;
    /**
     * Milliseconds for the next show or hide animation. A swipe may shorten it, and it returns to
     * 300 when a hide finishes or a show is cancelled.
     */
    private long animationDuration = 300L;
    private boolean isPanning;
    private boolean isSwiped;
    private boolean disallowInterception;
    /**
     * Action run after a hide triggered by a swipe or drag finishes. While it is null, swipes
     * never hide the panel and drags past the middle snap back open.
     */
    private Runnable onSwipe;
    private OnHideListener onHideListener;

    public MainSidePanelLayout(Context context) {
        this(context, null);
    }

    public MainSidePanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSidePanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        horizontalSwipeDetector = new HorizontalSwipeDetector(getContext(), this);
        contentTranslationX = SessionApplication.getAppContext().getResources().getDimension(DimenResources.side_panel_full_width);

        // Start fully moved out
        setTranslationX(contentTranslationX);
    }

    /**
     * Reports whether the module under the touch point is a carousel. Each child rect is tested
     * against y plus the module view's scroll value, and the loop returns on the first rect that
     * contains the point. It returns false when the module view, adapter or layout manager is
     * missing, or when no rect matches.
     */
    private boolean isCarouselClicked(int x, int y) {
        ModuleView moduleView = findViewById(ViewIds.moduleView);
        ModuleAdapter adapter = moduleView == null ? null : moduleView.getAdapter();

        if (adapter != null && moduleView.getLayoutManager() != null) {
            for (int index = 0; index < adapter.getItemCount(); index++) {

                //Retrieve the rect of that particular module.
                Rect rect = moduleView.getLayoutManager().getChildRect(index);

                if (rect != null) {
                    if (rect.contains(x, moduleView.getScroll() + y)) {
                        Module module = adapter.getModule(index);
                        return module instanceof CarouselModule || module instanceof PlainCarouselModule;
                    }
                }
            }
        }

        return false;
    }

    /**
     * With no swipe in progress and a drag past the threshold, the panel snaps by position: for an
     * 800px panel, a translation of 500px is past 400px and hides, while 300px shows. Shorter
     * gestures never moved the panel, so nothing is animated. The flags are cleared here, so every
     * up must reach this method.
     */
    private void onUp() {
        disallowInterception = false;
        isPanning = false;

        if (!isSwiped) {
            //In case the swipe was too short or the user didn't move his finger fast enough: animate back to either closed or opened position
            if (Math.abs(totalPan) > PAN_THRESHOLD) {
                if (getTranslationX() > contentTranslationX / 2.0f) { //Moved past the middle of the panel: close it
                    if (onSwipe != null) {
                        hide(onSwipe);
                    } else {
                        show();
                    }
                } else { //otherwise opens
                    show();
                }
            }
        }

        // reset state
        isSwiped = false;
        totalPan = 0;
    }

    /**
     * The hide listener hears false at once and true when the slide ends, then endAction runs. The
     * duration is reset to 300ms at the end, so a shortened swipe duration applies to this hide
     * only.
     */
    public void hide(final Runnable endAction) {
        if (onHideListener != null) {
            onHideListener.onPanelHidden(false);
        }

        animate().cancel();
        animate().translationX(contentTranslationX).setDuration(animationDuration).setInterpolator(INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDuration = 300L;

                if (onHideListener != null) {
                    onHideListener.onPanelHidden(true);
                }

                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    public void show() {
        animate().cancel();
        animate().translationX(0).setDuration(animationDuration).setInterpolator(INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animationDuration = 300L;
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isCarouselClicked((int)ev.getX(), (int)ev.getY())) {
            disallowInterception = true;
        }

        if (!disallowInterception) {
            horizontalSwipeDetector.onTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            onUp();
        }

        // Returning true once panning has started moves the rest of the gesture to onTouchEvent
        // and sends the child a cancel.
        return isPanning || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!disallowInterception) {
            horizontalSwipeDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            onUp();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onNonSwipeTouchUp() {
        onUp();
    }

    @Override
    public void onPan(float delta) {
        totalPan += delta;
        if (Math.abs(totalPan) > PAN_THRESHOLD) {
            setTranslationX(MathUtils.clamp(getTranslationX() + delta, 0, contentTranslationX));
            isPanning = true;
        }
    }

    @Override
    public void onSwipe(HorizontalSwipeDetector.Direction direction, float velocity) {
        if (onSwipe != null && direction == HorizontalSwipeDetector.Direction.LEFT_TO_RIGHT) {
            if (velocity != 0) {
                //This finger speed in pixels / s
                animationDuration = Math.min((long) Math.abs(getTranslationX() / (velocity / 1000.0f)), 300L);
            }

            hide(onSwipe);
            isSwiped = true;
        }
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    public void setOnSwipe(Runnable onSwipe) {
        this.onSwipe = onSwipe;
    }

    public interface OnHideListener {
        void onPanelHidden(boolean animated);
    }
}
