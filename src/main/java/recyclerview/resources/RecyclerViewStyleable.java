/*
 * Pairs a twelve-element int array with index fields naming positions in it, so
 * RecyclerView[RecyclerView_spanCount] reads element 10, 2130969619.
 */
package recyclerview.resources;

public final class RecyclerViewStyleable {
    /**
     * Elements rise strictly. The field and the array are both writable, so any write changes what
     * every index read returns.
     */
    public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130969088, 2130969089, 2130969090, 2130969091,
            2130969092, 2130969242, 2130969558, 2130969619, 2130969631};
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    /**
     * With no initializer this index is the int default 0, selecting the first element, 16842948.
     */
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
}
