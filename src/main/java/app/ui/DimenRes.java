/*
 * A table of named int constants that other classes pass to Android's Resources lookups. The shown
 * code uses one of them, the action bar height, which DimenUtils gives to
 * Resources.getDimensionPixelSize. The class has no methods and no state beyond these constants,
 * and being abstract it cannot be instantiated directly. Every value is a compile-time constant,
 * so the compiler copies the number into each caller, and a changed number takes effect there only
 * once that caller is recompiled. The values form one unbroken run that rises by one with each
 * declaration.
 */
package app.ui;

/**
 * The declarations follow the alphabetical order of their names, and the numbers rise with that
 * order, so a constant's position also gives its value: the n-th entry equals 2131099734 plus n
 * minus one.
 */
public abstract class DimenRes {

  /**
   * First value of the run, 2131099734. The last one, at the end of the class, is 2131099884,
   * which is 150 higher and matches the 151 constants declared.
   */
  public final static int asusres_action_bar_elevation = 2131099734;

  public final static int asusres_action_button_close_min_width = 2131099735;

  public final static int asusres_action_button_close_padding_end = 2131099736;

  public final static int asusres_action_button_close_padding_start = 2131099737;

  public final static int asusres_action_button_min_width = 2131099738;

  public final static int asusres_action_button_min_width_overflow = 2131099739;

  public final static int asusres_action_button_padding = 2131099740;

  public final static int asusres_actionbar_content_inset_with_nav = 2131099741;

  /**
   * DimenUtils.getActionBarHeight passes 2131099742 to getDimensionPixelSize, so changing this
   * number changes which resource that method measures. If the number is missing from the packaged
   * resources, the lookup throws Resources.NotFoundException.
   */
  public final static int asusres_actionbar_height = 2131099742;

  public final static int asusres_actionbar_searchview_height = 2131099743;

  public final static int asusres_actionbar_subtitle_text_size = 2131099744;

  public final static int asusres_actionbar_title_text_size = 2131099745;

  public final static int asusres_actionbar_title_text_size_oneline = 2131099746;

  public final static int asusres_actionmode_subtitle_text_size = 2131099747;

  public final static int asusres_actionmode_title_text_size = 2131099748;

  public final static int asusres_actionmode_title_text_size_oneline = 2131099749;

  public final static int asusres_activity_layout_horizontal_padding = 2131099750;

  public final static int asusres_activity_layout_padding_top = 2131099751;

  public final static int asusres_autocomplete_textview_text_size = 2131099752;

  public final static int asusres_bottom_sheet_dialog_title_bar_height = 2131099753;

  public final static int asusres_button_borderless_radius = 2131099754;

  /**
   * Worked check of the sequence rule: this is the 22nd declaration, so its value is 2131099734 +
   * 21 = 2131099755, as written.
   */
  public final static int asusres_button_height = 2131099755;

  public final static int asusres_button_padding_horizontal = 2131099756;

  public final static int asusres_button_padding_vertical = 2131099757;

  public final static int asusres_button_radius = 2131099758;

  public final static int asusres_button_ripple_alpha_dark = 2131099759;

  public final static int asusres_button_ripple_alpha_light = 2131099760;

  public final static int asusres_button_text_size = 2131099761;

  public final static int asusres_category_text_size = 2131099762;

  public final static int asusres_checkbox_text_left_padding = 2131099763;

  public final static int asusres_cn_big_title_header_height = 2131099764;

  public final static int asusres_cn_big_title_margin_bottom = 2131099765;

  public final static int asusres_cn_big_title_text_size = 2131099766;

  public final static int asusres_cn_big_title_three_lines_header_height = 2131099767;

  public final static int asusres_cn_big_title_two_lines_header_height = 2131099768;

  public final static int asusres_cn_preference_category_padding_top = 2131099769;

  /**
   * From here on, several names mention alpha, opacity or a dim amount rather than a size. The
   * Java side holds only an int ID, so the kind of value behind it depends on the resource it
   * identifies and on which Resources getter a caller uses.
   */
  public final static int asusres_dialog_background_dim_amount = 2131099770;

  public final static int asusres_dialog_button_min_height = 2131099771;

  public final static int asusres_dialog_button_text_size = 2131099772;

  public final static int asusres_dialog_content_no_title_spacer = 2131099773;

  public final static int asusres_dialog_content_scrollview_vertical_padding = 2131099774;

  public final static int asusres_dialog_content_vertical_padding = 2131099775;

