/*
 * Holds named integer values as public static fields that other code reads directly by name.
 */
package app.resources;

/**
 * Silences warnings for fields that nothing in this class reads, and also the warning that such a
 * suppression might be unneeded.
 */
@SuppressWarnings({ "unused", "RedundantSuppression" })
public final class ValueIds {
    // These fields are not final, so any code can reassign them while the program runs. They are
    // also not compile-time constants, so readers load the current value instead of a copy fixed
    // when they were compiled.
    public static int welcom_tour_title_width = 2131427399;
    public static int detail_top_image_ratio_width = 2131427342;
    public static int detail_top_image_ration_height = 2131427343;
    public static int welcome_tutorial_image_ratio_width = 2131427401;
    public static int welcome_tutorial_image_ratio_height = 2131427400;
    // Every number in this class is distinct, though the fields are not in numeric order.
    public static int column_count_portrait = 2131427336;
    public static int column_count_wide = 2131427337;
    public static int column_count_grid = 2131427335;
    public static int column_count_banner = 2131427334;
    public static int expanded_control_chain_style = 2131427349;
    public static int download_animation_frame_duration = 2131427344;
    public static int epg_days_backwards = 2131427345;
    public static int epg_days_forward = 2131427346;
    public static int login_top_margin = 2131427352;
    public static int splash_t_mobile_logo = 2131427397;
    public static int splash_magenta_progress_bar = 2131427396;
    public static int splash_magenta_icon = 2131427395;

    // This field is also distinct from every other value above.
    public static int recording_settings_padding_columns = 2131427393;
}
