/*
 * Maps each drawable name to a fixed int identifier, so other code can name a drawable by symbol
 * instead of by number. There are no methods, no state that changes and no order of calls: the
 * class is only a table of 449 constants. Every value shares the upper half 0x7f07, and the lower
 * half rises by exactly one from each field to the next, from 0x002e to 0x01ee. The fields are
 * sorted alphabetically by name, so a field's place in the file and its value rise together.
 */
package com.welmebex.ehb;

/**
 * Final, with only a private constructor, so it can neither be subclassed nor instantiated; every
 * member is read statically as R$drawable.name.
 */
public final class R$drawable {
  /**
   * Each initializer is a constant expression, so Java treats every field here as a compile-time
   * constant. Code compiled against these fields copies the number into its own class file, so a
   * later change to a value reaches that code only when it is recompiled. The same rule lets these
   * fields serve as case labels in a switch. The first entry takes the low half 0x002e, and the
   * entry k places after it holds 0x002e + k.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f07002e;

  public static final int abc_action_bar_item_background_material = 0x7f07002f;

  public static final int abc_btn_borderless_material = 0x7f070030;

  public static final int abc_btn_check_material = 0x7f070031;

  public static final int abc_btn_check_material_anim = 0x7f070032;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070033;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070034;

  public static final int abc_btn_colored_material = 0x7f070035;

  public static final int abc_btn_default_mtrl_shape = 0x7f070036;

  public static final int abc_btn_radio_material = 0x7f070037;

  public static final int abc_btn_radio_material_anim = 0x7f070038;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070039;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07003a;

  /**
   * The zero-padded suffixes keep text order and numeric order the same, so 00001 sorts before
   * 00012 and gets the smaller ID: 0x7f07003b against 0x7f07003c.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07003b;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07003c;

  public static final int abc_cab_background_internal_bg = 0x7f07003d;

  public static final int abc_cab_background_top_material = 0x7f07003e;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f07003f;

  public static final int abc_control_background_material = 0x7f070040;

  public static final int abc_dialog_material_background = 0x7f070041;

  public static final int abc_edit_text_material = 0x7f070042;

  public static final int abc_ic_ab_back_material = 0x7f070043;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070044;

  public static final int abc_ic_clear_material = 0x7f070045;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070046;

  public static final int abc_ic_go_search_api_material = 0x7f070047;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070048;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070049;

  public static final int abc_ic_menu_overflow_material = 0x7f07004a;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07004b;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07004c;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07004d;

  public static final int abc_ic_search_api_material = 0x7f07004e;

  public static final int abc_ic_voice_search_api_material = 0x7f07004f;

  public static final int abc_item_background_holo_dark = 0x7f070050;

  public static final int abc_item_background_holo_light = 0x7f070051;

  public static final int abc_list_divider_material = 0x7f070052;

  public static final int abc_list_divider_mtrl_alpha = 0x7f070053;

  public static final int abc_list_focused_holo = 0x7f070054;

  public static final int abc_list_longpressed_holo = 0x7f070055;

  public static final int abc_list_pressed_holo_dark = 0x7f070056;

  public static final int abc_list_pressed_holo_light = 0x7f070057;

  /**
   * The _dark and _light pairs in this run sort by suffix, so each _dark entry comes just before
   * its _light twin and is one lower. For example, 0x7f070058 is one less than 0x7f070059.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070058;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070059;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f07005a;

  public static final int abc_list_selector_disabled_holo_light = 0x7f07005b;

  public static final int abc_list_selector_holo_dark = 0x7f07005c;

  public static final int abc_list_selector_holo_light = 0x7f07005d;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07005e;

  public static final int abc_popup_background_mtrl_mult = 0x7f07005f;

  public static final int abc_ratingbar_indicator_material = 0x7f070060;

  public static final int abc_ratingbar_material = 0x7f070061;

  public static final int abc_ratingbar_small_material = 0x7f070062;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070063;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070064;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070065;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070066;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070067;

  public static final int abc_seekbar_thumb_material = 0x7f070068;

  public static final int abc_seekbar_tick_mark_material = 0x7f070069;

  public static final int abc_seekbar_track_material = 0x7f07006a;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f07006b;

  public static final int abc_spinner_textfield_background_material = 0x7f07006c;

  public static final int abc_star_black_48dp = 0x7f07006d;

  public static final int abc_star_half_black_48dp = 0x7f07006e;

  public static final int abc_switch_thumb_material = 0x7f07006f;

  public static final int abc_switch_track_mtrl_alpha = 0x7f070070;

  public static final int abc_tab_indicator_material = 0x7f070071;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070072;

  public static final int abc_text_cursor_material = 0x7f070073;

  public static final int abc_text_select_handle_left_mtrl = 0x7f070074;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f070075;

  public static final int abc_text_select_handle_right_mtrl = 0x7f070076;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070077;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070078;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070079;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07007a;

  public static final int abc_textfield_search_material = 0x7f07007b;

  /**
   * Position check: abc_vector_test is entry k = 78, and 0x002e + 78 = 46 + 78 = 124 = 0x007c.
   * That matches its value, so the run above it has no gap.
   */
  public static final int abc_vector_test = 0x7f07007c;

