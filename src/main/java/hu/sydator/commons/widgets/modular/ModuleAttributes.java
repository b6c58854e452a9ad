package hu.sydator.commons.widgets.modular;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.scroll.ScrollAdjuster;

/**
 * Layout settings of a ModuleView: the scroll axis (android:orientation, vertical by default), the
 * spacing, how far past the viewport items are laid out, the sticky anchor and the scroll adjuster.
 */
public class ModuleAttributes {

    private boolean vertical;
    private int spacing;
    private int itemSpacing;
    private int overdraw;
    private boolean anchorEnabled;
    private ScrollAdjuster scrollAdjuster;

    public ModuleAttributes(Context context, AttributeSet attrs) {
        vertical = attrs == null || attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "orientation", LinearLayout.VERTICAL) == LinearLayout.VERTICAL;
        overdraw = context.getResources().getDisplayMetrics().heightPixels / 4;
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

    public ScrollAdjuster getScrollAdjuster() {
        return scrollAdjuster;
    }

    public ModuleAttributes setScrollAdjuster(ScrollAdjuster scrollAdjuster) {
        this.scrollAdjuster = scrollAdjuster;
        return this;
    }
}
