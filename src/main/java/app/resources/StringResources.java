/*
 * Maps each named piece of user-facing text to an int ID held in a public static field of one
 * final class. Callers read a field such as StringResources.common_ok and pass the number on; the
 * class has no methods, no other state and no required call order. Headed groups hold the fields,
 * and across the whole class the names run in byte-wise order, uppercase before lowercase and '_'
 * before lowercase letters. The values rise in step with that order, mostly by one, with gaps
 * where no field holds a value. None of the fields is final, so none is a compile-time constant:
 * none can label a switch case, and other classes read the current value at run time rather than
 * having it copied into their own code.
 */
package app.resources;

/**
 * Declared final, so no subclass can add or hide fields. Every member is a static int, so an
 * instance would carry nothing. The initializers run once, in declaration order, when the class is
 * first initialized, and the values stay as written until some code assigns a field.
 */
public final class StringResources {

    // Alerts
    public static int alert_SVOD_message = 2131886107;
    /**
     * The suffixed variant sits one above its base, 2131886108 against 2131886107. A base name is
     * a prefix of its variants, so it sorts first and takes the lower value.
     */
    public static int alert_SVOD_message_A1 = 2131886108;
    /**
     * B, D1 and F continue the run at 2131886109, 2131886110 and 2131886111, ordered by suffix
     * text alone.
     */
    public static int alert_SVOD_message_B = 2131886109;
    public static int alert_SVOD_message_D1 = 2131886110;
    public static int alert_SVOD_message_F = 2131886111;
    /**
     * The ios base is 2131886112, exactly 5 above alert_SVOD_message. Each ios variant keeps that
     * gap (A1 108 → 113, F 111 → 116) because five non-ios message fields come first; 'F' (70)
     * sorts below 'i' (105).
     */
    public static int alert_SVOD_message_ios = 2131886112;
    public static int alert_SVOD_message_ios_A1 = 2131886113;
    public static int alert_SVOD_message_ios_B = 2131886114;
    public static int alert_SVOD_message_ios_D1 = 2131886115;
    public static int alert_SVOD_message_ios_F = 2131886116;
    /**
     * "title" sorts after every "message" variant, so the title closes the SVOD family at
     * 2131886117. The next family starts at 2131886118.
     */
    public static int alert_SVOD_title = 2131886117;
    /**
     * This family has only an F variant, so the ios offset here is 2 (118 → 120, 119 → 121), not
     * 5. The gap between a field and its ios partner depends on how many variants the family has.
     */
    public static int alert_book_channel_ott_message = 2131886118;
    public static int alert_book_channel_ott_message_F = 2131886119;
    /**
     * ios sits two above the plain message because message_F at 2131886119 comes between them.
     */
    public static int alert_book_channel_ott_message_ios = 2131886120;
    public static int alert_book_channel_ott_message_ios_F = 2131886121;
    public static int alert_book_channel_ott_title = 2131886122;
    /**
     * The stb message has an ios variant but no F: message 2131886123, ios 124, title 125, with no
     * gap.
     */
    public static int alert_book_channel_stb_message = 2131886123;
    public static int alert_book_channel_stb_message_ios = 2131886124;
    public static int alert_book_channel_stb_title = 2131886125;
    /**
     * The plain message has variants A3, C1 and C2, while its ios side has only C1 and C2. The
     * offsets therefore differ: message 126 → ios 130 is +4, but C1 128 → ios_C1 131 is +3.
     */
    public static int alert_book_product_message = 2131886126;
    /**
     * A3 (2131886127) sorts before C1 and C2 because 'A' < 'C'.
     */
    public static int alert_book_product_message_A3 = 2131886127;
    public static int alert_book_product_message_C1 = 2131886128;
    public static int alert_book_product_message_C2 = 2131886129;
    /**
     * This ios run has no A3 entry, so ios_C1 follows ios at 2131886131 directly.
     */
    public static int alert_book_product_message_ios = 2131886130;
    public static int alert_book_product_message_ios_C1 = 2131886131;
    public static int alert_book_product_message_ios_C2 = 2131886132;
    /**
     * The not_on_this_device fields sort between message_ios_C2 (132) and title (135) because 'm'
     * < 'n' < 't'. They take 133 and 134.
     */
    public static int alert_book_product_not_on_this_device_message = 2131886133;
    public static int alert_book_product_not_on_this_device_message_F = 2131886134;
    /**
     * The title for book_product is 2131886135, two above the plain not_on_this_device message
     * because its F variant comes between.
     */
    public static int alert_book_product_title = 2131886135;
    /**
     * The buy family has variants B, D1 and F on both sides. The ios offset is 4: message 136 →
     * ios 140, F 139 → ios_F 143.
     */
    public static int alert_buy_TVOD_message = 2131886136;
    public static int alert_buy_TVOD_message_B = 2131886137;
    public static int alert_buy_TVOD_message_D1 = 2131886138;
    public static int alert_buy_TVOD_message_F = 2131886139;
    public static int alert_buy_TVOD_message_ios = 2131886140;
    public static int alert_buy_TVOD_message_ios_B = 2131886141;
    public static int alert_buy_TVOD_message_ios_D1 = 2131886142;
    public static int alert_buy_TVOD_message_ios_F = 2131886143;
    /**
     * The buy title is 2131886144, after the four ios fields 140..143.
     */
    public static int alert_buy_TVOD_title = 2131886144;
    /**
     * The rent family repeats the buy family name for name, so each rent field is its buy
     * counterpart plus 9. For example, buy F 139 → rent F 148 and buy title 144 → rent title 153.
     */
    public static int alert_rent_TVOD_message = 2131886145;
    public static int alert_rent_TVOD_message_B = 2131886146;
    public static int alert_rent_TVOD_message_D1 = 2131886147;
    public static int alert_rent_TVOD_message_F = 2131886148;
    public static int alert_rent_TVOD_message_ios = 2131886149;
    public static int alert_rent_TVOD_message_ios_B = 2131886150;
    public static int alert_rent_TVOD_message_ios_D1 = 2131886151;
    public static int alert_rent_TVOD_message_ios_F = 2131886152;
    /**
     * The rent title is 2131886153, one below the stand-alone stb_only field.
     */
    public static int alert_rent_TVOD_title = 2131886153;
    /**
     * 2131886154 is the last alert value. The alert run 2131886107..2131886154 has no gap, and the
     * next value, 155, goes to the android_os message.
     */
    public static int alert_stb_only_channel_playback = 2131886154;

    // Android OS not supported
    public static int android_os_not_supported_message = 2131886155;
    /**
     * The title is 2131886156. No field holds 2131886157, so app_name two lines below takes
     * 2131886158, a jump of 2 between neighbouring fields.
     */
    public static int android_os_not_supported_title = 2131886156;

    // Application
    public static int app_name = 2131886158;
    /**
     * 2131886160 skips 159 after app_name (158). "app_name" sorts before "application" because '_'
     * (95) < 'l' (108).
     */
    public static int application_no_internet_message = 2131886160;
    /**
     * The offline_expired variant follows its base directly, at 2131886161.
     */
    public static int application_no_internet_message_offline_expired = 2131886161;
    /**
     * my_downloads (162) comes before title (163) and after the two message fields, because
     * "message" < "my" < "title".
     */
    public static int application_no_internet_my_downloads = 2131886162;
    /**
     * The title closes this run at 2131886163; asset_series follows at 164.
     */
    public static int application_no_internet_title = 2131886163;

    // Asset titles
    public static int asset_series = 2131886164;
    /**
     * The episode field is 2131886165, one above asset_series (164), which sorts first as a prefix
     * of every other asset name.
     */
    public static int asset_series_episode = 2131886165;
    /**
     * The _short variant follows its base at 2131886166.
     */
    public static int asset_series_episode_short = 2131886166;
    /**
     * The season field at 2131886167 comes after both episode fields because "episode" < "season".
     */
    public static int asset_series_season = 2131886167;
    /**
     * The base is 2131886168. Its three variants follow as comma 169, plain 170 and space 171,
     * ordered by suffix letter only.
     */
    public static int asset_series_season_episode = 2131886168;
    public static int asset_series_season_episode_comma = 2131886169;
    public static int asset_series_season_episode_plain = 2131886170;
    /**
     * 2131886171 is the last asset value; the audio fields start at 172.
     */
    public static int asset_series_season_episode_space = 2131886171;

    // Audio types
    public static int audio_description = 2131886172;
    /**
     * "audio_description" (172) sorts before every "audio_type_" name because 'd' < 't', so this
     * field takes 173.
     */
    public static int audio_type_audiodescription = 2131886173;
    /**
     * current_setting at 2131886174 sorts before the dolby names because 'c' < 'd'.
     */
    public static int audio_type_current_setting = 2131886174;
    /**
     * The three dolby fields run 175, 176, 177 in the order atmos, audio, digital.
     */
    public static int audio_type_dolby_atmos = 2131886175;
    public static int audio_type_dolby_audio = 2131886176;
    public static int audio_type_dolby_digital = 2131886177;
    public static int audio_type_mono = 2131886178;
    /**
     * The org field (179) comes before original (180) because "org" is a prefix of "original".
     */
    public static int audio_type_org = 2131886179;
    public static int audio_type_original = 2131886180;
    /**
     * stereo at 2131886181 is the last audio value; the availability title takes 182 and binge
     * watching starts at 183.
     */
    public static int audio_type_stereo = 2131886181;

    // Availability overlay
    public static int availability_overlay_title = 2131886182;

    // Binge watching
    public static int binge_watching_continue_watching_button = 2131886183;
    /**
     * The binge fields run 183..187 with no gap: continue 183, next 184, then skip_intro 185,
     * skip_recap 186 and skip_studio 187, in name order.
     */
    public static int binge_watching_next_episode_button = 2131886184;
    public static int binge_watching_skip_intro_button = 2131886185;
    public static int binge_watching_skip_recap_button = 2131886186;
    /**
     * 2131886187 is followed by no field at 188 or 189.
     */
    public static int binge_watching_skip_studio_button = 2131886187;

    // Broadcast date formats
    public static int broadcast_date_onair = 2131886190;
    /**
     * onair took 2131886190 after the two unused values 188 and 189; primetime follows at 191.
     */
    public static int broadcast_date_primetime = 2131886191;
    /**
     * today 192, tomorrow 193 and yesterday 194 follow name order, so yesterday is highest.
     * Stepping back one day from today by subtracting 1 gives 191, which is primetime.
     */
    public static int broadcast_date_today = 2131886192;
    public static int broadcast_date_tomorrow = 2131886193;
    /**
     * 2131886194 ends the broadcast run. The cast fields start 9 higher, at 203, leaving 195..202
     * unheld here.
     */
    public static int broadcast_date_yesterday = 2131886194;

    // Cast blackout
    public static int cast_blackout_message = 2131886203;
    /**
     * The blackout title is 2131886204, one above its message at 203.
     */
    public static int cast_blackout_title = 2131886204;

    // Cast common
    public static int cast_casting_to = 2131886205;

    // Cast Idle
    public static int cast_idle_message = 2131886223;
    /**
     * The idle title is 2131886224, one above its message. The message at 223 comes 18 after
     * cast_casting_to (205), so 206..222 go to no field here.
     */
    public static int cast_idle_title = 2131886224;

    // Cast Introduction
    public static int cast_introduction_text = 2131886226;

    // Cast Loading
    public static int cast_loading = 2131886230;

    // Cast Now Playing
    public static int cast_now_playing = 2131886236;

    // Cast PIN
    public static int cast_pin_message = 2131886238;
    /**
     * The PIN title is 2131886239, one above its message. The stand-alone cast fields
     * (introduction 226, loading 230, now_playing 236, pvr_subtitle 241) have gaps between them,
     * so no fixed step leads from one cast field to another.
     */
    public static int cast_pin_title = 2131886239;

    // Cast PVR
    public static int cast_pvr_subtitle = 2131886241;

    // Cast Roles
    public static int cast_role_actor = 2131886245;
    /**
     * The role fields are consecutive from actor at 2131886245, so the role at position i in this
     * list has value 245 + i. For example, director is at position 5 and holds 250.
     */
    public static int cast_role_cameraman = 2131886246;
    public static int cast_role_cast_member = 2131886247;
    public static int cast_role_commentator = 2131886248;
    /**
     * composer_lyricist is 2131886249, between commentator (248) and director (250).
     */
    public static int cast_role_composer_lyricist = 2131886249;
    public static int cast_role_director = 2131886250;
    public static int cast_role_dresser = 2131886251;
    public static int cast_role_host = 2131886252;
    /**
     * others at 2131886253 sits between host (252) and owner (254) by name, not at the end of the
     * list.
     */
    public static int cast_role_others = 2131886253;
    public static int cast_role_owner = 2131886254;
    public static int cast_role_producer = 2131886255;
    public static int cast_role_screenwriter = 2131886256;
    public static int cast_role_singer = 2131886257;
    public static int cast_role_sound_engineer = 2131886258;
    /**
     * voice at 2131886259 is the last role. The cd_ run starts at 273, leaving 260..272 unheld.
     */
    public static int cast_role_voice = 2131886259;