  /**
   * From here on the names no longer start with abc_. Alphabetical order alone sets the place, so
   * avd_ follows abc_ and comes before btn_. The numbering carries straight on and does not
   * restart for a new prefix.
   */
  public static final int avd_hide_password = 0x7f07007d;

  public static final int avd_show_password = 0x7f07007e;

  public static final int btn_checkbox_checked_mtrl = 0x7f07007f;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070080;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f070081;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070082;

  public static final int btn_radio_off_mtrl = 0x7f070083;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070084;

  public static final int btn_radio_on_mtrl = 0x7f070085;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070086;

  /**
   * These three names come back later with a scanner_ prefix and the same endings (off, on,
   * selector). Those later ones hold 0x7f070115 to 0x7f070117, while these hold 0x7f070087 to
   * 0x7f070089. The two sets are separate constants, so a caller gets whichever one it names.
   */
  public static final int camera_scan_flashlight_off = 0x7f070087;

  public static final int camera_scan_flashlight_on = 0x7f070088;

  public static final int camera_scan_flashlight_selector = 0x7f070089;

  /**
   * A one-word name still follows plain text order: corner sorts after camera_ because 'o' follows
   * 'a', and before design_ because 'c' precedes 'd'.
   */
  public static final int corner = 0x7f07008a;

  public static final int design_fab_background = 0x7f07008b;

  public static final int design_ic_visibility = 0x7f07008c;

  public static final int design_ic_visibility_off = 0x7f07008d;

  public static final int design_password_eye = 0x7f07008e;

  public static final int design_snackbar_background = 0x7f07008f;

  /**
   * Many ehk_ names have near twins under wbx_sdk_, for example ehk_ocr_icon_camera_flash_auto and
   * wbx_sdk_icon_camera_flash_auto. Each twin has its own ID, 0x7f070092 against 0x7f070173, so
   * swapping one name for the other in calling code changes which drawable is meant.
   */
  public static final int ehk_ocr_icon_back_white = 0x7f070090;

  public static final int ehk_ocr_icon_camera_close = 0x7f070091;

  public static final int ehk_ocr_icon_camera_flash_auto = 0x7f070092;

  public static final int ehk_ocr_icon_camera_flash_off = 0x7f070093;

  public static final int ehk_ocr_icon_camera_flash_on = 0x7f070094;

  public static final int ehk_ocr_icon_camera_left_bottom = 0x7f070095;

  public static final int ehk_ocr_icon_camera_left_top = 0x7f070096;

  public static final int ehk_ocr_icon_camera_right_bottom = 0x7f070097;

  public static final int ehk_ocr_icon_camera_right_top = 0x7f070098;

  public static final int ehk_ocr_icon_camera_take = 0x7f070099;

  public static final int ehk_ocr_icon_id_card_add = 0x7f07009a;

  public static final int ehk_ocr_icon_idcard_national_emblem = 0x7f07009b;

  public static final int ehk_ocr_icon_idcard_national_emblem_port = 0x7f07009c;

  public static final int ehk_ocr_icon_idcard_portrait = 0x7f07009d;

  public static final int ehk_ocr_icon_idcard_portrait_port = 0x7f07009e;

  public static final int ehk_picture_selector_selector_all_corners = 0x7f07009f;

  public static final int ehk_picture_selector_selector_bottom_corners = 0x7f0700a0;

  public static final int ehk_picture_selector_selector_top_corners = 0x7f0700a1;

  public static final int ehk_picture_selector_shape_bottom_corners_no_selected = 0x7f0700a2;

  public static final int ehk_picture_selector_shape_bottom_corners_selected = 0x7f0700a3;

  public static final int ehk_picture_selector_shape_corners_5dp_solid_transparent00 = 0x7f0700a4;

  public static final int ehk_picture_selector_shape_corners_5dp_solid_transparent2e = 0x7f0700a5;

  public static final int ehk_picture_selector_shape_dialog_bg = 0x7f0700a6;

  public static final int ehk_picture_selector_shape_top_corners_no_selected = 0x7f0700a7;

