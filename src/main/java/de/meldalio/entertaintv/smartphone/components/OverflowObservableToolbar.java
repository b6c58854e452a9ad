/*
 * Polls whether the toolbar's overflow menu is showing and tells a listener when that changes. A
 * handler runnable checks isOverflowMenuShowing every checkInterval milliseconds, 300 by default,
 * and reposts itself. It starts when checking is enabled, when the toolbar is attached with
 * checking enabled, or when the toolbar becomes visible. It stops on detach, when the toolbar is
 * hidden, or when a run finds checking disabled.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class OverflowObservableToolbar extends Toolbar {
    private static final int CHECK_INTERVAL = 300;

    public interface OverflowVisibilityListener {
        void onOverflowVisibilityChanged(boolean visible);
    }

    private boolean isOverflowVisible;
    private boolean isCheckEnabled;
    private OverflowVisibilityListener listener;
    private int checkInterval = CHECK_INTERVAL;
    private Handler handler = new Handler();

    public OverflowObservableToolbar(Context context) { super(context); }

    public OverflowObservableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverflowObservableToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes any pending run first, so repeated starts leave a single callback queued.
     */
    private void startOverflowVisibilityCheck() {
        stopOverflowVisibilityCheck();

        handler.postDelayed(runnable, checkInterval);
    }

    private void stopOverflowVisibilityCheck() {
        handler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isCheckEnabled) {
                stopOverflowVisibilityCheck();
                return;
            }

            boolean isVisible =  isOverflowMenuShowing();
            // The stored state only advances while a listener is set. A listener added later is
            // therefore still told about the first difference from the last reported value.
            if (isVisible != isOverflowVisible) {
                if (listener != null) {
                    isOverflowVisible = isVisible;
                    listener.onOverflowVisibilityChanged(isVisible);
                }
            }
            handler.postDelayed(this, checkInterval);
        }
    };

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (changedView == this) {
            if (visibility == VISIBLE) startOverflowVisibilityCheck(); else stopOverflowVisibilityCheck();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isCheckEnabled) startOverflowVisibilityCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopOverflowVisibilityCheck();
        super.onDetachedFromWindow();
    }

    /**
     * Applies from the next post; a run already queued keeps its old delay.
     */
    public void setCheckInterval(int checkInterval) { this.checkInterval = checkInterval; }

    public void setOverflowVisibilityListener(OverflowVisibilityListener listener) { this.listener = listener; }

    public void setOverflowVisiblityCheckEnabled(boolean isCheckEnabled) {
        this.isCheckEnabled = isCheckEnabled;
        if (isCheckEnabled) startOverflowVisibilityCheck();
        else stopOverflowVisibilityCheck();
    }
}