    // Content description
    public static int cd_back_arrow = 2131886273;
    /**
     * From cd_back_arrow at 273, the cd_ fields run without a gap to cd_up_arrow at 354. The
     * bottom_menu fields hold 274..278: epg, mine, remote, search, start.
     */
    public static int cd_bottom_menu_epg = 2131886274;
    public static int cd_bottom_menu_mine = 2131886275;
    public static int cd_bottom_menu_remote = 2131886276;
    public static int cd_bottom_menu_search = 2131886277;
    public static int cd_bottom_menu_start = 2131886278;
    /**
     * off (279) sorts before on (280) because 'f' < 'n', so on = off + 1. The same holds for
     * recording_app 316/317 and recording_receiver 320/321.
     */
    public static int cd_channel_management_favorite_off = 2131886279;
    public static int cd_channel_management_favorite_on = 2131886280;
    /**
     * detail_section_header at 2131886281 comes before the two detail_title fields (282, 283)
     * because 's' < 't'.
     */
    public static int cd_detail_section_header = 2131886281;
    public static int cd_detail_title_series_recording = 2131886282;
    public static int cd_detail_title_single_recording = 2131886283;
    /**
     * down_arrow at 2131886284 is far from back_arrow (273) and right_arrow (352): the arrow names
     * are spread through the run by their first word.
     */
    public static int cd_down_arrow = 2131886284;
    /**
     * The five download states take 285..289 in name order: completed, failed, in_progress,
     * not_started, paused. Their order comes from the names, not from any sequence of states.
     */
    public static int cd_download_completed = 2131886285;
    public static int cd_download_failed = 2131886286;
    public static int cd_download_in_progress = 2131886287;
    public static int cd_download_not_started = 2131886288;
    public static int cd_download_paused = 2131886289;
    /**
     * The epg_ content descriptions run 290..296: channel_name, list_channel_selected,
     * list_time_selected, mini_preview_expand, on_now_program, series_recording, single_recording.
     */
    public static int cd_epg_channel_name = 2131886290;
    public static int cd_epg_list_channel_selected = 2131886291;
    public static int cd_epg_list_time_selected = 2131886292;
    public static int cd_epg_mini_preview_expand = 2131886293;
    public static int cd_epg_on_now_program = 2131886294;
    public static int cd_epg_series_recording = 2131886295;
    public static int cd_epg_single_recording = 2131886296;
    /**
     * cd_header at 2131886297 follows the epg_ entries because 'h' > 'e'.
     */
    public static int cd_header = 2131886297;
    public static int cd_hero_moving_item = 2131886298;
    public static int cd_link = 2131886299;
    public static int cd_list_item = 2131886300;
    /**
     * The login pair takes close 301 and info 302.
     */
    public static int cd_login_close = 2131886301;
    public static int cd_login_info = 2131886302;
    public static int cd_overlay_close = 2131886303;
    public static int cd_pin_backspace = 2131886304;
    /**
     * The three PIN circle states hold full 305, multiple_required 306 and required 307.
     * "multiple_required" sorts before "required" because 'm' < 'r'.
     */
    public static int cd_pin_input_circle_full = 2131886305;
    public static int cd_pin_input_circle_multiple_required = 2131886306;
    public static int cd_pin_input_circle_required = 2131886307;
    /**
     * The player fields run 308..315 from back_arrow to toggle_controls, in name order.
     */
    public static int cd_player_back_arrow = 2131886308;
    public static int cd_player_fast_forward = 2131886309;
    public static int cd_player_instant_restart = 2131886310;
    public static int cd_player_pause = 2131886311;
    public static int cd_player_play = 2131886312;
    public static int cd_player_quit = 2131886313;
    public static int cd_player_rewind = 2131886314;
    public static int cd_player_toggle_controls = 2131886315;
    public static int cd_recording_app_off = 2131886316;
    public static int cd_recording_app_on = 2131886317;
    /**
     * failed_button 318 and no_planned_in_future 319 sit between the app pair (316/317) and the
     * receiver pair (320/321).
     */
    public static int cd_recording_failed_button = 2131886318;
    public static int cd_recording_no_planned_in_future = 2131886319;
    public static int cd_recording_receiver_off = 2131886320;
    public static int cd_recording_receiver_on = 2131886321;
    /**
     * series_disabled_event is 322 and series_enabled_event is 323, because 'd' < 'e'.
     */
    public static int cd_recording_series_disabled_event = 2131886322;
    public static int cd_recording_series_enabled_event = 2131886323;
    /**
     * The remote fields run 324..351, back through yellow, with no gap. The colour keys therefore
     * land apart: blue 325, green 332, red 342, yellow 351.
     */
    public static int cd_remote_back = 2131886324;
    public static int cd_remote_blue = 2131886325;
    public static int cd_remote_color_options = 2131886326;
    public static int cd_remote_device_selected = 2131886327;
    public static int cd_remote_device_status_info = 2131886328;
    public static int cd_remote_down = 2131886329;
    public static int cd_remote_epg = 2131886330;
    public static int cd_remote_fast_forward = 2131886331;
    public static int cd_remote_green = 2131886332;
    public static int cd_remote_home = 2131886333;
    public static int cd_remote_info = 2131886334;
    public static int cd_remote_left = 2131886335;
    public static int cd_remote_mute = 2131886336;
    /**
     * numpad at 2131886337 sorts between mute (336) and ok (338).
     */
    public static int cd_remote_numpad = 2131886337;
    public static int cd_remote_ok = 2131886338;
    public static int cd_remote_play_pause = 2131886339;
    public static int cd_remote_power = 2131886340;
    public static int cd_remote_record = 2131886341;
    public static int cd_remote_red = 2131886342;
    public static int cd_remote_rewind = 2131886343;
    public static int cd_remote_right = 2131886344;
    public static int cd_remote_search = 2131886345;
    public static int cd_remote_start = 2131886346;
    public static int cd_remote_up = 2131886347;
    public static int cd_remote_voice_input = 2131886348;
    /**
     * volume_down is 349 and volume_up is 350, because 'd' < 'u'.
     */
    public static int cd_remote_volume_down = 2131886349;
    public static int cd_remote_volume_up = 2131886350;
    public static int cd_remote_yellow = 2131886351;
    /**
     * right_arrow 352, search_filter_selected 353 and up_arrow 354 close the cd_ run. Channel
     * management follows at 355 with no gap.
     */
    public static int cd_right_arrow = 2131886352;
    public static int cd_search_filter_selected = 2131886353;
    public static int cd_up_arrow = 2131886354;

    // Channel management
    public static int channel_list_copy_master_dialog_message = 2131886355;
    /**
     * The title is 2131886356, one above its message. "channel_list" sorts before every
     * "channel_management" name because 'l' < 'm'.
     */
    public static int channel_list_copy_master_dialog_title = 2131886356;
    /**
     * The channel_management fields run 357..381 without a gap.
     */
    public static int channel_management_action_channel_search_hint = 2131886357;
    public static int channel_management_action_copy = 2131886358;
    public static int channel_management_action_message = 2131886359;
    public static int channel_management_action_move = 2131886360;
    public static int channel_management_action_reset = 2131886361;
    public static int channel_management_action_title = 2131886362;
    public static int channel_management_action_visibility = 2131886363;
    /**
     * visibility_change_title at 2131886364 follows visibility (363); the base name is a prefix of
     * the variant.
     */
    public static int channel_management_action_visibility_change_title = 2131886364;
    public static int channel_management_choose_action_description = 2131886365;
    public static int channel_management_choose_action_title = 2131886366;
    public static int channel_management_ftu_description_more_button = 2131886367;
    public static int channel_management_more_menu_title = 2131886368;
    /**
     * move_to_bottom is 369, move_to_top is 370, and title closes this sub-group at 371.
     */
    public static int channel_management_move_channels_confirmation_move_to_bottom = 2131886369;
    public static int channel_management_move_channels_confirmation_move_to_top = 2131886370;
    public static int channel_management_move_channels_confirmation_title = 2131886371;
    public static int channel_management_move_channels_title = 2131886372;
    public static int channel_management_move_selected_description = 2131886373;
    public static int channel_management_move_selected_title = 2131886374;
    /**
     * move_to_bottom 375, move_to_position_message 376 and move_to_top 377 sit in name order, with
     * "position" between "bottom" and "top".
     */
    public static int channel_management_move_to_bottom = 2131886375;
    public static int channel_management_move_to_position_message = 2131886376;
    public static int channel_management_move_to_top = 2131886377;
    public static int channel_management_reset_channels_description = 2131886378;
    public static int channel_management_reset_channels_title = 2131886379;
    public static int channel_management_save = 2131886380;
    /**
     * 2131886381 ends channel management. No field holds 382..385, so the chrome_os message starts
     * at 386.
     */
    public static int channel_management_type_in_new_position = 2131886381;

    // Chrome OS
    public static int chrome_os_npvr_warning_message = 2131886386;
    /**
     * The title is 2131886387. 388 is unheld, and common_back takes 389.
     */
    public static int chrome_os_npvr_warning_title = 2131886387;

    // Common
    public static int common_back = 2131886389;
    /**
     * The common fields run back 389, cancel 390, close 391, confirm 392, continue 393 and error
     * 394 with no gap.
     */
    public static int common_cancel = 2131886390;
    public static int common_close = 2131886391;
    public static int common_confirm = 2131886392;
    public static int common_continue = 2131886393;
    public static int common_error = 2131886394;
    /**
     * no is 2131886410, 16 above error (394), so 395..409 go to no field here.
     */
    public static int common_no = 2131886410;
    /**
     * ok follows no at 2131886411.
     */
    public static int common_ok = 2131886411;
    /**
     * try_again is 2131886415, skipping 412..414 after ok.
     */
    public static int common_try_again = 2131886415;
    public static int common_understand = 2131886416;
    /**
     * yes at 2131886417 closes the common run; content_description_home_logo follows at 418.
     */
    public static int common_yes = 2131886417;

    // Content description
    public static int content_description_home_logo = 2131886418;
    /**
     * now_hairline is 419 and right_arrow is 420, one above home_logo (418).
     */
    public static int content_description_now_hairline = 2131886419;
    public static int content_description_right_arrow = 2131886420;

    /**
     * 2131886421 comes right after content_description_right_arrow (420) because "content" <
     * "continue" ('e' < 'i').
     */
    public static int continue_offline_button = 2131886421;

    // Deeplink warning
    public static int deeplink_general_open_error = 2131886423;
    /**
     * The deeplink error took 423, leaving 422 unheld. The three web_address_disabled fields
     * follow as button 424, message 425, title 426.
     */
    public static int deeplink_warning_web_address_disabled_button = 2131886424;
    public static int deeplink_warning_web_address_disabled_message = 2131886425;
    public static int deeplink_warning_web_address_disabled_title = 2131886426;

    /**
     * This name sorts after the deeplink names because "dee" < "def", so it takes 427.
     */
    public static int default_web_client_id = 2131886427;
    /**
     * delete at 428 is a prefix of the delete_ names below, so it comes first.
     */
    public static int delete = 2131886428;
    public static int delete_content_alert_message = 2131886429;
    public static int delete_content_alert_title = 2131886430;
    /**
     * The three operation outcomes hold fails_all 431, fails_some 432 and succeed_all 433.
     */
    public static int delete_operations_fails_all = 2131886431;
    public static int delete_operations_fails_some = 2131886432;
    public static int delete_operations_succeed_all = 2131886433;

    // Details
    public static int detail_badge_channel = 2131886434;
    /**
     * The detail_ fields (434..454) all come before the details_ fields because '_' (95) < 's'
     * (115).
     */
    public static int detail_badge_expired = 2131886435;
    public static int detail_badge_person = 2131886436;
    public static int detail_badge_playable = 2131886437;
    public static int detail_badge_purchased = 2131886438;
    public static int detail_badge_rec = 2131886439;
    public static int detail_badge_still = 2131886440;
    /**
     * still_1_day (441) sorts before still_days (442) because '1' (49) < 'd' (100).
     */
    public static int detail_badge_still_1_day = 2131886441;
    public static int detail_badge_still_days = 2131886442;
    public static int detail_badge_still_hours = 2131886443;
    /**
     * The minute forms hold min 444, minute 445, minutes 446 and months 447: each prefix comes
     * first, and "minutes" sorts before "months" because 'i' < 'o'.
     */
    public static int detail_badge_still_min = 2131886444;
    public static int detail_badge_still_minute = 2131886445;
    public static int detail_badge_still_minutes = 2131886446;
    public static int detail_badge_still_months = 2131886447;
    /**
     * detail_badge_tv is 448 and detail_badge_vod is 449 at the end of the badges.
     */
    public static int detail_badge_tv = 2131886448;
    public static int detail_badge_vod = 2131886449;
    public static int detail_button_downloaded = 2131886450;
    public static int detail_from_partner = 2131886451;
    public static int detail_not_available_note = 2131886452;
    public static int detail_purchase_uhd_message = 2131886453;
    /**
     * 2131886454 is the last detail_ value; details_add_to_favorites takes 455.
     */
    public static int detail_watch_in_another_app = 2131886454;
    public static int details_add_to_favorites = 2131886455;
    public static int details_age_rating = 2131886456;
    public static int details_book_channel = 2131886457;
    /**
     * The details_button_ fields run 458..494 without a gap.
     */
    public static int details_button_available_from_date = 2131886458;
    public static int details_button_available_on = 2131886459;
    public static int details_button_available_soon = 2131886460;
    public static int details_button_book_channel_ott = 2131886461;
    public static int details_button_book_channel_ott_subtitle = 2131886462;
    public static int details_button_book_channel_stb = 2131886463;
    public static int details_button_book_channel_stb_subtitle = 2131886464;
    public static int details_button_book_product = 2131886465;
    public static int details_button_book_product_subtitle = 2131886466;
    /**
     * buy_from is 467 and buy_from_date is 468; rent_from is 487 and rent_from_date is 488. In
     * both families the date variant is the base plus 1.
     */
    public static int details_button_buy_from = 2131886467;
    public static int details_button_buy_from_date = 2131886468;
    public static int details_button_buy_season = 2131886469;
    public static int details_button_buy_soon = 2131886470;
    /**
     * continue_watching_episode at 2131886471 belongs to the button run.
     * details_continue_watching_episode, further down, holds 499.
     */
    public static int details_button_continue_watching_episode = 2131886471;
    public static int details_button_delete = 2131886472;
    public static int details_button_delete_license = 2131886473;
    public static int details_button_delete_recording = 2131886474;
    public static int details_button_download = 2131886475;
    public static int details_button_download_all_episodes = 2131886476;
    public static int details_button_edit_recording = 2131886477;
    /**
     * 2131886478 follows edit_recording (477) because "ed" < "ex".
     */
    public static int details_button_expand_Magenta_TV = 2131886478;
    public static int details_button_im_tv = 2131886479;
    public static int details_button_im_vod = 2131886480;
    public static int details_button_look_at = 2131886481;
    public static int details_button_merken = 2131886482;
    public static int details_button_record = 2131886483;
    public static int details_button_recorded = 2131886484;
    public static int details_button_recording = 2131886485;
    public static int details_button_recordings_list = 2131886486;
    public static int details_button_rent_from = 2131886487;
    public static int details_button_rent_from_date = 2131886488;
    public static int details_button_rent_soon = 2131886489;
    public static int details_button_restart = 2131886490;
    public static int details_button_shift_to_tv = 2131886491;
    public static int details_button_stop_recording = 2131886492;
    public static int details_button_trailer = 2131886493;
    /**
     * watch_episode at 2131886494 is the last button field.
     */
    public static int details_button_watch_episode = 2131886494;
    public static int details_cast_and_crew = 2131886495;
    public static int details_channel_only_for_stb = 2131886496;
    public static int details_collapse_content = 2131886497;
    /**
     * continue_watching is 498, then _episode 499, _season 500 and _season_episode 501. The
     * matching start_watching_ fields (552..554) are each 53 above.
     */
    public static int details_continue_watching = 2131886498;
    public static int details_continue_watching_episode = 2131886499;
    public static int details_continue_watching_season = 2131886500;
    public static int details_continue_watching_season_episode = 2131886501;
    public static int details_dialog_offer_button_title = 2131886502;
    public static int details_dialog_offer_buy_title = 2131886503;
    public static int details_dialog_offer_rent_title = 2131886504;
    public static int details_duration_minutes = 2131886505;
    public static int details_edit_episode_recording = 2131886506;
    public static int details_edit_series_recording = 2131886507;
    /**
     * episode_count is 508, with _short 509 and _tvos 510. The episodes_count trio repeats the
     * same suffixes 3 higher, at 511..513.
     */
    public static int details_episode_count = 2131886508;
    public static int details_episode_count_short = 2131886509;
    public static int details_episode_count_tvos = 2131886510;
    /**
     * "episode_count" sorts before "episodes_count" because '_' (95) < 's' (115).
     */
    public static int details_episodes_count = 2131886511;
    public static int details_episodes_count_short = 2131886512;
    public static int details_episodes_count_tvos = 2131886513;
    public static int details_expand_content = 2131886514;
    public static int details_future_reruns = 2131886515;
    public static int details_meta_genres = 2131886516;
    public static int details_meta_rating = 2131886517;
    public static int details_meta_rating_unknown = 2131886518;
    public static int details_movie = 2131886519;
    public static int details_number_of_seasons = 2131886520;
    public static int details_program_cannot_be_recorded = 2131886521;
    public static int details_rating_review = 2131886522;
    public static int details_rating_reviews = 2131886523;
    public static int details_related = 2131886524;
    public static int details_related_content = 2131886525;
    /**
     * The season counts have only a _tvos variant: season_count 526 with tvos 527, then
     * seasons_count 528 with tvos 529. The offset here is +2, while the episode counts use +3.
     */
    public static int details_season_count = 2131886526;
    public static int details_season_count_tvos = 2131886527;
    public static int details_seasons_count = 2131886528;
    public static int details_seasons_count_tvos = 2131886529;
    /**
     * The details_section_ fields run 530..550 in name order.
     */
    public static int details_section_copyright = 2131886530;
    public static int details_section_country = 2131886531;
    public static int details_section_critics = 2131886532;
    /**
     * data_size is 533 and data_size_circa is 534.
     */
    public static int details_section_data_size = 2131886533;
    public static int details_section_data_size_circa = 2131886534;
    public static int details_section_details = 2131886535;
    public static int details_section_episode_title = 2131886536;
    public static int details_section_information = 2131886537;
    public static int details_section_label = 2131886538;
    public static int details_section_languages = 2131886539;
    public static int details_section_more = 2131886540;
    public static int details_section_more_info = 2131886541;
    public static int details_section_original_title = 2131886542;
    public static int details_section_other_info = 2131886543;
    public static int details_section_quality = 2131886544;
    public static int details_section_season_episode = 2131886545;
    public static int details_section_sender = 2131886546;
    public static int details_section_subtitles = 2131886547;
    /**
     * vod_purchase_info is 548 and its _url variant is 549.
     */
    public static int details_section_vod_purchase_info = 2131886548;
    public static int details_section_vod_purchase_info_url = 2131886549;
    public static int details_section_year = 2131886550;
    public static int details_see_all = 2131886551;
    /**
     * 552 equals details_continue_watching_episode (499) plus 53. The season and season_episode
     * forms keep the same offset.
     */
    public static int details_start_watching_episode = 2131886552;
    public static int details_start_watching_season = 2131886553;
    public static int details_start_watching_season_episode = 2131886554;
    public static int details_watch_live_tv = 2131886555;
    public static int details_watch_now = 2131886556;
    /**
     * This field takes 557, after every details_ field. At the sixth character 's' (115) follows
     * 'l' (108), so "detais" sorts after both "detail" and "details".
     */
    public static int detais_button_downloading = 2131886557;
    /**
     * device_missing_name at 558 comes next because "det" < "dev".
     */
    public static int device_missing_name = 2131886558;