  public final static int asusres_dialog_contentpanel_min_height = 2131099776;

  public final static int asusres_dialog_horizontal_padding = 2131099777;

  public final static int asusres_dialog_min_width_major = 2131099778;

  public final static int asusres_dialog_min_width_minor = 2131099779;

  public final static int asusres_dialog_preferred_padding = 2131099780;

  public final static int asusres_dialog_title_padding_top = 2131099781;

  /**
   * Another worked entry: this is the 49th declaration, and 2131099734 + 48 gives 2131099782.
   */
  public final static int asusres_dialog_title_text_size = 2131099782;

  public final static int asusres_dialog_vertical_padding = 2131099783;

  public final static int asusres_disabled_alpha_dark = 2131099784;

  public final static int asusres_disabled_alpha_light = 2131099785;

  public final static int asusres_drawer_category_height = 2131099786;

  public final static int asusres_drawer_category_padding_top = 2131099787;

  public final static int asusres_drawer_icon_size = 2131099788;

  public final static int asusres_drawer_item_height = 2131099789;

  public final static int asusres_drawer_width = 2131099790;

  public final static int asusres_dropdown_horizontal_offset = 2131099791;

  public final static int asusres_dropdown_vertical_offset = 2131099792;

  public final static int asusres_empty_page_horizontal_padding = 2131099793;

  public final static int asusres_empty_page_widget_vertical_padding = 2131099794;

  public final static int asusres_expandable_list_item_indicator_left = 2131099795;

  public final static int asusres_expandable_list_item_padding_left = 2131099796;

  public final static int asusres_floating_button_remove_layout_height = 2131099797;

  public final static int asusres_floating_button_remove_padding_bottom = 2131099798;

  public final static int asusres_floating_button_remove_size = 2131099799;

  public final static int asusres_floating_button_remove_trigger_padding_bottom = 2131099800;

  public final static int asusres_floating_button_remove_trigger_size = 2131099801;

  public final static int asusres_floating_button_remove_zone = 2131099802;

  /**
   * The values are consecutive and in name order. Keeping both true means a constant added in its
   * alphabetical place shifts every later value up by one. Appending at the end keeps the existing
   * numbers but breaks the name order.
   */
  public final static int asusres_list_big_icon_size = 2131099803;

  public final static int asusres_list_divider_thickness = 2131099804;

  public final static int asusres_list_item_min_height = 2131099805;

  public final static int asusres_list_item_one_title_padding_bottom = 2131099806;

  public final static int asusres_list_item_vertical_padding = 2131099807;

  public final static int asusres_list_medium_icon_size = 2131099808;

  public final static int asusres_list_preferred_item_padding = 2131099809;

  public final static int asusres_list_small_icon_size = 2131099810;

  public final static int asusres_list_title_padding_bottom = 2131099811;

  /**
   * Each constant is public, static and final, so any class reads it as DimenRes followed by the
   * field name, needs no instance, and cannot reassign it. This entry is the 79th and holds
   * 2131099734 + 78 = 2131099812.
   */
  public final static int asusres_main_switch_title_margin = 2131099812;

  public final static int asusres_master_switch_text_size = 2131099813;

  public final static int asusres_min_switch_bar_height = 2131099814;

  public final static int asusres_permission_request_dialog_banner_height = 2131099815;

  public final static int asusres_permission_request_dialog_description_margin_bottom = 2131099816;

  public final static int asusres_permission_request_dialog_description_margin_top = 2131099817;

  public final static int asusres_permission_request_dialog_description_text_size = 2131099818;

  public final static int asusres_permission_request_dialog_horizontal_padding = 2131099819;

  public final static int asusres_permission_request_dialog_icon_bg_size = 2131099820;

  public final static int asusres_permission_request_dialog_icon_size = 2131099821;

  public final static int asusres_permission_request_dialog_title_text_size = 2131099822;

  public final static int asusres_permission_request_full_page_buttons_layout_padding_bottom = 2131099823;

  public final static int asusres_permission_request_full_page_buttons_layout_padding_top = 2131099824;

  public final static int asusres_permission_request_full_page_image_height = 2131099825;

  public final static int asusres_permission_request_full_page_image_margin_top = 2131099826;

  public final static int asusres_permission_request_full_page_layout_horizontal_padding = 2131099827;

  public final static int asusres_permission_request_full_page_padding_top = 2131099828;

  public final static int asusres_permission_request_full_page_title_margin_bottom = 2131099829;

