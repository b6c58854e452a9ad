/*
 * Holds a flat table of named integer identifiers for drawable images, one public static int field
 * per image, each set from a literal when the class is initialized. The class has no methods and
 * no logic; other code reads a field by name to get its number. Because the fields are not final,
 * each read fetches the field's current value at run time rather than a number copied into the
 * caller at compile time. Any code with access can also overwrite a value, and every later reader
 * then sees the new one. Declaration order has no meaning: entries are grouped loosely, and
 * outside the last block their values are not sorted.
 */
package app.resources;

/** Application drawable resource ID's. */
public final class DrawableIds {
	/**
	 * The top variant is declared first yet holds the larger value (2131231006 against 2131231005
	 * for hero_gradient). Neither a field's position nor its neighbours can be used to infer its
	 * value.
	 */
	public static int	hero_gradient_top = 2131231006;
	public static int	hero_gradient = 2131231005;
	public static int	detail_blur_end_gradient = 2131230905;
	public static int	dotted_circle = 2131230913;
	public static int	ic_back = 2131231016;
	public static int	age_rating_item_background = 2131230806;
	public static int	ad_lane_top_gradient = 2131230805;
	/**
	 * Paired with ic_smiley_selected further down, whose value is this one plus one. They are
	 * separate fields, so reassigning one does not move the other.
	 */
	public static int	ic_smiley = 2131231400;

	/**
	 * None of these fields is a constant expression, so none can appear as a case label in a
	 * switch. Code that branches on one of these identifiers has to compare against the fields
	 * with if-else instead.
	 */
	public static int	button_primary_selector = 2131230818;
	public static int	button_secondary_selector = 2131230819;
	public static int	data_privacy_image = 2131230899;
	public static int	details_gradient_bottom = 2131230910;
	public static int	details_gradient_top = 2131230911;
	public static int	details_main_background = 2131230912;
	public static int	selector_menu_item = 2131231608;
	/**
	 * The right arrow is declared before the left one but holds the larger value (2131230917
	 * against 2131230916). The same inverted order recurs with ic_arrow_right and ic_arrow_left
	 * just below.
	 */
	public static int	epg_hairline_background_arrow_right = 2131230917;
	public static int	epg_hairline_background_arrow_left = 2131230916;
	public static int	ic_arrow_right = 2131231013;
	public static int	ic_arrow_left = 2131231012;
	/**
	 * The layered recording pair has single at 2131231178 and multi at 2131231177. The list pair
	 * that follows keeps the opposite relation, with multi lower at 2131231370 and single at
	 * 2131231373.
	 */
	public static int	ic_layered_recording_single = 2131231178;
	public static int	ic_layered_recording_multi = 2131231177;
	public static int	ic_record_multi_list = 2131231370;
	public static int	ic_record_single_list = 2131231373;
	public static int	ic_remote_white = 2131231389;
	public static int	channel_number_background = 2131230878;
	/**
	 * The three ftv_redirection entries take the consecutive values 2131231000 to 2131231002, but
	 * they are declared in the order 1001, 1002, 1000.
	 */
	public static int	ftv_redirection_top_image_test = 2131231001;
	public static int	ftv_redirection_top_overlay = 2131231002;
	public static int	ftv_redirection_bottom_overlay = 2131231000;

	/**
	 * The ripple selectors are spread across the file but take consecutive values: selector_ripple
	 * 2131231609, selector_ripple_accent 2131231610, selector_ripple_circle 2131231611 and
	 * selector_ripple_rounded 2131231612.
	 */
	public static int	selector_ripple = 2131231609;
	public static int	ic_smiley_selected = 2131231401;
	public static int	ic_remote_back = 2131231377;
	public static int	rating_image_background = 2131231588;

	public static int	ic_info_filled = 2131231173;
	public static int	background_splash = 2131230809;
	public static int	progressbar_storage = 2131231546;

	public static int	ic_share_white = 2131231396;

	public static int	ic_notification_chromecast = 2131231340;

	public static int	remote_rectangle_bottom_background = 2131231596;
	public static int	fab_background = 2131230998;

	public static int	ic_magentatv_logo = 2131231191;