    // Device registration
    public static int device_registration_alert = 2131886559;
    /**
     * The header is 2131886560, between alert (559) and title (561).
     */
    public static int device_registration_header = 2131886560;
    public static int device_registration_title = 2131886561;

    /**
     * The download_ and downloads_ fields run 562..600 with no gap.
     */
    public static int download_available_alert_text = 2131886562;
    public static int download_available_alert_title = 2131886563;
    public static int download_available_navigate_downloads = 2131886564;
    public static int download_available_play_download = 2131886565;
    /**
     * The four download_delete_confirmation fields hold message 566, svod_message 567, svod_title
     * 568 and title 569. The downloads_ versions repeat them at 597..600, each 31 higher.
     */
    public static int download_delete_confirmation_message = 2131886566;
    public static int download_delete_confirmation_svod_message = 2131886567;
    public static int download_delete_confirmation_svod_title = 2131886568;
    public static int download_delete_confirmation_title = 2131886569;
    public static int download_disabled_alert_text = 2131886570;
    public static int download_disabled_alert_title = 2131886571;
    public static int download_disabled_navigate_download_settings = 2131886572;
    /**
     * The failed fields run alert_text 573, alert_title 574, remove_action 575, retry_action 576.
     */
    public static int download_failed_alert_text = 2131886573;
    public static int download_failed_alert_title = 2131886574;
    public static int download_failed_remove_action = 2131886575;
    public static int download_failed_retry_action = 2131886576;
    /**
     * The mastercopy fields hold text_minutes 577, text_shortly 578 and title 579.
     */
    public static int download_mastercopy_wait_text_minutes = 2131886577;
    public static int download_mastercopy_wait_text_shortly = 2131886578;
    public static int download_mastercopy_wait_title = 2131886579;
    /**
     * The notification fields run 580..588 in name order, from cancel to summary_title.
     */
    public static int download_notification_cancel = 2131886580;
    public static int download_notification_completed = 2131886581;
    public static int download_notification_failed = 2131886582;
    public static int download_notification_go_to_app = 2131886583;
    public static int download_notification_out_of_storage = 2131886584;
    public static int download_notification_pause = 2131886585;
    public static int download_notification_play = 2131886586;
    public static int download_notification_resume = 2131886587;
    public static int download_notification_summary_title = 2131886588;
    public static int download_of_recordings_disabled = 2131886589;
    public static int download_out_of_storage_error_message = 2131886590;
    /**
     * allow_3G at 591 comes before message (592) and title (593) because 'a' < 'm' < 't'.
     */
    public static int download_pause_allow_3G = 2131886591;
    public static int download_pause_message = 2131886592;
    public static int download_pause_title = 2131886593;
    /**
     * download_pvr_title is 594, download_snack_... is 595 and download_vod_title is 596, because
     * 'p' < 's' < 'v'.
     */
    public static int download_pvr_title = 2131886594;
    public static int download_snack_sucessfull_downloaded = 2131886595;
    public static int download_vod_title = 2131886596;
    public static int downloads_delete_confirmation_message = 2131886597;
    public static int downloads_delete_confirmation_svod_message = 2131886598;
    public static int downloads_delete_confirmation_svod_title = 2131886599;
    /**
     * 2131886600 closes the download run; the EPG run starts at 601.
     */
    public static int downloads_delete_confirmation_title = 2131886600;

    // EPG
    public static int epg_channel_filter_app = 2131886601;
    /**
     * epg_channels_list at 602 is the prefix of its variants: all 603, apps 604, favourites 605,
     * media_receiver 606 and media_receiver_mr 607.
     */
    public static int epg_channels_list = 2131886602;
    public static int epg_channels_list_all = 2131886603;
    public static int epg_channels_list_apps = 2131886604;
    public static int epg_channels_list_favourites = 2131886605;
    public static int epg_channels_list_media_receiver = 2131886606;
    public static int epg_channels_list_media_receiver_mr = 2131886607;
    /**
     * The date picker entry is 608, one below epg_day_1.
     */
    public static int epg_date_picker_choose_time = 2131886608;
    /**
     * The day fields are consecutive from 609, so day n holds 609 + (n − 1). Day 4, for example,
     * holds 612.
     */
    public static int epg_day_1 = 2131886609;
    public static int epg_day_2 = 2131886610;
    public static int epg_day_3 = 2131886611;
    public static int epg_day_4 = 2131886612;
    public static int epg_day_5 = 2131886613;
    public static int epg_day_6 = 2131886614;
    /**
     * Day 7 holds 615, and the selector title follows at 616.
     */
    public static int epg_day_7 = 2131886615;
    public static int epg_day_selector_title = 2131886616;
    /**
     * The filter fields run 617..626.
     */
    public static int epg_filter_category_filter_genre_section_title = 2131886617;
    public static int epg_filter_category_filter_title = 2131886618;
    /**
     * Each _tv variant is its base plus 1: category filter title 618 → 619, main_title 623 → 624,
     * sorting_title 625 → 626.
     */
    public static int epg_filter_category_filter_title_tv = 2131886619;
    public static int epg_filter_category_filter_tvpackages_section_title = 2131886620;
    public static int epg_filter_channel_list_title = 2131886621;
    public static int epg_filter_details_text = 2131886622;
    public static int epg_filter_main_title = 2131886623;
    public static int epg_filter_main_title_tv = 2131886624;
    public static int epg_filter_sorting_title = 2131886625;
    public static int epg_filter_sorting_title_tv = 2131886626;
    /**
     * The mode and list fields hold grid_mode_title 627, list_by_channel 628, list_by_time 629 and
     * list_mode_title 630.
     */
    public static int epg_grid_mode_title = 2131886627;
    public static int epg_list_by_channel = 2131886628;
    public static int epg_list_by_time = 2131886629;
    public static int epg_list_mode_title = 2131886630;
    /**
     * Month 1 holds 631 but month 2 holds 639, not 632. In byte-wise order _10, _10_ipad, _11,
     * _11_ipad, _12, _12_ipad and _1_ipad take 632..638 first.
     */
    public static int epg_month_1 = 2131886631;
    /**
     * Month 10 is 632 and its ipad form is 633.
     */
    public static int epg_month_10 = 2131886632;
    public static int epg_month_10_ipad = 2131886633;
    public static int epg_month_11 = 2131886634;
    public static int epg_month_11_ipad = 2131886635;
    public static int epg_month_12 = 2131886636;
    public static int epg_month_12_ipad = 2131886637;
    /**
     * _1_ipad (638) sorts after _12_ipad (637) because '_' (95) > '2' (50).
     */
    public static int epg_month_1_ipad = 2131886638;
    /**
     * For months 2 to 9, month n holds 639 + 2·(n − 2) and its ipad form is one above. Month 9,
     * for example, gives 653 and 654.
     */
    public static int epg_month_2 = 2131886639;
    public static int epg_month_2_ipad = 2131886640;
    public static int epg_month_3 = 2131886641;
    public static int epg_month_3_ipad = 2131886642;
    public static int epg_month_4 = 2131886643;
    public static int epg_month_4_ipad = 2131886644;
    public static int epg_month_5 = 2131886645;
    public static int epg_month_5_ipad = 2131886646;
    public static int epg_month_6 = 2131886647;
    public static int epg_month_6_ipad = 2131886648;
    public static int epg_month_7 = 2131886649;
    public static int epg_month_7_ipad = 2131886650;
    public static int epg_month_8 = 2131886651;
    public static int epg_month_8_ipad = 2131886652;
    public static int epg_month_9 = 2131886653;
    /**
     * The month 9 ipad field, 654, is the last month value; epg_no_favorites_message follows at
     * 655.
     */
    public static int epg_month_9_ipad = 2131886654;
    public static int epg_no_favorites_message = 2131886655;
    public static int epg_no_filter_message = 2131886656;
    public static int epg_prime_time = 2131886657;
    public static int epg_program_not_available = 2131886658;
    /**
     * alphatical is 659 and default is 660, in name order.
     */
    public static int epg_sort_alphatical = 2131886659;
    public static int epg_sort_default = 2131886660;
    public static int epg_time_indicator_now = 2131886661;
    /**
     * today 662, tomorrow 663, tv_program 664 and yesterday 665. Because tv_program sits between,
     * tomorrow + 1 is not yesterday.
     */
    public static int epg_today = 2131886662;
    public static int epg_tomorrow = 2131886663;
    public static int epg_tv_program = 2131886664;
    public static int epg_yesterday = 2131886665;

    /**
     * The five title-pattern fields run 666..670: episode, episode_episodetitle, episodetitle,
     * season_episode, season_episode_episodetitle.
     */
    public static int episodictitle_from_seriestitle_episode = 2131886666;
    public static int episodictitle_from_seriestitle_episode_episodetitle = 2131886667;
    public static int episodictitle_from_seriestitle_episodetitle = 2131886668;
    public static int episodictitle_from_seriestitle_season_episode = 2131886669;
    public static int episodictitle_from_seriestitle_season_episode_episodetitle = 2131886670;
    /**
     * 2131886671 sits between the episodictitle run and the error_cast fields.
     */
    public static int error_accedo_one_unavailable = 2131886671;

    // Cast errors
    public static int error_cast_disconnected = 2131886672;
    /**
     * The three cast errors hold disconnected 672, network_lost 673 and session_start_fail 674.
     */
    public static int error_cast_network_lost = 2131886673;
    public static int error_cast_session_start_fail = 2131886674;

    // Errors
    public static int error_configuration = 2131886675;
    /**
     * maintenance is 677, two above configuration (675), so 676 is unheld.
     */
    public static int error_maintenance = 2131886677;
    public static int error_no_content = 2131886678;
    public static int error_no_internet = 2131886679;
    /**
     * open_external_link at 680 ends this error run; the register errors follow at 681.
     */
    public static int error_open_external_link = 2131886680;

    // Register
    public static int error_register = 2131886681;
    /**
     * The register errors run 681..685: base, email, password, password_mismatch, phone. The base,
     * as a prefix, comes first.
     */
    public static int error_register_email = 2131886682;
    public static int error_register_password = 2131886683;
    public static int error_register_password_mismatch = 2131886684;
    public static int error_register_phone = 2131886685;

    /**
     * search_no_content 686, splash 687 and tryagain 688 follow the register errors with no gap.
     */
    public static int error_search_no_content = 2131886686;
    public static int error_splash = 2131886687;
    public static int error_tryagain = 2131886688;

    // Wrong app detected
    public static int error_wrong_app_detected_body = 2131886689;
    /**
     * The wrong_app_detected fields hold body 689, button 690 and title 691.
     */
    public static int error_wrong_app_detected_button = 2131886690;
    public static int error_wrong_app_detected_title = 2131886691;

    // Expired VOD items
    public static int expired_svod_reactivate_now = 2131886745;
    /**
     * The tvod field is 746. The svod field is 745, which comes 54 after the wrong_app title
     * (691), so 692..744 go to no field here.
     */
    public static int expired_tvod_purchase_reactivate_now = 2131886746;

    /**
     * 2131886754 skips 747..753 after the expired fields.
     */
    public static int firebase_database_url = 2131886754;

    // First time usage
    public static int first_time_usage_tutorial_text_more_item_1 = 2131886755;
    /**
     * The more_item fields are consecutive, so item n holds 754 + n (item 3 is 757).
     * swipe_to_delete follows at 759.
     */
    public static int first_time_usage_tutorial_text_more_item_2 = 2131886756;
    public static int first_time_usage_tutorial_text_more_item_3 = 2131886757;
    public static int first_time_usage_tutorial_text_more_item_4 = 2131886758;
    public static int first_time_usage_tutorial_text_swipe_to_delete = 2131886759;
    /**
     * The firsttime_ fields (760..774) all come after the first_time_ fields because '_' (95) <
     * 't' (116).
     */
    public static int firsttime_usage_tutorial_button_done = 2131886760;
    public static int firsttime_usage_tutorial_button_next = 2131886761;
    public static int firsttime_usage_tutorial_text_btn_channel_management_more = 2131886762;
    public static int firsttime_usage_tutorial_text_btn_epg_epgtypeicon = 2131886763;
    public static int firsttime_usage_tutorial_text_btn_epg_filtericon = 2131886764;
    public static int firsttime_usage_tutorial_text_btn_general_chromecast = 2131886765;
    public static int firsttime_usage_tutorial_text_btn_landing_minebutton = 2131886766;
    public static int firsttime_usage_tutorial_text_btn_landing_remotebutton = 2131886767;
    public static int firsttime_usage_tutorial_text_btn_remote_info = 2131886768;
    public static int firsttime_usage_tutorial_text_swipechannels = 2131886769;
    /**
     * The vie_ entries run 770..773: epg_firstchannellogo, landing_bottomtabbar, landing_topmenu,
     * player_onnowlane.
     */
    public static int firsttime_usage_tutorial_text_vie_epg_firstchannellogo = 2131886770;
    public static int firsttime_usage_tutorial_text_vie_landing_bottomtabbar = 2131886771;
    public static int firsttime_usage_tutorial_text_vie_landing_topmenu = 2131886772;
    public static int firsttime_usage_tutorial_text_vie_player_onnowlane = 2131886773;
    public static int firsttime_usage_tutorial_text_volume = 2131886774;

    /**
     * force_restart_application_message is 775 and its title is 776. The force_update fields
     * follow as button 777, message 778, title 779.
     */
    public static int force_restart_application_message = 2131886775;
    public static int force_restart_application_title = 2131886776;
    public static int force_update_button = 2131886777;
    public static int force_update_message = 2131886778;
    public static int force_update_title = 2131886779;

    // FTV warning
    public static int ftv_warning_message = 2131886780;
    /**
     * The title is 781, one above its message at 780.
     */
    public static int ftv_warning_title = 2131886781;

    /**
     * 782 follows the ftv pair because 'f','u' sorts after 'f','t'.
     */
    public static int further_recordings_for_the_series_title = 2131886782;
    public static int gcm_defaultSenderId = 2131886783;
    /**
     * The generic_error_screen fields run 784..787: exit_app, text, title, try_again.
     */
    public static int generic_error_screen_exit_app = 2131886784;
    public static int generic_error_screen_text = 2131886785;
    public static int generic_error_screen_title = 2131886786;
    public static int generic_error_screen_try_again = 2131886787;

    // Generic message placeholder
    public static int generic_message_placeholder = 2131886788;

    // Geoblocking
    public static int geoblocked_message = 2131886789;
    /**
     * The register button is 790 and the title 791, after the message at 789.
     */
    public static int geoblocked_register_button = 2131886790;
    public static int geoblocked_title = 2131886791;

    public static int google_api_key = 2131886792;
    public static int google_app_id = 2131886793;
    public static int google_crash_reporting_api_key = 2131886794;
    public static int google_storage_bucket = 2131886795;

    // Grid
    public static int grid_clear_all = 2131886796;
    /**
     * The grid fields run 796..803. "filter" (797), "filtering_title" (798) and "filters" (799)
     * keep that order because the shorter prefix comes first and 'i' < 's'.
     */
    public static int grid_filter = 2131886797;
    public static int grid_filtering_title = 2131886798;
    public static int grid_filters = 2131886799;
    public static int grid_filters_and_sorting = 2131886800;
    public static int grid_show_items = 2131886801;
    public static int grid_sorting = 2131886802;
    /**
     * 2131886803 ends the grid run; 804 is unheld before the hotfix fields.
     */
    public static int grid_sorting_title = 2131886803;