  public static final int ehk_picture_selector_shape_top_corners_selected = 0x7f0700a8;

  public static final int ehk_utils_bgfff_cr10dp = 0x7f0700a9;

  public static final int ehk_utils_e3_white_bg_corner_radius_10dp = 0x7f0700aa;

  public static final int ehk_utils_icon_close_24_333 = 0x7f0700ab;

  public static final int ehk_zxing_ic_close = 0x7f0700ac;

  public static final int ehk_zxing_ic_open = 0x7f0700ad;

  public static final int ehk_zxing_ic_photo = 0x7f0700ae;

  public static final int ehk_zxing_scan_ic_back = 0x7f0700af;

  /**
   * Entries starting ic_ come after ehk_ because 'i' follows 'e'. Within the group, the suffixes
   * _low and _video sort after the shorter base name they extend. For example, ic_call_answer is
   * 0x7f0700b1 and ic_call_answer_low is 0x7f0700b2.
   */
  public static final int ic_arrow_back_black_24 = 0x7f0700b0;

  public static final int ic_call_answer = 0x7f0700b1;

  public static final int ic_call_answer_low = 0x7f0700b2;

  public static final int ic_call_answer_video = 0x7f0700b3;

  public static final int ic_call_answer_video_low = 0x7f0700b4;

  public static final int ic_call_decline = 0x7f0700b5;

  public static final int ic_call_decline_low = 0x7f0700b6;

  public static final int ic_clear_black_24 = 0x7f0700b7;

  public static final int ic_clock_black_24dp = 0x7f0700b8;

  public static final int ic_keyboard_black_24dp = 0x7f0700b9;

  public static final int ic_m3_chip_check = 0x7f0700ba;

  public static final int ic_m3_chip_checked_circle = 0x7f0700bb;

  public static final int ic_m3_chip_close = 0x7f0700bc;

  public static final int ic_mtrl_checked_circle = 0x7f0700bd;

  public static final int ic_mtrl_chip_checked_black = 0x7f0700be;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0700bf;

  public static final int ic_mtrl_chip_close_circle = 0x7f0700c0;

  public static final int ic_search_black_24 = 0x7f0700c1;

  public static final int jpush_btn_blue_bg = 0x7f0700c2;

  public static final int jpush_btn_grey_bg = 0x7f0700c3;

  public static final int jpush_cancel_btn_bg = 0x7f0700c4;

  public static final int jpush_close = 0x7f0700c5;

  public static final int jpush_ic_richpush_actionbar_back = 0x7f0700c6;

  public static final int jpush_ic_richpush_actionbar_divider = 0x7f0700c7;

  public static final int jpush_interstitial_bg = 0x7f0700c8;

  public static final int jpush_richpush_btn_selector = 0x7f0700c9;

  public static final int jpush_richpush_progressbar = 0x7f0700ca;

  /**
   * launch_background and launch_page share a prefix and differ at the first letter after it, 'b'
   * before 'p', which gives them the adjacent IDs 0x7f0700cb and 0x7f0700cc.
   */
  public static final int launch_background = 0x7f0700cb;

  public static final int launch_page = 0x7f0700cc;

  /**
   * m3_ sorts ahead of material_ and mtrl_ because the digit '3' comes before every lowercase
   * letter in character order. That is why this group starts the m run at 0x7f0700cd.
   */
  public static final int m3_appbar_background = 0x7f0700cd;

  public static final int m3_avd_hide_password = 0x7f0700ce;

  public static final int m3_avd_show_password = 0x7f0700cf;

  public static final int m3_bottom_sheet_drag_handle = 0x7f0700d0;

  public static final int m3_password_eye = 0x7f0700d1;

  public static final int m3_popupmenu_background_overlay = 0x7f0700d2;

  public static final int m3_radiobutton_ripple = 0x7f0700d3;

  public static final int m3_selection_control_ripple = 0x7f0700d4;

  public static final int m3_tabs_background = 0x7f0700d5;

  public static final int m3_tabs_line_indicator = 0x7f0700d6;

  public static final int m3_tabs_rounded_line_indicator = 0x7f0700d7;

  public static final int m3_tabs_transparent_background = 0x7f0700d8;

  public static final int material_cursor_drawable = 0x7f0700d9;

  public static final int material_ic_calendar_black_24dp = 0x7f0700da;

  public static final int material_ic_clear_black_24dp = 0x7f0700db;

  public static final int material_ic_edit_black_24dp = 0x7f0700dc;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700dd;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700de;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700df;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700e0;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0700e1;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0700e2;