	public static int	ic_player_play_small = 2131231358;

	public static int	layerlist_top_gradient = 2131231443;
	public static int	ic_magenta_icon = 2131231190;
	public static int	selector_ripple_circle = 2131231611;
	public static int	ic_live_button = 2131231181;
	public static int	selector_button = 2131231604;
	public static int	selector_tutorial_button = 2131231613;
	public static int	ic_delete_outline = 2131231041;
	public static int	ic_delete = 2131231040;
	public static int	ic_cart = 2131231027;
	public static int	drop_shadow = 2131230914;
	public static int	ic_tv_cross = 2131231414;
	public static int	login_register_top_overlay = 2131231446;
	public static int	logo_magentatv_white = 2131231447;
	public static int	login_register_bottom_overlay = 2131231445;

	/**
	 * The blue remote button at 2131231592 is declared apart from the green, red and yellow ones
	 * near the end of the class, yet the four form a run from 2131231592 to 2131231595.
	 */
	public static int	remote_button_blue = 2131231592;

	public static int	filter_chip_background = 2131230999;
	public static int	shape_storage_background = 2131231617;
	public static int	shape_storage_progress = 2131231618;
	public static int	ic_swipe_to_left = 2131231409;
	public static int	ic_swipe_horizontal = 2131231408;
	/**
	 * Each on and off icon here holds its own value, with off one lower than on: filter 2131231132
	 * and 2131231133, sort 2131231402 and 2131231403.
	 */
	public static int	ic_filter_on = 2131231133;
	public static int	ic_filter_off = 2131231132;
	public static int	ic_sort_on = 2131231403;
	public static int	ic_sort_off = 2131231402;
	public static int	ic_remote = 2131231374;
	public static int	ic_stb_rec_white = 2131231407;
	public static int	ic_cloud_rec_white = 2131231037;

	public static int	ic_binge_skip = 2131231019;
	public static int	ic_details_play = 2131231042;

	public static int	ic_epg_record_single = 2131231113;
	public static int	ic_remote_rewind = 2131231387;
	public static int	ic_player_restart = 2131231360;
	public static int	ic_live_start_recording = 2131231184;
	public static int	ic_live_edit_recording = 2131231182;
	public static int	ic_live_info = 2131231183;
	public static int	ic_heart_off = 2131231168;
	public static int	ic_heart_on = 2131231169;
	public static int	ic_play_trailer = 2131231350;
	/**
	 * ic_download_w_000 through ic_download_w_059 are sixty entries whose values rise by exactly
	 * one per step of the three-digit suffix, from 2131231048 to 2131231107. For example, _025 is
	 * 2131231048 + 25 = 2131231073. That arithmetic holds only while none of these mutable fields
	 * has been reassigned, so naming the field is the dependable way to reach a given entry.
	 */
	public static int	ic_download_w_000 = 2131231048;
	public static int	ic_download_w_001 = 2131231049;
	public static int	ic_download_w_002 = 2131231050;
	public static int	ic_download_w_003 = 2131231051;
	public static int	ic_download_w_004 = 2131231052;
	public static int	ic_download_w_005 = 2131231053;
	public static int	ic_download_w_006 = 2131231054;
	public static int	ic_download_w_007 = 2131231055;
	public static int	ic_download_w_008 = 2131231056;
	public static int	ic_download_w_009 = 2131231057;
	public static int	ic_download_w_010 = 2131231058;
	public static int	ic_download_w_011 = 2131231059;
	public static int	ic_download_w_012 = 2131231060;
	public static int	ic_download_w_013 = 2131231061;
	public static int	ic_download_w_014 = 2131231062;
	public static int	ic_download_w_015 = 2131231063;
	public static int	ic_download_w_016 = 2131231064;
	public static int	ic_download_w_017 = 2131231065;
	public static int	ic_download_w_018 = 2131231066;
	public static int	ic_download_w_019 = 2131231067;
	public static int	ic_download_w_020 = 2131231068;
	public static int	ic_download_w_021 = 2131231069;
	public static int	ic_download_w_022 = 2131231070;
	public static int	ic_download_w_023 = 2131231071;
	public static int	ic_download_w_024 = 2131231072;
	public static int	ic_download_w_025 = 2131231073;
	public static int	ic_download_w_026 = 2131231074;
	public static int	ic_download_w_027 = 2131231075;
	public static int	ic_download_w_028 = 2131231076;
	public static int	ic_download_w_029 = 2131231077;
	public static int	ic_download_w_030 = 2131231078;
	public static int	ic_download_w_031 = 2131231079;
	public static int	ic_download_w_032 = 2131231080;
	public static int	ic_download_w_033 = 2131231081;
	public static int	ic_download_w_034 = 2131231082;
	public static int	ic_download_w_035 = 2131231083;
	public static int	ic_download_w_036 = 2131231084;
	public static int	ic_download_w_037 = 2131231085;
	public static int	ic_download_w_038 = 2131231086;
	public static int	ic_download_w_039 = 2131231087;
	public static int	ic_download_w_040 = 2131231088;
	public static int	ic_download_w_041 = 2131231089;
	public static int	ic_download_w_042 = 2131231090;
	public static int	ic_download_w_043 = 2131231091;
	public static int	ic_download_w_044 = 2131231092;
	public static int	ic_download_w_045 = 2131231093;
	public static int	ic_download_w_046 = 2131231094;
	public static int	ic_download_w_047 = 2131231095;
	public static int	ic_download_w_048 = 2131231096;
	public static int	ic_download_w_049 = 2131231097;
	public static int	ic_download_w_050 = 2131231098;
	public static int	ic_download_w_051 = 2131231099;
	public static int	ic_download_w_052 = 2131231100;
	public static int	ic_download_w_053 = 2131231101;
	public static int	ic_download_w_054 = 2131231102;
	public static int	ic_download_w_055 = 2131231103;
	public static int	ic_download_w_056 = 2131231104;
	public static int	ic_download_w_057 = 2131231105;
	public static int	ic_download_w_058 = 2131231106;
	public static int	ic_download_w_059 = 2131231107;
	/**
	 * After the numbered run ends at 2131231107, this entry drops back to 2131230918, so the run
	 * is not followed by a continuation of its values.
	 */
	public static int	episode_play_button = 2131230918;
	public static int	ic_binge_play = 2131231018;

