package app.scroll;

import android.graphics.Rect;
import android.view.View;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;

public class ScrollCenterAdjuster implements ScrollAdjuster {

    @Override
    public boolean scrollChildIntoView(ModuleView moduleView, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        ModuleLayoutManager layoutManager = moduleView.getLayoutManager();
        boolean vertical = layoutManager.isVertical();
        int offset = layoutManager.getScrollOffset();
        int totalSize = layoutManager.getContentSize();
        // Starts from the child's own bounds in its local coordinates.
        rect.set(0, 0, child.getWidth(), child.getHeight());
        // Grow the rect by up to half the free space on each side so the child ends up centered
        if (vertical) {
            int spaceOnSides = (moduleView.getHeight() - child.getHeight()) / 2;
            // Growth is capped by child.getTop() + offset, so the rect never reaches past the
            // content start. E.g. view 1000, child 200 gives 400 per side, but a child 100 from
            // the start grows only 100.
            rect.top -= Math.min(spaceOnSides, child.getTop() + offset);
            rect.bottom += Math.min(spaceOnSides, totalSize - (child.getBottom() + offset));
        } else {
            int spaceOnSides = (moduleView.getWidth() - child.getWidth()) / 2;
            if (!layoutManager.isReverseLayout()) {
                rect.left -= Math.min(spaceOnSides, child.getLeft() + offset);
                rect.right += Math.min(spaceOnSides, totalSize - (child.getRight() + offset));
            } else {
                // When isReverseLayout() is true the two sides swap: left is capped by the distance to
                // totalSize, and right by the distance to the start.
                rect.left -= Math.min(spaceOnSides, totalSize - (child.getRight() + offset));
                rect.right += Math.min(spaceOnSides, child.getLeft() + offset);
            }
        }
        // The scroll itself is left to the caller with the grown rect.
        return false;
    }
}
