/*
 * Provides int identifiers for drawable resources as public static final fields of a single final
 * class with no methods, so callers read each one directly by name. Most fields carry a literal
 * initializer and are compile-time constants, whose values the compiler copies into any class that
 * uses them. Sixteen are blank finals that the static initializer at the end assigns, and those
 * are read from this class at run time. No field depends on another, so the only ordering rule is
 * that the class is initialized before a blank final is read, which the JVM does on the first such
 * read.
 */
package app.cast.drawable;

/**
 * Contains identifiers for all resource files in the drawable directory.
 */
public final class DrawableResources {
  /**
   * Each value is an independent int literal rather than an offset from a shared base, so
   * reordering, inserting or deleting a declaration leaves every other value unchanged. Taking the
   * static-block values at their fields' places, the values rise with each declaration from
   * 2131165184 here to 2131165669 on the last field. All of them are well under Integer.MAX_VALUE
   * (2147483647), so none is negative or zero. Because they are distinct, any of the constant
   * fields can sit together as case labels of one switch without a duplicate-label compile error.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
  public static final int abc_action_bar_item_background_material = 2131165185;
  public static final int abc_btn_borderless_material = 2131165186;
  public static final int abc_btn_check_material = 2131165187;
  /**
   * The step here is two (2131165187 above, 2131165189 here), as it is again between
   * abc_btn_radio_material and abc_btn_radio_to_on_mtrl_000. Since steps vary, a field's value
   * cannot be worked out from its neighbour and must be copied exactly as written.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165189;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165190;
  public static final int abc_btn_colored_material = 2131165191;
  public static final int abc_btn_default_mtrl_shape = 2131165192;
  public static final int abc_btn_radio_material = 2131165193;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165195;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165196;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165197;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165198;
  public static final int abc_cab_background_internal_bg = 2131165199;
  public static final int abc_cab_background_top_material = 2131165200;
  public static final int abc_cab_background_top_mtrl_alpha = 2131165201;
  public static final int abc_control_background_material = 2131165202;
  public static final int abc_dialog_material_background = 2131165203;
  public static final int abc_edit_text_material = 2131165204;
  public static final int abc_ic_ab_back_material = 2131165205;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165206;
  public static final int abc_ic_clear_material = 2131165207;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165208;
  public static final int abc_ic_go_search_api_material = 2131165209;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165210;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165211;
  public static final int abc_ic_menu_overflow_material = 2131165212;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165213;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165214;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165215;
  public static final int abc_ic_search_api_material = 2131165216;
  public static final int abc_ic_star_black_16dp = 2131165217;
  public static final int abc_ic_star_black_36dp = 2131165218;
  public static final int abc_ic_star_black_48dp = 2131165219;
  public static final int abc_ic_star_half_black_16dp = 2131165220;
  public static final int abc_ic_star_half_black_36dp = 2131165221;
  public static final int abc_ic_star_half_black_48dp = 2131165222;
  public static final int abc_ic_voice_search_api_material = 2131165223;
  public static final int abc_item_background_holo_dark = 2131165224;
  public static final int abc_item_background_holo_light = 2131165225;
  public static final int abc_list_divider_material = 2131165226;
  public static final int abc_list_divider_mtrl_alpha = 2131165227;
  public static final int abc_list_focused_holo = 2131165228;
  public static final int abc_list_longpressed_holo = 2131165229;
  public static final int abc_list_pressed_holo_dark = 2131165230;
  public static final int abc_list_pressed_holo_light = 2131165231;
  public static final int abc_list_selector_background_transition_holo_dark = 2131165232;
  public static final int abc_list_selector_background_transition_holo_light = 2131165233;
  public static final int abc_list_selector_disabled_holo_dark = 2131165234;
  public static final int abc_list_selector_disabled_holo_light = 2131165235;
  public static final int abc_list_selector_holo_dark = 2131165236;
  public static final int abc_list_selector_holo_light = 2131165237;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165238;
  public static final int abc_popup_background_mtrl_mult = 2131165239;
  public static final int abc_ratingbar_indicator_material = 2131165240;
  public static final int abc_ratingbar_material = 2131165241;
  public static final int abc_ratingbar_small_material = 2131165242;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
  public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
  public static final int abc_seekbar_thumb_material = 2131165248;
  public static final int abc_seekbar_tick_mark_material = 2131165249;
  public static final int abc_seekbar_track_material = 2131165250;
  public static final int abc_spinner_mtrl_am_alpha = 2131165251;
  public static final int abc_spinner_textfield_background_material = 2131165252;
  public static final int abc_switch_thumb_material = 2131165253;
  public static final int abc_switch_track_mtrl_alpha = 2131165254;
  public static final int abc_tab_indicator_material = 2131165255;
  public static final int abc_tab_indicator_mtrl_alpha = 2131165256;
  public static final int abc_text_cursor_material = 2131165257;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131165258;
  public static final int abc_text_select_handle_left_mtrl_light = 2131165259;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165260;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131165261;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131165262;
  public static final int abc_text_select_handle_right_mtrl_light = 2131165263;
  public static final int abc_textfield_activated_mtrl_alpha = 2131165264;
  public static final int abc_textfield_default_mtrl_alpha = 2131165265;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165266;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165267;
  public static final int abc_textfield_search_material = 2131165268;
  public static final int abc_vector_test = 2131165269;
  /**
   * actionbar_bg and actionbar_bg_gradient_light (2131165270 and 2131165271) are the last literals
   * before the first blank finals. A caller compiled against them keeps the embedded numbers, so
   * changing either value here has no effect on that caller until it is recompiled.
   */
  public static final int actionbar_bg = 2131165270;
  public static final int actionbar_bg_gradient_light = 2131165271;
  /**
   * Declared without an initializer, so the compiler requires the static block below to assign it
   * exactly once; removing that assignment, or adding a second one, fails compilation. Because it
   * is not a constant, it cannot serve as a switch case label or an annotation value, and a read
   * from another class first triggers initialization of DrawableResources.
   */
  public static final int album_art_placeholder;
  /**
   * Its value, 2131165273 in the static block, sits one above album_art_placeholder (2131165272)
   * and below cast_ic_notification_0 (2131165282). Value order therefore still follows declaration
   * order, even though the numbers are written elsewhere.
   */
  public static final int album_art_placeholder_large;
  /**
   * The three numbered entries take consecutive values from 2131165282 to 2131165284, so
   * cast_ic_notification_0 + 2 equals cast_ic_notification_2. Any code that picks one of them by
   * adding an index relies on that run staying consecutive.
   */
  public static final int cast_ic_notification_0 = 2131165282;
  public static final int cast_ic_notification_1 = 2131165283;
  public static final int cast_ic_notification_2 = 2131165284;
  public static final int cast_ic_notification_connecting = 2131165285;
  public static final int cast_ic_notification_on = 2131165286;
  public static final int cast_player_bg_gradient_light = 2131165287;
  public static final int cc = 2131165288;
  public static final int common_full_open_on_phone = 2131165289;
  /**
   * These eighteen fields take consecutive values from 2131165290 through 2131165307, each one
   * above the field before it. Dark, disabled and light variants sit next to one another in name
   * order.
   */
  public static final int common_google_signin_btn_icon_dark = 2131165290;
  public static final int common_google_signin_btn_icon_dark_focused = 2131165291;
  public static final int common_google_signin_btn_icon_dark_normal = 2131165292;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131165293;
  public static final int common_google_signin_btn_icon_disabled = 2131165294;
  public static final int common_google_signin_btn_icon_light = 2131165295;
  public static final int common_google_signin_btn_icon_light_focused = 2131165296;
  public static final int common_google_signin_btn_icon_light_normal = 2131165297;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131165298;
  public static final int common_google_signin_btn_text_dark = 2131165299;
  public static final int common_google_signin_btn_text_dark_focused = 2131165300;
  public static final int common_google_signin_btn_text_dark_normal = 2131165301;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131165302;
  public static final int common_google_signin_btn_text_disabled = 2131165303;
  public static final int common_google_signin_btn_text_light = 2131165304;
  public static final int common_google_signin_btn_text_light_focused = 2131165305;
  public static final int common_google_signin_btn_text_light_normal = 2131165306;
  public static final int common_google_signin_btn_text_light_normal_background = 2131165307;
  /**
   * default_video (2131165308) is followed by googleg_disabled_color_18 at 2131165339. That step
   * of 31 is the largest between neighbouring fields in the class, so the values here are not
   * packed.
   */
  public static final int default_video = 2131165308;
  public static final int googleg_disabled_color_18 = 2131165339;
  public static final int googleg_standard_color_18 = 2131165340;
  public static final int ic_audiotrack_dark = 2131165341;
  public static final int ic_audiotrack_light = 2131165342;
  public static final int ic_av_close_sm_dark = 2131165343;
  public static final int ic_av_pause = 2131165344;
  public static final int ic_av_pause_dark = 2131165345;
  public static final int ic_av_pause_light = 2131165346;
  public static final int ic_av_pause_over_video = 2131165347;
  public static final int ic_av_pause_over_video_large = 2131165348;
  public static final int ic_av_pause_sm_dark = 2131165349;
  public static final int ic_av_play = 2131165350;
  public static final int ic_av_play_dark = 2131165351;
  public static final int ic_av_play_light = 2131165352;
  public static final int ic_av_play_over_video = 2131165353;
  public static final int ic_av_play_over_video_large = 2131165354;
  public static final int ic_av_play_sm_dark = 2131165355;
  public static final int ic_av_stop = 2131165356;
  public static final int ic_av_stop_dark = 2131165357;
  public static final int ic_av_stop_light = 2131165358;
  public static final int ic_av_stop_sm_dark = 2131165359;
  public static final int ic_av_stop_sm_light = 2131165360;
  public static final int ic_clear_black_24dp = 2131165361;
  public static final int ic_clear_black_48dp = 2131165362;
  public static final int ic_clear_white_24dp = 2131165363;
  public static final int ic_clear_white_48dp = 2131165364;
  public static final int ic_closed_caption_blue = 2131165365;
  public static final int ic_closed_caption_googblue_24dp = 2131165366;
  public static final int ic_closed_caption_googblue_36dp = 2131165367;
  public static final int ic_closed_caption_googblue_48dp = 2131165368;
  public static final int ic_closed_caption_grey = 2131165369;
  public static final int ic_closed_caption_grey600_24dp = 2131165370;
  public static final int ic_closed_caption_grey600_36dp = 2131165371;
  public static final int ic_closed_caption_grey600_48dp = 2131165372;
  public static final int ic_closed_caption_white = 2131165373;
  public static final int ic_closed_caption_white_24dp = 2131165374;
  public static final int ic_closed_caption_white_36dp = 2131165375;
  public static final int ic_closed_caption_white_48dp = 2131165376;
  public static final int ic_device_access_volume_muted = 2131165377;
  public static final int ic_device_access_volume_on = 2131165378;
  public static final int ic_dialog_close_dark = 2131165379;
  public static final int ic_dialog_close_light = 2131165380;
  public static final int ic_drag_updown_grey_24dp = 2131165381;
  public static final int ic_drag_updown_white_24dp = 2131165382;
  public static final int ic_expand_list = 2131165383;
  /**
   * The sixteen collapse frames take consecutive values from 2131165384 to 2131165399, so frame n
   * equals ic_group_collapse_00 + n. For n = 7 that gives 2131165384 + 7 = 2131165391, which is
   * ic_group_collapse_07. The frame numbers are two-digit and zero-padded, so the textual order of
   * the names matches their numeric order.
   */
  public static final int ic_group_collapse_00 = 2131165384;
  public static final int ic_group_collapse_01 = 2131165385;
  public static final int ic_group_collapse_02 = 2131165386;
  public static final int ic_group_collapse_03 = 2131165387;
  public static final int ic_group_collapse_04 = 2131165388;
  public static final int ic_group_collapse_05 = 2131165389;
  public static final int ic_group_collapse_06 = 2131165390;
  public static final int ic_group_collapse_07 = 2131165391;
  public static final int ic_group_collapse_08 = 2131165392;
  public static final int ic_group_collapse_09 = 2131165393;
  public static final int ic_group_collapse_10 = 2131165394;
  public static final int ic_group_collapse_11 = 2131165395;
  public static final int ic_group_collapse_12 = 2131165396;
  public static final int ic_group_collapse_13 = 2131165397;
  public static final int ic_group_collapse_14 = 2131165398;
  public static final int ic_group_collapse_15 = 2131165399;
  /**
   * The expand frames continue straight on from the last collapse frame (2131165399) and run from
   * 2131165400 to 2131165415. So ic_group_expand_00 + n is frame n here too; for n = 15,
   * 2131165400 + 15 = 2131165415.
   */
  public static final int ic_group_expand_00 = 2131165400;
  public static final int ic_group_expand_01 = 2131165401;
  public static final int ic_group_expand_02 = 2131165402;
  public static final int ic_group_expand_03 = 2131165403;
  public static final int ic_group_expand_04 = 2131165404;
  public static final int ic_group_expand_05 = 2131165405;
  public static final int ic_group_expand_06 = 2131165406;
  public static final int ic_group_expand_07 = 2131165407;
  public static final int ic_group_expand_08 = 2131165408;
  public static final int ic_group_expand_09 = 2131165409;
  public static final int ic_group_expand_10 = 2131165410;
  public static final int ic_group_expand_11 = 2131165411;
  public static final int ic_group_expand_12 = 2131165412;
  public static final int ic_group_expand_13 = 2131165413;
  public static final int ic_group_expand_14 = 2131165414;
  public static final int ic_group_expand_15 = 2131165415;
  public static final int ic_media_pause_dark = 2131165416;
  public static final int ic_media_pause_light = 2131165417;
  public static final int ic_media_play_dark = 2131165418;
  public static final int ic_media_play_light = 2131165419;
  /**
   * These three are blank finals placed among literal constants. A caller compiled against
   * ic_media_stop_dark just below keeps its embedded 2131165423, whereas these three are read from
   * this class at run time, so only the static block's assignments decide what callers see. Their
   * values, 2131165420 to 2131165422, fill the run between ic_media_play_light (2131165419) and
   * ic_media_stop_dark.
   */
  public static final int ic_media_route_controller_pause;
  public static final int ic_media_route_controller_play;
  public static final int ic_media_route_controller_stop;
  public static final int ic_media_stop_dark = 2131165423;
  public static final int ic_media_stop_light = 2131165424;
  /**
   * As with the route-controller trio, pause, play and stop here are blank finals, with values
   * 2131165425 to 2131165427. The two upcoming entries right after them are constants. Before
   * using any name in a switch case or an annotation, check whether its declaration has an
   * initializer.
   */
  public static final int ic_mini_controller_pause;
  public static final int ic_mini_controller_play;
  public static final int ic_mini_controller_stop;
  public static final int ic_mini_controller_upcoming_play = 2131165428;
  public static final int ic_mini_controller_upcoming_stop = 2131165429;
  /**
   * Connected frames interleave dark and light: dark frame n is 2131165430 + 2n, and light frame n
   * is one more. For n = 30 that gives 2131165430 + 60 = 2131165490 for
   * ic_mr_button_connected_30_dark and 2131165491 for the light one. The 31 frame pairs therefore
   * span 62 consecutive values.
   */
  public static final int ic_mr_button_connected_00_dark = 2131165430;
  public static final int ic_mr_button_connected_00_light = 2131165431;
  public static final int ic_mr_button_connected_01_dark = 2131165432;
  public static final int ic_mr_button_connected_01_light = 2131165433;
  public static final int ic_mr_button_connected_02_dark = 2131165434;
  public static final int ic_mr_button_connected_02_light = 2131165435;
  public static final int ic_mr_button_connected_03_dark = 2131165436;
  public static final int ic_mr_button_connected_03_light = 2131165437;
  public static final int ic_mr_button_connected_04_dark = 2131165438;
  public static final int ic_mr_button_connected_04_light = 2131165439;
  public static final int ic_mr_button_connected_05_dark = 2131165440;
  public static final int ic_mr_button_connected_05_light = 2131165441;
  public static final int ic_mr_button_connected_06_dark = 2131165442;
  public static final int ic_mr_button_connected_06_light = 2131165443;
  public static final int ic_mr_button_connected_07_dark = 2131165444;
  public static final int ic_mr_button_connected_07_light = 2131165445;
  public static final int ic_mr_button_connected_08_dark = 2131165446;
  public static final int ic_mr_button_connected_08_light = 2131165447;
  public static final int ic_mr_button_connected_09_dark = 2131165448;
  public static final int ic_mr_button_connected_09_light = 2131165449;
  public static final int ic_mr_button_connected_10_dark = 2131165450;
  public static final int ic_mr_button_connected_10_light = 2131165451;
  public static final int ic_mr_button_connected_11_dark = 2131165452;
  public static final int ic_mr_button_connected_11_light = 2131165453;
  public static final int ic_mr_button_connected_12_dark = 2131165454;
  public static final int ic_mr_button_connected_12_light = 2131165455;
  public static final int ic_mr_button_connected_13_dark = 2131165456;
  public static final int ic_mr_button_connected_13_light = 2131165457;
  public static final int ic_mr_button_connected_14_dark = 2131165458;
  public static final int ic_mr_button_connected_14_light = 2131165459;
  public static final int ic_mr_button_connected_15_dark = 2131165460;
  public static final int ic_mr_button_connected_15_light = 2131165461;
  public static final int ic_mr_button_connected_16_dark = 2131165462;
  public static final int ic_mr_button_connected_16_light = 2131165463;
  public static final int ic_mr_button_connected_17_dark = 2131165464;
  public static final int ic_mr_button_connected_17_light = 2131165465;
  public static final int ic_mr_button_connected_18_dark = 2131165466;
  public static final int ic_mr_button_connected_18_light = 2131165467;
  public static final int ic_mr_button_connected_19_dark = 2131165468;
  public static final int ic_mr_button_connected_19_light = 2131165469;
  public static final int ic_mr_button_connected_20_dark = 2131165470;
  public static final int ic_mr_button_connected_20_light = 2131165471;
  public static final int ic_mr_button_connected_21_dark = 2131165472;
  public static final int ic_mr_button_connected_21_light = 2131165473;
  public static final int ic_mr_button_connected_22_dark = 2131165474;
  public static final int ic_mr_button_connected_22_light = 2131165475;
  public static final int ic_mr_button_connected_23_dark = 2131165476;
  public static final int ic_mr_button_connected_23_light = 2131165477;
  public static final int ic_mr_button_connected_24_dark = 2131165478;
  public static final int ic_mr_button_connected_24_light = 2131165479;
  public static final int ic_mr_button_connected_25_dark = 2131165480;
  public static final int ic_mr_button_connected_25_light = 2131165481;
  public static final int ic_mr_button_connected_26_dark = 2131165482;
  public static final int ic_mr_button_connected_26_light = 2131165483;
  public static final int ic_mr_button_connected_27_dark = 2131165484;
  public static final int ic_mr_button_connected_27_light = 2131165485;
  public static final int ic_mr_button_connected_28_dark = 2131165486;
  public static final int ic_mr_button_connected_28_light = 2131165487;
  public static final int ic_mr_button_connected_29_dark = 2131165488;
  public static final int ic_mr_button_connected_29_light = 2131165489;
  public static final int ic_mr_button_connected_30_dark = 2131165490;
  public static final int ic_mr_button_connected_30_light = 2131165491;
  /**
   * Connecting frames follow the same interleaving, starting where the connected frames end: dark
   * frame n is 2131165492 + 2n, and light frame n is one higher. Frame 12 gives 2131165516 (dark)
   * and 2131165517 (light), and frame 30 ends the run at 2131165553.
   */
  public static final int ic_mr_button_connecting_00_dark = 2131165492;
  public static final int ic_mr_button_connecting_00_light = 2131165493;
  public static final int ic_mr_button_connecting_01_dark = 2131165494;
  public static final int ic_mr_button_connecting_01_light = 2131165495;
  public static final int ic_mr_button_connecting_02_dark = 2131165496;
  public static final int ic_mr_button_connecting_02_light = 2131165497;
  public static final int ic_mr_button_connecting_03_dark = 2131165498;
  public static final int ic_mr_button_connecting_03_light = 2131165499;
  public static final int ic_mr_button_connecting_04_dark = 2131165500;
  public static final int ic_mr_button_connecting_04_light = 2131165501;
  public static final int ic_mr_button_connecting_05_dark = 2131165502;
  public static final int ic_mr_button_connecting_05_light = 2131165503;
  public static final int ic_mr_button_connecting_06_dark = 2131165504;
  public static final int ic_mr_button_connecting_06_light = 2131165505;
  public static final int ic_mr_button_connecting_07_dark = 2131165506;
  public static final int ic_mr_button_connecting_07_light = 2131165507;
  public static final int ic_mr_button_connecting_08_dark = 2131165508;
  public static final int ic_mr_button_connecting_08_light = 2131165509;
  public static final int ic_mr_button_connecting_09_dark = 2131165510;
  public static final int ic_mr_button_connecting_09_light = 2131165511;
  public static final int ic_mr_button_connecting_10_dark = 2131165512;
  public static final int ic_mr_button_connecting_10_light = 2131165513;
  public static final int ic_mr_button_connecting_11_dark = 2131165514;
  public static final int ic_mr_button_connecting_11_light = 2131165515;
  public static final int ic_mr_button_connecting_12_dark = 2131165516;
  public static final int ic_mr_button_connecting_12_light = 2131165517;
  public static final int ic_mr_button_connecting_13_dark = 2131165518;
  public static final int ic_mr_button_connecting_13_light = 2131165519;
  public static final int ic_mr_button_connecting_14_dark = 2131165520;
  public static final int ic_mr_button_connecting_14_light = 2131165521;
  public static final int ic_mr_button_connecting_15_dark = 2131165522;
  public static final int ic_mr_button_connecting_15_light = 2131165523;
  public static final int ic_mr_button_connecting_16_dark = 2131165524;
  public static final int ic_mr_button_connecting_16_light = 2131165525;
  public static final int ic_mr_button_connecting_17_dark = 2131165526;
  public static final int ic_mr_button_connecting_17_light = 2131165527;
  public static final int ic_mr_button_connecting_18_dark = 2131165528;
  public static final int ic_mr_button_connecting_18_light = 2131165529;
  public static final int ic_mr_button_connecting_19_dark = 2131165530;
  public static final int ic_mr_button_connecting_19_light = 2131165531;
  public static final int ic_mr_button_connecting_20_dark = 2131165532;
  public static final int ic_mr_button_connecting_20_light = 2131165533;
  public static final int ic_mr_button_connecting_21_dark = 2131165534;
  public static final int ic_mr_button_connecting_21_light = 2131165535;
  public static final int ic_mr_button_connecting_22_dark = 2131165536;
  public static final int ic_mr_button_connecting_22_light = 2131165537;
  public static final int ic_mr_button_connecting_23_dark = 2131165538;
  public static final int ic_mr_button_connecting_23_light = 2131165539;
  public static final int ic_mr_button_connecting_24_dark = 2131165540;
  public static final int ic_mr_button_connecting_24_light = 2131165541;
  public static final int ic_mr_button_connecting_25_dark = 2131165542;
  public static final int ic_mr_button_connecting_25_light = 2131165543;
  public static final int ic_mr_button_connecting_26_dark = 2131165544;
  public static final int ic_mr_button_connecting_26_light = 2131165545;
  public static final int ic_mr_button_connecting_27_dark = 2131165546;
  public static final int ic_mr_button_connecting_27_light = 2131165547;
  public static final int ic_mr_button_connecting_28_dark = 2131165548;
  public static final int ic_mr_button_connecting_28_light = 2131165549;
  public static final int ic_mr_button_connecting_29_dark = 2131165550;
  public static final int ic_mr_button_connecting_29_light = 2131165551;
  public static final int ic_mr_button_connecting_30_dark = 2131165552;
  public static final int ic_mr_button_connecting_30_light = 2131165553;
  /**
   * Unlike the numbered frames, these state entries carry no index. Each pair still places dark
   * before light, one value apart, across 2131165554 to 2131165557.
   */
  public static final int ic_mr_button_disabled_dark = 2131165554;
  public static final int ic_mr_button_disabled_light = 2131165555;
  public static final int ic_mr_button_disconnected_dark = 2131165556;
  public static final int ic_mr_button_disconnected_light = 2131165557;
  public static final int ic_mr_button_grey = 2131165558;
  /**
   * Within the notification run from 2131165559 to 2131165565 the values stay consecutive, but the
   * kind of field alternates. disconnect_24dp and every 48dp entry are blank finals set in the
   * static block, while the other 24dp entries are constants. Changing a value in this run
   * therefore needs callers recompiled for some names and not for others.
   */
  public static final int ic_notification_disconnect_24dp;
  public static final int ic_notification_pause_24dp = 2131165560;
  public static final int ic_notification_pause_48dp;
  public static final int ic_notification_play_24dp = 2131165562;
  public static final int ic_notification_play_48dp;
  public static final int ic_notification_stop_24dp = 2131165564;
  public static final int ic_notification_stop_48dp;
  public static final int ic_pause_black_24dp = 2131165566;
  public static final int ic_pause_black_36dp = 2131165567;
  public static final int ic_pause_black_48dp = 2131165568;
  public static final int ic_pause_circle_grey_64dp = 2131165569;
  public static final int ic_pause_circle_grey_80dp = 2131165570;
  public static final int ic_pause_circle_white_64dp = 2131165571;
  /**
   * Of the four pause-circle sizes, only white_80dp lacks an initializer. Its static-block value,
   * 2131165572, lies between ic_pause_circle_white_64dp (2131165571) and ic_pause_grey600_24dp
   * (2131165573).
   */
  public static final int ic_pause_circle_white_80dp;
  public static final int ic_pause_grey600_24dp = 2131165573;
  public static final int ic_pause_grey600_36dp = 2131165574;
  public static final int ic_pause_grey600_48dp = 2131165575;
  public static final int ic_pause_white_24dp = 2131165576;
  public static final int ic_pause_white_48dp = 2131165577;
  public static final int ic_play_arrow_black_24dp = 2131165578;
  public static final int ic_play_arrow_black_36dp = 2131165579;
  public static final int ic_play_arrow_black_48dp = 2131165580;
  public static final int ic_play_arrow_googblue_36dp = 2131165581;
  public static final int ic_play_arrow_grey600_24dp = 2131165582;
  public static final int ic_play_arrow_grey600_36dp = 2131165583;
  public static final int ic_play_arrow_grey600_48dp = 2131165584;
  /**
   * The value steps by two here, from ic_play_arrow_grey600_48dp at 2131165584 to 2131165586. This
   * is one of the places where adjacent names do not have adjacent numbers.
   */
  public static final int ic_play_arrow_white_24dp = 2131165586;
  public static final int ic_play_arrow_white_36dp = 2131165587;
  public static final int ic_play_arrow_white_48dp = 2131165588;
  public static final int ic_play_circle_grey_64dp = 2131165589;
  public static final int ic_play_circle_grey_80dp = 2131165590;
  public static final int ic_play_circle_white_64dp = 2131165591;
  /**
   * Mirrors ic_pause_circle_white_80dp: this is the one play-circle size set in the static block,
   * at 2131165592, between 2131165591 above and 2131165593 below.
   */
  public static final int ic_play_circle_white_80dp;
  public static final int ic_playlist_black_24dp = 2131165593;
  public static final int ic_playlist_grey_24dp = 2131165594;
  public static final int ic_playlist_white_24dp = 2131165595;
  public static final int ic_remove_circle_white_24dp = 2131165596;
  public static final int ic_repeat_grey600_36dp = 2131165597;
  public static final int ic_repeat_one_grey600_36dp = 2131165598;
  public static final int ic_repeat_one_white_36dp = 2131165599;
  public static final int ic_repeat_white_36dp = 2131165600;
  public static final int ic_shuffle_grey600_36dp = 2131165601;
  public static final int ic_shuffle_white_36dp = 2131165602;
  public static final int ic_skip_next_grey300_48dp = 2131165603;
  public static final int ic_skip_next_grey600_48dp = 2131165604;
  public static final int ic_skip_next_white_36dp = 2131165605;
  public static final int ic_skip_next_white_48dp = 2131165606;
  public static final int ic_skip_previous_grey300_48dp = 2131165607;
  public static final int ic_skip_previous_grey600_48dp = 2131165608;
  public static final int ic_skip_previous_white_36dp = 2131165609;
  public static final int ic_skip_previous_white_48dp = 2131165610;
  public static final int ic_stat_action_democast = 2131165611;
  /**
   * The middle of the three ic_stat_ entries is the blank final, at 2131165612. democast at
   * 2131165611 and content_remove at 2131165613 on either side are constants.
   */
  public static final int ic_stat_action_notification;
  public static final int ic_stat_content_remove = 2131165613;
  public static final int ic_stop_black_36dp = 2131165614;
  /**
   * Set to 2131165615 in the static block, so stop, like pause and play, has its 80dp white circle
   * as a blank final. The stop icons of the other colours and sizes keep literal initializers.
   */
  public static final int ic_stop_circle_white_80dp;
  public static final int ic_stop_grey600_24dp = 2131165616;
  public static final int ic_stop_grey600_36dp = 2131165617;
  public static final int ic_stop_grey600_48dp = 2131165618;
  public static final int ic_stop_white_18dp = 2131165619;
  public static final int ic_stop_white_24dp = 2131165620;
  public static final int ic_stop_white_36dp = 2131165621;
  public static final int ic_stop_white_48dp = 2131165622;
  /**
   * The speaker, speaker group and tv entries pair dark and light over 2131165623 to 2131165628.
   * The speaker pair is split by the group pair because the names sort as speaker_dark,
   * speaker_group_dark, speaker_group_light, speaker_light.
   */
  public static final int ic_vol_type_speaker_dark = 2131165623;
  public static final int ic_vol_type_speaker_group_dark = 2131165624;
  public static final int ic_vol_type_speaker_group_light = 2131165625;
  public static final int ic_vol_type_speaker_light = 2131165626;
  public static final int ic_vol_type_tv_dark = 2131165627;
  public static final int ic_vol_type_tv_light = 2131165628;
  /**
   * The four mini_ entries take consecutive values from 2131165629 to 2131165632, all as literal
   * constants.
   */
  public static final int mini_bg = 2131165629;
  public static final int mini_bg_shadow = 2131165630;
  public static final int mini_controller_img_placeholder = 2131165631;
  public static final int mini_gradient_light = 2131165632;
  /**
   * Twenty mr_ entries take consecutive values from 2131165633 to 2131165652. All have literal
   * initializers, so any of them may be used as a case label.
   */
  public static final int mr_button_connected_dark = 2131165633;
  public static final int mr_button_connected_light = 2131165634;
  public static final int mr_button_connecting_dark = 2131165635;
  public static final int mr_button_connecting_light = 2131165636;
  public static final int mr_button_dark = 2131165637;
  public static final int mr_button_light = 2131165638;
  public static final int mr_dialog_close_dark = 2131165639;
  public static final int mr_dialog_close_light = 2131165640;
  public static final int mr_dialog_material_background_dark = 2131165641;
  public static final int mr_dialog_material_background_light = 2131165642;
  public static final int mr_group_collapse = 2131165643;
  public static final int mr_group_expand = 2131165644;
  public static final int mr_media_pause_dark = 2131165645;
  public static final int mr_media_pause_light = 2131165646;
  public static final int mr_media_play_dark = 2131165647;
  public static final int mr_media_play_light = 2131165648;
  public static final int mr_media_stop_dark = 2131165649;
  public static final int mr_media_stop_light = 2131165650;
  public static final int mr_vol_type_audiotrack_dark = 2131165651;
  public static final int mr_vol_type_audiotrack_light = 2131165652;
  /**
   * The notification_ and notify_ entries fill twelve consecutive values from 2131165653 to
   * 2131165664, ordered by name like the rest of the class.
   */
  public static final int notification_action_background = 2131165653;
  public static final int notification_bg = 2131165654;
  public static final int notification_bg_low = 2131165655;
  public static final int notification_bg_low_normal = 2131165656;
  public static final int notification_bg_low_pressed = 2131165657;
  public static final int notification_bg_normal = 2131165658;
  public static final int notification_bg_normal_pressed = 2131165659;
  public static final int notification_icon_background = 2131165660;
  public static final int notification_template_icon_bg = 2131165661;
  public static final int notification_template_icon_low_bg = 2131165662;
  public static final int notification_tile_bg = 2131165663;
  public static final int notify_panel_notification_icon_bg = 2131165664;
  public static final int progress_drawable = 2131165665;
  public static final int skip_next_button = 2131165666;
  public static final int skip_previous_button = 2131165667;
  public static final int tooltip_frame_dark = 2131165668;
  /**
   * The last constant, 2131165669, is the highest value in the class. Nothing derives a value from
   * position, so a new final field must get its own literal here or an assignment in the static
   * block below; without one, compilation fails.
   */
  public static final int tooltip_frame_light = 2131165669;

