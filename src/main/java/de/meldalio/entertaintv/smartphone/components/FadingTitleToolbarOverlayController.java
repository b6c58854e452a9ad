/*
 * Extends the toolbar overlay controller so that every scroll event, after the parent's handling,
 * recomputes the toolbar title's alpha from the inherited scroll value. init has to run first: it
 * stores the title position, converts the fade distance to pixels and finds the title view.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.math.MathUtils;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

/**
 * A toolbar overlay whose title stays hidden until the list has scrolled to the title's position;
 * it fades in over the last 36 dp before it.
 */
public class FadingTitleToolbarOverlayController extends ToolbarOverlayController {
    private static final float MAX_ALPHA_OFFSET = 36f;

    private TextView toolbarTitleView;
    private float titlePosition;
    private float titleMaxAlphaOffset;

    public void init(Toolbar toolbar, View overlayView, SelectivelySwipeableModuleView moduleView, float fullColorPosition, float titlePosition, boolean tabletAsOnPhone) {
        super.init(toolbar, overlayView, moduleView, fullColorPosition, tabletAsOnPhone);
        this.titlePosition = titlePosition;
        // The dp constant becomes pixels here, so it matches the pixel scroll and title position
        // values.
        titleMaxAlphaOffset = AppUtils.dpToPx(MAX_ALPHA_OFFSET);
        toolbarTitleView = AppUtils.findToolbarTextView(toolbar);
        refreshTitleAlpha();
    }

    private void refreshTitleAlpha() {
        // When the toolbar has no title view, scrolling changes nothing.
        if (toolbarTitleView != null) {
            // With a 72 px offset (36 dp at density 2) and the title at 500, a scroll of 428 gives
            // 0, 464 gives 0.5, and 500 or more gives at least 1. The clamp keeps the result
            // between 0 and 1.
            float alpha = (scroll - titlePosition + titleMaxAlphaOffset) / titleMaxAlphaOffset;
            toolbarTitleView.setAlpha(MathUtils.clamp(alpha, 0f, 1f));
        }
    }

    @Override
    protected void onScroll(int dy) {
        super.onScroll(dy);
        refreshTitleAlpha();
    }
}
