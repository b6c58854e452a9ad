/*
 * Delivers a laid-out callback for a given view to the registered listeners, either right away if
 * the view is already laid out or once after its next global layout pass.
 */
package app.details;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayoutNotifier {
    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop is running
     * over it.
     */
    private List<LayoutAwareView.LayoutListener> listeners = new CopyOnWriteArrayList<LayoutAwareView.LayoutListener>();

    public void addListener(LayoutAwareView.LayoutListener listener) {
        listeners.add(listener);
    }

    public void notifyIfLaidOut(final View view, LayoutAwareView layoutAwareView) {
        // Nothing is sent when either argument is null or the view declines notification.
        if (view == null || layoutAwareView == null || !layoutAwareView.shouldNotifyOnLayout()) {
            return;
        }
        if (view.isLaidOut() && !view.isInLayout()) {
            //already laid out: notify listeners immediately
            for (LayoutAwareView.LayoutListener listener: listeners) {
                listener.onLaidOut(view);
            }
        } else {
            //wait for the next layout pass, then notify listeners once
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The observer removes itself first, so only one layout pass triggers
                            // the notification.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            for (LayoutAwareView.LayoutListener listener: listeners) {
                                listener.onLaidOut(view);
                            }
                        }
                    });
        }
    }

    public void removeListener(LayoutAwareView.LayoutListener listener) {
        listeners.remove(listener);
    }
}