    // Hotfix
    public static int hotfix_message_android_3_0_3 = 2131886805;
    /**
     * The android hotfix fields hold base 805, A1 806 and C1 807. The ios set at 808..810 keeps
     * the same suffixes 3 higher.
     */
    public static int hotfix_message_android_3_0_3_A1 = 2131886806;
    public static int hotfix_message_android_3_0_3_C1 = 2131886807;
    public static int hotfix_message_ios_3_0_3 = 2131886808;
    public static int hotfix_message_ios_3_0_3_A1 = 2131886809;
    public static int hotfix_message_ios_3_0_3_C1 = 2131886810;
    /**
     * The hotfix overlay title is 811. 812 and 813 are unheld, and the info message takes 814.
     */
    public static int hotfix_overlay_title = 2131886811;

    // Info
    public static int info_message_content_right_restriction_for_OTT = 2131886814;
    /**
     * The info title is 815, one above its message.
     */
    public static int info_title_content_right_restriction_for_OTT = 2131886815;

    /**
     * 2131886817 skips 816.
     */
    public static int language_code_audio_description_mis = 2131886817;
    /**
     * The live_player fields run 818..820.
     */
    public static int live_player_now_in_tv = 2131886818;
    public static int live_player_show_all_channels = 2131886819;
    public static int live_player_show_favorite_channels = 2131886820;
    /**
     * load_more at 821 comes just before the login fields.
     */
    public static int load_more = 2131886821;

    // Login app sheet
    public static int login_app_sheet_description_ios = 2131886822;
    /**
     * The app sheet title is 823, one above its description.
     */
    public static int login_app_sheet_title_ios = 2131886823;
    /**
     * forgot_password at 824 sits between "login_app" and "login_info" by name.
     */
    public static int login_forgot_password = 2131886824;

    // Login
    public static int login_info_screen_body = 2131886825;
    /**
     * The info screen fields run body 825 through title 830. text n holds 826 + n, so text3 is
     * 829.
     */
    public static int login_info_screen_more_info_button = 2131886826;
    public static int login_info_screen_text1 = 2131886827;
    public static int login_info_screen_text2 = 2131886828;
    public static int login_info_screen_text3 = 2131886829;
    public static int login_info_screen_title = 2131886830;
    public static int login_login_button = 2131886831;
    /**
     * The new-user message is 832; its longer variant follows at 833.
     */
    public static int login_message_new_user_ios = 2131886832;
    public static int login_message_new_user_ios_create_your_account_on_web = 2131886833;
    /**
     * not_registered_yet is 834 and its _with_url variant is 835.
     */
    public static int login_not_registered_yet = 2131886834;
    public static int login_not_registered_yet_with_url = 2131886835;
    public static int login_password_title = 2131886836;
    /**
     * The login_prevented_ fields run 837..841 in name order: alert_message, alert_title,
     * link_action, msg_no_device_to_replace, upgrade_action.
     */
    public static int login_prevented_alert_message = 2131886837;
    public static int login_prevented_alert_title = 2131886838;
    public static int login_prevented_link_action = 2131886839;
    public static int login_prevented_msg_no_device_to_replace = 2131886840;
    public static int login_prevented_upgrade_action = 2131886841;
    public static int login_register_now = 2131886842;
    public static int login_screen_title = 2131886843;
    public static int login_stay_signed_in = 2131886844;
    /**
     * tarpit at 845 and username_title at 846 close the login run.
     */
    public static int login_tarpit = 2131886845;
    public static int login_username_title = 2131886846;

    /**
     * logout at 847 follows every login_ field because "logi" < "logo". The logout run ends at
     * 851.
     */
    public static int logout = 2131886847;
    public static int logout_confirmation_message = 2131886848;
    public static int logout_confirmation_title = 2131886849;
    public static int logout_pin_lock_message = 2131886850;
    public static int logout_you_are_logged_in_as = 2131886851;

    // Maintenance
    public static int maintenance_ended = 2131886877;
    /**
     * The maintenance run starts at 877, after the logout run. 852..876 go to no field here.
     */
    public static int maintenance_mode_continue_offline = 2131886878;
    public static int maintenance_mode_exit_app = 2131886879;
    public static int maintenance_mode_title = 2131886880;
    /**
     * The maintenance screen title at 881 ends the run.
     */
    public static int maintenance_screen_title = 2131886881;

    public static int manage_recordings_button = 2131886882;
    /**
     * 2131886904 comes after manage_recordings_button (882), leaving 883..903 unheld.
     */
    public static int meins_menu = 2131886904;

    // Messages
    public static int message_no_available_content_to_play = 2131886905;

    /**
     * more_menu at 932 skips 906..931 after the message field at 905.
     */
    public static int more_menu = 2131886932;
    public static int more_menu_conditions = 2131886933;
    public static int more_menu_data_protection = 2131886934;
    /**
     * The more_menu variants run 933..935: conditions, data_protection, impressum.
     */
    public static int more_menu_impressum = 2131886935;

    // Episode messages
    public static int msg_episode_coming_soon = 2131886970;
    /**
     * The partner variant is 971, one above its base at 970. That base comes after the unheld
     * values 936..969.
     */
    public static int msg_episode_coming_soon_partner = 2131886971;

    // My Account
    public static int my_account_customer_center_button = 2131887008;
    /**
     * The customer_center fields hold button 1008, html 1009 and title 1010. my_account starts
     * 2131887008 after 972..1007 go unheld.
     */
    public static int my_account_customer_center_html = 2131887009;
    public static int my_account_customer_center_title = 2131887010;
    public static int my_account_eu_portability_button = 2131887011;
    public static int my_account_eu_portability_html = 2131887012;
    /**
     * The D1 variant is 1013, one above html at 1012.
     */
    public static int my_account_eu_portability_html_D1 = 2131887013;
    public static int my_account_eu_portability_title = 2131887014;
    public static int my_account_faq_button = 2131887015;
    public static int my_account_faq_title = 2131887016;
    public static int my_account_feedback_html = 2131887017;
    /**
     * feedback_ios_html (1018) follows feedback_html (1017) because 'h' < 'i'.
     */
    public static int my_account_feedback_ios_html = 2131887018;
    public static int my_account_feedback_title = 2131887019;
    public static int my_account_logout_button = 2131887020;
    /**
     * The my_account title is 1021; the my_content run follows at 1022.
     */
    public static int my_account_title = 2131887021;

    // MyContent
    public static int my_content_delete_all = 2131887022;
    public static int my_downloads_title = 2131887023;
    public static int my_favorites_title = 2131887024;
    /**
     * my_recording_count (1025) comes before my_recordings_completed (1026) and
     * my_recordings_count (1027) because '_' < 's'.
     */
    public static int my_recording_count = 2131887025;
    public static int my_recordings_completed = 2131887026;
    public static int my_recordings_count = 2131887027;
    public static int my_recordings_no_episodes = 2131887028;
    public static int my_recordings_planned = 2131887029;
    /**
     * my_videos_title at 1030 ends the run; network_info starts at 1031.
     */
    public static int my_videos_title = 2131887030;

    // Network info
    public static int network_info_band_channel = 2131887031;
    /**
     * Each template variant is its base plus 1: band_channel 1031 → 1032, rssi 1035 → 1036, snr
     * 1043 → 1044, tx_rx 1047 → 1048.
     */
    public static int network_info_band_channel_template = 2131887032;
    public static int network_info_connection_speed = 2131887033;
    public static int network_info_ip_address = 2131887034;
    public static int network_info_rssi = 2131887035;
    public static int network_info_rssi_template = 2131887036;
    public static int network_info_session_id = 2131887037;
    /**
     * The signal_strength base is 1038, followed by excellent 1039, good 1040, ok 1041 and poor
     * 1042 in name order.
     */
    public static int network_info_signal_strength = 2131887038;
    public static int network_info_signal_strength_excellent = 2131887039;
    public static int network_info_signal_strength_good = 2131887040;
    public static int network_info_signal_strength_ok = 2131887041;
    public static int network_info_signal_strength_poor = 2131887042;
    public static int network_info_snr = 2131887043;
    public static int network_info_snr_template = 2131887044;
    public static int network_info_ssid = 2131887045;
    public static int network_info_title = 2131887046;
    public static int network_info_tx_rx = 2131887047;
    public static int network_info_tx_rx_template = 2131887048;
    /**
     * template_fraction at 1049 is a second variant of tx_rx and the last network value.
     */
    public static int network_info_tx_rx_template_fraction = 2131887049;

    // NGTV to FTV redirection page message
    public static int ngtv_to_ftv_redirection_page_body = 2131887050;
    /**
     * Each _tvos variant is its base plus 1: body 1050 → 1051, title 1054 → 1055.
     */
    public static int ngtv_to_ftv_redirection_page_body_tvos = 2131887051;
    public static int ngtv_to_ftv_redirection_page_button = 2131887052;
    /**
     * The footer is 1053, between button (1052) and title (1054).
     */
    public static int ngtv_to_ftv_redirection_page_footer = 2131887053;
    public static int ngtv_to_ftv_redirection_page_title = 2131887054;
    public static int ngtv_to_ftv_redirection_page_title_tvos = 2131887055;

    // No content
    public static int no_content_description_downloads = 2131887056;
    /**
     * The descriptions take 1056..1060 and the titles 1061..1065. Each title is the description
     * with the same suffix plus 5, for example downloads 1056 → 1061.
     */
    public static int no_content_description_favorites = 2131887057;
    public static int no_content_description_my_videos = 2131887058;
    public static int no_content_description_recordings = 2131887059;
    public static int no_content_description_search_channels = 2131887060;
    public static int no_content_title_downloads = 2131887061;
    public static int no_content_title_favorites = 2131887062;
    public static int no_content_title_my_videos = 2131887063;
    public static int no_content_title_recordings = 2131887064;
    /**
     * search_channels title 1065 is the last no_content value.
     */
    public static int no_content_title_search_channels = 2131887065;

    /**
     * no_previous_search takes 1066 and 1067.
     */
    public static int no_previous_search_description = 2131887066;
    public static int no_previous_search_title = 2131887067;
    public static int no_search_description = 2131887068;
    /**
     * The query pair takes 1069 and 1070, between no_search_description (1068) and no_search_title
     * (1071), because "description" < "for" < "title".
     */
    public static int no_search_for_query_description = 2131887069;
    public static int no_search_for_query_title = 2131887070;
    public static int no_search_title = 2131887071;
    /**
     * The no_voice fields run 1072..1074.
     */
    public static int no_voice_message_body = 2131887072;
    public static int no_voice_message_title = 2131887073;
    public static int no_voice_open_smart_home_button = 2131887074;

    // Offline error screen
    public static int offline_error_screen_text = 2131887075;
    /**
     * The offline_error_screen fields hold text 1075, title 1076 and try_again 1077.
     */
    public static int offline_error_screen_title = 2131887076;
    public static int offline_error_screen_try_again = 2131887077;

    // Offline mode
    public static int offline_mode_snackBar_message = 2131887078;
    /**
     * The offline_mode title is 1079, one above the snackBar message.
     */
    public static int offline_mode_title = 2131887079;

    // Offline warning
    public static int offline_playback_svod_warning_action_play = 2131887080;
    /**
     * The offline_playback fields run action_play 1080, body 1081, title 1082.
     */
    public static int offline_playback_svod_warning_body = 2131887081;
    public static int offline_playback_svod_warning_title = 2131887082;

    /**
     * 2131887083 comes after all offline_ names because "off" < "ope".
     */
    public static int open_time_based_recording_snackbar = 2131887083;

    // Parental control
    public static int parental_control_comfort_info_do_not_show_option = 2131887084;
    /**
     * The comfort_info fields hold do_not_show_option 1084, message 1085 and title 1086.
     */
    public static int parental_control_comfort_info_message = 2131887085;
    public static int parental_control_comfort_info_title = 2131887086;
    /**
     * confirmation_age_rating takes message 1087 and title 1088.
     */
    public static int parental_control_confirmation_age_rating_message = 2131887087;
    public static int parental_control_confirmation_age_rating_title = 2131887088;
    /**
     * no_pin at 1089 closes this run.
     */
    public static int parental_control_no_pin = 2131887089;

    // Parental control blocked content
    public static int parental_control_overlay_content_age_rating_locked_part1 = 2131887090;
    /**
     * part2 is 1091, one above part1; the other overlay fields take 1092..1095.
     */
    public static int parental_control_overlay_content_age_rating_locked_part2 = 2131887091;
    public static int parental_control_overlay_content_locked = 2131887092;
    public static int parental_control_overlay_function_blocked = 2131887093;
    public static int parental_control_overlay_menu_blocked = 2131887094;
    public static int parental_control_overlay_search_locked = 2131887095;

    /**
     * The parental_control_section_ fields run 1096..1106.
     */
    public static int parental_control_section_age_ratings = 2131887096;
    public static int parental_control_section_age_ratings_text = 2131887097;
    public static int parental_control_section_block_contents = 2131887098;
    public static int parental_control_section_block_contents_option = 2131887099;
    public static int parental_control_section_block_contents_text = 2131887100;
    public static int parental_control_section_comfort_feature = 2131887101;
    /**
     * The comfort_feature base is 1101, followed by active_until 1102, link 1103, option 1104 and
     * text 1105.
     */
    public static int parental_control_section_comfort_feature_active_until = 2131887102;
    public static int parental_control_section_comfort_feature_link = 2131887103;
    public static int parental_control_section_comfort_feature_option = 2131887104;
    public static int parental_control_section_comfort_feature_text = 2131887105;
    public static int parental_control_section_purchase_lock = 2131887106;
    /**
     * The parental control title is 1107 and toast follows at 1108.
     */
    public static int parental_control_title = 2131887107;
    public static int parental_control_toast_notification_message = 2131887108;

    /**
     * 2131887114 skips 1109..1113.
     */
    public static int permission_missing_go_to_settings = 2131887114;
    /**
     * pin_locked_message at 1115 comes just before the player fields.
     */
    public static int pin_locked_message = 2131887115;

    // Player
    public static int player_alert_exit_instantrestart = 2131887116;
    /**
     * The instantrestart pair holds 1116 and 1117. The timeshift pair repeats the pattern at 1118
     * and 1119.
     */
    public static int player_alert_exit_instantrestart_title = 2131887117;
    public static int player_alert_exit_timeshift = 2131887118;
    public static int player_alert_exit_timeshift_title = 2131887119;
    /**
     * ask_pin is 1120 and its _tv variant is 1121.
     */
    public static int player_btn_ask_pin = 2131887120;
    public static int player_btn_ask_pin_tv = 2131887121;
    /**
     * The end_of_instantrestart buttons hold back_to_ir 1122 and back_to_livetv 1123.
     */
    public static int player_btn_end_of_instantrestart_back_to_ir = 2131887122;
    public static int player_btn_end_of_instantrestart_back_to_livetv = 2131887123;
    public static int player_btn_show_more = 2131887124;
    public static int player_cc_msg_no_device_to_replace = 2131887125;
    public static int player_info_no_description_message = 2131887126;
    /**
     * The player_menu fields run 1127..1129: cast, info, settings.
     */
    public static int player_menu_cast = 2131887127;
    public static int player_menu_info = 2131887128;
    public static int player_menu_settings = 2131887129;
    /**
     * The player_msg_ fields run 1130..1156 in name order.
     */
    public static int player_msg_ask_pin = 2131887130;
    public static int player_msg_blackscreen = 2131887131;
    public static int player_msg_cannot_seek_beyond_pause = 2131887132;
    public static int player_msg_channel_unbooked = 2131887133;
    public static int player_msg_device_not_supported = 2131887134;
    public static int player_msg_end_of_instantrestart = 2131887135;
    public static int player_msg_end_of_instantrestart_title = 2131887136;
    public static int player_msg_end_of_recording_reached = 2131887137;
    public static int player_msg_instantrestart_buffer_exhausted = 2131887138;
    public static int player_msg_instantrestart_cant_restart_from_beginning = 2131887139;
    /**
     * no_ffw is 1140, then _pause 1141, _rrw 1142 and _rrw_pause 1143.
     */
    public static int player_msg_no_ffw = 2131887140;
    public static int player_msg_no_ffw_pause = 2131887141;
    public static int player_msg_no_ffw_rrw = 2131887142;
    public static int player_msg_no_ffw_rrw_pause = 2131887143;
    /**
     * no_ir is 1144 and no_ir_rec is 1145.
     */
    public static int player_msg_no_ir = 2131887144;
    public static int player_msg_no_ir_rec = 2131887145;
    public static int player_msg_no_pause = 2131887146;
    public static int player_msg_no_rec = 2131887147;
    public static int player_msg_no_rw = 2131887148;
    public static int player_msg_no_rw_pause = 2131887149;
    /**
     * no_ts is 1150, then ts_ir 1151, ts_ir_rec 1152 and ts_rec 1153.
     */
    public static int player_msg_no_ts = 2131887150;
    public static int player_msg_no_ts_ir = 2131887151;
    public static int player_msg_no_ts_ir_rec = 2131887152;
    public static int player_msg_no_ts_rec = 2131887153;
    /**
     * 1154 comes after every "no_" entry because '_' (95) < 't' (116).
     */
    public static int player_msg_not_available_in_live = 2131887154;

