/*
 * Turns a stream of touch events into horizontal swipe, pan and plain touch-up callbacks on a
 * SwipeListener. The owner feeds every event to onTouchEvent. A down event stores a copy of itself
 * as the gesture start and the pan origin. Each move reports the X change since the previous
 * event, and an up event measures velocity to decide between onSwipe and onNonSwipeTouchUp. One
 * VelocityTracker is kept per gesture: it is created lazily and released on up or cancel. Distance
 * and speed thresholds are fixed in dp and converted to pixels once, in the constructor.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

/**
 * Detects horizontal swipes and pans from touch events and reports them to a {@link SwipeListener}.
 */
public class HorizontalSwipeDetector {

    public enum Direction {
        NONE,
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT
    }

    public interface SwipeListener {
        void onSwipe(final Direction direction, final float velocityX);
        void onPan(final float deltaX);
        void onNonSwipeTouchUp();
    }

    private static final int VELOCITY_UNIT                 = 1000;

    private static final int MIN_DISTANCE_DP               = 100;
    private static final int MAX_OFF_PATH_DP               = 200;
    private static final int FLING_VELOCITY_THRESHOLD_DP   = 300;

    /**
     * Created on the first event of a gesture and set back to null on ACTION_UP or ACTION_CANCEL,
     * so the next event starts a new tracker.
     */
    private VelocityTracker velocityTracker;

    /**
     * Raw X of the previous down or move event, used to turn absolute positions into per-event pan
     * deltas.
     */
    private float lastMoveX;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float swipeMinDistance;
    private float swipeMaxOffPath;
    private float flingVelocityThreshold;

    /**
     * Copy of the gesture's ACTION_DOWN event, kept because the framework reuses the event objects
     * it passes in; checkFling compares it with the up event.
     */
    private MotionEvent currentDownEvent;
    private SwipeListener swipeListener;

    public HorizontalSwipeDetector(final Context context, final SwipeListener swipeListener) {
        // Without a context the unscaled static defaults are used, so fling velocities are not
        // adjusted for screen density.
        if (context == null) {
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        swipeMinDistance = AppUtils.dpToPx(MIN_DISTANCE_DP);
        swipeMaxOffPath = AppUtils.dpToPx(MAX_OFF_PATH_DP);
        flingVelocityThreshold = AppUtils.dpToPx(FLING_VELOCITY_THRESHOLD_DP);

        this.swipeListener = swipeListener;
    }

    /**
     * A gesture counts as a fling only if its vertical drift is within swipeMaxOffPath and its
     * horizontal travel and horizontal speed are both strictly above their thresholds.
     */
    private boolean checkFling(final MotionEvent event1, final MotionEvent event2, final float velocityX) {
        if (Math.abs(event1.getRawY() - event2.getRawY()) > swipeMaxOffPath) {
            return false;
        }

        // Positive when the finger moved left, because the start position is taken minus the end
        // position; only its magnitude is used here.
        final float distanceX = event1.getRawX() - event2.getRawX();

        final boolean isFast = Math.abs(velocityX) > flingVelocityThreshold;
        final boolean isLongEnough = Math.abs(distanceX) > swipeMinDistance;

        return isLongEnough && isFast;
    }

    /**
     * Direction comes from the raw X of start and end, not from the velocity sign. For example, a
     * start at 500 and an end at 300 gives RIGHT_TO_LEFT. Equal X values give NONE.
     */
    private Direction getDirection(final MotionEvent event1, final MotionEvent event2, final float velocityX) {
        if (!checkFling(event1, event2, velocityX)) {
            return Direction.NONE;
        }

        if (event1.getRawX() > event2.getRawX()) {
            return Direction.RIGHT_TO_LEFT;
        } else if (event1.getRawX() < event2.getRawX()) {
            return Direction.LEFT_TO_RIGHT;
        }

        return Direction.NONE;
    }

    /**
     * Returns true only when a direction was found and a listener exists, which tells onTouchEvent
     * to skip onNonSwipeTouchUp.
     */
    private boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX) {
        final Direction direction = getDirection(event1, event2, velocityX);

        if (direction != Direction.NONE && swipeListener != null) {
            swipeListener.onSwipe(direction, velocityX);
            return true;
        }

        return false;
    }

    private void onPan(final MotionEvent event2) {
        final float currentMoveX = event2.getRawX();
        // Reports the delta and then advances lastMoveX, so consecutive deltas add up to the total
        // travel since the down event.
        swipeListener.onPan(currentMoveX - lastMoveX);
        lastMoveX = currentMoveX;
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int pointerCount = event.getPointerCount();
        final int actionMasked = action & MotionEvent.ACTION_MASK;

        boolean result = false;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(event);

                lastMoveX = event.getRawX();

                break;
            case MotionEvent.ACTION_MOVE:
                onPan(event);

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The units argument of 1000 makes velocities pixels per second, capped at
                // maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(VELOCITY_UNIT, maxFlingVelocity);

                final int pointerUpIndex = event.getActionIndex();
                final int pointerId1 = event.getPointerId(pointerUpIndex);
                final float x1 = velocityTracker.getXVelocity(pointerId1);
                final float y1 = velocityTracker.getYVelocity(pointerId1);

                // If another pointer moves against the lifted one, the gesture is not a fling
                for (int i = 0; i < pointerCount; i++) {
                    if (i == pointerUpIndex) continue;

                    final int pointerId2 = event.getPointerId(i);
                    // Each term multiplies one axis of the other pointer's velocity by the lifted
                    // pointer's velocity on the same axis, so their sum is the dot product, which
                    // is negative when the two pointers move in opposite directions.
                    final float x = velocityTracker.getXVelocity(pointerId2) * x1;
                    final float y = velocityTracker.getYVelocity(pointerId2) * y1;
                    final float dot = x + y;

                    if (dot < 0) {
                        // Clearing the tracker drops the motion recorded so far, and returning
                        // early skips the rest of the switch.
                        velocityTracker.clear();
                        return false;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                // Recomputed here so that it reflects the final up event that was just added to
                // the tracker.
                velocityTracker.computeCurrentVelocity(VELOCITY_UNIT, maxFlingVelocity);

                final int pointerId = event.getPointerId(0);
                final float velocityY = velocityTracker.getYVelocity(pointerId);
                final float velocityX = velocityTracker.getXVelocity(pointerId);

                // A fling is tested only if either axis is faster than the platform minimum;
                // checkFling still applies its own stricter horizontal threshold.
                if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) {
                    result = onFling(currentDownEvent, event, velocityX);
                }

                if (!result) {
                    swipeListener.onNonSwipeTouchUp();
                }

                // Released after the listener calls so that the next ACTION_DOWN obtains a fresh
                // tracker.
                recycleVelocityTracker();

                break;

            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();

                break;
            default:
                break;
        }

        return result;
    }
}