  /**
   * Every value is positive and fits in a signed int: the largest, 2131099884, is 16383763 below
   * Integer.MAX_VALUE of 2147483647. Being positive, each one passes the resourceId > 0 test that
   * DimenUtils applies to looked-up identifiers.
   */
  public final static int asusres_preference_category_height = 2131099830;

  public final static int asusres_preference_category_line_margin_start = 2131099831;

  public final static int asusres_preference_category_padding_top = 2131099832;

  public final static int asusres_preference_category_title_margin_start = 2131099833;

  public final static int asusres_preference_category_title_margin_top = 2131099834;

  public final static int asusres_preference_icon_margin_end = 2131099835;

  public final static int asusres_preference_icon_size = 2131099836;

  public final static int asusres_preference_indent = 2131099837;

  public final static int asusres_preference_min_height = 2131099838;

  public final static int asusres_preference_vertical_padding = 2131099839;

  public final static int asusres_preference_widget_size = 2131099840;

  public final static int asusres_primary_text_size = 2131099841;

  public final static int asusres_progress_bar_height_material = 2131099842;

  public final static int asusres_progress_bar_radius = 2131099843;

  public final static int asusres_progress_bar_size_medium = 2131099844;

  public final static int asusres_radiobutton_text_left_padding = 2131099845;

  /**
   * The five ripple constants from here take 2131099846 through 2131099850 in name order. The
   * numbers carry no pattern that tells one state from another, so a caller must use the exact
   * field it needs.
   */
  public final static int asusres_ripple_default_alpha = 2131099846;

  public final static int asusres_ripple_focused_alpha = 2131099847;

  public final static int asusres_ripple_hovered_alpha = 2131099848;

  public final static int asusres_ripple_pressed_alpha = 2131099849;

  public final static int asusres_ripple_selectable_pressed_alpha = 2131099850;

  public final static int asusres_scrubber_progress_radius = 2131099851;

  public final static int asusres_scrubber_ripple_radius = 2131099852;

  public final static int asusres_scrubber_track_background_alpha_dark = 2131099853;

  public final static int asusres_scrubber_track_background_alpha_light = 2131099854;

  public final static int asusres_scrubber_track_background_disabled_alpha_dark = 2131099855;

  public final static int asusres_scrubber_track_background_disabled_alpha_light = 2131099856;

  public final static int asusres_secondary_text_size = 2131099857;

  public final static int asusres_seekbar_track_progress_height_material = 2131099858;

  public final static int asusres_select_dialog_item_vertical_padding = 2131099859;

  public final static int asusres_spinner_text_horizontal_padding = 2131099860;

  public final static int asusres_switch_bar_radius = 2131099861;

  public final static int asusres_switch_minimum_touch_target = 2131099862;

  public final static int asusres_switch_ripple_radius = 2131099863;

  public final static int asusres_switchbar_margin = 2131099864;

  public final static int asusres_switchbar_margin_end = 2131099865;

  public final static int asusres_switchbar_margin_start = 2131099866;

  public final static int asusres_switchbar_subsettings_margin_end = 2131099867;

  public final static int asusres_switchbar_subsettings_margin_start = 2131099868;

  /**
   * These four state-layer opacity constants hold four consecutive values, 2131099869 to
   * 2131099872, because names with a shared prefix sit next to each other in alphabetical order.
   */
  public final static int asusres_sys_state_dragged_state_layer_opacity = 2131099869;

  public final static int asusres_sys_state_focus_state_layer_opacity = 2131099870;

  public final static int asusres_sys_state_hover_state_layer_opacity = 2131099871;

  public final static int asusres_sys_state_pressed_state_layer_opacity = 2131099872;

  public final static int asusres_tab_fading_edge_length = 2131099873;

  public final static int asusres_tab_indicator_bar_height = 2131099874;

  public final static int asusres_tab_indicator_height = 2131099875;

  public final static int asusres_tab_indicator_horizontal_padding = 2131099876;

  public final static int asusres_tab_indicator_min_width = 2131099877;

  public final static int asusres_tab_indicator_text_size = 2131099878;

  public final static int asusres_tab_underline_height = 2131099879;

  public final static int asusres_widget_horizontal_padding = 2131099880;

  public final static int asusres_widget_inset_bottom = 2131099881;

  public final static int asusres_widget_inset_left = 2131099882;

  public final static int asusres_widget_inset_right = 2131099883;

  /**
   * Last and highest value. A constant appended after it would take 2131099885 to continue the
   * run.
   */
  public final static int asusres_widget_inset_top = 2131099884;
}