    // TimeShift
    public static int player_msg_timeshift_buffer_exhausted = 2131887155;

    /**
     * watching_live at 1156 follows the timeshift field (1155).
     */
    public static int player_msg_watching_live = 2131887156;
    /**
     * 1157 comes after every player_msg_ name because "msg" < "no".
     */
    public static int player_no_recording_while_not_in_live_message = 2131887157;

    // Not available message
    public static int player_not_ir_while_in_ts_mode_message = 2131887158;
    /**
     * The player_settings fields run 1159..1161, after the not_ir field at 1158.
     */
    public static int player_settings_audio_language = 2131887159;
    public static int player_settings_audio_subtitles = 2131887160;
    public static int player_settings_video_quality = 2131887161;

    // Skip 10 seconds
    public static int player_skip_10_seconds_label = 2131887162;
    /**
     * 1163 comes right after the skip_10_seconds label (1162).
     */
    public static int player_wrong_network_error_button = 2131887163;
    /**
     * project_id at 1164 sits between the player and purchase fields by name.
     */
    public static int project_id = 2131887164;

    // Purchase
    public static int purchase_no_browser_dialog_button_play_store = 2131887165;
    /**
     * The no_browser dialog fields run 1165..1168, with the title last.
     */
    public static int purchase_no_browser_dialog_button_vidoload = 2131887166;
    public static int purchase_no_browser_dialog_button_vidoload_url = 2131887167;
    public static int purchase_no_browser_dialog_title = 2131887168;
    /**
     * purchase_process_failed is 1169 and its title 1170.
     */
    public static int purchase_process_failed = 2131887169;
    public static int purchase_process_failed_title = 2131887170;

    /**
     * The purchased_vod_ fields (1171..1173) come after every purchase_ field because '_' (95) <
     * 'd' (100).
     */
    public static int purchased_vod_delete_link = 2131887171;
    public static int purchased_vod_delete_overlay_description = 2131887172;
    public static int purchased_vod_delete_overlay_header = 2131887173;
    /**
     * hours_minutes is 1174 and minutes is 1175.
     */
    public static int pvr_duration_hours_minutes = 2131887174;
    public static int pvr_duration_minutes = 2131887175;
    /**
     * The pvr_restriction fields run 1176..1178.
     */
    public static int pvr_restriction_info_on_playing_recording_message = 2131887176;
    public static int pvr_restriction_player_info_message = 2131887177;
    public static int pvr_restriction_player_info_title = 2131887178;

    // Rating
    public static int rating_email_request = 2131887179;
    /**
     * The rating message is 1180, one above the email request.
     */
    public static int rating_message = 2131887180;
    /**
     * Each positive field is its negative counterpart plus 5: button 1181 → 1186, feedback_button
     * 1182 → 1187, feedback_message 1183 → 1188, feedback_title 1184 → 1189. rating_not_now sits
     * between them at 1185.
     */
    public static int rating_negative_button = 2131887181;
    public static int rating_negative_feedback_button = 2131887182;
    public static int rating_negative_feedback_message = 2131887183;
    public static int rating_negative_feedback_title = 2131887184;
    public static int rating_not_now = 2131887185;
    public static int rating_positive_button = 2131887186;
    public static int rating_positive_feedback_button = 2131887187;
    public static int rating_positive_feedback_message = 2131887188;
    public static int rating_positive_feedback_title = 2131887189;
    /**
     * The rating title is 1190; the recording fields start at 1191.
     */
    public static int rating_title = 2131887190;

    // Recording and recordings
    public static int recording_edit = 2131887191;
    /**
     * The recording_expired fields hold body 1192, title 1193 and warning 1194.
     */
    public static int recording_expired_alert_body = 2131887192;
    public static int recording_expired_alert_title = 2131887193;
    public static int recording_expired_warning = 2131887194;
    /**
     * The recording_failed fields run 1195..1199; the lost_rights pair comes last.
     */
    public static int recording_failed_alert_body = 2131887195;
    public static int recording_failed_alert_button = 2131887196;
    public static int recording_failed_alert_title = 2131887197;
    public static int recording_failed_lost_rights_alert_body = 2131887198;
    public static int recording_failed_lost_rights_alert_title = 2131887199;
    public static int recording_list_storage_space_title = 2131887200;
    /**
     * The recording_message_ fields run 1201..1207.
     */
    public static int recording_message_recording_disabled_for_channel = 2131887201;
    public static int recording_message_recording_disabled_for_program = 2131887202;
    public static int recording_message_recording_started_success = 2131887203;
    /**
     * The A3 variant is 1204 and the _tv variant 1205, because 'A' < 't'.
     */
    public static int recording_message_recording_started_success_A3 = 2131887204;
    public static int recording_message_recording_started_success_tv = 2131887205;
    public static int recording_message_recording_stopped_success = 2131887206;
    public static int recording_message_recording_updated_success = 2131887207;
    public static int recording_not_possible_time_due_message = 2131887208;
    public static int recording_option_cannot_be_changed_message = 2131887209;
    /**
     * The recording_options_ fields run 1210..1225.
     */
    public static int recording_options_button_more_options = 2131887210;
    public static int recording_options_button_save_changes = 2131887211;
    public static int recording_options_button_start_recording = 2131887212;
    public static int recording_options_button_stop_recording = 2131887213;
    public static int recording_options_choose_location = 2131887214;
    public static int recording_options_days = 2131887215;
    /**
     * location_mobile is 1216 and location_receiver is 1217.
     */
    public static int recording_options_location_mobile = 2131887216;
    public static int recording_options_location_receiver = 2131887217;
    public static int recording_options_months = 2131887218;
    /**
     * The recording_available fields hold apps 1219, apps_and_receiver 1220, receiver 1221 and tv
     * 1222.
     */
    public static int recording_options_recording_available_apps = 2131887219;
    public static int recording_options_recording_available_apps_and_receiver = 2131887220;
    public static int recording_options_recording_available_receiver = 2131887221;
    public static int recording_options_recording_available_tv = 2131887222;
    public static int recording_options_title = 2131887223;
    public static int recording_options_unlimited = 2131887224;
    public static int recording_options_whole_series = 2131887225;
    /**
     * The recording_planned fields run 1226..1232.
     */
    public static int recording_planned_no_children_message = 2131887226;
    public static int recording_planned_with_no_children_delete = 2131887227;
    public static int recording_planned_with_no_children_delete_failed = 2131887228;
    public static int recording_planned_with_no_children_delete_successful = 2131887229;
    public static int recording_planned_with_no_children_description = 2131887230;
    public static int recording_planned_with_no_children_header = 2131887231;
    public static int recording_planned_with_no_children_keep = 2131887232;
    public static int recording_play = 2131887233;
    public static int recording_playback_not_enough_rights = 2131887234;
    public static int recording_schedule_title = 2131887235;
    public static int recording_select_action = 2131887236;
    public static int recording_set_top_box_offline_message = 2131887237;
    public static int recording_set_top_box_offline_title = 2131887238;
    /**
     * stop_confirmation takes message 1239 and title 1240.
     */
    public static int recording_stop_confirmation_message = 2131887239;
    public static int recording_stop_confirmation_title = 2131887240;
    /**
     * Every recording_ field comes before every recordings_ field because '_' < 's'. This first
     * recordings_ field takes 1241.
     */
    public static int recordings_confirm_delete_with_download_description = 2131887241;
    public static int recordings_confirm_delete_with_download_title = 2131887242;
    public static int recordings_delete_confirmation_message = 2131887243;
    public static int recordings_delete_confirmation_title = 2131887244;
    public static int recordings_mobile_title = 2131887245;
    /**
     * available_space_hours is 1246 and available_space_minutes is 1247.
     */
    public static int recordings_settings_available_space_hours = 2131887246;
    public static int recordings_settings_available_space_minutes = 2131887247;
    public static int recordings_settings_available_time_in_sd_hd = 2131887248;
    public static int recordings_settings_cloude_storage_title = 2131887249;
    public static int recordings_settings_cpvr_video_quality = 2131887250;
    public static int recordings_settings_delete_mode = 2131887251;
    /**
     * delete_mode_10 (1252) comes before delete_mode_5 (1253) because '1' (49) < '5' (53). The ID
     * order does not follow the numbers.
     */
    public static int recordings_settings_delete_mode_10 = 2131887252;
    public static int recordings_settings_delete_mode_5 = 2131887253;
    public static int recordings_settings_delete_mode_auto = 2131887254;
    public static int recordings_settings_delete_mode_manual = 2131887255;
    /**
     * The location settings hold mobile 1256, receiver 1257 and title 1258.
     */
    public static int recordings_settings_location_mobile = 2131887256;
    public static int recordings_settings_location_receiver = 2131887257;
    public static int recordings_settings_location_title = 2131887258;
    public static int recordings_settings_npvr_video_quality = 2131887259;
    public static int recordings_settings_on_click_recording_option = 2131887260;
    public static int recordings_settings_on_click_recording_text = 2131887261;
    public static int recordings_settings_on_click_recording_title = 2131887262;
    public static int recordings_settings_on_click_recording_title_tv = 2131887263;
    public static int recordings_settings_padding_time = 2131887264;
    public static int recordings_settings_padding_time_title = 2131887265;
    /**
     * post_padding_time 1266 and its option 1267 come before pre_padding_time 1268 and its option
     * 1269, because "post" < "pre".
     */
    public static int recordings_settings_post_padding_time = 2131887266;
    public static int recordings_settings_post_padding_time_option = 2131887267;
    public static int recordings_settings_pre_padding_time = 2131887268;
    public static int recordings_settings_pre_padding_time_option = 2131887269;
    public static int recordings_settings_receiver_storage_title = 2131887270;
    /**
     * The series_time_mode fields run 1271..1279.
     */
    public static int recordings_settings_series_time_mode = 2131887271;
    public static int recordings_settings_series_time_mode_all_episodes_of_season = 2131887272;
    public static int recordings_settings_series_time_mode_episodes_of_serie = 2131887273;
    public static int recordings_settings_series_time_mode_episodes_of_this_time = 2131887274;
    public static int recordings_settings_series_time_mode_option = 2131887275;
    public static int recordings_settings_series_time_mode_series_tv = 2131887276;
    public static int recordings_settings_series_time_mode_single_tv = 2131887277;
    public static int recordings_settings_series_time_mode_title = 2131887278;
    public static int recordings_settings_series_time_mode_title_tv = 2131887279;
    /**
     * The signal_source fields hold base 1280, iptv 1281 and sat 1282.
     */
    public static int recordings_settings_signal_source = 2131887280;
    public static int recordings_settings_signal_source_iptv = 2131887281;
    public static int recordings_settings_signal_source_sat = 2131887282;
    public static int recordings_settings_stb_is_offline_message = 2131887283;
    /**
     * used_space_hours is 1284, used_space_in_gb 1285 and used_space_minutes 1286.
     */
    public static int recordings_settings_used_space_hours = 2131887284;
    public static int recordings_settings_used_space_in_gb = 2131887285;
    public static int recordings_settings_used_space_minutes = 2131887286;
    public static int recordings_settings_video_quality_always_best = 2131887287;
    /**
     * recordings_stb_title at 1288 ends the recording run.
     */
    public static int recordings_stb_title = 2131887288;

    // Registration
    public static int registration_login_button = 2131887289;
    /**
     * The registration fields run 1289..1293.
     */
    public static int registration_register_button = 2131887290;
    public static int registration_subtitle = 2131887291;
    public static int registration_text = 2131887292;
    public static int registration_title = 2131887293;

    /**
     * The relogin fields run 1294..1297.
     */
    public static int relogin_logout_button = 2131887294;
    public static int relogin_retry_login_body = 2131887295;
    public static int relogin_retry_login_button = 2131887296;
    public static int relogin_retry_login_title = 2131887297;
    /**
     * 1298 sits between relogin and remote_device_chooser by name.
     */
    public static int remote_controller_ok = 2131887298;
    public static int remote_device_chooser_activate_smart_control_message = 2131887299;
    public static int remote_device_chooser_activate_smart_control_title = 2131887300;
    /**
     * Each _with_terminal_type variant is its base plus 1: available 1301 → 1302, not_available
     * 1310 → 1311, not_supported 1312 → 1313.
     */
    public static int remote_device_chooser_available = 2131887301;
    public static int remote_device_chooser_available_with_terminal_type = 2131887302;
    public static int remote_device_chooser_check_new_stb = 2131887303;
    public static int remote_device_chooser_connect = 2131887304;
    public static int remote_device_chooser_drag_to_refresh = 2131887305;
    public static int remote_device_chooser_inactive_stb_message = 2131887306;
    public static int remote_device_chooser_inactive_stb_title = 2131887307;
    public static int remote_device_chooser_no_supported_stb_message = 2131887308;
    public static int remote_device_chooser_no_supported_stb_title = 2131887309;
    public static int remote_device_chooser_not_available = 2131887310;
    public static int remote_device_chooser_not_available_with_terminal_type = 2131887311;
    public static int remote_device_chooser_not_supported = 2131887312;
    public static int remote_device_chooser_not_supported_with_terminal_type = 2131887313;
    public static int remote_device_chooser_smart_control_activated = 2131887314;
    public static int remote_device_chooser_smart_control_not_activated = 2131887315;
    public static int remote_device_chooser_successful_shift_to_tv = 2131887316;
    public static int remote_device_chooser_successfully_connected = 2131887317;
    public static int remote_device_chooser_this_stb_not_supported_message = 2131887318;
    public static int remote_device_chooser_this_stb_not_supported_title = 2131887319;
    public static int remote_device_chooser_title = 2131887320;
    public static int remote_device_chooser_unable_to_connect = 2131887321;
    public static int remote_device_chooser_unknown_device_name = 2131887322;
    public static int remote_device_chooser_wait_message = 2131887323;
    public static int remote_device_chooser_wrong_wifi_message = 2131887324;
    public static int remote_device_chooser_wrong_wifi_title = 2131887325;
    /**
     * connection_lost at 1326 follows every chooser field because "ch" < "co".
     */
    public static int remote_device_connection_lost = 2131887326;
    /**
     * remote_menu is 1327; its alert message and title follow at 1328 and 1329.
     */
    public static int remote_menu = 2131887327;
    public static int remote_menu_alert_message = 2131887328;
    public static int remote_menu_alert_title = 2131887329;
    /**
     * reset at 1330 comes before the sample fields.
     */
    public static int reset = 2131887330;

    // Common sample text
    public static int sample_text_0 = 2131887331;
    /**
     * sample_text_n holds 1331 + n for n from 0 to 3. sample_text_4_very_long follows at 1335.
     */
    public static int sample_text_1 = 2131887332;
    public static int sample_text_2 = 2131887333;
    public static int sample_text_3 = 2131887334;
    public static int sample_text_4_very_long = 2131887335;

