/*
 * Holds one int id, 2131362323, in a reassignable public static field.
 */
package recyclerview.resources;

public final class ItemTouchHelperIds {
    public static int item_touch_helper_previous_elevation = 2131362323;
}
