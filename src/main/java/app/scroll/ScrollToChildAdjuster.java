/*
 * Scrolls a ModuleView so that a focused child's leading edge sits just past the item spacing plus
 * scrollOffset. The scroll is done directly, right away or smoothly, instead of by adjusting the
 * rect. It follows the list's orientation and, for horizontal lists, the layout direction.
 */
package app.scroll;

import android.graphics.Rect;
import android.view.View;

import app.core3.ViewUtils;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;

public class ScrollToChildAdjuster implements ScrollAdjuster {

    /**
     * An extra gap, in pixels, kept before the child after scrolling; subclasses can change it.
     */
    protected int scrollOffset = 0;

    @Override
    public boolean scrollChildIntoView(ModuleView moduleView, final View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        boolean vertical = moduleView.getLayoutManager().isVertical();
        int scrollDist = computeScrollDistance(moduleView, child);
        int scrollByX = vertical ? 0 : scrollDist;
        int scrollByY = vertical ? scrollDist : 0;
        if (immediate) {
            moduleView.scrollBy(scrollByX, scrollByY);
        } else {
            moduleView.smoothScrollBy(scrollByX, scrollByY);
        }
        return true;
    }

    protected int computeScrollDistance(ModuleView moduleView, View child) {
        ModuleLayoutManager layoutManager = moduleView.getLayoutManager();
        boolean isRtl = ViewUtils.isRtl(moduleView);

        int dist;
        if (layoutManager.isVertical()) {
            // Positive values scroll forward. E.g. top 300, getItemSpacing() 20 and scrollOffset 40 give 240,
            // leaving 40 px before the child.
            dist = child.getTop() - layoutManager.getItemSpacing() - scrollOffset;
        } else {
            // In RTL the child's right edge is measured against the view's right edge. For
            // example, right 1000, width 800, spacing 20 and scrollOffset 40 give 260.
            dist = isRtl ? child.getRight() - moduleView.getWidth() + layoutManager.getItemSpacing() + scrollOffset
                         : child.getLeft() - layoutManager.getItemSpacing() - scrollOffset;
        }

        return dist;
    }
}