    // Search
    public static int search = 2131887336;
    /**
     * search at 1336 is the prefix of every search_ name, so it comes first.
     */
    public static int search_all_category = 2131887337;
    public static int search_all_results = 2131887338;
    public static int search_channels_field_placeholder = 2131887339;
    public static int search_clear_history = 2131887340;
    public static int search_episodes = 2131887341;
    public static int search_field_placeholder = 2131887342;
    public static int search_filter_set_to_default = 2131887343;
    /**
     * The grid _tvos fields take 1344..1347. The section _tvos fields with the same suffixes take
     * 1355..1358, each 11 higher.
     */
    public static int search_grid_channels_tvos = 2131887344;
    public static int search_grid_persons_tvos = 2131887345;
    public static int search_grid_tv_tvos = 2131887346;
    public static int search_grid_vod_tvos = 2131887347;
    public static int search_groupe_number_metadata = 2131887348;
    /**
     * 1350 skips 1349 after search_groupe_number_metadata (1348).
     */
    public static int search_movies = 2131887350;
    public static int search_previous_searches_title = 2131887351;
    /**
     * search_results is 1352 and results_for is 1353.
     */
    public static int search_results = 2131887352;
    public static int search_results_for = 2131887353;
    public static int search_seasons = 2131887354;
    public static int search_section_channels_tvos = 2131887355;
    public static int search_section_persons_tvos = 2131887356;
    public static int search_section_tv_tvos = 2131887357;
    public static int search_section_vod_tvos = 2131887358;
    public static int search_series = 2131887359;
    /**
     * The sort fields run 1360..1367. yearFrom_asc (1366) comes before yearTo_desc (1367) because
     * 'F' (70) < 'T' (84).
     */
    public static int search_sort_availableSince_desc = 2131887360;
    public static int search_sort_epgStart_asc = 2131887361;
    public static int search_sort_epgStart_desc = 2131887362;
    public static int search_sort_relevance = 2131887363;
    public static int search_sort_title_asc = 2131887364;
    public static int search_sort_title_desc = 2131887365;
    public static int search_sort_yearFrom_asc = 2131887366;
    public static int search_sort_yearTo_desc = 2131887367;
    /**
     * The tip fields hold text 1368 and title 1369.
     */
    public static int search_tip_text_tvos = 2131887368;
    public static int search_tip_title_tvos = 2131887369;

    /**
     * 1370 follows the search run; series_recording_lane_second_line takes 1371.
     */
    public static int season_selector_serie_info = 2131887370;
    public static int series_recording_lane_second_line = 2131887371;
    /**
     * settings at 1372 starts the settings run, which ends at settings_youth_protection_title
     * (1522).
     */
    public static int settings = 2131887372;

    // Setting App info
    public static int settings_appinfo_appinfo_title = 2131887373;
    /**
     * The appinfo fields run 1373..1376.
     */
    public static int settings_appinfo_licence_title = 2131887374;
    public static int settings_appinfo_version_html = 2131887375;
    public static int settings_appinfo_versioninfo_title = 2131887376;

    // Settings audio
    public static int settings_audio_format_text_html = 2131887377;
    /**
     * The audio settings hold format_text_html 1377, language 1378 and type_language 1379.
     */
    public static int settings_audio_language = 2131887378;
    public static int settings_audio_type_language = 2131887379;

    /**
     * category_about is 1380 and changes_saved is 1381.
     */
    public static int settings_category_about = 2131887380;
    public static int settings_changes_saved = 2131887381;

    // Settings channel management
    public static int settings_channel_management_msg_changes_error = 2131887382;
    /**
     * The channel_management settings (1382..1387) come after changes_saved because at the fifth
     * letter 'n' (110) > 'g' (103).
     */
    public static int settings_channel_management_msg_changes_ok = 2131887383;
    public static int settings_channel_management_msg_no_receiver = 2131887384;
    public static int settings_channel_management_msg_reset = 2131887385;
    public static int settings_channel_management_save_changes = 2131887386;
    public static int settings_channel_management_title = 2131887387;

    // Settings clear cache bookmarks
    public static int settings_clear_bookmarks_button = 2131887388;
    /**
     * The clear_bookmarks fields run 1388..1392.
     */
    public static int settings_clear_bookmarks_cache_text_html = 2131887389;
    public static int settings_clear_bookmarks_cache_title = 2131887390;
    public static int settings_clear_bookmarks_done = 2131887391;
    public static int settings_clear_bookmarks_text = 2131887392;

    // Settings cloud recording streaming
    public static int settings_cloud_recording_streaming_option_text = 2131887393;
    /**
     * The streaming pair holds option_text 1393 and streaming 1394.
     */
    public static int settings_cloud_recordings_streaming = 2131887394;

    // Settings comfort feature
    public static int settings_comfort_feature_disabled = 2131887395;
    /**
     * The comfort pair holds disabled 1395 and text 1396.
     */
    public static int settings_comfort_feature_text = 2131887396;

    /**
     * The data_privacy run starts with confirm at 1397.
     */
    public static int settings_data_privacy_confirm = 2131887397;
    /**
     * Each topic holds long_description, short_description and title at three consecutive values,
     * for example handover 1398..1400. more_info at 1401 sits between handover and
     * personal_advertising (1402..1404), so the stride of 3 breaks there once.
     */
    public static int settings_data_privacy_handover_for_third_party_long_description = 2131887398;
    public static int settings_data_privacy_handover_for_third_party_short_description = 2131887399;
    public static int settings_data_privacy_handover_for_third_party_title = 2131887400;
    public static int settings_data_privacy_more_info = 2131887401;
    public static int settings_data_privacy_personal_advertising_long_description = 2131887402;
    public static int settings_data_privacy_personal_advertising_short_description = 2131887403;
    public static int settings_data_privacy_personal_advertising_title = 2131887404;
    public static int settings_data_privacy_personal_recommendation_long_description = 2131887405;
    public static int settings_data_privacy_personal_recommendation_short_description = 2131887406;
    public static int settings_data_privacy_personal_recommendation_title = 2131887407;
    public static int settings_data_privacy_product_improvement_long_description = 2131887408;
    public static int settings_data_privacy_product_improvement_short_description = 2131887409;
    public static int settings_data_privacy_product_improvement_title = 2131887410;
    public static int settings_data_privacy_reporting_for_broadcasters_long_description = 2131887411;
    public static int settings_data_privacy_reporting_for_broadcasters_short_description = 2131887412;
    public static int settings_data_privacy_reporting_for_broadcasters_title = 2131887413;
    /**
     * save_error at 1414 ends data_privacy; the data_usage fields follow at 1415..1417.
     */
    public static int settings_data_privacy_save_error = 2131887414;
    public static int settings_data_usage_subscriber_id_error = 2131887415;
    public static int settings_data_usage_text_html = 2131887416;
    public static int settings_data_usage_toggle_title = 2131887417;

    // DCAM
    public static int settings_dcamDevices_description = 2131887418;
    /**
     * 1419 comes after dcamDevices_description (1418) because 'D' (68) < '_' (95).
     */
    public static int settings_dcam_can_register = 2131887419;
    public static int settings_dcam_can_register_with_date = 2131887420;
    public static int settings_dcam_can_reset_after = 2131887421;
    public static int settings_dcam_description_html = 2131887422;
    /**
     * numberOfDevices is 1423, between can_reset_after (1421) and reset_alert_text (1424) by name.
     */
    public static int settings_dcam_numberOfDevices = 2131887423;
    public static int settings_dcam_reset_alert_text = 2131887424;
    public static int settings_dcam_reset_alert_title = 2131887425;
    public static int settings_dcam_reset_devices_button = 2131887426;

    /**
     * The download settings run 1427..1434.
     */
    public static int settings_download_live_tv_quality = 2131887427;
    public static int settings_download_option_ask_always = 2131887428;
    public static int settings_download_option_live_good = 2131887429;
    public static int settings_download_option_live_optimal = 2131887430;
    public static int settings_download_option_maximum_quality = 2131887431;
    public static int settings_download_option_save_space = 2131887432;
    public static int settings_download_quality = 2131887433;
    public static int settings_download_vod_quality = 2131887434;
    /**
     * downloads_title at 1435 follows every download_ name because '_' < 's'.
     */
    public static int settings_downloads_title = 2131887435;
    public static int settings_failed_to_save_changes = 2131887436;
    public static int settings_faq_information_title = 2131887437;
    public static int settings_general = 2131887438;
    public static int settings_languages_and_subtitles_title = 2131887439;

    // Settings Licenses
    public static int settings_license_android_text1 = 2131887440;
    /**
     * android_text2 is 1441. ios_text1 (1442) is android_text1 (1440) plus 2.
     */
    public static int settings_license_android_text2 = 2131887441;
    public static int settings_license_ios_text1 = 2131887442;
    public static int settings_license_ios_text2 = 2131887443;
    public static int settings_license_title = 2131887444;

    /**
     * licenses at 1445 comes after license_title (1444) because '_' < 's'.
     */
    public static int settings_licenses = 2131887445;
    public static int settings_licenses_summary = 2131887446;
    /**
     * live_tv_quality is 1447 and live_tv_streaming is 1448.
     */
    public static int settings_live_tv_quality = 2131887447;
    public static int settings_live_tv_streaming = 2131887448;

    // Settings mobile
    public static int settings_mobile_download_network_option = 2131887449;
    /**
     * The mobile settings run 1449..1455.
     */
    public static int settings_mobile_network = 2131887450;
    public static int settings_mobile_network_option = 2131887451;
    public static int settings_mobile_smart_downloads = 2131887452;
    public static int settings_mobile_smart_info = 2131887453;
    public static int settings_mobile_smart_info_description = 2131887454;
    public static int settings_mobile_smart_info_title = 2131887455;

    /**
     * new_data_usage_text at 1456 sits between mobile and package_management.
     */
    public static int settings_new_data_usage_text = 2131887456;

    // Settings package management
    public static int settings_package_management_button_text = 2131887457;
    /**
     * The plain message is 1458, with C1, C2, D1, D2 and F at 1459..1463. The ios base and its
     * variants take 1464..1469, each 6 above its partner.
     */
    public static int settings_package_management_message = 2131887458;
    public static int settings_package_management_message_C1 = 2131887459;
    public static int settings_package_management_message_C2 = 2131887460;
    public static int settings_package_management_message_D1 = 2131887461;
    public static int settings_package_management_message_D2 = 2131887462;
    public static int settings_package_management_message_F = 2131887463;
    public static int settings_package_management_message_ios = 2131887464;
    public static int settings_package_management_message_ios_C1 = 2131887465;
    public static int settings_package_management_message_ios_C2 = 2131887466;
    public static int settings_package_management_message_ios_D1 = 2131887467;
    public static int settings_package_management_message_ios_D2 = 2131887468;
    public static int settings_package_management_message_ios_F = 2131887469;
    /**
     * The package_management title is 1470.
     */
    public static int settings_package_management_title = 2131887470;

    // Settings parental control
    public static int settings_parental_control_title = 2131887471;

    // Settings purchases
    public static int settings_purchase_category = 2131887472;
    /**
     * The purchase fields run category 1472, description 1473, pin_toggle_text 1474.
     */
    public static int settings_purchase_description = 2131887473;
    public static int settings_purchase_pin_toggle_text = 2131887474;

    /**
     * recordings_title is 1475, reset_content 1476 and streaming_and_downloads_title 1477.
     */
    public static int settings_recordings_title = 2131887475;
    public static int settings_reset_content = 2131887476;
    public static int settings_streaming_and_downloads_title = 2131887477;

    // Settings streaming mobile
    public static int settings_streaming_mobile = 2131887478;
    /**
     * The streaming_mobile field is 1478 and its option 1479. The
     * streaming_preferred_quality_option_ fields follow as disallow 1480, maximum_quality 1481 and
     * save_data 1482.
     */
    public static int settings_streaming_mobile_preferred_quality_option = 2131887479;
    public static int settings_streaming_preferred_quality_option_disallow = 2131887480;
    public static int settings_streaming_preferred_quality_option_maximum_quality = 2131887481;
    public static int settings_streaming_preferred_quality_option_save_data = 2131887482;

    // Settings streaming quality
    public static int settings_streaming_quality_title = 2131887483;
    /**
     * The streaming fields run 1483..1488: quality_title, text_html, title, title_tvos,
     * tvos_preferred, wifi_preferred.
     */
    public static int settings_streaming_text_html = 2131887484;
    public static int settings_streaming_title = 2131887485;
    public static int settings_streaming_title_tvos = 2131887486;
    public static int settings_streaming_tvos_preferred_quality_option = 2131887487;
    public static int settings_streaming_wifi_preferred_quality_option = 2131887488;
    /**
     * subtitle at 1489 comes before theme_channels (1490).
     */
    public static int settings_subtitle = 2131887489;

    // Settings theme channels
    public static int settings_theme_channels_add_failed = 2131887490;
    /**
     * The theme_channels fields run 1490..1499.
     */
    public static int settings_theme_channels_added = 2131887491;
    public static int settings_theme_channels_max_reached = 2131887492;
    public static int settings_theme_channels_remove_failed = 2131887493;
    public static int settings_theme_channels_remove_text = 2131887494;
    public static int settings_theme_channels_remove_title = 2131887495;
    public static int settings_theme_channels_removed = 2131887496;
    public static int settings_theme_channels_text = 2131887497;
    public static int settings_theme_channels_text_html = 2131887498;
    public static int settings_theme_channels_title = 2131887499;

    /**
     * this_device is 1500, title 1501, usage_data_title 1502 and version 1503.
     */
    public static int settings_this_device = 2131887500;
    public static int settings_title = 2131887501;
    public static int settings_usage_data_title = 2131887502;
    public static int settings_version = 2131887503;

    // Settings video quality
    public static int settings_video_quality_hd = 2131887504;
    /**
     * The quality fields hold hd 1504, low 1505, sd 1506 and uhd 1507, in name order. Sorting them
     * by ID gives hd, low, sd, uhd.
     */
    public static int settings_video_quality_low = 2131887505;
    public static int settings_video_quality_sd = 2131887506;
    public static int settings_video_quality_uhd = 2131887507;

    // Settings videoload purchase
    public static int settings_videoload_purchase_title = 2131887508;
    /**
     * The vod fields run 1509..1511, after the videoload field at 1508.
     */
    public static int settings_vod_quality = 2131887509;
    public static int settings_vod_settings_title = 2131887510;
    public static int settings_vod_streaming = 2131887511;
    /**
     * The voice settings run 1512..1521.
     */
    public static int settings_voice_control_title = 2131887512;
    public static int settings_voice_data_usage_text = 2131887513;
    public static int settings_voice_data_usage_title = 2131887514;
    public static int settings_voice_enable_toggle_title = 2131887515;
    public static int settings_voice_history_button_title = 2131887516;
    public static int settings_voice_history_text = 2131887517;
    public static int settings_voice_history_title = 2131887518;
    public static int settings_voice_save_data_text = 2131887519;
    public static int settings_voice_save_data_title = 2131887520;
    public static int settings_voice_save_data_toggle_title = 2131887521;
    /**
     * 1522 ends the settings run; share follows at 1523.
     */
    public static int settings_youth_protection_title = 2131887522;
    public static int share = 2131887523;

    // App icon shortcut items
    public static int shortcut_item_downloads = 2131887524;
    /**
     * The shortcut fields run 1524..1527.
     */
    public static int shortcut_item_epg = 2131887525;
    public static int shortcut_item_megathek = 2131887526;
    public static int shortcut_item_search = 2131887527;

    /**
     * 1528 comes just before the sqm error fields.
     */
    public static int sport_episode_future_start_date = 2131887528;

