/*
 * Links a toolbar, and a colour overlay behind the top inset, to the scroll of a module view. init
 * stores the views, measures the insets and installs a scroll listener and a touch observer, so
 * each scroll passes its change in getScroll() to onScroll. On phones, and on tablets flagged to
 * act as phones, the toolbar slides up with the scroll and fades while the overlay shrinks with
 * it. On every device the overlay's alpha grows with total scroll up to fullColorPosition, and
 * lifting a finger animates the toolbar fully in or out.
 */
package de.meldalio.entertaintv.smartphone.components;

import androidx.core.math.MathUtils;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import app.resources.ColorIds;

/**
 * Fades in the toolbar overlay and slides the toolbar as the module view scrolls.
 */
public class ToolbarOverlayController {

    protected Toolbar toolbar;
    protected View overlayView;
    protected SelectivelySwipeableModuleView moduleView;
    /**
     * Toolbar offset in px, from 0 when shown down to minPosition when hidden.
     */
    protected int translationY;
    protected float scroll;
    protected float fullColorPosition;
    protected SrgbColor originalOverlayColor;
    protected SrgbColor overlayColor;
    protected float overlayPercent;
    protected float minPosition;
    protected float toolbarHeight;
    protected boolean tabletAsOnPhone;

    public void init(Toolbar toolbar, View overlayView, SelectivelySwipeableModuleView moduleView, float fullColorPosition, boolean tabletAsOnPhone) {
        this.toolbar = toolbar;
        this.overlayView = overlayView;
        this.moduleView = moduleView;
        this.fullColorPosition = fullColorPosition;
        this.tabletAsOnPhone = tabletAsOnPhone;

        int color = toolbar.getContext().getColor(ColorIds.toolbar_background_overlay);
        toolbarHeight = WindowInsetsHolder.getInstance().getTotalTopInset();
        // Example: a top inset of 24 and a total inset of 80 give -56, so the toolbar can rise
        // until only 24 px stay covered.
        minPosition = WindowInsetsHolder.getInstance().getTopInset() - toolbarHeight;

        originalOverlayColor = SrgbColor.valueOf(color);
        // Two copies are kept because refreshOverlay writes the scaled alpha into overlayColor,
        // while the base alpha stays in the original.
        overlayColor = SrgbColor.valueOf(color);

        AppUtils.setViewHeight(overlayView, WindowInsetsHolder.getInstance().getTotalTopInset());

        // overlayPercent is still 0 here, so the overlay starts fully transparent.
        refreshOverlay();
        setUpModuleView();
    }

    protected boolean isTablet() {
        return AppUtils.isTablet() && !tabletAsOnPhone;
    }

    protected void animateToEnd(boolean toEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(translationY, toEnd ? minPosition : 0);
        animator.setDuration(150);
        animator.addUpdateListener(animation -> {
            translationY = ((Float)animation.getAnimatedValue()).intValue();
            refreshToolbarTranslation();
        });
        animator.start();
    }

    protected void onScroll(int dy) {
        if (!isTablet()) {
            // Scrolling down (positive dy) moves the toolbar up. Starting from the toolbar's own
            // translation continues any value an animation left there.
            int newTranslationY = (int)MathUtils.clamp(toolbar.getTranslationY() - dy, minPosition, 0f);
            if (newTranslationY != translationY) {
                translationY = newTranslationY;
                refreshToolbarTranslation();
            }
        }

        // Example: scroll 150 with fullColorPosition 300 gives 0.5, which is half the original
        // alpha. Any scroll past 300 gives 1.
        float pp = MathUtils.clamp(scroll / fullColorPosition, 0f, 1f);
        if (pp != overlayPercent) {
            overlayPercent = pp;
            refreshOverlay();
        }
    }

    protected void refreshOverlay() {
        overlayColor.setAlpha(originalOverlayColor.getAlpha() * overlayPercent);
        overlayView.setBackgroundColor(overlayColor.get());
    }

    protected void refreshOverlayHeight() {
        ViewGroup.LayoutParams lParams = overlayView.getLayoutParams();
        // With toolbarHeight 80 and translationY -56, the overlay is 24 px tall.
        lParams.height = (int)(toolbarHeight + translationY);
        overlayView.setLayoutParams(lParams);
    }

    protected void refreshToolbarAlpha() {
        // translationY / minPosition runs from 0 to 1 as the toolbar hides, so alpha runs from 1
        // to 0. A translation of -28 out of -56 gives 0.5.
        toolbar.setAlpha(1f - ((float)translationY / minPosition));
    }

    protected void refreshToolbarTranslation() {
        toolbar.setTranslationY(translationY);
        refreshOverlayHeight();
        refreshToolbarAlpha();
    }

    protected void setUpModuleView() {
        moduleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                float newScroll = moduleView.getScroll();
                // delta is the change in getScroll() since the last event, truncated to int. The
                // listener's dy is not used.
                int delta = (int)(newScroll - scroll);
                scroll = newScroll;
                onScroll(delta);
            }
        });

        moduleView.setTouchObserver(event -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Past halfway the toolbar hides, and otherwise it shows. With minPosition
                    // -56, a translation of -30 is below -28, so it animates to -56. This also
                    // runs on tablets.
                    animateToEnd(toolbar.getTranslationY() < (minPosition / 2f));
                    break;
                default:
                    break;
            }
        });
    }

}
