package app.scroll;

import android.graphics.Rect;
import android.view.View;

import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * On false the caller scrolls itself, using the rect as the implementation left it.
 */
public interface ScrollAdjuster {

    /**
     * Brings the child into view inside the moduleView, either by scrolling it or by adjusting the rect.
     *
     * @return true if the scrolling was already done here
     */
    boolean scrollChildIntoView(ModuleView moduleView, View child, Rect rect, boolean immediate, boolean focusedChildVisible);
}