	public static int	detail_button_accent = 2131230906;

	public static int	shadow_start = 2131231615;
	public static int	epg_hairline_background = 2131230915;

	public static int	ic_link_to_app = 2131231179;
	public static int	upper_shadow = 2131231623;
	public static int	left_shadow = 2131231444;
	public static int	right_shadow = 2131231600;

	public static int	selector_ripple_rounded = 2131231612;
	/**
	 * The selected circle button background (2131230909) is declared well before its unselected
	 * counterpart, detail_circle_button_background (2131230908), which is one lower.
	 */
	public static int	detail_circle_button_background_selected = 2131230909;

	public static int	detail_button_white_opacity = 2131230907;
	public static int	ic_unhide = 2131231418;

	public static int	ic_check_recording_option = 2131231032;
	public static int	carousel_gradient = 2131230820;

	public static int	carousel_special_lane_gradient = 2131230821;

	/**
	 * The plain and checked checkbox images hold adjacent values, 2131231033 and 2131231034.
	 * checkbox_selector, at 2131230879, is a separate entry.
	 */
	public static int	ic_checkbox = 2131231033;
	public static int	ic_checkbox_checked = 2131231034;
	public static int	checkbox_selector = 2131230879;
	public static int	selector_ripple_accent = 2131231610;
	public static int	detail_circle_button_background = 2131230908;
	public static int	ic_share = 2131231395;
	public static int	ic_copy = 2131231038;
	public static int	hotfix_image = 2131231007;
	public static int	ic_list_order = 2131231180;
	public static int	shape_circular_progress = 2131231616;
	public static int	ic_tmobile = 2131231412;

	public static int	welcome_background = 2131231624;
	public static int	ic_splash = 2131231404;
	public static int	ic_splash_icon = 2131231405;

	public static int	rounded_rect_3dp = 2131231601;
	public static int	ic_tutorial_arrow = 2131231413;

	public static int	ic_expansion_arrow_down = 2131231126;
	public static int	ic_expansion_arrow_up = 2131231127;