  /**
   * Each mtrl_checkbox_button state or transition variant has its own entry, ten in all from
   * 0x7f0700e3 to 0x7f0700ed counting the drag handle above. A variant name that is left out has
   * no ID here, so only the names listed can be referenced.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f0700e3;

  public static final int mtrl_checkbox_button = 0x7f0700e4;

  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f0700e5;

  public static final int mtrl_checkbox_button_icon = 0x7f0700e6;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0700e7;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0700e8;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0700e9;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0700ea;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0700eb;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0700ec;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f0700ed;

  public static final int mtrl_dialog_background = 0x7f0700ee;

  public static final int mtrl_dropdown_arrow = 0x7f0700ef;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0700f0;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0700f1;

  public static final int mtrl_ic_cancel = 0x7f0700f2;

  public static final int mtrl_ic_check_mark = 0x7f0700f3;

  public static final int mtrl_ic_checkbox_checked = 0x7f0700f4;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f0700f5;

  public static final int mtrl_ic_error = 0x7f0700f6;

  public static final int mtrl_ic_indeterminate = 0x7f0700f7;

  public static final int mtrl_navigation_bar_item_background = 0x7f0700f8;

  public static final int mtrl_popupmenu_background = 0x7f0700f9;

  public static final int mtrl_popupmenu_background_overlay = 0x7f0700fa;

  /**
   * The mtrl_switch_thumb family holds ten entries, 0x7f0700fb to 0x7f070104, which gives 0x104 -
   * 0xfb + 1 = 260 - 251 + 1 = 10. The order follows the full name text, so _checked_pressed comes
   * before _checked_unchecked.
   */
  public static final int mtrl_switch_thumb = 0x7f0700fb;

  public static final int mtrl_switch_thumb_checked = 0x7f0700fc;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f0700fd;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0700fe;

  public static final int mtrl_switch_thumb_pressed = 0x7f0700ff;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f070100;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f070101;

  public static final int mtrl_switch_thumb_unchecked = 0x7f070102;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f070103;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f070104;

  public static final int mtrl_switch_track = 0x7f070105;

  public static final int mtrl_switch_track_decoration = 0x7f070106;

  public static final int mtrl_tabs_default_indicator = 0x7f070107;

  public static final int navigation_empty_icon = 0x7f070108;

  /**
   * notification_ sorts before notify_ because the two names first differ at 'i' against 'y'. The
   * notify_ entry therefore falls after the whole notification_ group, at 0x7f070114.
   */
  public static final int notification_action_background = 0x7f070109;

  public static final int notification_bg = 0x7f07010a;

  public static final int notification_bg_low = 0x7f07010b;

  public static final int notification_bg_low_normal = 0x7f07010c;

  public static final int notification_bg_low_pressed = 0x7f07010d;

  public static final int notification_bg_normal = 0x7f07010e;

  public static final int notification_bg_normal_pressed = 0x7f07010f;

  public static final int notification_icon_background = 0x7f070110;

  public static final int notification_template_icon_bg = 0x7f070111;

  public static final int notification_template_icon_low_bg = 0x7f070112;

  public static final int notification_tile_bg = 0x7f070113;

  public static final int notify_panel_notification_icon_bg = 0x7f070114;

  /**
   * Position check near the middle: this entry is k = 231, and 0x002e + 231 = 46 + 231 = 277 =
   * 0x0115. That matches its value, so the sequence is still unbroken here.
   */
  public static final int scanner_camera_scan_flashlight_off = 0x7f070115;

  public static final int scanner_camera_scan_flashlight_on = 0x7f070116;

  public static final int scanner_camera_scan_flashlight_selector = 0x7f070117;

  public static final int scanner_dialog_bg_fff = 0x7f070118;

  public static final int scanner_icon_album = 0x7f070119;

  public static final int scanner_icon_album_32_333 = 0x7f07011a;

  public static final int scanner_icon_back = 0x7f07011b;

  public static final int scanner_icon_paycode = 0x7f07011c;

  public static final int scanner_icon_result_arrow_point = 0x7f07011d;

  public static final int scanner_icon_result_point = 0x7f07011e;

  public static final int scanner_icon_scan_line = 0x7f07011f;

  public static final int scanner_permission_tips_album_icon = 0x7f070120;

  public static final int scanner_shape_mask_cr4 = 0x7f070121;

  public static final int test_level_drawable = 0x7f070122;

  public static final int toast_bg = 0x7f070123;

  public static final int tooltip_frame_dark = 0x7f070124;

  public static final int tooltip_frame_light = 0x7f070125;

