/*
 * Holds 179 int ids in public static non-final fields, rising strictly in declaration order from
 * 2131558428 to 2131558743. The values come in consecutive runs broken by gaps, so a field's value
 * follows from a neighbour's only inside a run. Nothing here computes anything; the fields are
 * shared state that any code may reassign.
 */
package app.resources;

/**
 * Being non-final, these ints are read at run time rather than inlined into callers, and they
 * cannot serve as switch case labels. One assignment elsewhere changes what every later reader of
 * that field sees. The implicit public constructor allows stateless instances.
 */
public final class LayoutIds {
    /**
     * The first four activity_ fields take 2131558428 to 2131558431. activity_player skips two
     * values to 2131558434 and starts a run that lasts through bottom_sheet_section_title at
     * 2131558444.
     */
    public static int activity_article_pages=2131558428;
    public static int activity_details=2131558429;
    public static int activity_expanded_controls=2131558430;
    public static int activity_main=2131558431;
    public static int activity_player=2131558434;
    public static int activity_test_text_result=2131558435;
    public static int activity_testing=2131558436;
    public static int activity_webview=2131558437;
    public static int activity_welcome_tutorial=2131558438;
    public static int age_rating_container=2131558439;
    public static int age_rating_item_view=2131558440;
    public static int blackout_view=2131558441;
    public static int bottom_sheet=2131558442;
    public static int bottom_sheet_back=2131558443;
    public static int bottom_sheet_section_title=2131558444;
    /**
     * button_sheet, 2131558447, skips two values after bottom_sheet_section_title. channel_item
     * then jumps to 2131558454, and its run reaches comfort_feature_overlay at 2131558457.
     */
    public static int button_sheet=2131558447;
    public static int channel_item=2131558454;
    public static int channel_management_description=2131558455;
    public static int circle_action_button=2131558456;
    public static int comfort_feature_overlay=2131558457;
    public static int data_privacy_overlay=2131558459;
    public static int description_text=2131558460;
    /**
     * detail_href jumps 16 from description_text (2131558460) to 2131558476. The detail_ and
     * dialog_ fields then run without gaps to dialog_progress at 2131558482.
     */
    public static int detail_href=2131558476;
    public static int detail_info_content=2131558477;
    public static int detail_info_title=2131558478;
    public static int detail_type_badge=2131558479;
    public static int dialog_login_info=2131558480;
    public static int dialog_message=2131558481;
    public static int dialog_progress=2131558482;
    /**
     * filter_clear_all starts a run of 29 consecutive values, 2131558494 to
     * hotfix_message_overlay's 2131558522, covering every fragment_ field. fragment_login, for
     * instance, is eleven fields on and holds 2131558494 + 11 = 2131558505.
     */
    public static int filter_clear_all=2131558494;
    public static int fragment_app_information=2131558495;
    public static int fragment_asset_list=2131558496;
    public static int fragment_channel_management=2131558497;
    public static int fragment_clear_bookmarks=2131558498;
    public static int fragment_data_privacy=2131558499;
    public static int fragment_details=2131558500;
    public static int fragment_details_one_column=2131558501;
    public static int fragment_epg=2131558502;
    public static int fragment_ftv_redirection=2131558503;
    public static int fragment_grid=2131558504;
    public static int fragment_login=2131558505;
    public static int fragment_more_page=2131558506;
    public static int fragment_move_channel=2131558507;
    public static int fragment_my_account=2131558508;
    public static int fragment_page=2131558509;
    public static int fragment_placeholder=2131558510;
    public static int fragment_purchase_pin=2131558511;
    public static int fragment_recordings_list=2131558512;
    public static int fragment_search=2131558513;
    public static int fragment_settings=2131558514;
    public static int fragment_settings_base_list=2131558515;
    public static int fragment_sort_and_filter=2131558516;
    public static int fragment_splash=2131558517;
    public static int fragment_welcome=2131558518;
    public static int fragment_welcome_tour_page=2131558519;
    public static int full_screen_overlay=2131558520;
    public static int hero_pager=2131558521;
    public static int hotfix_message_overlay=2131558522;
    public static int item_pager=2131558525;
    /**
     * menu_action_button begins the longest unbroken run: 87 fields from 2131558543 to
     * module_vodas_cast's 2131558629, taking in every module_ field. Inside it, a value is
     * 2131558543 plus the field's offset from here, so module_carousel, eight fields later, is
     * 2131558551.
     */
    public static int menu_action_button=2131558543;
    public static int module_ad_lane=2131558544;
    public static int module_ad_lane_buttons=2131558545;
    public static int module_age_rating=2131558546;
    public static int module_asset_list_item=2131558547;
    public static int module_background_spacer=2131558548;
    public static int module_bottom_dialog=2131558549;
    public static int module_bottom_sheet_title=2131558550;
    public static int module_carousel=2131558551;
    public static int module_carousel_with_title=2131558552;
    public static int module_cast_carousel=2131558553;
    public static int module_cast_header=2131558554;
    public static int module_channel_selector_carousel=2131558555;
    public static int module_channel_selector_item=2131558556;
    public static int module_cloud_recording_info=2131558557;
    public static int module_data_privcay_item=2131558558;
    public static int module_detail_big_button=2131558559;
    public static int module_detail_button_bar=2131558560;
    public static int module_detail_description_expander=2131558561;
    public static int module_detail_info=2131558562;
    public static int module_detail_logo=2131558563;
    public static int module_details_description=2131558564;
    public static int module_details_episode=2131558565;
    public static int module_details_episode_divider=2131558566;
    public static int module_details_link_button=2131558567;
    public static int module_details_more_episodes=2131558568;
    public static int module_details_playable_layout=2131558569;
    public static int module_details_rating=2131558570;
    public static int module_details_series_tabbar=2131558571;
    public static int module_details_subtitle=2131558572;
    public static int module_details_title=2131558573;
    public static int module_details_top_container=2131558574;
    public static int module_device=2131558575;
    public static int module_dialog_message=2131558576;
    public static int module_divider=2131558577;
    public static int module_epg_filter_section_header=2131558578;
    public static int module_epg_list_item=2131558579;
    public static int module_epg_list_time_selector=2131558580;
    public static int module_epg_selector_carousel=2131558581;
    public static int module_filter_category=2131558582;
    /**
     * module_hero_pager (2131558583) and hero_pager (2131558521) are separate fields whose values
     * differ by 62.
     */
    public static int module_hero_pager=2131558583;
    public static int module_info_text_with_icon=2131558584;
    public static int module_last_search=2131558585;
    public static int module_list_title=2131558586;
    public static int module_loading=2131558587;
    public static int module_loading_page=2131558588;
    public static int module_loading_seasons=2131558589;
    public static int module_loading_suggestion=2131558590;
    public static int module_logo_loading=2131558591;
    public static int module_menu_bottom=2131558592;
    public static int module_menu_user=2131558593;
    public static int module_option_category=2131558594;
    public static int module_option_title=2131558595;
    public static int module_parental_pin=2131558596;
    public static int module_player_settings_category=2131558597;
    public static int module_position=2131558598;
    public static int module_radio_button=2131558599;
    public static int module_recording_button=2131558600;
    public static int module_recording_list_storage=2131558601;
    public static int module_recording_options=2131558602;
    public static int module_recording_separator=2131558603;
    public static int module_recording_storage=2131558604;
    public static int module_remote_controller_color_button_bar=2131558605;
    public static int module_remote_device=2131558606;
    public static int module_search_category=2131558607;
    public static int module_search_category_item=2131558608;
    public static int module_search_history_clear=2131558609;
    public static int module_search_history_item=2131558610;
    public static int module_search_item=2131558611;
    public static int module_section_header=2131558612;
    public static int module_selectable_text=2131558613;
    public static int module_separator=2131558614;
    public static int module_settings_check_box_list_item=2131558615;
    public static int module_settings_general_info=2131558616;
    public static int module_settings_toggle_button_list_item=2131558617;
    public static int module_simple_button=2131558618;
    public static int module_simple_text=2131558619;
    public static int module_simple_title=2131558620;
    public static int module_smart_download_info=2131558621;
    public static int module_spinner=2131558622;
    public static int module_switch=2131558623;
    public static int module_teaser=2131558624;
    public static int module_test_menu_item=2131558625;
    public static int module_theme_channel_item=2131558626;
    public static int module_title=2131558627;
    public static int module_vodas_asset=2131558628;
    public static int module_vodas_cast=2131558629;
    /**
     * numpad sits 60 above module_vodas_cast, at 2131558689, and starts a run through
     * remote_controller_touchpad at 2131558702. skeleton_asset resumes four values later at
     * 2131558706.
     */
    public static int numpad=2131558689;
    public static int player_controller=2131558690;
    public static int player_cover=2131558691;
    public static int rating_feedback_overlay=2131558692;
    public static int rating_overlay=2131558693;
    public static int recording_detail_info_content=2131558694;
    public static int recording_option_buttons=2131558695;
    public static int remote_chooser_overlay=2131558696;
    public static int remote_controller=2131558697;
    public static int remote_controller_bottom_bar=2131558698;
    public static int remote_controller_circle_button_bar=2131558699;
    public static int remote_controller_overlay=2131558700;
    public static int remote_controller_player_button_bar=2131558701;
    public static int remote_controller_touchpad=2131558702;
    public static int skeleton_asset=2131558706;
    public static int skeleton_carousel=2131558707;
    public static int skeleton_grid=2131558708;
    public static int skeleton_hero=2131558709;
    public static int skeleton_page=2131558710;
    public static int skeleton_title=2131558711;
    public static int snackbar=2131558712;
    /**
     * tutorial_list_item jumps 17 past snackbar to 2131558729, and view_epg_default_channel
     * follows at 2131558732.
     */
    public static int tutorial_list_item=2131558729;
    public static int view_epg_default_channel=2131558732;
    /**
     * view_epg_default_hairline (2131558733) and view_epg_default_program (2131558735) leave
     * 2131558734 to no field. That is the only hole in the run of view_ fields.
     */
    public static int view_epg_default_hairline=2131558733;
    public static int view_epg_default_program=2131558735;
    public static int view_epg_default_timebar=2131558736;
    public static int view_error=2131558737;
    public static int view_minicontroller=2131558738;
    public static int view_recordings_top_tablayout=2131558739;
    public static int view_snackbar_layout=2131558740;
    public static int view_toolbar_main=2131558741;
    public static int view_toolbar_settings=2131558742;
    /**
     * view_toolbar_side_panel holds the class's highest value. 179 fields over 316 possible values
     * (2131558743 minus 2131558428, plus one) leave 137 values in that range unused here.
     */
    public static int view_toolbar_side_panel=2131558743;
}