    // Error dialogs
    public static int sqm_error_1000000_body = 2131887529;
    /**
     * Each error code has a body then a title at consecutive values, from 1529 to 1750. Bodies are
     * odd and titles even, so this title is 1530.
     */
    public static int sqm_error_1000000_title = 2131887530;
    public static int sqm_error_1000001_body = 2131887531;
    public static int sqm_error_1000001_title = 2131887532;
    public static int sqm_error_1000002_body = 2131887533;
    public static int sqm_error_1000002_title = 2131887534;
    public static int sqm_error_1000003_body = 2131887535;
    public static int sqm_error_1000003_title = 2131887536;
    public static int sqm_error_1000004_body = 2131887537;
    public static int sqm_error_1000004_title = 2131887538;
    /**
     * 1000004 ends at 1537/1538 and 1001000 follows at 1539/1540. The IDs stay consecutive even
     * though the code numbers jump.
     */
    public static int sqm_error_1001000_body = 2131887539;
    public static int sqm_error_1001000_title = 2131887540;
    public static int sqm_error_1002000_body = 2131887541;
    public static int sqm_error_1002000_title = 2131887542;
    public static int sqm_error_1002001_body = 2131887543;
    public static int sqm_error_1002001_title = 2131887544;
    public static int sqm_error_1002002_body = 2131887545;
    public static int sqm_error_1002002_title = 2131887546;
    public static int sqm_error_1002003_body = 2131887547;
    public static int sqm_error_1002003_title = 2131887548;
    /**
     * The 2000000 body is 1549, right after 1002003's title (1548).
     */
    public static int sqm_error_2000000_body = 2131887549;
    public static int sqm_error_2000000_title = 2131887550;
    public static int sqm_error_2000001_body = 2131887551;
    public static int sqm_error_2000001_title = 2131887552;
    public static int sqm_error_2000002_body = 2131887553;
    public static int sqm_error_2000002_title = 2131887554;
    public static int sqm_error_2000003_body = 2131887555;
    public static int sqm_error_2000003_title = 2131887556;
    public static int sqm_error_2000004_body = 2131887557;
    public static int sqm_error_2000004_title = 2131887558;
    /**
     * This code has two extra body variants, D2 at 1560 and REGISTERED_ONLY_DT at 1561, before its
     * title at 1562. Its title minus 1 is therefore not the plain body. Two extra fields keep the
     * parity, so the 2000006 body is still odd, at 1563.
     */
    public static int sqm_error_2000005_body = 2131887559;
    public static int sqm_error_2000005_body_D2 = 2131887560;
    public static int sqm_error_2000005_body_REGISTERED_ONLY_DT = 2131887561;
    public static int sqm_error_2000005_title = 2131887562;
    public static int sqm_error_2000006_body = 2131887563;
    public static int sqm_error_2000006_title = 2131887564;
    /**
     * The 2001000 body is 1565; the 2002000 body follows at 1571.
     */
    public static int sqm_error_2001000_body = 2131887565;
    public static int sqm_error_2001000_title = 2131887566;
    public static int sqm_error_2001001_body = 2131887567;
    public static int sqm_error_2001001_title = 2131887568;
    public static int sqm_error_2001002_body = 2131887569;
    public static int sqm_error_2001002_title = 2131887570;
    public static int sqm_error_2002000_body = 2131887571;
    public static int sqm_error_2002000_title = 2131887572;
    public static int sqm_error_2002001_body = 2131887573;
    public static int sqm_error_2002001_title = 2131887574;
    public static int sqm_error_2002002_body = 2131887575;
    public static int sqm_error_2002002_title = 2131887576;
    /**
     * The 3000000 body is 1577; the seven 3000xxx codes take 1577..1590.
     */
    public static int sqm_error_3000000_body = 2131887577;
    public static int sqm_error_3000000_title = 2131887578;
    public static int sqm_error_3000001_body = 2131887579;
    public static int sqm_error_3000001_title = 2131887580;
    public static int sqm_error_3000002_body = 2131887581;
    public static int sqm_error_3000002_title = 2131887582;
    public static int sqm_error_3000003_body = 2131887583;
    public static int sqm_error_3000003_title = 2131887584;
    public static int sqm_error_3000004_body = 2131887585;
    public static int sqm_error_3000004_title = 2131887586;
    public static int sqm_error_3000005_body = 2131887587;
    public static int sqm_error_3000005_title = 2131887588;
    public static int sqm_error_3000006_body = 2131887589;
    public static int sqm_error_3000006_title = 2131887590;
    /**
     * The 4000000 body is 1591; the 4xxxxxx codes run to 1662.
     */
    public static int sqm_error_4000000_body = 2131887591;
    public static int sqm_error_4000000_title = 2131887592;
    public static int sqm_error_4000001_body = 2131887593;
    public static int sqm_error_4000001_title = 2131887594;
    public static int sqm_error_4000002_body = 2131887595;
    public static int sqm_error_4000002_title = 2131887596;
    public static int sqm_error_4000003_body = 2131887597;
    public static int sqm_error_4000003_title = 2131887598;
    public static int sqm_error_4001000_body = 2131887599;
    public static int sqm_error_4001000_title = 2131887600;
    public static int sqm_error_4001001_body = 2131887601;
    public static int sqm_error_4001001_title = 2131887602;
    public static int sqm_error_4001002_body = 2131887603;
    public static int sqm_error_4001002_title = 2131887604;
    /**
     * The 4002000 body is 1605; codes 4002000..4002011 take 1605..1628.
     */
    public static int sqm_error_4002000_body = 2131887605;
    public static int sqm_error_4002000_title = 2131887606;
    public static int sqm_error_4002001_body = 2131887607;
    public static int sqm_error_4002001_title = 2131887608;
    public static int sqm_error_4002002_body = 2131887609;
    public static int sqm_error_4002002_title = 2131887610;
    public static int sqm_error_4002003_body = 2131887611;
    public static int sqm_error_4002003_title = 2131887612;
    public static int sqm_error_4002004_body = 2131887613;
    public static int sqm_error_4002004_title = 2131887614;
    public static int sqm_error_4002005_body = 2131887615;
    public static int sqm_error_4002005_title = 2131887616;
    public static int sqm_error_4002006_body = 2131887617;
    public static int sqm_error_4002006_title = 2131887618;
    public static int sqm_error_4002007_body = 2131887619;
    public static int sqm_error_4002007_title = 2131887620;
    public static int sqm_error_4002008_body = 2131887621;
    public static int sqm_error_4002008_title = 2131887622;
    public static int sqm_error_4002009_body = 2131887623;
    public static int sqm_error_4002009_title = 2131887624;
    public static int sqm_error_4002010_body = 2131887625;
    public static int sqm_error_4002010_title = 2131887626;
    public static int sqm_error_4002011_body = 2131887627;
    public static int sqm_error_4002011_title = 2131887628;
    /**
     * 4002100 takes 1629/1630 right after 4002011. The code jumps by 89 while the ID moves on by
     * one pair.
     */
    public static int sqm_error_4002100_body = 2131887629;
    public static int sqm_error_4002100_title = 2131887630;
    /**
     * 4002200 follows at 1631/1632 and 4002201 at 1633/1634.
     */
    public static int sqm_error_4002200_body = 2131887631;
    public static int sqm_error_4002200_title = 2131887632;
    public static int sqm_error_4002201_body = 2131887633;
    public static int sqm_error_4002201_title = 2131887634;
    public static int sqm_error_4003000_body = 2131887635;
    public static int sqm_error_4003000_title = 2131887636;
    public static int sqm_error_4003001_body = 2131887637;
    public static int sqm_error_4003001_title = 2131887638;
    public static int sqm_error_4003002_body = 2131887639;
    public static int sqm_error_4003002_title = 2131887640;
    public static int sqm_error_4003003_body = 2131887641;
    public static int sqm_error_4003003_title = 2131887642;
    public static int sqm_error_4003004_body = 2131887643;
    public static int sqm_error_4003004_title = 2131887644;
    public static int sqm_error_4003005_body = 2131887645;
    public static int sqm_error_4003005_title = 2131887646;
    public static int sqm_error_4004000_body = 2131887647;
    public static int sqm_error_4004000_title = 2131887648;
    public static int sqm_error_4004001_body = 2131887649;
    public static int sqm_error_4004001_title = 2131887650;
    public static int sqm_error_4004002_body = 2131887651;
    public static int sqm_error_4004002_title = 2131887652;
    public static int sqm_error_4004003_body = 2131887653;
    public static int sqm_error_4004003_title = 2131887654;
    public static int sqm_error_4005000_body = 2131887655;
    public static int sqm_error_4005000_title = 2131887656;
    public static int sqm_error_4005001_body = 2131887657;
    public static int sqm_error_4005001_title = 2131887658;
    public static int sqm_error_4006000_body = 2131887659;
    public static int sqm_error_4006000_title = 2131887660;
    /**
     * 4008000 takes 1661/1662 directly after 4006000 (1659/1660), with nothing between in the ID
     * run.
     */
    public static int sqm_error_4008000_body = 2131887661;
    public static int sqm_error_4008000_title = 2131887662;
    /**
     * The 5000000 body is 1663; the five 5000xxx codes take 1663..1672.
     */
    public static int sqm_error_5000000_body = 2131887663;
    public static int sqm_error_5000000_title = 2131887664;
    public static int sqm_error_5000001_body = 2131887665;
    public static int sqm_error_5000001_title = 2131887666;
    public static int sqm_error_5000002_body = 2131887667;
    public static int sqm_error_5000002_title = 2131887668;
    public static int sqm_error_5000003_body = 2131887669;
    public static int sqm_error_5000003_title = 2131887670;
    public static int sqm_error_5000004_body = 2131887671;
    public static int sqm_error_5000004_title = 2131887672;
    /**
     * The 6000001 body is 1673, right after the 5000004 title (1672). No 6000000 field exists.
     */
    public static int sqm_error_6000001_body = 2131887673;
    public static int sqm_error_6000001_title = 2131887674;
    public static int sqm_error_6000002_body = 2131887675;
    public static int sqm_error_6000002_title = 2131887676;
    public static int sqm_error_7000000_body = 2131887677;
    public static int sqm_error_7000000_title = 2131887678;
    public static int sqm_error_7000001_body = 2131887679;
    public static int sqm_error_7000001_title = 2131887680;
    public static int sqm_error_7000002_body = 2131887681;
    public static int sqm_error_7000002_title = 2131887682;
    public static int sqm_error_7000003_body = 2131887683;
    public static int sqm_error_7000003_title = 2131887684;
    /**
     * 7000005's body is 1685, right after 7000003's title (1684). Bodies two codes apart differ by
     * 2 here, 1683 to 1685, not by 4.
     */
    public static int sqm_error_7000005_body = 2131887685;
    public static int sqm_error_7000005_title = 2131887686;
    public static int sqm_error_7000006_body = 2131887687;
    public static int sqm_error_7000006_title = 2131887688;
    /**
     * 7000008 takes 1689/1690 right after 7000006, in the same way.
     */
    public static int sqm_error_7000008_body = 2131887689;
    public static int sqm_error_7000008_title = 2131887690;
    public static int sqm_error_7000009_body = 2131887691;
    public static int sqm_error_7000009_title = 2131887692;
    public static int sqm_error_7000010_body = 2131887693;
    public static int sqm_error_7000010_title = 2131887694;
    public static int sqm_error_7000011_body = 2131887695;
    public static int sqm_error_7000011_title = 2131887696;
    /**
     * The 7001000 body is 1697; the six 7001xxx codes take 1697..1708.
     */
    public static int sqm_error_7001000_body = 2131887697;
    public static int sqm_error_7001000_title = 2131887698;
    public static int sqm_error_7001001_body = 2131887699;
    public static int sqm_error_7001001_title = 2131887700;
    public static int sqm_error_7001002_body = 2131887701;
    public static int sqm_error_7001002_title = 2131887702;
    public static int sqm_error_7001003_body = 2131887703;
    public static int sqm_error_7001003_title = 2131887704;
    public static int sqm_error_7001004_body = 2131887705;
    public static int sqm_error_7001004_title = 2131887706;
    public static int sqm_error_7001005_body = 2131887707;
    public static int sqm_error_7001005_title = 2131887708;
    /**
     * The 8000000 body is 1709.
     */
    public static int sqm_error_8000000_body = 2131887709;
    public static int sqm_error_8000000_title = 2131887710;
    public static int sqm_error_8000001_body = 2131887711;
    public static int sqm_error_8000001_title = 2131887712;
    public static int sqm_error_8000002_body = 2131887713;
    public static int sqm_error_8000002_title = 2131887714;
    public static int sqm_error_8000003_body = 2131887715;
    public static int sqm_error_8000003_title = 2131887716;
    public static int sqm_error_8000004_body = 2131887717;
    public static int sqm_error_8000004_title = 2131887718;
    public static int sqm_error_8001000_body = 2131887719;
    public static int sqm_error_8001000_title = 2131887720;
    public static int sqm_error_8001001_body = 2131887721;
    public static int sqm_error_8001001_title = 2131887722;
    public static int sqm_error_8001002_body = 2131887723;
    public static int sqm_error_8001002_title = 2131887724;
    public static int sqm_error_8001003_body = 2131887725;
    public static int sqm_error_8001003_title = 2131887726;
    public static int sqm_error_8001004_body = 2131887727;
    public static int sqm_error_8001004_title = 2131887728;
    /**
     * 8001010 takes 1729/1730 right after 8001004 (1727/1728).
     */
    public static int sqm_error_8001010_body = 2131887729;
    public static int sqm_error_8001010_title = 2131887730;
    public static int sqm_error_8001011_body = 2131887731;
    public static int sqm_error_8001011_title = 2131887732;
    public static int sqm_error_8001012_body = 2131887733;
    public static int sqm_error_8001012_title = 2131887734;
    public static int sqm_error_8001013_body = 2131887735;
    public static int sqm_error_8001013_title = 2131887736;
    public static int sqm_error_8001014_body = 2131887737;
    public static int sqm_error_8001014_title = 2131887738;
    public static int sqm_error_8001015_body = 2131887739;
    public static int sqm_error_8001015_title = 2131887740;
    public static int sqm_error_8001016_body = 2131887741;
    public static int sqm_error_8001016_title = 2131887742;
    /**
     * The 9000000 body is 1743; codes 9000000..9000003 take 1743..1750.
     */
    public static int sqm_error_9000000_body = 2131887743;
    public static int sqm_error_9000000_title = 2131887744;
    public static int sqm_error_9000001_body = 2131887745;
    public static int sqm_error_9000001_title = 2131887746;
    public static int sqm_error_9000002_body = 2131887747;
    public static int sqm_error_9000002_title = 2131887748;
    public static int sqm_error_9000003_body = 2131887749;
    /**
     * 1750 is the last sqm value, and the even title closes the odd/even pattern.
     */
    public static int sqm_error_9000003_title = 2131887750;
    /**
     * 1751 follows the sqm run; 1752 is unheld.
     */
    public static int start_menu_start_button = 2131887751;

    // Still watching
    public static int still_watching_overlay_button_continue = 2131887753;
    /**
     * The still_watching fields run continue 1753, quit 1754, description 1755, title 1756.
     */
    public static int still_watching_overlay_button_quit = 2131887754;
    public static int still_watching_overlay_description = 2131887755;
    public static int still_watching_overlay_title = 2131887756;
    /**
     * The storage permission fields hold body 1757 and title 1758.
     */
    public static int storage_permission_missing_body = 2131887757;
    public static int storage_permission_missing_title = 2131887758;
    /**
     * subtitles_off is 1759, test_text_title 1760, time_text_hours 1761 and time_text_minutes
     * 1762.
     */
    public static int subtitles_off = 2131887759;
    public static int test_text_title = 2131887760;
    public static int time_text_hours = 2131887761;
    public static int time_text_minutes = 2131887762;
    /**
     * This is the first tv_ field, at 1763; the tv_ run ends at tv_welcome_tour_page_indicator
     * (1894).
     */
    public static int tv_alert_title_playback_unavailable = 2131887763;
    public static int tv_cast_page_not_implemented_message = 2131887764;