  /**
   * wbx_bg_ sorts ahead of the long wbx_sdk_ run because 'b' precedes 's'. Its value is 0x002e +
   * 248 = 294 = 0x0126, entry k = 248.
   */
  public static final int wbx_bg_dialog_face_ring = 0x7f070126;

  /**
   * Names that begin with a digit after wbx_sdk_bg_ sort before names that begin with a letter.
   * That puts 1aea6222_r3 first at 0x7f070127, ahead of the other colour-coded and word-named
   * backgrounds.
   */
  public static final int wbx_sdk_bg_1aea6222_r3 = 0x7f070127;

  public static final int wbx_sdk_bg_333333_r10 = 0x7f070128;

  public static final int wbx_sdk_bg_aa333333_r10 = 0x7f070129;

  public static final int wbx_sdk_bg_aa333333_r5 = 0x7f07012a;

  public static final int wbx_sdk_bg_aaea6222_r3 = 0x7f07012b;

  public static final int wbx_sdk_bg_b3b3b3_r5 = 0x7f07012c;

  public static final int wbx_sdk_bg_barcode_shadow = 0x7f07012d;

  public static final int wbx_sdk_bg_blue_border_button = 0x7f07012e;

  public static final int wbx_sdk_bg_button = 0x7f07012f;

  public static final int wbx_sdk_bg_circle_checked_text_view = 0x7f070130;

  public static final int wbx_sdk_bg_d9d9d9 = 0x7f070131;

  public static final int wbx_sdk_bg_d9d9d9_r4 = 0x7f070132;

  public static final int wbx_sdk_bg_dialog_period_of_validity_tip = 0x7f070133;

  public static final int wbx_sdk_bg_dialog_security_code_tip = 0x7f070134;

  public static final int wbx_sdk_bg_e4e4e4_r6 = 0x7f070135;

  public static final int wbx_sdk_bg_e5e8eb_r6 = 0x7f070136;

  public static final int wbx_sdk_bg_e97240_r5 = 0x7f070137;

  public static final int wbx_sdk_bg_ea6222_r3 = 0x7f070138;

  public static final int wbx_sdk_bg_ea6222_r5 = 0x7f070139;

  public static final int wbx_sdk_bg_ebedf0_r4 = 0x7f07013a;

  public static final int wbx_sdk_bg_ededed_r10 = 0x7f07013b;

  public static final int wbx_sdk_bg_f59643_r6 = 0x7f07013c;

  public static final int wbx_sdk_bg_ffffff_r10 = 0x7f07013d;

  public static final int wbx_sdk_bg_gradient_button = 0x7f07013e;

  public static final int wbx_sdk_bg_idcard_national_emblem = 0x7f07013f;

  public static final int wbx_sdk_bg_idcard_portrait = 0x7f070140;

  public static final int wbx_sdk_bg_no_card = 0x7f070141;

  public static final int wbx_sdk_bg_paydialog_button = 0x7f070142;

  public static final int wbx_sdk_bg_shadow = 0x7f070143;

  public static final int wbx_sdk_bg_white_round = 0x7f070144;

  public static final int wbx_sdk_bg_white_top_16dp = 0x7f070145;

  public static final int wbx_sdk_button_no_click_bg_selector = 0x7f070146;

  public static final int wbx_sdk_button_no_click_color_selector = 0x7f070147;

  public static final int wbx_sdk_checkbox_selector = 0x7f070148;

  public static final int wbx_sdk_common_ic_closeto_silent = 0x7f070149;

  public static final int wbx_sdk_common_ic_detection_silent = 0x7f07014a;

  public static final int wbx_sdk_common_ic_faraway_silent = 0x7f07014b;

  public static final int wbx_sdk_common_ic_notice_silent = 0x7f07014c;

  public static final int wbx_sdk_corner_radius_2dp = 0x7f07014d;

  public static final int wbx_sdk_dialog_bg = 0x7f07014e;

  public static final int wbx_sdk_divider = 0x7f07014f;

  public static final int wbx_sdk_e3_white_bg_corner_radius_10dp = 0x7f070150;

  public static final int wbx_sdk_example_barcode = 0x7f070151;

  public static final int wbx_sdk_example_qrcode = 0x7f070152;

  public static final int wbx_sdk_ic_add_616161 = 0x7f070153;

  public static final int wbx_sdk_ic_arrow_drop_down = 0x7f070154;

  public static final int wbx_sdk_ic_back = 0x7f070155;

  public static final int wbx_sdk_ic_checked = 0x7f070156;

  public static final int wbx_sdk_ic_elliptic = 0x7f070157;

  public static final int wbx_sdk_ic_expand_more = 0x7f070158;

  public static final int wbx_sdk_ic_face_dialog_close = 0x7f070159;

