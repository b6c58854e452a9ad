/*
 * Holds one int per named integer entry; per the class comment each is an identifier, not the
 * integer itself, so hide_password_duration gives a number to resolve, not a duration. The fields
 * are public, static and non-final, and their values rise down the list.
 */
package hu.sydator.commons.widgets;

/** Integer resource IDs. */
public final class IntegerResources {
    public static int abc_config_activityDefaultDur = 2131427328;
    public static int abc_config_activityShortDur = 2131427329;
    public static int app_bar_elevation_anim_duration = 2131427330;
    public static int bottom_sheet_slide_duration = 2131427331;
    public static int cancel_button_image_alpha = 2131427332;
    /**
     * The value jumps by six, from cancel_button_image_alpha at 2131427332 to 2131427338, so
     * neighbors cannot be computed from each other.
     */
    public static int config_tooltipAnimTime = 2131427338;
    public static int default_circle_indicator_orientation = 2131427339;
    public static int design_snackbar_text_max_lines = 2131427340;
    public static int design_tab_indicator_anim_duration_ms = 2131427341;
    public static int hide_password_duration = 2131427351;
    public static int mtrl_badge_max_character_count = 2131427380;
    public static int mtrl_btn_anim_delay_ms = 2131427381;
    public static int mtrl_btn_anim_duration_ms = 2131427382;
    public static int mtrl_calendar_header_orientation = 2131427383;
    public static int mtrl_calendar_selection_text_lines = 2131427384;
    public static int mtrl_calendar_year_selector_span = 2131427385;
    public static int mtrl_card_anim_delay_ms = 2131427386;
    public static int mtrl_card_anim_duration_ms = 2131427387;
    public static int mtrl_chip_anim_duration = 2131427388;
    public static int mtrl_tab_indicator_anim_duration_ms = 2131427389;
    public static int show_password_duration = 2131427394;
    public static int status_bar_notification_info_maxnum = 2131427398;
}
