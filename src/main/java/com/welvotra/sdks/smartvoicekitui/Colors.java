package com.welvotra.sdks.smartvoicekitui;

/**
 * Look of the voice kit screens: a colour, the font theme attribute and bubble dimensions.
 */
public final class Colors {
    public static final int svk_confirmation_buttons_group_background_color = R.color.svk_confirmation_buttons_group_background_color;
    public static final int svk_font = R.attr.svk_font;
    public static final int svk_request_bubble_margin_top = R.dimen.svk_request_bubble_margin_top;
    public static final int svk_response_bubble_margin_start = R.dimen.svk_response_bubble_margin_start;
    public static final int svk_response_bubble_margin_top = R.dimen.svk_response_bubble_margin_top;
    public static final int svk_smartcard_horizontal_margin = R.dimen.svk_smartcard_horizontal_margin;
}
