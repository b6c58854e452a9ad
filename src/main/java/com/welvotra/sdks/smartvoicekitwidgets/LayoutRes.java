/*
 * Republishes this module's layout ids from R.layout as public static final ints, so other code
 * can name the widgets' layouts through LayoutRes.
 */
package com.welvotra.sdks.smartvoicekitwidgets;

/**
 * Layouts that the voice kit widgets inflate into themselves.
 */
public final class LayoutRes {
    /**
     * Each field holds the same value as its R.layout id.
     */
    public static final int header_select_day = R.layout.header_select_day;
    public static final int item_contextual_menu = R.layout.item_contextual_menu;
    public static final int item_list_card = R.layout.item_list_card;
    public static final int item_list_with_action_card = R.layout.item_list_with_action_card;
    public static final int item_section_card = R.layout.item_section_card;
    public static final int view_card_generic_orange = R.layout.view_card_generic_orange;
    public static final int view_card_generic_v3 = R.layout.view_card_generic_v3;
    public static final int view_card_image = R.layout.view_card_image;
    public static final int view_collapsible_header = R.layout.view_collapsible_header;
    public static final int view_quick_reply = R.layout.view_quick_reply;
    public static final int view_response = R.layout.view_response;
    public static final int view_response_loading = R.layout.view_response_loading;
    public static final int view_text_response = R.layout.view_text_response;
}
