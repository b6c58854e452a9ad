package hu.sydator.commons.widgets.modular;

import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.scroll.ScrollAdjuster;

/**
 * Layout settings of a ModuleView: the scroll axis (android:orientation, vertical by default), the
 * spacing, how far past the viewport items are laid out, the sticky anchor, the scroll adjuster and
 * the space kept free before the first and after the last module (e.g. under a translucent toolbar
 * or above a bottom sheet).
 */
public class ModuleAttributes {

    private boolean vertical;
    private int spacing;
    private int itemSpacing;
    private int overdraw;
    private boolean anchorEnabled;
    private ScrollAdjuster scrollAdjuster;
    private int topOffset;
    private int bottomOffset;
    private final View view;

    public ModuleAttributes(View view, AttributeSet attrs) {
        this.view = view;
        vertical = attrs == null || attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "orientation", LinearLayout.VERTICAL) == LinearLayout.VERTICAL;
        overdraw = view.getResources().getDisplayMetrics().heightPixels / 4;
    }

    public boolean isVertical() {
        return vertical;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public int getOverdraw() {
        return overdraw;
    }

    public boolean isAnchorEnabled() {
        return anchorEnabled;
    }

    public ModuleAttributes setAnchorEnabled(boolean anchorEnabled) {
        this.anchorEnabled = anchorEnabled;
        return this;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public ModuleAttributes setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        view.requestLayout();
        return this;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public ModuleAttributes setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        view.requestLayout();
        return this;
    }

    public ScrollAdjuster getScrollAdjuster() {
        return scrollAdjuster;
    }
}
