/*
 * Holds ten int ids in reassignable public static fields, rising in declaration order. Nine of
 * them reappear in RecyclerViewStyleable.RecyclerView at positions 3 to 11; recyclerViewStyle,
 * 2130969551, is absent from that array.
 */
package recyclerview.resources;

public final class RecyclerAttrIds {
    public static int fastScrollEnabled = 2130969088;
    public static int fastScrollHorizontalThumbDrawable = 2130969089;
    public static int fastScrollHorizontalTrackDrawable = 2130969090;
    public static int fastScrollVerticalThumbDrawable = 2130969091;
    public static int fastScrollVerticalTrackDrawable = 2130969092;
    public static int layoutManager = 2130969242;
    public static int recyclerViewStyle = 2130969551;
    public static int reverseLayout = 2130969558;
    public static int spanCount = 2130969619;
    public static int stackFromEnd = 2130969631;
}