  // Assigned here so these are not compile-time constants and are not inlined by callers.
  static {
    // Runs once, during class initialization. That initialization is triggered by the first
    // outside read of one of these sixteen fields; reads of the constant fields are inlined into
    // callers and do not trigger it. Each line assigns a plain literal and none reads another
    // field, so the order of these statements does not change any result.
    album_art_placeholder = 2131165272;
    album_art_placeholder_large = 2131165273;
    ic_media_route_controller_pause = 2131165420;
    ic_media_route_controller_play = 2131165421;
    ic_media_route_controller_stop = 2131165422;
    ic_mini_controller_pause = 2131165425;
    ic_mini_controller_play = 2131165426;
    ic_mini_controller_stop = 2131165427;
    // This is the only 24dp notification icon assigned here. Its 24dp siblings pause, play and
    // stop carry literals in their declarations, so edits to this block reach disconnect_24dp and
    // the three 48dp entries but not those three.
    ic_notification_disconnect_24dp = 2131165559;
    ic_notification_pause_48dp = 2131165561;
    ic_notification_play_48dp = 2131165563;
    ic_notification_stop_48dp = 2131165565;
    // The three 80dp circle icons for pause, play and stop take 2131165572, 2131165592 and
    // 2131165615. Their values are 20 and 23 apart because other entries sit between them in name
    // order.
    ic_pause_circle_white_80dp = 2131165572;
    ic_play_circle_white_80dp = 2131165592;
    ic_stat_action_notification = 2131165612;
    // This is the last of the sixteen assignments. Each blank final declared above needs exactly
    // one line in this block, so adding a blank final means adding a line here, and removing a
    // field means removing its line too.
    ic_stop_circle_white_80dp = 2131165615;
  }
}
