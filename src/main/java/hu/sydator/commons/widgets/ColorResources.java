/*
 * Holds one int per named color entry, each, per the class comment, a resource identifier rather
 * than a color, so a caller passes it to a lookup to get the actual color. There are no methods,
 * and the only shared state is these public static fields. Because none is final, every read goes
 * to the field at run time instead of being folded into the caller as a constant, any assignment
 * is seen by all readers, and the names cannot be used as switch case labels. Entries are listed
 * in name order and their values rise down the list, with gaps between some neighbors.
 */
package hu.sydator.commons.widgets;

/** Color resource IDs. */
public final class ColorResources {
    /**
     * Smallest value in the table, 2131099648. Every field below holds a larger one, and the last,
     * 2131100722, is still under the int maximum of 2147483647, so all values are positive and
     * none overflows.
     */
    public static int abc_background_cache_hint_selector_material_dark = 2131099648;
    public static int abc_background_cache_hint_selector_material_light = 2131099649;
    public static int abc_btn_colored_borderless_text_material = 2131099650;
    public static int abc_btn_colored_text_material = 2131099651;
    public static int abc_color_highlight_material = 2131099652;
    public static int abc_decor_view_status_guard = 2131099653;
    public static int abc_decor_view_status_guard_light = 2131099654;
    public static int abc_hint_foreground_material_dark = 2131099655;
    public static int abc_hint_foreground_material_light = 2131099656;
    public static int abc_primary_text_disable_only_material_dark = 2131099657;
    public static int abc_primary_text_disable_only_material_light = 2131099658;
    public static int abc_primary_text_material_dark = 2131099659;
    public static int abc_primary_text_material_light = 2131099660;
    public static int abc_search_url_text = 2131099661;
    public static int abc_search_url_text_normal = 2131099662;
    public static int abc_search_url_text_pressed = 2131099663;
    public static int abc_search_url_text_selected = 2131099664;
    public static int abc_secondary_text_material_dark = 2131099665;
    public static int abc_secondary_text_material_light = 2131099666;
    public static int abc_tint_btn_checkable = 2131099667;
    public static int abc_tint_default = 2131099668;
    public static int abc_tint_edittext = 2131099669;
    public static int abc_tint_seek_thumb = 2131099670;
    public static int abc_tint_spinner = 2131099671;
    public static int abc_tint_switch_track = 2131099672;
    /**
     * After abc_tint_switch_track at 2131099672 the value jumps by six to 2131099678, so an
     * identifier cannot be found by adding one to its neighbor; read each from its own field.
     */
    public static int accent_material_dark = 2131099678;
    public static int accent_material_light = 2131099679;
    public static int amber_100 = 2131099681;
    public static int amber_200 = 2131099682;
    public static int amber_300 = 2131099683;
    public static int amber_400 = 2131099684;
    /**
     * Shades sort as text, not as numbers: amber_400 is 2131099684, amber_50 is 2131099685 and
     * amber_500 is 2131099686. Ordering these identifiers numerically therefore puts the 50 shade
     * between 400 and 500 rather than first, and the other numbered palettes follow the same text
     * order.
     */
    public static int amber_50 = 2131099685;
    public static int amber_500 = 2131099686;
    public static int amber_600 = 2131099687;
    public static int amber_700 = 2131099688;
    public static int amber_800 = 2131099689;
    public static int amber_900 = 2131099690;
    /**
     * Names with a capital A come after the all-digit shades because the letter sorts after every
     * digit, so amber_A100 at 2131099691 directly follows amber_900 at 2131099690.
     */
    public static int amber_A100 = 2131099691;
    public static int amber_A200 = 2131099692;
    public static int amber_A400 = 2131099693;
    public static int amber_A700 = 2131099694;
    public static int androidx_core_ripple_material_light = 2131099695;
    public static int androidx_core_secondary_text_default_material_light = 2131099696;
    public static int background_floating_material_dark = 2131099704;
    public static int background_floating_material_light = 2131099705;
    public static int background_material_dark = 2131099706;
    public static int background_material_light = 2131099707;
    public static int black = 2131099708;
    /**
     * The bare name sorts before its suffixed forms, and the value jumps by seven from black at
     * 2131099708 to black_12 at 2131099715, so no suffixed field can be derived from black.
     */
    public static int black_12 = 2131099715;
    public static int black_26 = 2131099716;
    public static int black_54 = 2131099717;
    public static int black_87 = 2131099718;
    public static int blue_100 = 2131099719;
    public static int blue_200 = 2131099720;
    public static int blue_300 = 2131099721;
    public static int blue_400 = 2131099722;
    public static int blue_50 = 2131099723;
    public static int blue_500 = 2131099724;
    public static int blue_600 = 2131099725;
    public static int blue_700 = 2131099726;
    public static int blue_800 = 2131099727;
    public static int blue_900 = 2131099728;
    public static int blue_A100 = 2131099729;
    public static int blue_A200 = 2131099730;
    public static int blue_A400 = 2131099731;
    public static int blue_A700 = 2131099732;
    /**
     * blue_A700 at 2131099732 precedes blue_grey_100 at 2131099733 because capital A sorts before
     * lowercase g. Code that selects fields by the prefix blue_ also picks up these blue_grey
     * entries, and because this block has no A-named fields, a loop over the blue suffixes finds
     * no blue_grey_A100.
     */
    public static int blue_grey_100 = 2131099733;
    public static int blue_grey_200 = 2131099734;
    public static int blue_grey_300 = 2131099735;
    public static int blue_grey_400 = 2131099736;
    public static int blue_grey_50 = 2131099737;
    public static int blue_grey_500 = 2131099738;
    public static int blue_grey_600 = 2131099739;
    public static int blue_grey_700 = 2131099740;
    public static int blue_grey_800 = 2131099741;
    public static int blue_grey_900 = 2131099742;
    public static int bright_foreground_disabled_material_dark = 2131099748;
    public static int bright_foreground_disabled_material_light = 2131099749;
    public static int bright_foreground_inverse_material_dark = 2131099750;
    public static int bright_foreground_inverse_material_light = 2131099751;
    public static int bright_foreground_material_dark = 2131099752;
    public static int bright_foreground_material_light = 2131099753;
    /**
     * Like blue_grey, brown stops at brown_900 with no A-named fields. The next entry,
     * button_material_dark, is 2131099768, five above brown_900.
     */
    public static int brown_100 = 2131099754;
    public static int brown_200 = 2131099755;
    public static int brown_300 = 2131099756;
    public static int brown_400 = 2131099757;
    public static int brown_50 = 2131099758;
    public static int brown_500 = 2131099759;
    public static int brown_600 = 2131099760;
    public static int brown_700 = 2131099761;
    public static int brown_800 = 2131099762;
    public static int brown_900 = 2131099763;
    public static int button_material_dark = 2131099768;
    public static int button_material_light = 2131099769;
    public static int cardview_dark_background = 2131099773;
    public static int cardview_light_background = 2131099774;
    public static int cardview_shadow_end_color = 2131099775;
    public static int cardview_shadow_start_color = 2131099776;
    /**
     * The value rises by 26 here, from cardview_shadow_start_color at 2131099776 to 2131099802,
     * one of the wider jumps between neighbors in the table.
     */
    public static int checkbox_themeable_attribute_color = 2131099802;
    /**
     * Each palette that has A-named entries spans 14 consecutive values, from its 100 shade to its
     * A700 entry; cyan, for example, runs from 2131099814 to 2131099827. Code that relies on this
     * contiguity is tied to the current numbering.
     */
    public static int cyan_100 = 2131099814;
    public static int cyan_200 = 2131099815;
    public static int cyan_300 = 2131099816;
    public static int cyan_400 = 2131099817;
    public static int cyan_50 = 2131099818;
    public static int cyan_500 = 2131099819;
    public static int cyan_600 = 2131099820;
    public static int cyan_700 = 2131099821;
    public static int cyan_800 = 2131099822;
    public static int cyan_900 = 2131099823;
    public static int cyan_A100 = 2131099824;
    public static int cyan_A200 = 2131099825;
    public static int cyan_A400 = 2131099826;
    public static int cyan_A700 = 2131099827;
    public static int deep_orange_100 = 2131099829;
    public static int deep_orange_200 = 2131099830;
    public static int deep_orange_300 = 2131099831;
    public static int deep_orange_400 = 2131099832;
    public static int deep_orange_50 = 2131099833;
    public static int deep_orange_500 = 2131099834;
    public static int deep_orange_600 = 2131099835;
    public static int deep_orange_700 = 2131099836;
    public static int deep_orange_800 = 2131099837;
    public static int deep_orange_900 = 2131099838;
    public static int deep_orange_A100 = 2131099839;
    public static int deep_orange_A200 = 2131099840;
    public static int deep_orange_A400 = 2131099841;
    public static int deep_orange_A700 = 2131099842;
    public static int deep_purple_100 = 2131099843;
    public static int deep_purple_200 = 2131099844;
    public static int deep_purple_300 = 2131099845;
    public static int deep_purple_400 = 2131099846;
    public static int deep_purple_50 = 2131099847;
    public static int deep_purple_500 = 2131099848;
    public static int deep_purple_600 = 2131099849;
    public static int deep_purple_700 = 2131099850;
    public static int deep_purple_800 = 2131099851;
    public static int deep_purple_900 = 2131099852;
    public static int deep_purple_A100 = 2131099853;
    public static int deep_purple_A200 = 2131099854;
    public static int deep_purple_A400 = 2131099855;
    public static int deep_purple_A700 = 2131099856;
    /**
     * The three default_circle_indicator fields are consecutive, 2131099857 to 2131099859,
     * directly after deep_purple_A700 at 2131099856. They are followed by a jump of four to
     * design_bottom_navigation_shadow_color.
     */
    public static int default_circle_indicator_fill_color = 2131099857;
    public static int default_circle_indicator_page_color = 2131099858;
    public static int default_circle_indicator_stroke_color = 2131099859;
    public static int design_bottom_navigation_shadow_color = 2131099863;
    public static int design_box_stroke_color = 2131099864;
    /**
     * design_dark_ names sort before design_default_ because a precedes e, so the dark set,
     * 2131099865 to 2131099877, comes first. Each dark field is 13 below the same-named field of
     * the second set; design_dark_default_color_primary at 2131099872 sits against
     * design_default_color_primary at 2131099885, for example. This offset holds only for the
     * values listed here.
     */
    public static int design_dark_default_color_background = 2131099865;
    public static int design_dark_default_color_error = 2131099866;
    public static int design_dark_default_color_on_background = 2131099867;
    public static int design_dark_default_color_on_error = 2131099868;
    public static int design_dark_default_color_on_primary = 2131099869;
    public static int design_dark_default_color_on_secondary = 2131099870;
    public static int design_dark_default_color_on_surface = 2131099871;
    public static int design_dark_default_color_primary = 2131099872;
    public static int design_dark_default_color_primary_dark = 2131099873;
    public static int design_dark_default_color_primary_variant = 2131099874;
    public static int design_dark_default_color_secondary = 2131099875;
    public static int design_dark_default_color_secondary_variant = 2131099876;
    public static int design_dark_default_color_surface = 2131099877;
    public static int design_default_color_background = 2131099878;
    public static int design_default_color_error = 2131099879;
    public static int design_default_color_on_background = 2131099880;
    public static int design_default_color_on_error = 2131099881;
    public static int design_default_color_on_primary = 2131099882;
    public static int design_default_color_on_secondary = 2131099883;
    public static int design_default_color_on_surface = 2131099884;
    public static int design_default_color_primary = 2131099885;
    public static int design_default_color_primary_dark = 2131099886;
    public static int design_default_color_primary_variant = 2131099887;
    public static int design_default_color_secondary = 2131099888;
    public static int design_default_color_secondary_variant = 2131099889;
    public static int design_default_color_surface = 2131099890;
    public static int design_error = 2131099891;
    public static int design_fab_shadow_end_color = 2131099892;
    public static int design_fab_shadow_mid_color = 2131099893;
    public static int design_fab_shadow_start_color = 2131099894;
    public static int design_fab_stroke_end_inner_color = 2131099895;
    public static int design_fab_stroke_end_outer_color = 2131099896;
    public static int design_fab_stroke_top_inner_color = 2131099897;
    public static int design_fab_stroke_top_outer_color = 2131099898;
    public static int design_icon_tint = 2131099899;
    public static int design_snackbar_background_color = 2131099900;
    public static int dim_foreground_disabled_material_dark = 2131099915;
    public static int dim_foreground_disabled_material_light = 2131099916;
    public static int dim_foreground_material_dark = 2131099917;
    public static int dim_foreground_material_light = 2131099918;
    /**
     * error_color_material_dark at 2131099927 is nine above dim_foreground_material_light at
     * 2131099918. foreground_material_dark at 2131099945 is a further 17 above
     * error_color_material_light.
     */
    public static int error_color_material_dark = 2131099927;
    public static int error_color_material_light = 2131099928;
    public static int foreground_material_dark = 2131099945;
    public static int foreground_material_light = 2131099946;
    public static int green_100 = 2131099952;
    public static int green_200 = 2131099953;
    public static int green_300 = 2131099954;
    public static int green_400 = 2131099955;
    public static int green_50 = 2131099956;
    public static int green_500 = 2131099957;
    public static int green_600 = 2131099958;
    public static int green_700 = 2131099959;
    public static int green_800 = 2131099960;
    public static int green_900 = 2131099961;
    public static int green_A100 = 2131099962;
    public static int green_A200 = 2131099963;
    public static int green_A400 = 2131099964;
    public static int green_A700 = 2131099965;
    /**
     * grey runs only from grey_100 to grey_900, ten values from 2131099966 to 2131099975, with no
     * A-named fields, unlike green just above.
     */
    public static int grey_100 = 2131099966;
    public static int grey_200 = 2131099967;
    public static int grey_300 = 2131099968;
    public static int grey_400 = 2131099969;
    public static int grey_50 = 2131099970;
    public static int grey_500 = 2131099971;
    public static int grey_600 = 2131099972;
    public static int grey_700 = 2131099973;
    public static int grey_800 = 2131099974;
    public static int grey_900 = 2131099975;
    public static int highlighted_text_material_dark = 2131099979;
    public static int highlighted_text_material_light = 2131099980;
    public static int indigo_100 = 2131099985;
    public static int indigo_200 = 2131099986;
    public static int indigo_300 = 2131099987;
    public static int indigo_400 = 2131099988;
    public static int indigo_50 = 2131099989;
    public static int indigo_500 = 2131099990;
    public static int indigo_600 = 2131099991;
    public static int indigo_700 = 2131099992;
    public static int indigo_800 = 2131099993;
    public static int indigo_900 = 2131099994;
    public static int indigo_A100 = 2131099995;
    public static int indigo_A200 = 2131099996;
    public static int indigo_A400 = 2131099997;
    public static int indigo_A700 = 2131099998;
    public static int light_blue_100 = 2131099999;
    public static int light_blue_200 = 2131100000;
    public static int light_blue_300 = 2131100001;
    public static int light_blue_400 = 2131100002;
    public static int light_blue_50 = 2131100003;
    public static int light_blue_500 = 2131100004;
    public static int light_blue_600 = 2131100005;
    public static int light_blue_700 = 2131100006;
    public static int light_blue_800 = 2131100007;
    public static int light_blue_900 = 2131100008;
    public static int light_blue_A100 = 2131100009;
    public static int light_blue_A200 = 2131100010;
    public static int light_blue_A400 = 2131100011;
    public static int light_blue_A700 = 2131100012;
    public static int light_green_100 = 2131100014;
    public static int light_green_200 = 2131100015;
    public static int light_green_300 = 2131100016;
    public static int light_green_400 = 2131100017;
    public static int light_green_50 = 2131100018;
    public static int light_green_500 = 2131100019;
    public static int light_green_600 = 2131100020;
    public static int light_green_700 = 2131100021;
    public static int light_green_800 = 2131100022;
    public static int light_green_900 = 2131100023;
    public static int light_green_A100 = 2131100024;
    public static int light_green_A200 = 2131100025;
    public static int light_green_A400 = 2131100026;
    public static int light_green_A700 = 2131100027;
    public static int lime_100 = 2131100029;
    public static int lime_200 = 2131100030;
    public static int lime_300 = 2131100031;
    public static int lime_400 = 2131100032;
    public static int lime_50 = 2131100033;
    public static int lime_500 = 2131100034;
    public static int lime_600 = 2131100035;
    public static int lime_700 = 2131100036;
    public static int lime_800 = 2131100037;
    public static int lime_900 = 2131100038;
    public static int lime_A100 = 2131100039;
    public static int lime_A200 = 2131100040;
    public static int lime_A400 = 2131100041;
    public static int lime_A700 = 2131100042;
    /**
     * From lime_A700 at 2131100042 the value jumps by 319 to 2131100361, the largest gap between
     * neighbors in the table. All the material_ and mtrl_ entries that follow sit above it.
     */
    public static int material_blue_grey_800 = 2131100361;
    public static int material_blue_grey_900 = 2131100362;
    public static int material_blue_grey_950 = 2131100363;
    public static int material_deep_teal_200 = 2131100365;
    public static int material_deep_teal_500 = 2131100366;
    /**
     * material_grey also sorts as text: material_grey_50 at 2131100435 follows material_grey_300
     * and precedes material_grey_600, and 850 falls between 800 and 900.
     */
    public static int material_grey_100 = 2131100433;
    public static int material_grey_300 = 2131100434;
    public static int material_grey_50 = 2131100435;
    public static int material_grey_600 = 2131100436;
    public static int material_grey_800 = 2131100437;
    public static int material_grey_850 = 2131100438;
    public static int material_grey_900 = 2131100439;
    public static int material_on_background_disabled = 2131100440;
    public static int material_on_background_emphasis_high_type = 2131100441;
    public static int material_on_background_emphasis_medium = 2131100442;
    public static int material_on_primary_disabled = 2131100443;
    public static int material_on_primary_emphasis_high_type = 2131100444;
    public static int material_on_primary_emphasis_medium = 2131100445;
    public static int material_on_surface_disabled = 2131100446;
    public static int material_on_surface_emphasis_high_type = 2131100447;
    public static int material_on_surface_emphasis_medium = 2131100448;
    /**
     * This block starts at 2131100485, 37 above material_on_surface_emphasis_medium at 2131100448.
     */
    public static int mtrl_btn_bg_color_selector = 2131100485;
    public static int mtrl_btn_ripple_color = 2131100486;
    public static int mtrl_btn_stroke_color_selector = 2131100487;
    public static int mtrl_btn_text_btn_bg_color_selector = 2131100488;
    public static int mtrl_btn_text_btn_ripple_color = 2131100489;
    public static int mtrl_btn_text_color_disabled = 2131100490;
    public static int mtrl_btn_text_color_selector = 2131100491;
    public static int mtrl_btn_transparent_bg_color = 2131100492;
    public static int mtrl_calendar_item_stroke_color = 2131100493;
    public static int mtrl_calendar_selected_range = 2131100494;
    public static int mtrl_card_view_foreground = 2131100495;
    public static int mtrl_card_view_ripple = 2131100496;
    public static int mtrl_chip_background_color = 2131100497;
    public static int mtrl_chip_close_icon_tint = 2131100498;
    public static int mtrl_chip_surface_color = 2131100499;
    public static int mtrl_chip_text_color = 2131100500;
    public static int mtrl_choice_chip_background_color = 2131100501;
    public static int mtrl_choice_chip_ripple_color = 2131100502;
    public static int mtrl_choice_chip_text_color = 2131100503;
    public static int mtrl_error = 2131100504;
    /**
     * mtrl_error at 2131100504 is followed by this field at 2131100507, a jump of three.
     */
    public static int mtrl_fab_ripple_color = 2131100507;
    public static int mtrl_filled_background_color = 2131100508;
    public static int mtrl_filled_icon_tint = 2131100509;
    public static int mtrl_filled_stroke_color = 2131100510;
    public static int mtrl_indicator_text_color = 2131100511;
    public static int mtrl_navigation_item_background_color = 2131100516;
    public static int mtrl_navigation_item_icon_tint = 2131100517;
    public static int mtrl_navigation_item_text_color = 2131100518;
    public static int mtrl_on_primary_text_btn_text_color_selector = 2131100519;
    public static int mtrl_outlined_icon_tint = 2131100521;
    public static int mtrl_outlined_stroke_color = 2131100522;
    public static int mtrl_popupmenu_overlay_color = 2131100523;
    public static int mtrl_scrim_color = 2131100524;
    public static int mtrl_tabs_colored_ripple_color = 2131100525;
    public static int mtrl_tabs_icon_color_selector = 2131100526;
    public static int mtrl_tabs_icon_color_selector_colored = 2131100527;
    public static int mtrl_tabs_legacy_text_color_selector = 2131100528;
    public static int mtrl_tabs_ripple_color = 2131100529;
    public static int mtrl_text_btn_text_color_selector = 2131100530;
    public static int mtrl_textinput_default_box_stroke_color = 2131100531;
    public static int mtrl_textinput_disabled_color = 2131100532;
    public static int mtrl_textinput_filled_box_default_background_color = 2131100533;
    public static int mtrl_textinput_focused_box_stroke_color = 2131100534;
    public static int mtrl_textinput_hovered_box_stroke_color = 2131100535;
    public static int notification_action_color_filter = 2131100537;
    public static int notification_icon_bg_color = 2131100538;
    public static int orange_100 = 2131100540;
    public static int orange_200 = 2131100541;
    public static int orange_300 = 2131100542;
    public static int orange_400 = 2131100543;
    public static int orange_50 = 2131100544;
    public static int orange_500 = 2131100545;
    public static int orange_600 = 2131100546;
    public static int orange_700 = 2131100547;
    public static int orange_800 = 2131100548;
    public static int orange_900 = 2131100549;
    public static int orange_A100 = 2131100550;
    public static int orange_A200 = 2131100551;
    public static int orange_A400 = 2131100552;
    public static int orange_A700 = 2131100553;
    public static int pink_100 = 2131100558;
    public static int pink_200 = 2131100559;
    public static int pink_300 = 2131100560;
    public static int pink_400 = 2131100561;
    public static int pink_50 = 2131100562;
    public static int pink_500 = 2131100563;
    public static int pink_600 = 2131100564;
    public static int pink_700 = 2131100565;
    public static int pink_800 = 2131100566;
    public static int pink_900 = 2131100567;
    public static int pink_A100 = 2131100568;
    public static int pink_A200 = 2131100569;
    public static int pink_A400 = 2131100570;
    public static int pink_A700 = 2131100571;
    /**
     * primary_dark_ names precede primary_material_ because d sorts before m, and both precede
     * primary_text_. The eight primary_ fields run consecutively from 2131100589 to 2131100596,
     * and purple_100 continues at 2131100597.
     */
    public static int primary_dark_material_dark = 2131100589;
    public static int primary_dark_material_light = 2131100590;
    public static int primary_material_dark = 2131100591;
    public static int primary_material_light = 2131100592;
    public static int primary_text_default_material_dark = 2131100593;
    public static int primary_text_default_material_light = 2131100594;
    public static int primary_text_disabled_material_dark = 2131100595;
    public static int primary_text_disabled_material_light = 2131100596;
    public static int purple_100 = 2131100597;
    public static int purple_200 = 2131100598;
    public static int purple_300 = 2131100599;
    public static int purple_400 = 2131100600;
    public static int purple_50 = 2131100601;
    public static int purple_500 = 2131100602;
    public static int purple_600 = 2131100603;
    public static int purple_700 = 2131100604;
    public static int purple_800 = 2131100605;
    public static int purple_900 = 2131100606;
    public static int purple_A100 = 2131100607;
    public static int purple_A200 = 2131100608;
    public static int purple_A400 = 2131100609;
    public static int purple_A700 = 2131100610;
    public static int red_100 = 2131100612;
    public static int red_200 = 2131100613;
    public static int red_300 = 2131100614;
    public static int red_400 = 2131100615;
    public static int red_50 = 2131100616;
    public static int red_500 = 2131100617;
    public static int red_600 = 2131100618;
    public static int red_700 = 2131100619;
    public static int red_800 = 2131100620;
    public static int red_900 = 2131100621;
    public static int red_A100 = 2131100622;
    public static int red_A200 = 2131100623;
    public static int red_A400 = 2131100624;
    public static int red_A700 = 2131100625;
    public static int ripple_material_dark = 2131100631;
    public static int ripple_material_light = 2131100632;
    public static int secondary_text_default_material_dark = 2131100639;
    public static int secondary_text_default_material_light = 2131100640;
    public static int secondary_text_disabled_material_dark = 2131100641;
    public static int secondary_text_disabled_material_light = 2131100642;
    /**
     * The value jumps by 20 here, from secondary_text_disabled_material_light at 2131100642 to
     * 2131100662.
     */
    public static int switch_thumb_disabled_material_dark = 2131100662;
    public static int switch_thumb_disabled_material_light = 2131100663;
    public static int switch_thumb_material_dark = 2131100664;
    public static int switch_thumb_material_light = 2131100665;
    public static int switch_thumb_normal_material_dark = 2131100666;
    public static int switch_thumb_normal_material_light = 2131100667;
    public static int teal_100 = 2131100668;
    public static int teal_200 = 2131100669;
    public static int teal_300 = 2131100670;
    public static int teal_400 = 2131100671;
    public static int teal_50 = 2131100672;
    public static int teal_500 = 2131100673;
    public static int teal_600 = 2131100674;
    public static int teal_700 = 2131100675;
    public static int teal_800 = 2131100676;
    public static int teal_900 = 2131100677;
    public static int teal_A100 = 2131100678;
    public static int teal_A200 = 2131100679;
    public static int teal_A400 = 2131100680;
    public static int teal_A700 = 2131100681;
    /**
     * These two fields sit at 2131100683 and 2131100684, two above teal_A700 at 2131100681.
     */
    public static int test_mtrl_calendar_day = 2131100683;
    public static int test_mtrl_calendar_day_selected = 2131100684;
    public static int tooltip_background_dark = 2131100691;
    public static int tooltip_background_light = 2131100692;
    public static int white = 2131100699;
    /**
     * white at 2131100699 jumps by six to white_100 at 2131100705. white_100 precedes white_12 at
     * 2131100706 because names are compared character by character and 0 sorts before 2, so these
     * suffixes are not in numeric order.
     */
    public static int white_100 = 2131100705;
    public static int white_12 = 2131100706;
    public static int white_30 = 2131100707;
    public static int white_70 = 2131100708;
    public static int yellow_100 = 2131100709;
    public static int yellow_200 = 2131100710;
    public static int yellow_300 = 2131100711;
    public static int yellow_400 = 2131100712;
    /**
     * yellow_50 at 2131100713 again lies between yellow_400 and yellow_500, following the same
     * text ordering as amber.
     */
    public static int yellow_50 = 2131100713;
    public static int yellow_500 = 2131100714;
    public static int yellow_600 = 2131100715;
    public static int yellow_700 = 2131100716;
    public static int yellow_800 = 2131100717;
    public static int yellow_900 = 2131100718;
    public static int yellow_A100 = 2131100719;
    public static int yellow_A200 = 2131100720;
    public static int yellow_A400 = 2131100721;
    /**
     * Last and largest value, 2131100722. The 452 fields span 1075 values from 2131099648 up to
     * here, so 623 numbers in that range belong to no field. A value read elsewhere cannot be
     * taken to name one of these colors just because it falls in the range.
     */
    public static int yellow_A700 = 2131100722;
}
