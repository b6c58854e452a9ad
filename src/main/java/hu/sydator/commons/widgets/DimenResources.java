/*
 * Re-exports the app's dimension ids for the circle page indicator under fixed names, so widget
 * code in this package can refer to them here.
 */
package hu.sydator.commons.widgets;

import de.meldalio.entertaintv.smartphone.R;

/**
 * Dimension resource ids of the widgets of this package.
 */
public final class DimenResources {
    public static final int default_circle_indicator_stroke_width = R.dimen.default_circle_indicator_stroke_width;
    public static final int default_circle_indicator_radius = R.dimen.default_circle_indicator_radius;
    public static final int default_circle_indicator_spacing = R.dimen.default_circle_indicator_spacing;

    private DimenResources() {
    }
}