	public static int	ic_favorite = 2131231128;
	public static int	ic_favorite_unselected = 2131231129;
	public static int	ic_placeholder_mobile_recording = 2131231346;
	public static int	ic_placeholder_receiver_recording = 2131231348;
	public static int	ic_pin_active = 2131231342;
	public static int	ic_pin_inactive = 2131231343;

	/**
	 * From here the fields use a single space instead of a tab between type and name. This is
	 * layout only and has no effect on the values.
	 */
	public static int ic_menu_home_selected = 2131231202;
	public static int ic_menu_more = 2131231203;
	public static int ic_menu_more_selected = 2131231204;
	public static int ic_search_menu_white = 2131231394;
	public static int ic_placeholder_my_videos = 2131231347;
	public static int ic_remote_search = 2131231388;
	public static int ic_placeholder_downloads = 2131231344;
	/**
	 * These epg list recording icons (2131231369 and 2131231372) are distinct entries from
	 * ic_record_multi_list and ic_record_single_list declared earlier (2131231370 and 2131231373),
	 * even though each pair sits one apart.
	 */
	public static int ic_record_multi_epg_list = 2131231369;
	public static int ic_record_single_epg_list = 2131231372;
	public static int ic_placeholder_favorites = 2131231345;
	public static int ic_epg_list = 2131231111;
	public static int ic_epg_grid = 2131231110;

	public static int ic_on_tv = 2131231341;
	public static int ic_remote_fast_forward = 2131231380;
	public static int ic_info = 2131231172;
	public static int ic_add = 2131231009;

	public static int ic_remote_epg = 2131231379;
	public static int ic_remote_menu = 2131231381;
	public static int ic_remote_play_pause = 2131231385;
	public static int ic_remote_numbers = 2131231384;
	public static int ic_remote_rec = 2131231386;
	public static int ic_remote_color = 2131231378;
	public static int ic_remote_mute = 2131231383;
	public static int numbering_background = 2131231531;

	/**
	 * The empty and filled pin circles are adjacent values, 2131231532 and 2131231533. The pin
	 * number button follows at 2131231534.
	 */
	public static int parental_pin_code_circle = 2131231532;
	public static int parental_pin_code_filled_circle = 2131231533;
	public static int parental_pin_number_button = 2131231534;
	public static int ic_exclamation_mark = 2131231116;

	public static int ic_player_languages = 2131231354;
	public static int ic_arrow_drop_down = 2131231011;

	public static int ic_home = 2131231170;

	public static int ic_maintenance = 2131231192;
	public static int	ic_exclamation_circle = 2131231115;
	public static int	ic_tv_exclamation_mark = 2131231415;
	public static int	ic_account = 2131231008;
	public static int	ic_stb_not_available = 2131231406;
	public static int	ic_user = 2131231419;
	public static int	ic_rating_feedback_smile = 2131231365;
	public static int	ic_rating_feedback_sad = 2131231364;

	public static int	ic_record_multi = 2131231368;
	public static int	ic_record_single = 2131231371;
	public static int	ic_small_cross = 2131231399;
	public static int	ic_film_series = 2131231130;
	public static int	ic_channel_lists_papers = 2131231028;
	public static int	ic_empty_placeholder = 2131231109;
	public static int	ic_shift_to_stb = 2131231397;
	public static int	ic_download_animation = 2131231046;
	public static int	ic_shift_to_stb_full = 2131231398;

	public static int	ic_tv_settings = 2131231416;
	public static int	ic_rating_glad_face = 2131231366;
	public static int	ic_rating_sad_face = 2131231367;
	public static int	ic_power = 2131231363;
	public static int	ic_film_tap_board = 2131231131;

	public static int	ic_half_horizontal = 2131231167;

	public static int	ic_vertical_dots = 2131231420;
	public static int	ic_dropdown_arrow = 2131231108;

	public static int	ic_channel_management_add_channel = 2131231029;

