/*
 * Gives each drawable name in this package a fixed int value for other code to read statically,
 * with no methods, no instance state and nothing that changes after class initialization. Every
 * value is distinct, and the values rise in the same order as the names, from 2131165236 at the
 * first constant to 2131165783 at the last, with some integers in that span left without a name.
 * All but two fields are compile-time constants, whose values are copied into each class that
 * reads them when that class is compiled. The two fields assigned in static blocks are read at run
 * time instead, and reading them makes the JVM initialize this class first.
 */
package res.drawable;

/**
 * Declared abstract, so it cannot be created with new, but it keeps the implicit constructor and
 * can still be subclassed. No member needs an instance, because every field is static. Callers
 * read values as DrawableResources.name, and a subclass would inherit these same fields rather
 * than get its own copies. All values are positive, so code that uses 0 or -1 to mean "no
 * drawable" never confuses that marker with a real entry.
 */
public abstract class DrawableResources {
			/**
			 * Sets the low end of the range at 2131165236. Through abc_vector_test, each following
			 * line is exactly one higher, so this opening group of 79 constants ends at 2131165236
			 * + 78 = 2131165314. To keep values unique and in name order, a new name placed
			 * between two neighbours with consecutive values needs a value that is already free,
			 * or an existing value has to change.
			 */
			public static final int abc_ab_share_pack_mtrl_alpha = 2131165236;
			public static final int abc_action_bar_item_background_material = 2131165237;
			public static final int abc_btn_borderless_material = 2131165238;
			public static final int abc_btn_check_material = 2131165239;
			public static final int abc_btn_check_material_anim = 2131165240;
			/**
			 * abc_btn_check_to_on_mtrl_000 and abc_btn_check_to_on_mtrl_015 are separate names
			 * with adjacent values, 2131165241 and 2131165242. The numeric suffix plays no part in
			 * the value, so no code should compute a value from a name's suffix. The only way to
			 * get the value is to read the field.
			 */
			public static final int abc_btn_check_to_on_mtrl_000 = 2131165241;
			public static final int abc_btn_check_to_on_mtrl_015 = 2131165242;
			public static final int abc_btn_colored_material = 2131165243;
			public static final int abc_btn_default_mtrl_shape = 2131165244;
			public static final int abc_btn_radio_material = 2131165245;
			public static final int abc_btn_radio_material_anim = 2131165246;
			public static final int abc_btn_radio_to_on_mtrl_000 = 2131165247;
			public static final int abc_btn_radio_to_on_mtrl_015 = 2131165248;
			/**
			 * The suffixes _00001 and _00012 are also unrelated to the values: these two names
			 * hold 2131165249 and 2131165250, one apart, even though the suffixes differ by
			 * eleven.
			 */
			public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165249;
			public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165250;
			public static final int abc_cab_background_internal_bg = 2131165251;
			public static final int abc_cab_background_top_material = 2131165252;
			public static final int abc_cab_background_top_mtrl_alpha = 2131165253;
			public static final int abc_control_background_material = 2131165254;
			public static final int abc_dialog_material_background = 2131165255;
			public static final int abc_edit_text_material = 2131165256;
			public static final int abc_ic_ab_back_material = 2131165257;
			public static final int abc_ic_arrow_drop_right_black_24dp = 2131165258;
			public static final int abc_ic_clear_material = 2131165259;
			public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165260;
			public static final int abc_ic_go_search_api_material = 2131165261;
			public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165262;
			public static final int abc_ic_menu_cut_mtrl_alpha = 2131165263;
			public static final int abc_ic_menu_overflow_material = 2131165264;
			public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165265;
			public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165266;
			public static final int abc_ic_menu_share_mtrl_alpha = 2131165267;
			public static final int abc_ic_search_api_material = 2131165268;
			public static final int abc_ic_voice_search_api_material = 2131165269;
			public static final int abc_item_background_holo_dark = 2131165270;
			public static final int abc_item_background_holo_light = 2131165271;
			public static final int abc_list_divider_material = 2131165272;
			public static final int abc_list_divider_mtrl_alpha = 2131165273;
			public static final int abc_list_focused_holo = 2131165274;
			public static final int abc_list_longpressed_holo = 2131165275;
			public static final int abc_list_pressed_holo_dark = 2131165276;
			public static final int abc_list_pressed_holo_light = 2131165277;
			public static final int abc_list_selector_background_transition_holo_dark = 2131165278;
			public static final int abc_list_selector_background_transition_holo_light = 2131165279;
			public static final int abc_list_selector_disabled_holo_dark = 2131165280;
			public static final int abc_list_selector_disabled_holo_light = 2131165281;
			public static final int abc_list_selector_holo_dark = 2131165282;
			public static final int abc_list_selector_holo_light = 2131165283;
			public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165284;
			public static final int abc_popup_background_mtrl_mult = 2131165285;
			public static final int abc_ratingbar_indicator_material = 2131165286;
			public static final int abc_ratingbar_material = 2131165287;
			public static final int abc_ratingbar_small_material = 2131165288;
			public static final int abc_scrubber_control_off_mtrl_alpha = 2131165289;
			public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165290;
			public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165291;
			public static final int abc_scrubber_primary_mtrl_alpha = 2131165292;
			public static final int abc_scrubber_track_mtrl_alpha = 2131165293;
			public static final int abc_seekbar_thumb_material = 2131165294;
			public static final int abc_seekbar_tick_mark_material = 2131165295;
			public static final int abc_seekbar_track_material = 2131165296;
			public static final int abc_spinner_mtrl_am_alpha = 2131165297;
			public static final int abc_spinner_textfield_background_material = 2131165298;
			public static final int abc_star_black_48dp = 2131165299;
			public static final int abc_star_half_black_48dp = 2131165300;
			public static final int abc_switch_thumb_material = 2131165301;
			public static final int abc_switch_track_mtrl_alpha = 2131165302;
			public static final int abc_tab_indicator_material = 2131165303;
			public static final int abc_tab_indicator_mtrl_alpha = 2131165304;
			public static final int abc_text_cursor_material = 2131165305;
			public static final int abc_text_select_handle_left_mtrl = 2131165306;
			public static final int abc_text_select_handle_middle_mtrl = 2131165307;
			public static final int abc_text_select_handle_right_mtrl = 2131165308;
			public static final int abc_textfield_activated_mtrl_alpha = 2131165309;
			public static final int abc_textfield_default_mtrl_alpha = 2131165310;
			public static final int abc_textfield_search_activated_mtrl_alpha = 2131165311;
			public static final int abc_textfield_search_default_mtrl_alpha = 2131165312;
			public static final int abc_textfield_search_material = 2131165313;
			/**
			 * Last constant before the first gap. The next value jumps from 2131165314 to
			 * 2131165336.
			 */
			public static final int abc_vector_test = 2131165314;
			/**
			 * No field in this class holds any of the 21 integers from 2131165315 through
			 * 2131165335. Code that scans these fields for a value in that span finds nothing, and
			 * code that assumes every integer between the lowest and highest value has a name will
			 * fail here. This constant starts a second prefix group whose values continue one at a
			 * time, with no gap, until 2131165373 at the end of the radio-off sequence.
			 */
			public static final int asusres_btn_borderless_material = 2131165336;
			public static final int asusres_btn_borderless_material_shape = 2131165337;
			public static final int asusres_btn_check_indeterminate_material = 2131165338;
			public static final int asusres_btn_check_indeterminate_mtrl = 2131165339;
			public static final int asusres_btn_check_material_anim_dark = 2131165340;
			public static final int asusres_btn_check_material_anim_light = 2131165341;
			/**
			 * The sixteen names ending _000 through _015 in this run take consecutive values from
			 * 2131165342 to 2131165357. That is 2131165342 + 15 at the last one, and it holds
			 * because each line adds one.
			 */
			public static final int asusres_btn_check_to_off_mtrl_000 = 2131165342;
			public static final int asusres_btn_check_to_off_mtrl_001 = 2131165343;
			public static final int asusres_btn_check_to_off_mtrl_002 = 2131165344;
			public static final int asusres_btn_check_to_off_mtrl_003 = 2131165345;
			public static final int asusres_btn_check_to_off_mtrl_004 = 2131165346;
			public static final int asusres_btn_check_to_off_mtrl_005 = 2131165347;
			public static final int asusres_btn_check_to_off_mtrl_006 = 2131165348;
			public static final int asusres_btn_check_to_off_mtrl_007 = 2131165349;
			public static final int asusres_btn_check_to_off_mtrl_008 = 2131165350;
			public static final int asusres_btn_check_to_off_mtrl_009 = 2131165351;
			public static final int asusres_btn_check_to_off_mtrl_010 = 2131165352;
			public static final int asusres_btn_check_to_off_mtrl_011 = 2131165353;
			public static final int asusres_btn_check_to_off_mtrl_012 = 2131165354;
			public static final int asusres_btn_check_to_off_mtrl_013 = 2131165355;
			public static final int asusres_btn_check_to_off_mtrl_014 = 2131165356;
			public static final int asusres_btn_check_to_off_mtrl_015 = 2131165357;
			/**
			 * The matching _to_on_ run of sixteen names follows straight on from the previous run.
			 * It starts at 2131165358 and ends at 2131165358 + 15 = 2131165373, with nothing
			 * between the two runs.
			 */
			public static final int asusres_btn_check_to_on_mtrl_000 = 2131165358;
			public static final int asusres_btn_check_to_on_mtrl_001 = 2131165359;
			public static final int asusres_btn_check_to_on_mtrl_002 = 2131165360;
			public static final int asusres_btn_check_to_on_mtrl_003 = 2131165361;
			public static final int asusres_btn_check_to_on_mtrl_004 = 2131165362;
			public static final int asusres_btn_check_to_on_mtrl_005 = 2131165363;
			public static final int asusres_btn_check_to_on_mtrl_006 = 2131165364;
			public static final int asusres_btn_check_to_on_mtrl_007 = 2131165365;
			public static final int asusres_btn_check_to_on_mtrl_008 = 2131165366;
			public static final int asusres_btn_check_to_on_mtrl_009 = 2131165367;
			public static final int asusres_btn_check_to_on_mtrl_010 = 2131165368;
			public static final int asusres_btn_check_to_on_mtrl_011 = 2131165369;
			public static final int asusres_btn_check_to_on_mtrl_012 = 2131165370;
			public static final int asusres_btn_check_to_on_mtrl_013 = 2131165371;
			public static final int asusres_btn_check_to_on_mtrl_014 = 2131165372;
			public static final int asusres_btn_check_to_on_mtrl_015 = 2131165373;
			/**
			 * From here the values go up by exactly one per line, with no gap, for 233 constants.
			 * The run ends at 2131165606 on asusresx_spinner_background_material_light, which is
			 * 2131165374 + 232. The change of prefix partway through does not break the sequence.
			 */
			public static final int asusres_btn_default_material = 2131165374;
			public static final int asusres_btn_default_material_dark = 2131165375;
			public static final int asusres_btn_default_material_light = 2131165376;
			public static final int asusres_btn_default_normal_mtrl = 2131165377;
			public static final int asusres_btn_default_shape_material = 2131165378;
			public static final int asusres_btn_floating_remove = 2131165379;
			public static final int asusres_btn_floating_remove_bg = 2131165380;
			public static final int asusres_btn_outlined_material = 2131165381;
			public static final int asusres_btn_outlined_material_dark = 2131165382;
			public static final int asusres_btn_outlined_material_light = 2131165383;
			public static final int asusres_btn_outlined_shape_material = 2131165384;
			public static final int asusres_btn_radio_material_anim_dark = 2131165385;
			public static final int asusres_btn_radio_material_anim_light = 2131165386;
			/**
			 * Another sixteen-name run, suffixes _000 to _015, holding 2131165387 through
			 * 2131165402. It sits directly after the two animation names above it, which hold
			 * 2131165385 and 2131165386.
			 */
			public static final int asusres_btn_radio_to_off_mtrl_000 = 2131165387;
			public static final int asusres_btn_radio_to_off_mtrl_001 = 2131165388;
			public static final int asusres_btn_radio_to_off_mtrl_002 = 2131165389;
			public static final int asusres_btn_radio_to_off_mtrl_003 = 2131165390;
			public static final int asusres_btn_radio_to_off_mtrl_004 = 2131165391;
			public static final int asusres_btn_radio_to_off_mtrl_005 = 2131165392;
			public static final int asusres_btn_radio_to_off_mtrl_006 = 2131165393;
			public static final int asusres_btn_radio_to_off_mtrl_007 = 2131165394;
			public static final int asusres_btn_radio_to_off_mtrl_008 = 2131165395;
			public static final int asusres_btn_radio_to_off_mtrl_009 = 2131165396;
			public static final int asusres_btn_radio_to_off_mtrl_010 = 2131165397;
			public static final int asusres_btn_radio_to_off_mtrl_011 = 2131165398;
			public static final int asusres_btn_radio_to_off_mtrl_012 = 2131165399;
			public static final int asusres_btn_radio_to_off_mtrl_013 = 2131165400;
			public static final int asusres_btn_radio_to_off_mtrl_014 = 2131165401;
			public static final int asusres_btn_radio_to_off_mtrl_015 = 2131165402;
			/**
			 * The second sixteen-name radio run goes from 2131165403 to 2131165418. It ends one
			 * below the dialog background constant that follows, so both radio runs together cover
			 * 32 consecutive values.
			 */
			public static final int asusres_btn_radio_to_on_mtrl_000 = 2131165403;
			public static final int asusres_btn_radio_to_on_mtrl_001 = 2131165404;
			public static final int asusres_btn_radio_to_on_mtrl_002 = 2131165405;
			public static final int asusres_btn_radio_to_on_mtrl_003 = 2131165406;
			public static final int asusres_btn_radio_to_on_mtrl_004 = 2131165407;
			public static final int asusres_btn_radio_to_on_mtrl_005 = 2131165408;
			public static final int asusres_btn_radio_to_on_mtrl_006 = 2131165409;
			public static final int asusres_btn_radio_to_on_mtrl_007 = 2131165410;
			public static final int asusres_btn_radio_to_on_mtrl_008 = 2131165411;
			public static final int asusres_btn_radio_to_on_mtrl_009 = 2131165412;
			public static final int asusres_btn_radio_to_on_mtrl_010 = 2131165413;
			public static final int asusres_btn_radio_to_on_mtrl_011 = 2131165414;
			public static final int asusres_btn_radio_to_on_mtrl_012 = 2131165415;
			public static final int asusres_btn_radio_to_on_mtrl_013 = 2131165416;
			public static final int asusres_btn_radio_to_on_mtrl_014 = 2131165417;
			public static final int asusres_btn_radio_to_on_mtrl_015 = 2131165418;
			public static final int asusres_dialog_background_material = 2131165419;
			public static final int asusres_drawer_item_dark = 2131165420;
			public static final int asusres_drawer_item_light = 2131165421;
			public static final int asusres_drawer_list_divider_dark = 2131165422;
			public static final int asusres_drawer_list_divider_light = 2131165423;
			public static final int asusres_drawer_list_divider_rog_dark = 2131165424;
			public static final int asusres_drawer_list_divider_rog_light = 2131165425;
			public static final int asusres_edit_text_material = 2131165426;
			public static final int asusres_edit_text_material_dark = 2131165427;
			public static final int asusres_edit_text_material_light = 2131165428;
			public static final int asusres_edit_text_material_rog_dark = 2131165429;
			public static final int asusres_expander_close_mtrl = 2131165430;
			public static final int asusres_expander_group_material_dark = 2131165431;
			public static final int asusres_expander_group_material_light = 2131165432;
			public static final int asusres_expander_open_mtrl = 2131165433;
			public static final int asusres_ic_ab_back_material = 2131165434;
			public static final int asusres_ic_ab_clear_search_api_material = 2131165435;
			public static final int asusres_ic_ab_clear_search_material = 2131165436;
			public static final int asusres_ic_ab_commit_search_api_material = 2131165437;
			public static final int asusres_ic_ab_go_search_api_material = 2131165438;
			public static final int asusres_ic_ab_search_api_material = 2131165439;
			public static final int asusres_ic_ab_voice_search_api_material = 2131165440;
			public static final int asusres_ic_aser_ruler_permission_request_dialog = 2131165441;
			public static final int asusres_ic_calendar_permission_request_dialog = 2131165442;
			public static final int asusres_ic_call_logs_permission_request_dialog = 2131165443;
			public static final int asusres_ic_camera_permission_request_dialog = 2131165444;
			public static final int asusres_ic_cancel_material = 2131165445;
			public static final int asusres_ic_clear_search_api_disabled_material = 2131165446;
			public static final int asusres_ic_clear_search_api_material = 2131165447;
			public static final int asusres_ic_clear_search_material = 2131165448;
			public static final int asusres_ic_collective_permission_request_dialog = 2131165449;
			public static final int asusres_ic_commit_search_api_material = 2131165450;
			public static final int asusres_ic_contacts_permission_request_dialog = 2131165451;
			public static final int asusres_ic_done_material = 2131165452;
			public static final int asusres_ic_go_search_api_material = 2131165453;
			public static final int asusres_ic_info = 2131165454;
			public static final int asusres_ic_location_permission_request_dialog = 2131165455;
			public static final int asusres_ic_menu_copy_material = 2131165456;
			public static final int asusres_ic_menu_cut_material = 2131165457;
			public static final int asusres_ic_menu_moreoverflow_material = 2131165458;
			public static final int asusres_ic_menu_paste_material = 2131165459;
			public static final int asusres_ic_menu_search_material = 2131165460;
			public static final int asusres_ic_menu_selectall_material = 2131165461;
			public static final int asusres_ic_menu_share_material = 2131165462;
			public static final int asusres_ic_microphone_permission_request_dialog = 2131165463;
			public static final int asusres_ic_notifications_permission_request_dialog = 2131165464;
			public static final int asusres_ic_phone_permission_request_dialog = 2131165465;
			public static final int asusres_ic_photos_videos_permission_request_dialog = 2131165466;
			public static final int asusres_ic_preference_go = 2131165467;
			public static final int asusres_ic_search_api_material = 2131165468;
			public static final int asusres_ic_sms_permission_request_dialog = 2131165469;
			public static final int asusres_ic_storage_permission_request_dialog = 2131165470;
			public static final int asusres_ic_voice_search_api_material = 2131165471;
			/**
			 * The divider names with and without size and theme suffixes are ordered only by the
			 * name text. For example, _rog_dark at 2131165480 sorts after the medium-icon names at
			 * 2131165477 to 2131165479 and before the small-icon names from 2131165481.
			 */
			public static final int asusres_list_divider_big_icon_with_padding_dark = 2131165472;
			public static final int asusres_list_divider_big_icon_with_padding_light = 2131165473;
			public static final int asusres_list_divider_big_icon_with_padding_rog_dark = 2131165474;
			public static final int asusres_list_divider_dark = 2131165475;
			public static final int asusres_list_divider_light = 2131165476;
			public static final int asusres_list_divider_medium_icon_with_padding_dark = 2131165477;
			public static final int asusres_list_divider_medium_icon_with_padding_light = 2131165478;
			public static final int asusres_list_divider_medium_icon_with_padding_rog_dark = 2131165479;
			public static final int asusres_list_divider_rog_dark = 2131165480;
			public static final int asusres_list_divider_small_icon_with_padding_dark = 2131165481;
			public static final int asusres_list_divider_small_icon_with_padding_light = 2131165482;
			public static final int asusres_list_divider_small_icon_with_padding_rog_dark = 2131165483;
			public static final int asusres_master_switch_background_off_material = 2131165484;
			public static final int asusres_master_switch_background_on_material = 2131165485;
			public static final int asusres_permission_image = 2131165486;
			public static final int asusres_permission_request_dialog_icon_bg = 2131165487;
			public static final int asusres_popup_background_material = 2131165488;
			public static final int asusres_progress_horizontal_material = 2131165489;
			public static final int asusres_progress_indeterminate_anim_medium_rogphone = 2131165490;
			public static final int asusres_progress_indeterminate_horizontal_material = 2131165491;
			public static final int asusres_scrubber_bg_ripple_material = 2131165492;
			public static final int asusres_scrubber_bg_ripple_material_dark = 2131165493;
			public static final int asusres_scrubber_bg_ripple_material_light = 2131165494;
			public static final int asusres_scrubber_progress_horizontal_material_dark = 2131165495;
			public static final int asusres_scrubber_progress_horizontal_material_light = 2131165496;
			public static final int asusres_searchview_divider_ab_dark = 2131165497;
			public static final int asusres_searchview_divider_ab_light = 2131165498;
			public static final int asusres_seekbar_thumb_disabled = 2131165499;
			public static final int asusres_seekbar_thumb_material_anim = 2131165500;
			public static final int asusres_seekbar_thumb_pressed_to_unpressed = 2131165501;
			public static final int asusres_seekbar_thumb_pressed_to_unpressed_animation = 2131165502;
			public static final int asusres_seekbar_thumb_unpressed_to_pressed = 2131165503;
			public static final int asusres_seekbar_thumb_unpressed_to_pressed_animation = 2131165504;
			public static final int asusres_spinner_ab_arrow_mtrl = 2131165505;
			public static final int asusres_spinner_ab_background_material_dark = 2131165506;
			public static final int asusres_spinner_ab_background_material_light = 2131165507;
			public static final int asusres_spinner_arrow_mtrl = 2131165508;
			public static final int asusres_spinner_background_material_dark = 2131165509;
			public static final int asusres_spinner_background_material_light = 2131165510;
			public static final int asusres_spinner_background_material_rog_dark = 2131165511;
			public static final int asusres_spinner_bg_mtrl = 2131165512;
			public static final int asusres_spinner_strokes_mtrl = 2131165513;
			public static final int asusres_switch_bar_bg_off = 2131165514;
			public static final int asusres_switch_bar_bg_on = 2131165515;
			public static final int asusres_switch_control_background_material_dark = 2131165516;
			public static final int asusres_switch_control_background_material_light = 2131165517;
			public static final int asusres_switch_thumb_material_dark = 2131165518;
			public static final int asusres_switch_thumb_material_light = 2131165519;
			public static final int asusres_switch_track_material_dark = 2131165520;
			public static final int asusres_switch_track_material_light = 2131165521;
			public static final int asusres_switch_track_mtrl_alpha = 2131165522;
			public static final int asusres_textfield_search_material_dark = 2131165523;
			public static final int asusres_textfield_search_material_light = 2131165524;
			public static final int asusres_textfield_search_material_rog_dark = 2131165525;
			public static final int asusres_textfield_search_material_rog_light = 2131165526;
			public static final int asusres_textfield_strokes_activated_mtrl = 2131165527;
			public static final int asusres_textfield_strokes_default_mtrl = 2131165528;
			public static final int asusres_vector_drawable_progress_indeterminate_horizontal = 2131165529;
			/**
			 * A third prefix group begins here at 2131165530, exactly one above 2131165529 on the
			 * last constant of the previous group. The underscore sorts before the letter x, so
			 * the shorter prefix's names all come first. Name order and value order still agree
			 * across the boundary.
			 */
			public static final int asusresx_bottom_navigation_background_dark = 2131165530;
			public static final int asusresx_bottom_navigation_background_light = 2131165531;
			public static final int asusresx_bottom_navigation_background_rog_dark = 2131165532;
			public static final int asusresx_bottom_navigation_background_rog_light = 2131165533;
			public static final int asusresx_bottom_navigation_divider_dark = 2131165534;
			public static final int asusresx_bottom_navigation_divider_light = 2131165535;
			public static final int asusresx_bottom_navigation_divider_rog_dark = 2131165536;
			public static final int asusresx_btn_check_indeterminate_material = 2131165537;
			public static final int asusresx_btn_check_material_anim_dark = 2131165538;
			public static final int asusresx_btn_check_material_anim_light = 2131165539;
			public static final int asusresx_btn_default_material = 2131165540;
			public static final int asusresx_btn_default_material_dark = 2131165541;
			public static final int asusresx_btn_default_material_light = 2131165542;
			public static final int asusresx_btn_floating_remove = 2131165543;
			public static final int asusresx_btn_floating_remove_bg = 2131165544;
			public static final int asusresx_btn_radio_material_anim_dark = 2131165545;
			public static final int asusresx_btn_radio_material_anim_light = 2131165546;
			public static final int asusresx_dialog_background_material = 2131165547;
			public static final int asusresx_edit_text_material = 2131165548;
			public static final int asusresx_edit_text_material_dark = 2131165549;
			public static final int asusresx_edit_text_material_light = 2131165550;
			public static final int asusresx_ic_ab_back_material = 2131165551;
			public static final int asusresx_ic_ab_clear_search_api_material = 2131165552;
			public static final int asusresx_ic_ab_clear_search_material = 2131165553;
			public static final int asusresx_ic_ab_commit_search_api_material = 2131165554;
			public static final int asusresx_ic_ab_go_search_api_material = 2131165555;
			public static final int asusresx_ic_ab_search_api_material = 2131165556;
			public static final int asusresx_ic_ab_voice_search_api_material = 2131165557;
			public static final int asusresx_ic_aser_ruler_permission_request_dialog = 2131165558;
			public static final int asusresx_ic_calendar_permission_request_dialog = 2131165559;
			public static final int asusresx_ic_call_logs_permission_request_dialog = 2131165560;
			public static final int asusresx_ic_camera_permission_request_dialog = 2131165561;
			public static final int asusresx_ic_cancel_material = 2131165562;
			public static final int asusresx_ic_clear_search_api_disabled_material = 2131165563;
			public static final int asusresx_ic_clear_search_material = 2131165564;
			public static final int asusresx_ic_collective_permission_request_dialog = 2131165565;
			public static final int asusresx_ic_commit_search_api_material = 2131165566;
			public static final int asusresx_ic_contacts_permission_request_dialog = 2131165567;
			public static final int asusresx_ic_done_material = 2131165568;
			public static final int asusresx_ic_fab_add = 2131165569;
			public static final int asusresx_ic_go_search_api_material = 2131165570;
			public static final int asusresx_ic_info = 2131165571;
			public static final int asusresx_ic_location_permission_request_dialog = 2131165572;
			public static final int asusresx_ic_menu_copy_material = 2131165573;
			public static final int asusresx_ic_menu_cut_material = 2131165574;
			public static final int asusresx_ic_menu_moreoverflow_material = 2131165575;
			public static final int asusresx_ic_menu_paste_material = 2131165576;
			public static final int asusresx_ic_menu_search_material = 2131165577;
			public static final int asusresx_ic_menu_selectall_material = 2131165578;
			public static final int asusresx_ic_menu_share_material = 2131165579;
			public static final int asusresx_ic_microphone_permission_request_dialog = 2131165580;
			public static final int asusresx_ic_notifications_permission_request_dialog = 2131165581;
			public static final int asusresx_ic_phone_permission_request_dialog = 2131165582;
			public static final int asusresx_ic_photos_videos_permission_request_dialog = 2131165583;
			public static final int asusresx_ic_preference_go = 2131165584;
			public static final int asusresx_ic_search_api_material = 2131165585;
			public static final int asusresx_ic_sms_permission_request_dialog = 2131165586;
			public static final int asusresx_ic_storage_permission_request_dialog = 2131165587;
			public static final int asusresx_ic_voice_search_api_material = 2131165588;
			public static final int asusresx_list_divider_dark = 2131165589;
			public static final int asusresx_list_divider_light = 2131165590;
			public static final int asusresx_list_divider_material_dark = 2131165591;
			public static final int asusresx_list_divider_material_light = 2131165592;
			public static final int asusresx_master_switch_background_off_material = 2131165593;
			public static final int asusresx_master_switch_background_on_material = 2131165594;
			public static final int asusresx_permission_image = 2131165595;
			public static final int asusresx_permission_request_dialog_icon_bg = 2131165596;
			public static final int asusresx_popup_background_material = 2131165597;
			public static final int asusresx_scrubber_bg_ripple_material_dark = 2131165598;
			public static final int asusresx_scrubber_bg_ripple_material_light = 2131165599;
			public static final int asusresx_scrubber_progress_horizontal_material_dark = 2131165600;
			public static final int asusresx_scrubber_progress_horizontal_material_light = 2131165601;
			public static final int asusresx_seekbar_thumb_material_anim = 2131165602;
			public static final int asusresx_spinner_ab_background_material_dark = 2131165603;
			public static final int asusresx_spinner_ab_background_material_light = 2131165604;
			public static final int asusresx_spinner_background_material_dark = 2131165605;
			public static final int asusresx_spinner_background_material_light = 2131165606;
			/**
			 * This is a blank final: it has no initializer and gets its value in the static block
			 * below. A static final field assigned outside its declaration is not a constant
			 * variable in Java. So its value is not copied into callers, it cannot be a case label
			 * in a switch or an annotation element value, and each read is a real field access
			 * that first triggers initialization of this class.
			 */
			public static final int asusresx_switch_bar_bg_off;
			/**
			 * Static blocks run once, in textual order, when the class is initialized. This one
			 * has to assign the field exactly once, or the class will not compile. A reader in
			 * another class waits for initialization to finish and so sees 2131165607, not the
			 * default 0.
			 */
			static
			{
				// Continues the one-step sequence: 2131165606 on the previous constant, plus one.
				asusresx_switch_bar_bg_off = 2131165607;
			}
			/**
			 * Same pattern as the off field above: a blank final assigned in its own static block,
			 * so it is also read at run time rather than copied into callers. Its value,
			 * 2131165608, is one above its partner's.
			 */
			public static final int asusresx_switch_bar_bg_on;
			/**
			 * Runs after the first static block because it comes later in the source. Neither
			 * block reads the other's field, so their order has no visible effect on the result.
			 */
			static
			{
				asusresx_switch_bar_bg_on = 2131165608;
			}
			/**
			 * Compile-time constants resume here, with values copied into callers again. These
			 * eight lines go from 2131165609 to 2131165616 and flow straight into the next prefix
			 * at 2131165617.
			 */
			public static final int asusresx_switch_control_background_material_dark = 2131165609;
			public static final int asusresx_switch_control_background_material_light = 2131165610;
			public static final int asusresx_switch_thumb_material_dark = 2131165611;
			public static final int asusresx_switch_thumb_material_light = 2131165612;
			public static final int asusresx_switch_track_material_dark = 2131165613;
			public static final int asusresx_switch_track_material_light = 2131165614;
			public static final int asusresx_textfield_search_material_dark = 2131165615;
			public static final int asusresx_textfield_search_material_light = 2131165616;
			/**
			 * Crossing to this prefix keeps both orders: avd_ sorts after the previous prefix, and
			 * its value 2131165617 is one above 2131165616. The ten lines up to 2131165626 are
			 * consecutive.
			 */
			public static final int avd_hide_password = 2131165617;
			public static final int avd_show_password = 2131165618;
			public static final int btn_checkbox_checked_mtrl = 2131165619;
			public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165620;
			public static final int btn_checkbox_unchecked_mtrl = 2131165621;
			public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165622;
			public static final int btn_radio_off_mtrl = 2131165623;
			public static final int btn_radio_off_to_on_mtrl_animation = 2131165624;
			public static final int btn_radio_on_mtrl = 2131165625;
			public static final int btn_radio_on_to_off_mtrl_animation = 2131165626;
			/**
			 * Second gap: the value jumps from 2131165626 to 2131165646, so the 19 integers
			 * 2131165627 through 2131165645 have no field here. The five design_ names then run
			 * one by one to 2131165650.
			 */
			public static final int design_fab_background = 2131165646;
			public static final int design_ic_visibility = 2131165647;
			public static final int design_ic_visibility_off = 2131165648;
			public static final int design_password_eye = 2131165649;
			public static final int design_snackbar_background = 2131165650;
			/**
			 * Third gap: eight integers, 2131165651 to 2131165658, are unnamed. From here to the
			 * end of the ic_ names the values skip often, so adjacent lines cannot be assumed to
			 * differ by one.
			 */
			public static final int ic_arrow_back_black_24 = 2131165659;
			/**
			 * Skips one integer: 2131165659 jumps to 2131165661, so 2131165660 has no name here.
			 */
			public static final int ic_arrow_down_24dp = 2131165661;
			/**
			 * Skips five integers, 2131165662 through 2131165666, before reaching 2131165667.
			 */
			public static final int ic_clear_black_24 = 2131165667;
			public static final int ic_clock_black_24dp = 2131165668;
			/**
			 * Skips three integers, 2131165669 to 2131165671. The value after 2131165668 is
			 * 2131165672.
			 */
			public static final int ic_keyboard_black_24dp = 2131165672;
			/**
			 * Skips 2131165673 and 2131165674. The three chip names from here hold 2131165675,
			 * 2131165676 and 2131165677 in a row.
			 */
			public static final int ic_m3_chip_check = 2131165675;
			public static final int ic_m3_chip_checked_circle = 2131165676;
			public static final int ic_m3_chip_close = 2131165677;
			/**
			 * Skips 2131165678. The next five names, through ic_search_black_24, are consecutive
			 * from 2131165679 to 2131165683.
			 */
			public static final int ic_mtrl_checked_circle = 2131165679;
			public static final int ic_mtrl_chip_checked_black = 2131165680;
			public static final int ic_mtrl_chip_checked_circle = 2131165681;
			public static final int ic_mtrl_chip_close_circle = 2131165682;
			public static final int ic_search_black_24 = 2131165683;
			/**
			 * Skips seven integers, 2131165684 to 2131165690. From 2131165691 the values climb one
			 * at a time through 22 names to 2131165712, which covers both the m3_ and material_
			 * prefixes.
			 */
			public static final int m3_appbar_background = 2131165691;
			public static final int m3_avd_hide_password = 2131165692;
			public static final int m3_avd_show_password = 2131165693;
			public static final int m3_bottom_sheet_drag_handle = 2131165694;
			public static final int m3_password_eye = 2131165695;
			public static final int m3_popupmenu_background_overlay = 2131165696;
			public static final int m3_radiobutton_ripple = 2131165697;
			public static final int m3_selection_control_ripple = 2131165698;
			public static final int m3_tabs_background = 2131165699;
			public static final int m3_tabs_line_indicator = 2131165700;
			public static final int m3_tabs_rounded_line_indicator = 2131165701;
			public static final int m3_tabs_transparent_background = 2131165702;
			public static final int material_cursor_drawable = 2131165703;
			public static final int material_ic_calendar_black_24dp = 2131165704;
			public static final int material_ic_clear_black_24dp = 2131165705;
			public static final int material_ic_edit_black_24dp = 2131165706;
			/**
			 * The four keyboard arrow names hold 2131165707 to 2131165710 in alphabetical order
			 * (left, next, previous, right), not in the order of any on-screen direction.
			 */
			public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165707;
			public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165708;
			public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165709;
			public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165710;
			public static final int material_ic_menu_arrow_down_black_24dp = 2131165711;
			public static final int material_ic_menu_arrow_up_black_24dp = 2131165712;
			/**
			 * Skips one integer, 2131165713. From 2131165714 an unbroken run of 50 values reaches
			 * 2131165763 on notify_panel_notification_icon_bg, which is 2131165714 + 49.
			 */
			public static final int mtrl_bottomsheet_drag_handle = 2131165714;
			/**
			 * The ten checkbox-button names hold 2131165715 to 2131165724. The plain name sorts
			 * before every longer name that shares its start, so mtrl_checkbox_button comes before
			 * mtrl_checkbox_button_checked_unchecked.
			 */
			public static final int mtrl_checkbox_button = 2131165715;
			public static final int mtrl_checkbox_button_checked_unchecked = 2131165716;
			public static final int mtrl_checkbox_button_icon = 2131165717;
			public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165718;
			public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165719;
			public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165720;
			public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165721;
			public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165722;
			public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165723;
			public static final int mtrl_checkbox_button_unchecked_checked = 2131165724;
			public static final int mtrl_dialog_background = 2131165725;
			public static final int mtrl_dropdown_arrow = 2131165726;
			public static final int mtrl_ic_arrow_drop_down = 2131165727;
			public static final int mtrl_ic_arrow_drop_up = 2131165728;
			public static final int mtrl_ic_cancel = 2131165729;
			public static final int mtrl_ic_check_mark = 2131165730;
			public static final int mtrl_ic_checkbox_checked = 2131165731;
			public static final int mtrl_ic_checkbox_unchecked = 2131165732;
			public static final int mtrl_ic_error = 2131165733;
			public static final int mtrl_ic_indeterminate = 2131165734;
			public static final int mtrl_navigation_bar_item_background = 2131165735;
			public static final int mtrl_popupmenu_background = 2131165736;
			public static final int mtrl_popupmenu_background_overlay = 2131165737;
			/**
			 * The ten switch-thumb names run from 2131165738 to 2131165747. Compound suffixes such
			 * as _checked_pressed and _pressed_checked are different names with different values
			 * (2131165740 and 2131165743), so their word order matters when they are referenced.
			 */
			public static final int mtrl_switch_thumb = 2131165738;
			public static final int mtrl_switch_thumb_checked = 2131165739;
			public static final int mtrl_switch_thumb_checked_pressed = 2131165740;
			public static final int mtrl_switch_thumb_checked_unchecked = 2131165741;
			public static final int mtrl_switch_thumb_pressed = 2131165742;
			public static final int mtrl_switch_thumb_pressed_checked = 2131165743;
			public static final int mtrl_switch_thumb_pressed_unchecked = 2131165744;
			public static final int mtrl_switch_thumb_unchecked = 2131165745;
			public static final int mtrl_switch_thumb_unchecked_checked = 2131165746;
			public static final int mtrl_switch_thumb_unchecked_pressed = 2131165747;
			public static final int mtrl_switch_track = 2131165748;
			public static final int mtrl_switch_track_decoration = 2131165749;
			public static final int mtrl_tabs_default_indicator = 2131165750;
			public static final int navigation_empty_icon = 2131165751;
			public static final int notification_action_background = 2131165752;
			 /**
			  * The extra leading space on this line and the ones around it does not change the
			  * declaration. The value order continues unchanged at 2131165753.
			  */
			 public static final int notification_bg = 2131165753;
			 public static final int notification_bg_low = 2131165754;
			 public static final int notification_bg_low_normal = 2131165755;
			 public static final int notification_bg_low_pressed = 2131165756;
			 public static final int notification_bg_normal = 2131165757;
			 public static final int notification_bg_normal_pressed = 2131165758;
			 public static final int notification_icon_background = 2131165759;
			public static final int notification_template_icon_bg = 2131165760;
			public static final int notification_template_icon_low_bg = 2131165761;
			 public static final int notification_tile_bg = 2131165762;
			 public static final int notify_panel_notification_icon_bg = 2131165763;
			/**
			 * Continues the run at 2131165764, one above the previous constant, and is the last
			 * value before the final gaps.
			 */
			public static final int preference_list_divider_material = 2131165764;
			/**
			 * Skips four integers, 2131165765 to 2131165768, before 2131165769.
			 */
			public static final int test_level_drawable = 2131165769;
			/**
			 * Skips twelve integers, 2131165770 through 2131165781. The two tooltip names then
			 * take 2131165782 and 2131165783.
			 */
			public static final int tooltip_frame_dark = 2131165782;
			/**
			 * Highest value in the class. The span from 2131165236 to 2131165783 holds 548
			 * integers; 464 fields name values in it, and the 84 gaps listed above account for the
			 * rest. This value is 16317864 below Integer.MAX_VALUE, so adding entries past the end
			 * cannot overflow an int for a long way.
			 */
			public static final int tooltip_frame_light = 2131165783;
			
	}