  public static final int wbx_sdk_ic_face_pepole = 0x7f07015a;

  public static final int wbx_sdk_ic_keyboard_arrow_down = 0x7f07015b;

  public static final int wbx_sdk_ic_logo_cert = 0x7f07015c;

  public static final int wbx_sdk_ic_more_horiz = 0x7f07015d;

  public static final int wbx_sdk_ic_paycard = 0x7f07015e;

  public static final int wbx_sdk_ic_paycode_attention = 0x7f07015f;

  public static final int wbx_sdk_ic_paycode_biz_label = 0x7f070160;

  public static final int wbx_sdk_ic_shield = 0x7f070161;

  public static final int wbx_sdk_ic_waring = 0x7f070162;

  public static final int wbx_sdk_icon_4dd66d_check_circle_24 = 0x7f070163;

  public static final int wbx_sdk_icon_add = 0x7f070164;

  public static final int wbx_sdk_icon_album_32_333 = 0x7f070165;

  public static final int wbx_sdk_icon_anquan_dark = 0x7f070166;

  public static final int wbx_sdk_icon_anquan_light = 0x7f070167;

  public static final int wbx_sdk_icon_arrow_next = 0x7f070168;

  public static final int wbx_sdk_icon_arrow_right_24 = 0x7f070169;

  public static final int wbx_sdk_icon_back = 0x7f07016a;

  public static final int wbx_sdk_icon_back_black = 0x7f07016b;

  public static final int wbx_sdk_icon_back_grey = 0x7f07016c;

  public static final int wbx_sdk_icon_back_white = 0x7f07016d;

  public static final int wbx_sdk_icon_bank_card_placeholder_background = 0x7f07016e;

  public static final int wbx_sdk_icon_black_close = 0x7f07016f;

  public static final int wbx_sdk_icon_bluetoothon_24_ccc = 0x7f070170;

  public static final int wbx_sdk_icon_camera_32_333 = 0x7f070171;

  public static final int wbx_sdk_icon_camera_close = 0x7f070172;

  public static final int wbx_sdk_icon_camera_flash_auto = 0x7f070173;

  public static final int wbx_sdk_icon_camera_flash_off = 0x7f070174;

  public static final int wbx_sdk_icon_camera_flash_on = 0x7f070175;

  public static final int wbx_sdk_icon_camera_left_bottom = 0x7f070176;

  public static final int wbx_sdk_icon_camera_left_top = 0x7f070177;

  public static final int wbx_sdk_icon_camera_right_bottom = 0x7f070178;

  public static final int wbx_sdk_icon_camera_right_top = 0x7f070179;

  public static final int wbx_sdk_icon_camera_take = 0x7f07017a;

  public static final int wbx_sdk_icon_check_circle_24 = 0x7f07017b;

  public static final int wbx_sdk_icon_check_network = 0x7f07017c;

  /**
   * A name with a trailing 2 sorts right after its shorter base, so the selected/selected2 and
   * unselected/unselected2 pairs each take two IDs in a row.
   */
  public static final int wbx_sdk_icon_checkbox_selected = 0x7f07017d;

  public static final int wbx_sdk_icon_checkbox_selected2 = 0x7f07017e;

  public static final int wbx_sdk_icon_checkbox_unselected = 0x7f07017f;

  public static final int wbx_sdk_icon_checkbox_unselected2 = 0x7f070180;

  public static final int wbx_sdk_icon_close = 0x7f070181;

  /**
   * The 0x… pieces in these names are plain text and take part in sorting like any other
   * characters. They have no link to the int value assigned to the field.
   */
  public static final int wbx_sdk_icon_close_0x333333 = 0x7f070182;

  public static final int wbx_sdk_icon_close_0x999999 = 0x7f070183;

  public static final int wbx_sdk_icon_close_0xffffff = 0x7f070184;

  public static final int wbx_sdk_icon_def_bank_card = 0x7f070185;

  public static final int wbx_sdk_icon_delete_num = 0x7f070186;

  public static final int wbx_sdk_icon_delete_num_bmp = 0x7f070187;

  public static final int wbx_sdk_icon_dialog_checkpwd = 0x7f070188;

  public static final int wbx_sdk_icon_dialog_face_result_1 = 0x7f070189;

  public static final int wbx_sdk_icon_dialog_face_result_2 = 0x7f07018a;

  public static final int wbx_sdk_icon_dialog_face_result_3 = 0x7f07018b;

  public static final int wbx_sdk_icon_discoveries_32_333 = 0x7f07018c;

  public static final int wbx_sdk_icon_dotted_line = 0x7f07018d;

