/*
 * Extends PagerSnapHelper to report the snapped page and scroll states to one listener. Attaching
 * installs a scroll listener. Each time scrolling goes idle, it recomputes the snapped position
 * through findSnapView and, if that differs from the stored position, posts onPageChanged. Every
 * scroll state change is then forwarded as well.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class ObservablePagerSnapHelper extends PagerSnapHelper {
    /**
     * Last position reported or set. NO_POSITION means unknown, and getSnapPosition then computes
     * it on demand. A value passed to setSnapPosition is what the next idle check compares
     * against.
     */
    private int snapPosition = RecyclerView.NO_POSITION;

    private RecyclerView recyclerView;
    private OnStateChangedListener listener;
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifySnapPositionChangeIfNeeded();
            }
            if (listener != null) {
                listener.onScrollStateChanged(newState);
            }
        }
    };

    public ObservablePagerSnapHelper(OnStateChangedListener onStateChangedListener) {
        this.listener = onStateChangedListener;
    }

    private void notifySnapPositionChangeIfNeeded() {
        final int newSnapPosition = calculateSnapPosition();
        if (newSnapPosition != snapPosition) {
            snapPosition = newSnapPosition;
            if (listener != null && recyclerView != null) {
                // Posted so that the listener runs after the current scroll callback has returned.
                recyclerView.post(() -> listener.onPageChanged(newSnapPosition));
            }
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // SnapHelper refuses to attach to a RecyclerView that already has a fling listener, so
        // that listener is removed first. Every scroll listener on the view is removed too, not
        // only this helper's.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setOnFlingListener(null);
        }
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    public int calculateSnapPosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            final View snapView = this.findSnapView(recyclerView.getLayoutManager());

            if (snapView != null) {
                return recyclerView.getLayoutManager().getPosition(snapView);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int getSnapPosition() {
        if (snapPosition == RecyclerView.NO_POSITION) {
            snapPosition = calculateSnapPosition();
        }
        return snapPosition;
    }

    public void setSnapPosition(int position) {
        snapPosition = position;
    }

    public interface OnStateChangedListener {
        void onPageChanged(int position);
        void onScrollStateChanged(int state);
    }
}
