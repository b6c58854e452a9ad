/*
 * Mirrors the app's styleable entries for three widgets. Each int[] is the attribute set to
 * request when obtaining styled attributes, and each int beside it is the index of one attribute
 * within that array.
 */
package hu.sydator.commons.widgets;

import de.meldalio.entertaintv.smartphone.R;

/**
 * The attributes that the widgets of this package read from their layouts.
 */
public final class StyleableResources {
    /**
     * An index constant is only valid against its own array, AspectAwareFrameLayout here; using it
     * to read from another widget's set would fetch the wrong attribute.
     */
    public static final int[] AspectAwareFrameLayout = R.styleable.AspectAwareFrameLayout;
    public static final int AspectAwareFrameLayout_aspect_width = R.styleable.AspectAwareFrameLayout_aspect_width;
    public static final int AspectAwareFrameLayout_aspect_height = R.styleable.AspectAwareFrameLayout_aspect_height;
    public static final int AspectAwareFrameLayout_aspect_adjust = R.styleable.AspectAwareFrameLayout_aspect_adjust;

    public static final int[] RelativeLayoutForegroundSelector = R.styleable.RelativeLayoutForegroundSelector;
    public static final int RelativeLayoutForegroundSelector_foreground = R.styleable.RelativeLayoutForegroundSelector_foreground;

    public static final int[] LoopedCirclePageIndicator = R.styleable.LoopedCirclePageIndicator;
    /**
     * The android_ prefix marks the platform attribute android:orientation, which is included in
     * this styleable.
     */
    public static final int LoopedCirclePageIndicator_android_orientation = R.styleable.LoopedCirclePageIndicator_android_orientation;
    public static final int LoopedCirclePageIndicator_pageColor = R.styleable.LoopedCirclePageIndicator_pageColor;
    public static final int LoopedCirclePageIndicator_strokeColor = R.styleable.LoopedCirclePageIndicator_strokeColor;
    public static final int LoopedCirclePageIndicator_strokeWidth = R.styleable.LoopedCirclePageIndicator_strokeWidth;
    public static final int LoopedCirclePageIndicator_fillColor = R.styleable.LoopedCirclePageIndicator_fillColor;
    public static final int LoopedCirclePageIndicator_radius = R.styleable.LoopedCirclePageIndicator_radius;
    public static final int LoopedCirclePageIndicator_snap = R.styleable.LoopedCirclePageIndicator_snap;
    public static final int LoopedCirclePageIndicator_spacing = R.styleable.LoopedCirclePageIndicator_spacing;

    /**
     * No instances; the class only holds constants.
     */
    private StyleableResources() {
    }
}
