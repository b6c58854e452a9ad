/*
 * Lets a view offer optional subtitle and footer text, null by default, and register listeners
 * told when it has been laid out.
 */
package app.details;

import android.view.View;

public interface LayoutAwareView {
    default String getSubtitle() {
        return null;
    }
    default String getFooter() {
        return null;
    }
    boolean shouldNotifyOnLayout();

    interface LayoutListener {
        void onLaidOut(View view);
    }

    void addLayoutListener(LayoutListener callback);
    void removeLayoutListener(LayoutListener callback);
}