	public static int	ic_epg_record_multi = 2131231112;
	public static int	ic_info_letter = 2131231174;
	/**
	 * The player control icons run from 2131231351 to 2131231362, skipping the values used by
	 * ic_player_languages and ic_player_play_small, which are declared elsewhere in the class.
	 */
	public static int ic_player_circle = 2131231351;
	public static int ic_player_circle_red = 2131231352;
	public static int ic_player_forward = 2131231353;
	public static int ic_player_next = 2131231355;
	public static int ic_player_pause = 2131231356;
	public static int ic_player_play = 2131231357;
	public static int ic_player_prev = 2131231359;
	public static int ic_player_rewind = 2131231361;
	public static int ic_player_settings = 2131231362;
	public static int ic_fullscreen = 2131231134;
	/**
	 * Volume up is declared before volume down but holds the larger value (2131231440 against
	 * 2131231439). ic_volume, declared later, is 2131231438.
	 */
	public static int ic_volume_up = 2131231440;
	public static int ic_volume_down = 2131231439;

	public static int	ic_right_arrow = 2131231390;
	public static int	search_category_background_selected = 2131231602;
	public static int	search_category_background_unselected = 2131231603;
	public static int	ic_search = 2131231391;
	public static int	ic_search_close = 2131231392;
	public static int	ic_error = 2131231114;
	public static int	ic_download_grey = 2131231047;
	public static int	ic_download = 2131231045;

	/**
	 * From here to the end of the class, entries are listed alphabetically by name and their
	 * values ascend along with the names, from ic_add_channel at 2131231010 up to selector_circule
	 * at 2131231606. This is the only block in which both orders line up.
	 */
	public static int	ic_add_channel = 2131231010;
	public static int	ic_backspace = 2131231017;
	public static int	ic_calendar = 2131231020;
	public static int	ic_check = 2131231030;
	public static int	ic_check_accent = 2131231031;
	public static int	ic_cross = 2131231039;
	public static int	ic_home_wifi = 2131231171;
	public static int	ic_launcher_background = 2131231176;
	public static int	ic_lock_closed = 2131231185;
	public static int	ic_lock_open = 2131231186;
	public static int	ic_menu_epg_grey = 2131231199;
	public static int	ic_menu_epg_white = 2131231200;
	public static int	ic_menu_home = 2131231201;
	public static int	ic_placeholder_search = 2131231349;
	public static int	ic_remote_arrow_down = 2131231375;
	public static int	ic_remote_arrow_left = 2131231376;
	public static int	ic_remote_mic = 2131231382;
	public static int	ic_search_menu_grey = 2131231393;
	public static int	ic_swipe_vertical = 2131231410;
	public static int	ic_teaser = 2131231411;
	public static int	ic_volume = 2131231438;
	public static int	layerlist_program = 2131231441;
	public static int	layerlist_splash = 2131231442;
	/**
	 * The six placeholder entries take consecutive values from 2131231535 to 2131231540, matching
	 * their alphabetical order.
	 */
	public static int	placeholder_cast = 2131231535;
	public static int	placeholder_cast_header = 2131231536;
	public static int	placeholder_channel = 2131231537;
	public static int	placeholder_live = 2131231538;
	public static int	placeholder_recording = 2131231539;
	public static int	placeholder_vod = 2131231540;
	public static int	player_bottom_control_background = 2131231541;
	public static int	player_seek_bar = 2131231542;
	public static int	player_seek_bar_thumb = 2131231543;
	public static int	player_top_control_background = 2131231544;
	public static int	progressbar_live = 2131231545;
	public static int	recording_location_background = 2131231589;
	public static int	recording_location_selected = 2131231590;
	public static int	recording_location_unselected = 2131231591;
	/**
	 * Together with remote_button_blue declared earlier, these complete the run from 2131231592 to
	 * 2131231595.
	 */
	public static int	remote_button_green = 2131231593;
	public static int	remote_button_red = 2131231594;
	public static int	remote_button_yellow = 2131231595;
	public static int	remote_rectangle_button_background = 2131231597;
	public static int	remote_rectangle_volume_background = 2131231598;
	public static int	remote_touchpad_background = 2131231599;
	public static int	selector_circular_background = 2131231605;
	/**
	 * This is the last field and the highest value in the alphabetical block. As with the rest, it
	 * is a mutable static int.
	 */
	public static int	selector_circule = 2131231606;
}
