/*
 * Holds the int ids of drawable resources as public static final fields of one final class, which
 * callers read directly. Most fields are constant variables set at their declaration.
 * mr_group_collapse and mr_group_expand are blank finals that the static initializer at the end
 * assigns. There are no methods and nothing mutable. The only ordering rule is that the two
 * static-block values exist once the class is initialized, and the JVM runs that initialization
 * before any outside read of them.
 */
package app.res;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
  /**
   * Values rise strictly in declaration order from here to the end of the class, including the two
   * fields the static block sets, and no two fields share a value. An id therefore names exactly
   * one field. Keep a new entry distinct from every existing value, or code comparing an id
   * against two fields could not tell them apart.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
  public static final int abc_action_bar_item_background_material = 0x7f070001;
  public static final int abc_btn_borderless_material = 0x7f070002;
  public static final int abc_btn_check_material = 0x7f070003;
  /**
   * The _000 and _015 entries sit on adjacent values, 0x7f070005 and 0x7f070006. Nothing in this
   * class derives one from the other, though, so each is still a separate literal to edit.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;
  public static final int abc_btn_colored_material = 0x7f070007;
  public static final int abc_btn_default_mtrl_shape = 0x7f070008;
  public static final int abc_btn_radio_material = 0x7f070009;
  /**
   * The radio pair follows the same adjacent layout as the check pair above, at 0x7f07000b and
   * 0x7f07000c.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000b;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000c;
  /**
   * The switch pair continues the run directly after the radio pair, at 0x7f07000d and 0x7f07000e.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000d;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000e;
  /**
   * From here the abc_ entries run without a gap from 0x7f07000f up to abc_vector_test at
   * 0x7f070055. Each line adds one to the previous value.
   */
  public static final int abc_cab_background_internal_bg = 0x7f07000f;
  public static final int abc_cab_background_top_material = 0x7f070010;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070011;
  public static final int abc_control_background_material = 0x7f070012;
  public static final int abc_dialog_material_background = 0x7f070013;
  public static final int abc_edit_text_material = 0x7f070014;
  /**
   * Each field is a constant variable of type int. The compiler copies its value into the class
   * files of code that reads it, so a changed value only reaches those callers after they are
   * recompiled too.
   */
  public static final int abc_ic_ab_back_material = 0x7f070015;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070016;
  public static final int abc_ic_clear_material = 0x7f070017;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070018;
  public static final int abc_ic_go_search_api_material = 0x7f070019;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001a;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001b;
  public static final int abc_ic_menu_overflow_material = 0x7f07001c;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001d;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001e;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001f;
  public static final int abc_ic_search_api_material = 0x7f070020;
  /**
   * The star entries come in three sizes, 16dp, 36dp and 48dp, first as full stars and then as
   * half stars. Their six values run from 0x7f070021 to 0x7f070026.
   */
  public static final int abc_ic_star_black_16dp = 0x7f070021;
  public static final int abc_ic_star_black_36dp = 0x7f070022;
  public static final int abc_ic_star_black_48dp = 0x7f070023;
  public static final int abc_ic_star_half_black_16dp = 0x7f070024;
  public static final int abc_ic_star_half_black_36dp = 0x7f070025;
  public static final int abc_ic_star_half_black_48dp = 0x7f070026;
  public static final int abc_ic_voice_search_api_material = 0x7f070027;
  /**
   * The dark and light variants of a name sit on neighbouring values here, with dark first, for
   * example 0x7f070028 and 0x7f070029.
   */
  public static final int abc_item_background_holo_dark = 0x7f070028;
  public static final int abc_item_background_holo_light = 0x7f070029;
  public static final int abc_list_divider_material = 0x7f07002a;
  public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
  public static final int abc_list_focused_holo = 0x7f07002c;
  public static final int abc_list_longpressed_holo = 0x7f07002d;
  public static final int abc_list_pressed_holo_dark = 0x7f07002e;
  public static final int abc_list_pressed_holo_light = 0x7f07002f;
  /**
   * Because these are constant variables, they can serve as case labels in a switch over an id.
   * The two blank finals further down cannot.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
  public static final int abc_list_selector_holo_dark = 0x7f070034;
  public static final int abc_list_selector_holo_light = 0x7f070035;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
  public static final int abc_popup_background_mtrl_mult = 0x7f070037;
  public static final int abc_ratingbar_indicator_material = 0x7f070038;
  public static final int abc_ratingbar_material = 0x7f070039;
  public static final int abc_ratingbar_small_material = 0x7f07003a;
  /**
   * The scrubber frames _000 and _005 also sit on consecutive values, 0x7f07003c and 0x7f07003d,
   * between the off state and the primary and track entries.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
  public static final int abc_seekbar_thumb_material = 0x7f070040;
  public static final int abc_seekbar_tick_mark_material = 0x7f070041;
  public static final int abc_seekbar_track_material = 0x7f070042;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
  public static final int abc_spinner_textfield_background_material = 0x7f070044;
  public static final int abc_switch_thumb_material = 0x7f070045;
  public static final int abc_switch_track_mtrl_alpha = 0x7f070046;
  public static final int abc_tab_indicator_material = 0x7f070047;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070048;
  public static final int abc_text_cursor_material = 0x7f070049;
  /**
   * The text select handle ids go left, middle, right, each as a dark then a light pair. That
   * gives six consecutive values, 0x7f07004a to 0x7f07004f.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07004a;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004b;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07004c;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004d;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004e;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004f;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070050;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070051;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070052;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070053;
  public static final int abc_textfield_search_material = 0x7f070054;
  /**
   * abc_vector_test closes the abc_ run. The next field jumps to 0x7f07009d, so values here are
   * not contiguous across name groups.
   */
  public static final int abc_vector_test = 0x7f070055;
  /**
   * The ic_ group starts here and keeps rising to ic_vol_type_tv_light at 0x7f0701bc. It has
   * several jumps between sub-groups along the way.
   */
  public static final int ic_audiotrack_dark = 0x7f07009d;
  public static final int ic_audiotrack_light = 0x7f07009e;
  /**
   * The dialog close pair is dark then light on adjacent values, like the audiotrack pair above
   * it.
   */
  public static final int ic_dialog_close_dark = 0x7f0700c3;
  public static final int ic_dialog_close_light = 0x7f0700c4;
  /**
   * The sixteen collapse frames, _00 to _15, follow 0x7f0700c8 + n as listed. For example, n = 15
   * gives 0x7f0700c8 + 0xf = 0x7f0700d7, matching ic_group_collapse_15.
   */
  public static final int ic_group_collapse_00 = 0x7f0700c8;
  public static final int ic_group_collapse_01 = 0x7f0700c9;
  public static final int ic_group_collapse_02 = 0x7f0700ca;
  public static final int ic_group_collapse_03 = 0x7f0700cb;
  public static final int ic_group_collapse_04 = 0x7f0700cc;
  public static final int ic_group_collapse_05 = 0x7f0700cd;
  public static final int ic_group_collapse_06 = 0x7f0700ce;
  public static final int ic_group_collapse_07 = 0x7f0700cf;
  public static final int ic_group_collapse_08 = 0x7f0700d0;
  public static final int ic_group_collapse_09 = 0x7f0700d1;
  public static final int ic_group_collapse_10 = 0x7f0700d2;
  public static final int ic_group_collapse_11 = 0x7f0700d3;
  public static final int ic_group_collapse_12 = 0x7f0700d4;
  public static final int ic_group_collapse_13 = 0x7f0700d5;
  public static final int ic_group_collapse_14 = 0x7f0700d6;
  public static final int ic_group_collapse_15 = 0x7f0700d7;
  /**
   * The expand frames pick up right after the last collapse frame and follow 0x7f0700d8 + n. For
   * example, n = 9 gives 0x7f0700d8 + 9 = 0x7f0700e1, matching ic_group_expand_09, and n = 15
   * gives 0x7f0700e7.
   */
  public static final int ic_group_expand_00 = 0x7f0700d8;
  public static final int ic_group_expand_01 = 0x7f0700d9;
  public static final int ic_group_expand_02 = 0x7f0700da;
  public static final int ic_group_expand_03 = 0x7f0700db;
  public static final int ic_group_expand_04 = 0x7f0700dc;
  public static final int ic_group_expand_05 = 0x7f0700dd;
  public static final int ic_group_expand_06 = 0x7f0700de;
  public static final int ic_group_expand_07 = 0x7f0700df;
  public static final int ic_group_expand_08 = 0x7f0700e0;
  public static final int ic_group_expand_09 = 0x7f0700e1;
  public static final int ic_group_expand_10 = 0x7f0700e2;
  public static final int ic_group_expand_11 = 0x7f0700e3;
  public static final int ic_group_expand_12 = 0x7f0700e4;
  public static final int ic_group_expand_13 = 0x7f0700e5;
  public static final int ic_group_expand_14 = 0x7f0700e6;
  public static final int ic_group_expand_15 = 0x7f0700e7;
  /**
   * The pause and play pairs take four consecutive values, 0x7f0700e8 to 0x7f0700eb, each dark
   * then light.
   */
  public static final int ic_media_pause_dark = 0x7f0700e8;
  public static final int ic_media_pause_light = 0x7f0700e9;
  public static final int ic_media_play_dark = 0x7f0700ea;
  public static final int ic_media_play_light = 0x7f0700eb;
  /**
   * The stop pair jumps from 0x7f0700eb to 0x7f0700ef, so it is not adjacent to the play pair.
   */
  public static final int ic_media_stop_dark = 0x7f0700ef;
  public static final int ic_media_stop_light = 0x7f0700f0;
  /**
   * The connected frames alternate dark and light, so the values follow 0x7f0700f6 + 2n for dark
   * and one more for light. For example, n = 5 gives 0x7f0700f6 + 0xa = 0x7f070100 for dark and
   * 0x7f070101 for light, matching the _05 lines.
   */
  public static final int ic_mr_button_connected_00_dark = 0x7f0700f6;
  public static final int ic_mr_button_connected_00_light = 0x7f0700f7;
  public static final int ic_mr_button_connected_01_dark = 0x7f0700f8;
  public static final int ic_mr_button_connected_01_light = 0x7f0700f9;
  public static final int ic_mr_button_connected_02_dark = 0x7f0700fa;
  public static final int ic_mr_button_connected_02_light = 0x7f0700fb;
  public static final int ic_mr_button_connected_03_dark = 0x7f0700fc;
  public static final int ic_mr_button_connected_03_light = 0x7f0700fd;
  public static final int ic_mr_button_connected_04_dark = 0x7f0700fe;
  public static final int ic_mr_button_connected_04_light = 0x7f0700ff;
  /**
   * The step from 0x7f0700ff to 0x7f070100 only carries into the next hex digit. The +2n layout
   * holds across it, and frame _30 lands at 0x7f070132 and 0x7f070133.
   */
  public static final int ic_mr_button_connected_05_dark = 0x7f070100;
  public static final int ic_mr_button_connected_05_light = 0x7f070101;
  public static final int ic_mr_button_connected_06_dark = 0x7f070102;
  public static final int ic_mr_button_connected_06_light = 0x7f070103;
  public static final int ic_mr_button_connected_07_dark = 0x7f070104;
  public static final int ic_mr_button_connected_07_light = 0x7f070105;
  public static final int ic_mr_button_connected_08_dark = 0x7f070106;
  public static final int ic_mr_button_connected_08_light = 0x7f070107;
  public static final int ic_mr_button_connected_09_dark = 0x7f070108;
  public static final int ic_mr_button_connected_09_light = 0x7f070109;
  public static final int ic_mr_button_connected_10_dark = 0x7f07010a;
  public static final int ic_mr_button_connected_10_light = 0x7f07010b;
  public static final int ic_mr_button_connected_11_dark = 0x7f07010c;
  public static final int ic_mr_button_connected_11_light = 0x7f07010d;
  public static final int ic_mr_button_connected_12_dark = 0x7f07010e;
  public static final int ic_mr_button_connected_12_light = 0x7f07010f;
  public static final int ic_mr_button_connected_13_dark = 0x7f070110;
  public static final int ic_mr_button_connected_13_light = 0x7f070111;
  public static final int ic_mr_button_connected_14_dark = 0x7f070112;
  public static final int ic_mr_button_connected_14_light = 0x7f070113;
  public static final int ic_mr_button_connected_15_dark = 0x7f070114;
  public static final int ic_mr_button_connected_15_light = 0x7f070115;
  public static final int ic_mr_button_connected_16_dark = 0x7f070116;
  public static final int ic_mr_button_connected_16_light = 0x7f070117;
  public static final int ic_mr_button_connected_17_dark = 0x7f070118;
  public static final int ic_mr_button_connected_17_light = 0x7f070119;
  public static final int ic_mr_button_connected_18_dark = 0x7f07011a;
  public static final int ic_mr_button_connected_18_light = 0x7f07011b;
  public static final int ic_mr_button_connected_19_dark = 0x7f07011c;
  public static final int ic_mr_button_connected_19_light = 0x7f07011d;
  public static final int ic_mr_button_connected_20_dark = 0x7f07011e;
  public static final int ic_mr_button_connected_20_light = 0x7f07011f;
  public static final int ic_mr_button_connected_21_dark = 0x7f070120;
  public static final int ic_mr_button_connected_21_light = 0x7f070121;
  public static final int ic_mr_button_connected_22_dark = 0x7f070122;
  public static final int ic_mr_button_connected_22_light = 0x7f070123;
  public static final int ic_mr_button_connected_23_dark = 0x7f070124;
  public static final int ic_mr_button_connected_23_light = 0x7f070125;
  public static final int ic_mr_button_connected_24_dark = 0x7f070126;
  public static final int ic_mr_button_connected_24_light = 0x7f070127;
  public static final int ic_mr_button_connected_25_dark = 0x7f070128;
  public static final int ic_mr_button_connected_25_light = 0x7f070129;
  public static final int ic_mr_button_connected_26_dark = 0x7f07012a;
  public static final int ic_mr_button_connected_26_light = 0x7f07012b;
  public static final int ic_mr_button_connected_27_dark = 0x7f07012c;
  public static final int ic_mr_button_connected_27_light = 0x7f07012d;
  public static final int ic_mr_button_connected_28_dark = 0x7f07012e;
  public static final int ic_mr_button_connected_28_light = 0x7f07012f;
  public static final int ic_mr_button_connected_29_dark = 0x7f070130;
  public static final int ic_mr_button_connected_29_light = 0x7f070131;
  public static final int ic_mr_button_connected_30_dark = 0x7f070132;
  public static final int ic_mr_button_connected_30_light = 0x7f070133;
  /**
   * The connecting frames continue the connected run with the same interleaving, giving 0x7f070134
   * + 2n for dark. For example, n = 12 gives 0x7f070134 + 0x18 = 0x7f07014c, matching
   * ic_mr_button_connecting_12_dark.
   */
  public static final int ic_mr_button_connecting_00_dark = 0x7f070134;
  public static final int ic_mr_button_connecting_00_light = 0x7f070135;
  public static final int ic_mr_button_connecting_01_dark = 0x7f070136;
  public static final int ic_mr_button_connecting_01_light = 0x7f070137;
  public static final int ic_mr_button_connecting_02_dark = 0x7f070138;
  public static final int ic_mr_button_connecting_02_light = 0x7f070139;
  public static final int ic_mr_button_connecting_03_dark = 0x7f07013a;
  public static final int ic_mr_button_connecting_03_light = 0x7f07013b;
  public static final int ic_mr_button_connecting_04_dark = 0x7f07013c;
  public static final int ic_mr_button_connecting_04_light = 0x7f07013d;
  public static final int ic_mr_button_connecting_05_dark = 0x7f07013e;
  public static final int ic_mr_button_connecting_05_light = 0x7f07013f;
  public static final int ic_mr_button_connecting_06_dark = 0x7f070140;
  public static final int ic_mr_button_connecting_06_light = 0x7f070141;
  public static final int ic_mr_button_connecting_07_dark = 0x7f070142;
  public static final int ic_mr_button_connecting_07_light = 0x7f070143;
  public static final int ic_mr_button_connecting_08_dark = 0x7f070144;
  public static final int ic_mr_button_connecting_08_light = 0x7f070145;
  public static final int ic_mr_button_connecting_09_dark = 0x7f070146;
  public static final int ic_mr_button_connecting_09_light = 0x7f070147;
  public static final int ic_mr_button_connecting_10_dark = 0x7f070148;
  public static final int ic_mr_button_connecting_10_light = 0x7f070149;
  public static final int ic_mr_button_connecting_11_dark = 0x7f07014a;
  public static final int ic_mr_button_connecting_11_light = 0x7f07014b;
  public static final int ic_mr_button_connecting_12_dark = 0x7f07014c;
  public static final int ic_mr_button_connecting_12_light = 0x7f07014d;
  public static final int ic_mr_button_connecting_13_dark = 0x7f07014e;
  public static final int ic_mr_button_connecting_13_light = 0x7f07014f;
  public static final int ic_mr_button_connecting_14_dark = 0x7f070150;
  public static final int ic_mr_button_connecting_14_light = 0x7f070151;
  public static final int ic_mr_button_connecting_15_dark = 0x7f070152;
  public static final int ic_mr_button_connecting_15_light = 0x7f070153;
  public static final int ic_mr_button_connecting_16_dark = 0x7f070154;
  public static final int ic_mr_button_connecting_16_light = 0x7f070155;
  public static final int ic_mr_button_connecting_17_dark = 0x7f070156;
  public static final int ic_mr_button_connecting_17_light = 0x7f070157;
  public static final int ic_mr_button_connecting_18_dark = 0x7f070158;
  public static final int ic_mr_button_connecting_18_light = 0x7f070159;
  public static final int ic_mr_button_connecting_19_dark = 0x7f07015a;
  public static final int ic_mr_button_connecting_19_light = 0x7f07015b;
  public static final int ic_mr_button_connecting_20_dark = 0x7f07015c;
  public static final int ic_mr_button_connecting_20_light = 0x7f07015d;
  public static final int ic_mr_button_connecting_21_dark = 0x7f07015e;
  public static final int ic_mr_button_connecting_21_light = 0x7f07015f;
  public static final int ic_mr_button_connecting_22_dark = 0x7f070160;
  public static final int ic_mr_button_connecting_22_light = 0x7f070161;
  public static final int ic_mr_button_connecting_23_dark = 0x7f070162;
  public static final int ic_mr_button_connecting_23_light = 0x7f070163;
  public static final int ic_mr_button_connecting_24_dark = 0x7f070164;
  public static final int ic_mr_button_connecting_24_light = 0x7f070165;
  public static final int ic_mr_button_connecting_25_dark = 0x7f070166;
  public static final int ic_mr_button_connecting_25_light = 0x7f070167;
  public static final int ic_mr_button_connecting_26_dark = 0x7f070168;
  public static final int ic_mr_button_connecting_26_light = 0x7f070169;
  public static final int ic_mr_button_connecting_27_dark = 0x7f07016a;
  public static final int ic_mr_button_connecting_27_light = 0x7f07016b;
  public static final int ic_mr_button_connecting_28_dark = 0x7f07016c;
  public static final int ic_mr_button_connecting_28_light = 0x7f07016d;
  public static final int ic_mr_button_connecting_29_dark = 0x7f07016e;
  public static final int ic_mr_button_connecting_29_light = 0x7f07016f;
  /**
   * Frame _30 is the last connecting frame. Its dark value is 0x7f070134 + 0x3c = 0x7f070170, so
   * thirty-one frames times two variants fill 62 consecutive values.
   */
  public static final int ic_mr_button_connecting_30_dark = 0x7f070170;
  public static final int ic_mr_button_connecting_30_light = 0x7f070171;
  /**
   * The disabled and disconnected pairs continue the run without a gap at 0x7f070172 to
   * 0x7f070175.
   */
  public static final int ic_mr_button_disabled_dark = 0x7f070172;
  public static final int ic_mr_button_disabled_light = 0x7f070173;
  public static final int ic_mr_button_disconnected_dark = 0x7f070174;
  public static final int ic_mr_button_disconnected_light = 0x7f070175;
  /**
   * ic_mr_button_grey stands alone, with no dark or light partner. It takes 0x7f070176, the last
   * value before the jump to the speaker entries.
   */
  public static final int ic_mr_button_grey = 0x7f070176;
  /**
   * In the vol_type group the speaker group pair sits between the plain speaker dark and light
   * values. Order here follows the value, not a dark then light pattern per name.
   */
  public static final int ic_vol_type_speaker_dark = 0x7f0701b7;
  public static final int ic_vol_type_speaker_group_dark = 0x7f0701b8;
  public static final int ic_vol_type_speaker_group_light = 0x7f0701b9;
  public static final int ic_vol_type_speaker_light = 0x7f0701ba;
  public static final int ic_vol_type_tv_dark = 0x7f0701bb;
  public static final int ic_vol_type_tv_light = 0x7f0701bc;
  /**
   * The mr_ group starts at 0x7f0701c1. Each name has a dark then light pair on adjacent values,
   * apart from the two blank finals below.
   */
  public static final int mr_button_connected_dark = 0x7f0701c1;
  public static final int mr_button_connected_light = 0x7f0701c2;
  public static final int mr_button_connecting_dark = 0x7f0701c3;
  public static final int mr_button_connecting_light = 0x7f0701c4;
  public static final int mr_button_dark = 0x7f0701c5;
  public static final int mr_button_light = 0x7f0701c6;
  /**
   * The dialog close and material background pairs fill 0x7f0701c7 to 0x7f0701ca. That leaves the
   * next two values for the fields the static block assigns.
   */
  public static final int mr_dialog_close_dark = 0x7f0701c7;
  public static final int mr_dialog_close_light = 0x7f0701c8;
  public static final int mr_dialog_material_background_dark = 0x7f0701c9;
  public static final int mr_dialog_material_background_light = 0x7f0701ca;
  /**
   * This is a blank final with no initializer. The static block must assign it exactly once or the
   * class will not compile. Because it is not a constant variable, readers load it at run time
   * instead of having it copied into their class files.
   */
  public static final int mr_group_collapse;
  /**
   * Like mr_group_collapse, this is a blank final that the static initializer sets. It cannot be a
   * switch case label, and any outside read triggers class initialization first, so callers never
   * see it unassigned.
   */
  public static final int mr_group_expand;
  /**
   * The media pairs here run pause, play, stop from 0x7f0701cd. They continue directly after the
   * two values the static block assigns.
   */
  public static final int mr_media_pause_dark = 0x7f0701cd;
  public static final int mr_media_pause_light = 0x7f0701ce;
  public static final int mr_media_play_dark = 0x7f0701cf;
  public static final int mr_media_play_light = 0x7f0701d0;
  public static final int mr_media_stop_dark = 0x7f0701d1;
  public static final int mr_media_stop_light = 0x7f0701d2;
  /**
   * The audiotrack pair takes 0x7f0701d3 and 0x7f0701d4. It is the last mr_ entry before the
   * notification entries.
   */
  public static final int mr_vol_type_audiotrack_dark = 0x7f0701d3;
  public static final int mr_vol_type_audiotrack_light = 0x7f0701d4;
  /**
   * The notification entries fill 0x7f0701d5 to 0x7f0701e0 with one value each and no dark or
   * light split.
   */
  public static final int notification_action_background = 0x7f0701d5;
  public static final int notification_bg = 0x7f0701d6;
  public static final int notification_bg_low = 0x7f0701d7;
  public static final int notification_bg_low_normal = 0x7f0701d8;
  public static final int notification_bg_low_pressed = 0x7f0701d9;
  public static final int notification_bg_normal = 0x7f0701da;
  public static final int notification_bg_normal_pressed = 0x7f0701db;
  public static final int notification_icon_background = 0x7f0701dc;
  public static final int notification_template_icon_bg = 0x7f0701dd;
  public static final int notification_template_icon_low_bg = 0x7f0701de;
  public static final int notification_tile_bg = 0x7f0701df;
  public static final int notify_panel_notification_icon_bg = 0x7f0701e0;
  /**
   * The tooltip pair jumps from 0x7f0701e0 to 0x7f0701e4. It holds the highest values in the
   * class.
   */
  public static final int tooltip_frame_dark = 0x7f0701e4;
  public static final int tooltip_frame_light = 0x7f0701e5;

  static {
    // The static block assigns 0x7f0701cb, which sits between mr_dialog_material_background_light
    // at 0x7f0701ca and mr_media_pause_dark at 0x7f0701cd. That keeps the strictly rising order
    // across the whole class.
    mr_group_collapse = 0x7f0701cb;
    // The static block assigns 0x7f0701cc, one above mr_group_collapse. This fills the last value
    // before mr_media_pause_dark, so no field shares it.
    mr_group_expand = 0x7f0701cc;
  }
}
