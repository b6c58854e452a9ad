/*
 * Pairs int arrays of identifiers with int index fields naming positions in them: each Name_suffix
 * index selects an element of the Name array, so CirclePageIndicator_radius=3 picks
 * CirclePageIndicator[3], which is 2130969542.
 */
package app.resources;

public final class StyleableIds {
    /**
     * The eight indices 0 to 7 below must follow this array's element order, because reordering
     * either side makes each index read another entry's identifier.
     */
    public static int[] CirclePageIndicator={16842948, 2130969093, 2130969499, 2130969542, 2130969617, 2130969618, 2130969651, 2130969652};
    public static int CirclePageIndicator_android_orientation=0;
    public static int CirclePageIndicator_fillColor=1;
    public static int CirclePageIndicator_pageColor=2;
    public static int CirclePageIndicator_radius=3;
    public static int CirclePageIndicator_snap=4;
    public static int CirclePageIndicator_spacing=5;
    public static int CirclePageIndicator_strokeColor=6;
    public static int CirclePageIndicator_strokeWidth=7;
    public static int[] FadingTextView={2130969142};
    public static int FadingTextView_ftv_fadeColor=0;
    public static int[] ImageProgressBar={2130968983, 2130968995, 2130969564, 2130969629, 2130969634};
    public static int ImageProgressBar_drawablePadding=0;
    public static int ImageProgressBar_duration=1;
    public static int ImageProgressBar_scale=2;
    public static int ImageProgressBar_src=3;
    public static int ImageProgressBar_startDelay=4;
    public static int[] TopCropImageView={2130968939};
    public static int TopCropImageView_crop=0;
}
