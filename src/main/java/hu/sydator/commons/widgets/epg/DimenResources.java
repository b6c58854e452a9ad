/*
 * Holds integer identifiers for dimension resources as public static fields, one per name, with no
 * methods or logic. Because the fields are not final, they are not compile-time constants. Code
 * reads each value when it runs, and any code can overwrite one, after which every later reader
 * sees the new number.
 */
package hu.sydator.commons.widgets.epg;

public final class DimenResources {
	/**
	 * Each name must keep its own number. If two fields are swapped or made equal, a lookup by one
	 * name gets the other's value.
	 */
	public static int compat_button_inset_horizontal_material=2131165362;
	public static int compat_button_inset_vertical_material=2131165363;
	public static int compat_button_padding_horizontal_material=2131165364;
	public static int compat_button_padding_vertical_material=2131165365;
	public static int compat_control_corner_material=2131165366;
	public static int compat_notification_large_icon_max_height=2131165367;
	public static int compat_notification_large_icon_max_width=2131165368;
	/**
	 * The epg_default group sits with the guide widget's own entries. Nothing here ties a value to
	 * a unit or checks that it resolves, so a wrong number shows up only when it is looked up.
	 */
	public static int epg_default_channels_width=2131165465;
	public static int epg_default_diagonal_scroll_detection_offset=2131165466;
	public static int epg_default_hairline_text_width=2131165467;
	public static int epg_default_minute_width=2131165468;
	public static int epg_default_row_height=2131165469;
	public static int epg_default_timebar_height=2131165470;
	public static int fastscroll_default_thickness=2131165545;
	public static int fastscroll_margin=2131165546;
	public static int fastscroll_minimum_range=2131165547;
	public static int item_touch_helper_max_drag_scroll_per_frame=2131165579;
	public static int item_touch_helper_swipe_escape_max_velocity=2131165580;
	public static int item_touch_helper_swipe_escape_velocity=2131165581;
	public static int notification_action_icon_size=2131166050;
	public static int notification_action_text_size=2131166051;
	public static int notification_big_circle_margin=2131166052;
	public static int notification_content_margin_start=2131166053;
	public static int notification_large_icon_height=2131166054;
	public static int notification_large_icon_width=2131166055;
	public static int notification_main_column_padding_top=2131166056;
	public static int notification_media_narrow_margin=2131166057;
	public static int notification_right_icon_size=2131166058;
	public static int notification_right_side_padding_top=2131166059;
	public static int notification_small_icon_background_padding=2131166060;
	public static int notification_small_icon_size_as_large=2131166061;
	public static int notification_subtext_size=2131166062;
	public static int notification_top_pad=2131166063;
	public static int notification_top_pad_large_text=2131166064;
}