    // Channel management
    public static int tv_channel_management_hint = 2131887765;
    /**
     * The tv channel_management fields hold hint 1765, message 1766 and title 1767.
     */
    public static int tv_channel_management_message = 2131887766;
    public static int tv_channel_management_title = 2131887767;
    /**
     * The comfort buttons hold button 1768 and info_button 1769.
     */
    public static int tv_comfort_feature_button = 2131887768;
    public static int tv_comfort_feature_info_button = 2131887769;
    public static int tv_completed_recording_grid_title = 2131887770;
    /**
     * The tv_delete_1_recording pair (1771/1772) comes before tv_delete_recording (1773/1774)
     * because '1' (49) < 'r' (114).
     */
    public static int tv_delete_1_recording_confirmation_overlay_message = 2131887771;
    public static int tv_delete_1_recording_confirmation_overlay_title = 2131887772;
    public static int tv_delete_recording_confirmation_overlay_message = 2131887773;
    public static int tv_delete_recording_confirmation_overlay_title = 2131887774;
    /**
     * The tv badges are expired 1775, then still_1_day 1776, days 1777, hours 1778, minutes 1779
     * and months 1780. With no min or minute entries there is no fixed offset to the
     * detail_badge_still_ values: days 442 → 1777, but months 447 → 1780.
     */
    public static int tv_detail_badge_expired = 2131887775;
    public static int tv_detail_badge_still_1_day = 2131887776;
    public static int tv_detail_badge_still_days = 2131887777;
    public static int tv_detail_badge_still_hours = 2131887778;
    public static int tv_detail_badge_still_minutes = 2131887779;
    public static int tv_detail_badge_still_months = 2131887780;
    public static int tv_detail_past_live_program_description = 2131887781;
    /**
     * The tv_details fields run 1782..1785.
     */
    public static int tv_details_ansehen = 2131887782;
    public static int tv_details_button_alle_straffeln = 2131887783;
    public static int tv_details_button_not_merken = 2131887784;
    public static int tv_details_button_play = 2131887785;
    /**
     * The storage text fields hold hours 1786 and minutes 1787.
     */
    public static int tv_edit_mode_recording_storage_text_hours = 2131887786;
    public static int tv_edit_mode_recording_storage_text_minutes = 2131887787;
    public static int tv_epg_date_selection_out_of_range = 2131887788;
    public static int tv_finish_welcome_tour_button = 2131887789;
    /**
     * The tv force_restart pair holds message 1790 and title 1791.
     */
    public static int tv_force_restart_application_message = 2131887790;
    public static int tv_force_restart_application_title = 2131887791;
    /**
     * The forgot_pin fields run 1792..1794.
     */
    public static int tv_forgot_pin_additional_text = 2131887792;
    public static int tv_forgot_pin_detail_text = 2131887793;
    public static int tv_forgot_pin_title = 2131887794;
    public static int tv_generic_error_retry_button = 2131887795;
    /**
     * The tv_login fields run 1796..1804.
     */
    public static int tv_login_button_title = 2131887796;
    public static int tv_login_details = 2131887797;
    public static int tv_login_error = 2131887798;
    public static int tv_login_forgot_password = 2131887799;
    public static int tv_login_password_title = 2131887800;
    public static int tv_login_prevented_msg_no_device_to_replace = 2131887801;
    public static int tv_login_skip = 2131887802;
    public static int tv_login_title = 2131887803;
    public static int tv_login_username_title = 2131887804;
    /**
     * 1805 ends the run before the parental fields.
     */
    public static int tv_on_now_lane_current_channel = 2131887805;

    // Parental control values on TV
    public static int tv_parental_pin_details = 2131887806;
    /**
     * The parental PIN fields hold details 1806, forgot_button 1807 and title 1808.
     */
    public static int tv_parental_pin_forgot_button = 2131887807;
    public static int tv_parental_pin_title = 2131887808;
    /**
     * 1809 comes after tv_parental_pin because "pa" < "pl".
     */
    public static int tv_planned_recording_grid_title = 2131887809;

    // Player overlay items TV
    public static int tv_player_overlay_live_channels = 2131887810;
    /**
     * The live overlay fields take 1810..1813 and the vod overlay fields 1814..1816.
     */
    public static int tv_player_overlay_live_info = 2131887811;
    public static int tv_player_overlay_live_next_channel = 2131887812;
    public static int tv_player_overlay_live_previous_channel = 2131887813;
    public static int tv_player_overlay_vod_forward = 2131887814;
    public static int tv_player_overlay_vod_info = 2131887815;
    public static int tv_player_overlay_vod_rewind = 2131887816;
    /**
     * The tv_player_section_ fields run 1817..1823.
     */
    public static int tv_player_section_info = 2131887817;
    public static int tv_player_section_language = 2131887818;
    public static int tv_player_section_lists = 2131887819;
    public static int tv_player_section_lists_all = 2131887820;
    /**
     * lists_all is 1820 and lists_favorites 1821, after the lists base at 1819.
     */
    public static int tv_player_section_lists_favorites = 2131887821;
    public static int tv_player_section_subtitles = 2131887822;
    public static int tv_player_section_video_quality = 2131887823;

    /**
     * 1824 sits between the player sections and tv_settings.
     */
    public static int tv_recording_detail_lane_title = 2131887824;

    // Settings on TV devices
    public static int tv_settings_age_restrictions_confirmation_overlay_confirm = 2131887825;
    /**
     * The age_restrictions fields run 1825..1830.
     */
    public static int tv_settings_age_restrictions_confirmation_overlay_message = 2131887826;
    public static int tv_settings_age_restrictions_confirmation_overlay_title = 2131887827;
    public static int tv_settings_age_restrictions_hint = 2131887828;
    public static int tv_settings_age_restrictions_message = 2131887829;
    public static int tv_settings_age_restrictions_title = 2131887830;
    public static int tv_settings_block_contents_option = 2131887831;
    /**
     * The comfort_feature fields run 1832..1840.
     */
    public static int tv_settings_comfort_feature_button_active_title = 2131887832;
    public static int tv_settings_comfort_feature_button_inactive_title = 2131887833;
    public static int tv_settings_comfort_feature_confirmation_do_not_show = 2131887834;
    public static int tv_settings_comfort_feature_confirmation_message = 2131887835;
    public static int tv_settings_comfort_feature_confirmation_title = 2131887836;
    public static int tv_settings_comfort_feature_information_message = 2131887837;
    public static int tv_settings_comfort_feature_information_title = 2131887838;
    public static int tv_settings_comfort_feature_message = 2131887839;
    public static int tv_settings_comfort_feature_title = 2131887840;
    /**
     * The tv data_privacy fields run 1841..1863.
     */
    public static int tv_settings_data_privacy_confirm = 2131887841;
    public static int tv_settings_data_privacy_deny = 2131887842;
    public static int tv_settings_data_privacy_ftu_details = 2131887843;
    public static int tv_settings_data_privacy_ftu_info_details = 2131887844;
    public static int tv_settings_data_privacy_ftu_info_title = 2131887845;
    public static int tv_settings_data_privacy_ftu_open_settings = 2131887846;
    public static int tv_settings_data_privacy_ftu_title = 2131887847;
    public static int tv_settings_data_privacy_general_info_details = 2131887848;
    public static int tv_settings_data_privacy_general_info_title = 2131887849;
    /**
     * Each topic holds a description/title pair: handover 1850/1851, personal_advertising
     * 1853/1854. more_info at 1852 breaks the pairing once, as in the non-tv run.
     */
    public static int tv_settings_data_privacy_handover_for_third_party_description = 2131887850;
    public static int tv_settings_data_privacy_handover_for_third_party_title = 2131887851;
    public static int tv_settings_data_privacy_more_info = 2131887852;
    public static int tv_settings_data_privacy_personal_advertising_description = 2131887853;
    public static int tv_settings_data_privacy_personal_advertising_title = 2131887854;
    public static int tv_settings_data_privacy_personal_recommendation_description = 2131887855;
    public static int tv_settings_data_privacy_personal_recommendation_title = 2131887856;
    public static int tv_settings_data_privacy_product_improvement_description = 2131887857;
    public static int tv_settings_data_privacy_product_improvement_title = 2131887858;
    public static int tv_settings_data_privacy_reporting_for_broadcasters_description = 2131887859;
    public static int tv_settings_data_privacy_reporting_for_broadcasters_title = 2131887860;
    /**
     * save_message is 1861, save_title 1862 and show_details 1863.
     */
    public static int tv_settings_data_privacy_save_message = 2131887861;
    public static int tv_settings_data_privacy_save_title = 2131887862;
    public static int tv_settings_data_privacy_show_details = 2131887863;
    /**
     * tv_settings_details at 1864 follows data_privacy because "da" < "de".
     */
    public static int tv_settings_details = 2131887864;
    /**
     * The license fields run 1865..1870.
     */
    public static int tv_settings_license_accedoone = 2131887865;
    public static int tv_settings_license_adjust = 2131887866;
    public static int tv_settings_license_afnetworking = 2131887867;
    public static int tv_settings_license_cocoalumberjack = 2131887868;
    public static int tv_settings_license_plcrashreporter = 2131887869;
    public static int tv_settings_license_sdwebimage = 2131887870;
    /**
     * The page_not_implemented pair holds message 1871 and title 1872.
     */
    public static int tv_settings_page_not_implemented_message = 2131887871;
    public static int tv_settings_page_not_implemented_title = 2131887872;

    // Parental control
    public static int tv_settings_parental_control_section_age_ratings = 2131887873;
    /**
     * The parental_control_section pair holds age_ratings 1873 and comfort_feature 1874.
     */
    public static int tv_settings_parental_control_section_comfort_feature = 2131887874;

    // TV Settings recordings
    public static int tv_settings_recordings_settings_text_html = 2131887875;
    /**
     * The recordings_settings pair holds text_html 1875 and title 1876.
     */
    public static int tv_settings_recordings_settings_title = 2131887876;

    // Recordings storage
    public static int tv_settings_recordings_storage_section_text_html = 2131887877;
    /**
     * The recordings_storage fields run 1877..1879.
     */
    public static int tv_settings_recordings_storage_section_title = 2131887878;
    public static int tv_settings_recordings_storage_title = 2131887879;
    /**
     * theme_channels_not_implemented is 1880, title 1881 and youth_protection_title 1882.
     */
    public static int tv_settings_theme_channels_not_implemented = 2131887880;
    public static int tv_settings_title = 2131887881;
    public static int tv_settings_youth_protection_title = 2131887882;
    /**
     * 1883 follows every tv_settings_ field because "se" < "sp".
     */
    public static int tv_splash_magentatv = 2131887883;
    /**
     * The welcome_tour button is 1884.
     */
    public static int tv_start_welcome_tour_button = 2131887884;
    /**
     * The theme_channels fields run 1885..1887.
     */
    public static int tv_theme_channels_hint = 2131887885;
    public static int tv_theme_channels_message = 2131887886;
    public static int tv_theme_channels_title = 2131887887;
    /**
     * The unstructured_grid fields run 1888..1892.
     */
    public static int tv_unstructured_grid_cancel_button = 2131887888;
    public static int tv_unstructured_grid_delete_button = 2131887889;
    public static int tv_unstructured_grid_edit_button = 2131887890;
    public static int tv_unstructured_grid_select_all_button = 2131887891;
    public static int tv_unstructured_grid_unselect_all_button = 2131887892;

    // TV welcome tour
    public static int tv_welcome_page_description = 2131887893;
    /**
     * The page indicator is 1894, one above the welcome page description.
     */
    public static int tv_welcome_tour_page_indicator = 2131887894;
    /**
     * The tvprovider_ fields (1895..1906) come after every tv_ field because '_' (95) < 'p' (112).
     */
    public static int tvprovider_authfail_error_not_granted_dialog_go_to_settings = 2131887895;
    public static int tvprovider_authfail_error_not_granted_dialog_login_without_vsa = 2131887896;
    public static int tvprovider_authfail_error_not_granted_dialog_message = 2131887897;
    public static int tvprovider_authfail_error_not_granted_dialog_title = 2131887898;
    /**
     * The wrong_tv_provider family has two message fields, message_ios 1901 and message_tvos 1902,
     * so its title at 1903 is go_to_settings plus 4. In the not_granted family the title is
     * go_to_settings plus 3 (1895 → 1898).
     */
    public static int tvprovider_authfail_error_wrong_tv_provider_dialog_go_to_settings = 2131887899;
    public static int tvprovider_authfail_error_wrong_tv_provider_dialog_login_without_vsa = 2131887900;
    public static int tvprovider_authfail_error_wrong_tv_provider_dialog_message_ios = 2131887901;
    public static int tvprovider_authfail_error_wrong_tv_provider_dialog_message_tvos = 2131887902;
    public static int tvprovider_authfail_error_wrong_tv_provider_dialog_title = 2131887903;
    /**
     * The logout fields hold message_ios 1904, message_tvos 1905 and ok_button 1906.
     */
    public static int tvprovider_logout_message_ios = 2131887904;
    public static int tvprovider_logout_message_tvos = 2131887905;
    public static int tvprovider_logout_ok_button = 2131887906;
    /**
     * 1907 follows the tvprovider run.
     */
    public static int unstructured_grid_filters_button = 2131887907;
    /**
     * The loggedout pair holds message 1908 and title 1909.
     */
    public static int user_got_loggedout_message = 2131887908;
    public static int user_got_loggedout_title = 2131887909;
    /**
     * 1910 comes before the voice fields; voice_commands_info_title takes 1911.
     */
    public static int vod_offers_not_in_germany_message = 2131887910;
    public static int voice_commands_info_title = 2131887911;

    // Voice control
    public static int voice_control_check_confirm = 2131887912;
    /**
     * message_1 is 1913 and message_2 is 1914, between confirm (1912) and title (1915).
     */
    public static int voice_control_check_message_1 = 2131887913;
    public static int voice_control_check_message_2 = 2131887914;
    public static int voice_control_check_title = 2131887915;

    // Voice history
    public static int voice_history_context_menu_delete = 2131887916;
    /**
     * delete is 1916, delete_all 1917 and filter 1918.
     */
    public static int voice_history_context_menu_delete_all = 2131887917;
    public static int voice_history_context_menu_filter = 2131887918;
    /**
     * The not_supported pair takes 1919/1920; the permission_missing fields follow at 1921..1923.
     */
    public static int voice_not_supported_by_device_body = 2131887919;
    public static int voice_not_supported_by_device_title = 2131887920;
    public static int voice_permission_missing_body = 2131887921;
    public static int voice_permission_missing_go_to_settings = 2131887922;
    public static int voice_permission_missing_title = 2131887923;
    /**
     * 1924 comes before the welcome_tour fields.
     */
    public static int welcome_page_description = 2131887924;

    // Welcome tour
    public static int welcome_tour_button_lets_go = 2131887925;
    /**
     * The welcome_tour buttons hold lets_go 1925 and next 1926.
     */
    public static int welcome_tour_button_next = 2131887926;
    /**
     * The data_privacy fields run cancel 1927, confirm 1928, data_protection 1929, details 1930,
     * reject 1931, settings 1932 and title 1933.
     */
    public static int welcome_tour_data_privacy_cancel = 2131887927;
    public static int welcome_tour_data_privacy_confirm = 2131887928;
    public static int welcome_tour_data_privacy_data_protection = 2131887929;
    public static int welcome_tour_data_privacy_details = 2131887930;
    public static int welcome_tour_data_privacy_reject = 2131887931;
    public static int welcome_tour_data_privacy_settings = 2131887932;
    public static int welcome_tour_data_privacy_title = 2131887933;
    /**
     * The new confirm is 1934, the old confirm (1928) plus 6.
     */
    public static int welcome_tour_new_data_privacy_confirm = 2131887934;

    // New welcome tour data privacy
    public static int welcome_tour_new_data_privacy_details = 2131887935;
    /**
     * The new details, reject, settings and title are each their old counterpart plus 5 (reject
     * 1931 → 1936). The offset differs from the confirm offset because the old family also has
     * data_protection at 1929.
     */
    public static int welcome_tour_new_data_privacy_reject = 2131887936;
    public static int welcome_tour_new_data_privacy_settings = 2131887937;
    /**
     * 2131887938 is the last value in the class.
     */
    public static int welcome_tour_new_data_privacy_title = 2131887938;
}
