/*
 * Holds integer layout identifiers as public static fields. The view_epg_default entries name the
 * guide's default layouts.
 */
package hu.sydator.commons.widgets.epg;

public final class LayoutResources {
	public static int notification_action=2131558674;
	public static int notification_action_tombstone=2131558675;
	public static int notification_template_custom_big=2131558682;
	public static int notification_template_icon_group=2131558683;
	public static int notification_template_part_chronometer=2131558687;
	public static int notification_template_part_time=2131558688;
	public static int view_epg_default_channel=2131558732;
	/**
	 * Inflated by EpgAdapter's default createHairlineHolder.
	 */
	public static int view_epg_default_hairline=2131558733;
	/**
	 * Inflated by EpgAdapter's default createPlaceholderHolder.
	 */
	public static int view_epg_default_placeholder=2131558734;
	public static int view_epg_default_program=2131558735;
	public static int view_epg_default_timebar=2131558736;
}
