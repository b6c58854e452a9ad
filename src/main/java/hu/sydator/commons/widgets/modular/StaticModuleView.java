package hu.sydator.commons.widgets.modular;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A module list that does not scroll by itself: it is laid out whole inside a parent that moves
 * it, such as a bottom sheet.
 */
public class StaticModuleView extends ModuleView {

    public StaticModuleView(Context context) {
        this(context, null);
    }

    public StaticModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaticModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