  public static final int wbx_sdk_icon_e84335_error_24 = 0x7f07018e;

  public static final int wbx_sdk_icon_edit_clear = 0x7f07018f;

  public static final int wbx_sdk_icon_error = 0x7f070190;

  public static final int wbx_sdk_icon_expand_more_24 = 0x7f070191;

  public static final int wbx_sdk_icon_f9cf00_tip_24 = 0x7f070192;

  public static final int wbx_sdk_icon_fail = 0x7f070193;

  public static final int wbx_sdk_icon_gray_close_24 = 0x7f070194;

  public static final int wbx_sdk_icon_id_card_add = 0x7f070195;

  public static final int wbx_sdk_icon_id_card_national_emblem_bg = 0x7f070196;

  public static final int wbx_sdk_icon_id_card_portrait_bg = 0x7f070197;

  public static final int wbx_sdk_icon_id_card_result_ok = 0x7f070198;

  public static final int wbx_sdk_icon_idcard_national_emblem = 0x7f070199;

  public static final int wbx_sdk_icon_idcard_portrait = 0x7f07019a;

  public static final int wbx_sdk_icon_list_32_333 = 0x7f07019b;

  public static final int wbx_sdk_icon_location_32_333 = 0x7f07019c;

  public static final int wbx_sdk_icon_more_horiz_24 = 0x7f07019d;

  public static final int wbx_sdk_icon_navigate_next_24 = 0x7f07019e;

  public static final int wbx_sdk_icon_network_check_144 = 0x7f07019f;

  public static final int wbx_sdk_icon_network_check_24 = 0x7f0701a0;

  public static final int wbx_sdk_icon_next = 0x7f0701a1;

  public static final int wbx_sdk_icon_not_pass = 0x7f0701a2;

  public static final int wbx_sdk_icon_ocr_bank_tip = 0x7f0701a3;

  public static final int wbx_sdk_icon_pay_way_change = 0x7f0701a4;

  public static final int wbx_sdk_icon_period_of_validity_tip = 0x7f0701a5;

  public static final int wbx_sdk_icon_phone_state_32_333 = 0x7f0701a6;

  public static final int wbx_sdk_icon_photo_camera_24 = 0x7f0701a7;

  public static final int wbx_sdk_icon_placeholder_bank_card = 0x7f0701a8;

  public static final int wbx_sdk_icon_plus = 0x7f0701a9;

  public static final int wbx_sdk_icon_progress_inner_holo = 0x7f0701aa;

  public static final int wbx_sdk_icon_progress_outer_holo = 0x7f0701ab;

  public static final int wbx_sdk_icon_round_close_0xd6d6d6 = 0x7f0701ac;

  public static final int wbx_sdk_icon_round_close_0xffffff = 0x7f0701ad;

  public static final int wbx_sdk_icon_scan_bankcard = 0x7f0701ae;

  public static final int wbx_sdk_icon_shenfen = 0x7f0701af;

  public static final int wbx_sdk_icon_sms = 0x7f0701b0;

  public static final int wbx_sdk_icon_sms_32_333 = 0x7f0701b1;

  public static final int wbx_sdk_icon_success = 0x7f0701b2;

  public static final int wbx_sdk_icon_text_delete = 0x7f0701b3;

  public static final int wbx_sdk_icon_tip_24 = 0x7f0701b4;

  public static final int wbx_sdk_id_card_img_bg = 0x7f0701b5;

  public static final int wbx_sdk_image_empty_bank_list = 0x7f0701b6;

  public static final int wbx_sdk_permission_tips_album_icon = 0x7f0701b7;

  public static final int wbx_sdk_permission_tips_bluetooth_connect_icon = 0x7f0701b8;

  public static final int wbx_sdk_permission_tips_camera_icon = 0x7f0701b9;

  public static final int wbx_sdk_permission_tips_location_icon = 0x7f0701ba;

  public static final int wbx_sdk_permission_tips_phone_icon = 0x7f0701bb;

  public static final int wbx_sdk_permission_tips_query_package_list_icon = 0x7f0701bc;

  public static final int wbx_sdk_permission_tips_receive_sms_icon = 0x7f0701bd;

  public static final int wbx_sdk_progress_medium_holo = 0x7f0701be;

  public static final int wbx_sdk_selector_agreement = 0x7f0701bf;

  public static final int wbx_sdk_selector_bg_button = 0x7f0701c0;

  public static final int wbx_sdk_selector_bg_button_add_bank_card = 0x7f0701c1;

  public static final int wbx_sdk_selector_bg_keyboard = 0x7f0701c2;

  public static final int wbx_sdk_selector_blue = 0x7f0701c3;

