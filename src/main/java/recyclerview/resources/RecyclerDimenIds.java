/*
 * Holds six int ids in reassignable public static fields, in two consecutive runs: 2131165545 to
 * 2131165547 and 2131165579 to 2131165581.
 */
package recyclerview.resources;

public final class RecyclerDimenIds {
    public static int fastscroll_default_thickness = 2131165545;
    public static int fastscroll_margin = 2131165546;
    public static int fastscroll_minimum_range = 2131165547;
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165579;
    public static int item_touch_helper_swipe_escape_max_velocity = 2131165580;
    public static int item_touch_helper_swipe_escape_velocity = 2131165581;
}
