/*
 * Exposes widget resource ids as public static final ints, each copied from R. The values taken
 * from R.attr are theme attributes, so they must be resolved against the current theme before use.
 * Those taken from R.color, R.dimen and R.drawable are ordinary resources that are loaded
 * directly.
 */
package com.welvotra.sdks.smartvoicekitwidgets;

/**
 * Look of the voice kit widgets: theme attributes (read with the resolve* helpers), colours, dimensions and drawables.
 */
public final class ColorIds {
    /**
     * This is an attribute id, not a drawable id, so passing it directly to a resource loader
     * fails.
     */
    public static final int svk_bot_icon_error_collapsed = R.attr.svk_bot_icon_error_collapsed;
    public static final int svk_bot_icon_error_expanded = R.attr.svk_bot_icon_error_expanded;
    public static final int svk_brand_color = R.attr.svk_brand_color;
    public static final int svk_delete_checkbox_margin_start = R.attr.svk_delete_checkbox_margin_start;
    public static final int svk_delete_day_header_background = R.attr.svk_delete_day_header_background;
    public static final int svk_header_error_bubble_collapsed_color = R.attr.svk_header_error_bubble_collapsed_color;
    public static final int svk_header_error_bubble_expanded_color = R.attr.svk_header_error_bubble_expanded_color;
    public static final int svk_header_error_expand_icon_bubble_expanded_color = R.attr.svk_header_error_expand_icon_bubble_expanded_color;
    /**
     * Drawable ids that are loaded directly, with no theme lookup.
     */
    public static final int svk_loading_bubble_animation = R.drawable.svk_loading_bubble_animation;
    public static final int svk_loading_bubble_animation_background = R.drawable.svk_loading_bubble_animation_background;
    public static final int svk_request_bubble_background = R.attr.svk_request_bubble_background;
    public static final int svk_request_bubble_background_color = R.attr.svk_request_bubble_background_color;
    public static final int svk_request_bubble_text_color = R.attr.svk_request_bubble_text_color;
    /**
     * A plain colour resource, so it does not change with the theme's attributes.
     */
    public static final int svk_response_bubble_feedback_flag_color = R.color.svk_response_bubble_feedback_flag_color;
    /**
     * Dimension resources, read with getDimension or getDimensionPixelSize.
     */
    public static final int svk_response_bubble_margin_start = R.dimen.svk_response_bubble_margin_start;
    public static final int svk_response_bubble_margin_top = R.dimen.svk_response_bubble_margin_top;
    public static final int svk_response_bubble_min_height = R.dimen.svk_response_bubble_min_height;
    public static final int svk_response_error_bubble_expanded_color = R.color.svk_response_error_bubble_expanded_color;
    /**
     * This is an attribute as well, resolved through the theme like the other R.attr values.
     */
    public static final int svk_selected_entry_overlay = R.attr.svk_selected_entry_overlay;
    public static final int svk_smartcard_horizontal_margin = R.dimen.svk_smartcard_horizontal_margin;
    public static final int svk_voice_animation_color = R.attr.svk_voice_animation_color;
}
