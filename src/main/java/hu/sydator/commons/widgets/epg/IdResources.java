/*
 * Holds integer identifiers for view ids as public static fields, sorted by name. EpgAdapter's
 * holders pass textView, imageView, textViewNow and viewLine to findViewById, so custom layouts
 * must use those ids for their children to be found. The fields are not final, so the value read
 * is whatever was last stored.
 */
package hu.sydator.commons.widgets.epg;

public final class IdResources {
	public static int _12h=2131361806;
	public static int _1h=2131361807;
	public static int _24h=2131361808;
	public static int _2h=2131361809;
	public static int _4h=2131361810;
	public static int _6h=2131361811;
	public static int action_container=2131361864;
	public static int action_divider=2131361866;
	public static int action_image=2131361867;
	public static int action_text=2131361874;
	public static int actions=2131361875;
	public static int async=2131361907;
	public static int blocking=2131361925;
	public static int bottom=2131361928;
	public static int chronometer=2131362034;
	public static int end=2131362118;
	public static int epg_item=2131362128;
	public static int forever=2131362200;
	public static int icon=2131362230;
	public static int icon_group=2131362231;
	/**
	 * Used by ImageViewHolder for the channel logo.
	 */
	public static int imageView=2131362239;
	public static int info=2131362316;
	public static int italic=2131362322;
	public static int item_touch_helper_previous_elevation=2131362323;
	public static int left=2131362364;
	public static int line1=2131362369;
	public static int line3=2131362370;
	public static int no_pagination=2131362555;
	public static int none=2131362556;
	public static int normal=2131362557;
	public static int notification_background=2131362559;
	public static int notification_main_column=2131362560;
	public static int notification_main_column_container=2131362561;
	public static int position=2131362586;
	public static int right=2131362613;
	public static int right_icon=2131362615;
	public static int right_side=2131362616;
	public static int start=2131362680;
	public static int tag_transition_group=2131362724;
	public static int tag_unhandled_key_event_manager=2131362725;
	public static int tag_unhandled_key_listeners=2131362726;
	public static int text=2131362732;
	public static int text2=2131362733;
	/**
	 * Shared by the placeholder, programme and time holders, so one id serves three different
	 * layouts.
	 */
	public static int textView=2131362746;
	/**
	 * Used with viewLine by HairlineViewHolder. Renaming or renumbering either leaves its field
	 * null.
	 */
	public static int textViewNow=2131362807;
	public static int time=2131362865;
	public static int title=2131362866;
	public static int top=2131362877;
	public static int viewLine=2131362913;
	public static int viewholder=2131362940;
}