  public static final int wbx_sdk_selector_cert_disable = 0x7f0701c4;

  public static final int wbx_sdk_selector_cert_enable = 0x7f0701c5;

  public static final int wbx_sdk_selector_checkbox1 = 0x7f0701c6;

  public static final int wbx_sdk_selector_circle_checked = 0x7f0701c7;

  public static final int wbx_sdk_selector_keyboard = 0x7f0701c8;

  public static final int wbx_sdk_selector_select_picture_all_corners = 0x7f0701c9;

  public static final int wbx_sdk_selector_select_picture_bottom_corners = 0x7f0701ca;

  public static final int wbx_sdk_selector_select_picture_top_corners = 0x7f0701cb;

  public static final int wbx_sdk_selector_white_dianji = 0x7f0701cc;

  public static final int wbx_sdk_shape_bg_def_bank_card = 0x7f0701cd;

  public static final int wbx_sdk_shape_common_corners_5dp_solid_transparent00 = 0x7f0701ce;

  public static final int wbx_sdk_shape_common_corners_5dp_solid_transparent2e = 0x7f0701cf;

  public static final int wbx_sdk_shape_common_corners_5dp_solid_white = 0x7f0701d0;

  public static final int wbx_sdk_shape_point_3dp = 0x7f0701d1;

  public static final int wbx_sdk_shape_select_picture_bottom_corners_no_selected = 0x7f0701d2;

  public static final int wbx_sdk_shape_select_picture_bottom_corners_selected = 0x7f0701d3;

  public static final int wbx_sdk_shape_select_picture_dialog_bg = 0x7f0701d4;

  public static final int wbx_sdk_shape_select_picture_top_corners_no_selected = 0x7f0701d5;

  public static final int wbx_sdk_shape_select_picture_top_corners_selected = 0x7f0701d6;

  public static final int wbx_sdk_shape_toast_bg = 0x7f0701d7;

  public static final int wbx_sdk_switch_style = 0x7f0701d8;

  public static final int wbx_sdk_switch_thumb = 0x7f0701d9;

  public static final int wbx_sdk_switch_thumb_bg = 0x7f0701da;

  public static final int wbx_sdk_switch_track_off_bg = 0x7f0701db;

  public static final int wbx_sdk_switch_track_on_bg = 0x7f0701dc;

  /**
   * wbx_sdk_switch_tradck is kept exactly as spelled. It sorts after wbx_sdk_switch_track_on_bg
   * because the names first differ at 'c' against 'd'. Referencing it under any other spelling
   * would not compile.
   */
  public static final int wbx_sdk_switch_tradck = 0x7f0701dd;

  public static final int wbx_sdk_white_bg_corner_radius_12dp_2 = 0x7f0701de;

  public static final int wbx_sdk_white_bg_corner_radius_13dp = 0x7f0701df;

  public static final int wbx_sdk_white_bg_corner_radius_13dp_2 = 0x7f0701e0;

  public static final int wbx_sdk_white_bg_corner_radius_16dp = 0x7f0701e1;

  public static final int wbx_sdk_white_bg_corner_radius_20dp_2 = 0x7f0701e2;

  public static final int wbx_sdk_white_bg_corner_radius_2dp = 0x7f0701e3;

  public static final int wbx_sdk_white_bg_corner_radius_4dp = 0x7f0701e4;

  public static final int wbx_sdk_white_bg_corner_radius_5dp = 0x7f0701e5;

  public static final int wbx_sdk_white_bg_corner_radius_6dp = 0x7f0701e6;

  public static final int wbx_sdk_white_bg_corner_radius_7dp = 0x7f0701e7;

  public static final int wbx_sdk_white_bg_corner_top_16dp = 0x7f0701e8;

  public static final int wbx_sdk_white_bg_corner_top_6dp = 0x7f0701e9;

  public static final int wbx_sdk_white_round_black_border = 0x7f0701ea;

  public static final int wbx_sdk_zxing_ic_close = 0x7f0701eb;

  public static final int wbx_sdk_zxing_ic_open = 0x7f0701ec;

  public static final int wbx_sdk_zxing_ic_photo = 0x7f0701ed;

  /**
   * Last entry, k = 448: 0x002e + 448 = 46 + 448 = 494 = 0x01ee. That gives 449 constants in all,
   * with the low half running without a gap from 0x002e to 0x01ee.
   */
  public static final int wbx_sdk_zxing_scan_ic_back = 0x7f0701ee;

  /**
   * Declaring this constructor stops Java from adding its implicit public default one. Nothing in
   * the class calls it, so no instance of this constants holder is ever created.
   */
  private R$drawable() {}
}
