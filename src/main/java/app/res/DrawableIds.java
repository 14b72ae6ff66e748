/*
 * Maps each resource name to one fixed int identifier, one public constant per name, with no
 * methods and no state that changes after class initialization. In the listing, names run in
 * alphabetical order and each value is larger than the one above it, so no two names share a
 * value. Values are not always consecutive. Every field except mr_group_collapse and
 * mr_group_expand has a constant initializer, so javac copies its value into each class that reads
 * it. Those two are set in the static block at the end instead, so callers read them at run time,
 * and the first read triggers initialization of this class.
 */
package app.res;

/**
 * Being final, the class cannot be subclassed, so no subclass can declare a same-named field that
 * hides one of these. Because every field is public static final, callers can read the values but
 * never reassign them.
 */
public final class DrawableIds {
	/**
	 * Because this initializer is a constant expression, a class that reads
	 * abc_ab_share_pack_mtrl_alpha gets 2131230726 copied into its own bytecode. If this value is
	 * edited and only this file is recompiled, classes compiled earlier keep the old number until
	 * they are rebuilt too. That holds for every field with an initializer in this listing.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
	public static final int abc_action_bar_item_background_material = 2131230727;
	public static final int abc_btn_borderless_material = 2131230728;
	public static final int abc_btn_check_material = 2131230729;
	/**
	 * Values here are increasing but not dense, so code must not step from one name to the next
	 * with plus one. For example, abc_btn_check_material + 1 is 2131230730, yet the next name
	 * holds 2131230731. Likewise abc_edit_text_material at 2131230746 is followed by
	 * abc_ic_ab_back_material at 2131230748.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
	public static final int abc_btn_colored_material = 2131230733;
	public static final int abc_btn_default_mtrl_shape = 2131230734;
	public static final int abc_btn_radio_material = 2131230735;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
	public static final int abc_cab_background_internal_bg = 2131230741;
	public static final int abc_cab_background_top_material = 2131230742;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230743;
	public static final int abc_control_background_material = 2131230744;
	public static final int abc_dialog_material_background = 2131230745;
	public static final int abc_edit_text_material = 2131230746;
	public static final int abc_ic_ab_back_material = 2131230748;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
	public static final int abc_ic_clear_material = 2131230750;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
	public static final int abc_ic_go_search_api_material = 2131230752;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
	public static final int abc_ic_menu_overflow_material = 2131230755;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
	public static final int abc_ic_search_api_material = 2131230759;
	/**
	 * The three star sizes take consecutive values, 2131230760 to 2131230762, and the half-star
	 * set follows at 2131230763 to 2131230765. In this table, each half-star value therefore
	 * equals its full-star value plus 3; for example, 2131230760 + 3 = 2131230763 for the 16dp
	 * pair.
	 */
	public static final int abc_ic_star_black_16dp = 2131230760;
	public static final int abc_ic_star_black_36dp = 2131230761;
	public static final int abc_ic_star_black_48dp = 2131230762;
	public static final int abc_ic_star_half_black_16dp = 2131230763;
	public static final int abc_ic_star_half_black_36dp = 2131230764;
	public static final int abc_ic_star_half_black_48dp = 2131230765;
	public static final int abc_ic_voice_search_api_material = 2131230766;
	public static final int abc_item_background_holo_dark = 2131230767;
	public static final int abc_item_background_holo_light = 2131230768;
	public static final int abc_list_divider_material = 2131230769;
	public static final int abc_list_divider_mtrl_alpha = 2131230770;
	public static final int abc_list_focused_holo = 2131230771;
	public static final int abc_list_longpressed_holo = 2131230772;
	public static final int abc_list_pressed_holo_dark = 2131230773;
	public static final int abc_list_pressed_holo_light = 2131230774;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
	public static final int abc_list_selector_background_transition_holo_light = 2131230776;
	public static final int abc_list_selector_disabled_holo_dark = 2131230777;
	public static final int abc_list_selector_disabled_holo_light = 2131230778;
	public static final int abc_list_selector_holo_dark = 2131230779;
	public static final int abc_list_selector_holo_light = 2131230780;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
	public static final int abc_popup_background_mtrl_mult = 2131230782;
	public static final int abc_ratingbar_indicator_material = 2131230783;
	public static final int abc_ratingbar_material = 2131230784;
	public static final int abc_ratingbar_small_material = 2131230785;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
	public static final int abc_seekbar_thumb_material = 2131230791;
	public static final int abc_seekbar_tick_mark_material = 2131230792;
	public static final int abc_seekbar_track_material = 2131230793;
	public static final int abc_spinner_mtrl_am_alpha = 2131230794;
	public static final int abc_spinner_textfield_background_material = 2131230795;
	public static final int abc_switch_thumb_material = 2131230796;
	public static final int abc_switch_track_mtrl_alpha = 2131230797;
	public static final int abc_tab_indicator_material = 2131230798;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
	public static final int abc_text_cursor_material = 2131230800;
	public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
	public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
	public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
	public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
	public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
	public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
	public static final int abc_textfield_default_mtrl_alpha = 2131230808;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
	public static final int abc_textfield_search_material = 2131230811;
	/**
	 * abc_vector_test is the last abc_ name at 2131230812, and the next value in the table jumps
	 * to 2131230953, a gap of 141.
	 */
	public static final int abc_vector_test = 2131230812;
	/**
	 * Dark and light variants of one image take adjacent values here, dark first, because "_dark"
	 * sorts before "_light".
	 */
	public static final int ic_audiotrack_dark = 2131230953;
	public static final int ic_audiotrack_light = 2131230954;
	public static final int ic_dialog_close_dark = 2131230968;
	public static final int ic_dialog_close_light = 2131230969;
	/**
	 * The 16 collapse frames 00 to 15 are dense. In this table, frame n equals 2131231004 + n; for
	 * example, frame 07 is 2131231004 + 7 = 2131231011, and frame 15 is 2131231019. Any code that
	 * computes a frame this way depends on these values staying contiguous.
	 */
	public static final int ic_group_collapse_00 = 2131231004;
	public static final int ic_group_collapse_01 = 2131231005;
	public static final int ic_group_collapse_02 = 2131231006;
	public static final int ic_group_collapse_03 = 2131231007;
	public static final int ic_group_collapse_04 = 2131231008;
	public static final int ic_group_collapse_05 = 2131231009;
	public static final int ic_group_collapse_06 = 2131231010;
	public static final int ic_group_collapse_07 = 2131231011;
	public static final int ic_group_collapse_08 = 2131231012;
	public static final int ic_group_collapse_09 = 2131231013;
	public static final int ic_group_collapse_10 = 2131231014;
	public static final int ic_group_collapse_11 = 2131231015;
	public static final int ic_group_collapse_12 = 2131231016;
	public static final int ic_group_collapse_13 = 2131231017;
	public static final int ic_group_collapse_14 = 2131231018;
	public static final int ic_group_collapse_15 = 2131231019;
	/**
	 * The expand frames start right after collapse frame 15 (2131231019 + 1 = 2131231020) and are
	 * also dense. Frame n equals 2131231020 + n, so frame 15 is 2131231035.
	 */
	public static final int ic_group_expand_00 = 2131231020;
	public static final int ic_group_expand_01 = 2131231021;
	public static final int ic_group_expand_02 = 2131231022;
	public static final int ic_group_expand_03 = 2131231023;
	public static final int ic_group_expand_04 = 2131231024;
	public static final int ic_group_expand_05 = 2131231025;
	public static final int ic_group_expand_06 = 2131231026;
	public static final int ic_group_expand_07 = 2131231027;
	public static final int ic_group_expand_08 = 2131231028;
	public static final int ic_group_expand_09 = 2131231029;
	public static final int ic_group_expand_10 = 2131231030;
	public static final int ic_group_expand_11 = 2131231031;
	public static final int ic_group_expand_12 = 2131231032;
	public static final int ic_group_expand_13 = 2131231033;
	public static final int ic_group_expand_14 = 2131231034;
	public static final int ic_group_expand_15 = 2131231035;
	/**
	 * The pause, play and stop images each form a dark and light pair on adjacent values, light =
	 * dark + 1. For example, play is 2131231048 and 2131231049. The block ends at 2131231051, and
	 * 2131231052 is skipped before the next name.
	 */
	public static final int ic_media_pause_dark = 2131231046;
	public static final int ic_media_pause_light = 2131231047;
	public static final int ic_media_play_dark = 2131231048;
	public static final int ic_media_play_light = 2131231049;
	public static final int ic_media_stop_dark = 2131231050;
	public static final int ic_media_stop_light = 2131231051;
	/**
	 * The 31 connected frames, 00 to 30, interleave dark and light. For frame n, dark is
	 * 2131231053 + 2n and light is dark + 1. Worked example: n = 12 gives 2131231053 + 24 =
	 * 2131231077 for dark and 2131231078 for light, matching the fields below. Frame 30 lands on
	 * 2131231113 and 2131231114.
	 */
	public static final int ic_mr_button_connected_00_dark = 2131231053;
	public static final int ic_mr_button_connected_00_light = 2131231054;
	public static final int ic_mr_button_connected_01_dark = 2131231055;
	public static final int ic_mr_button_connected_01_light = 2131231056;
	public static final int ic_mr_button_connected_02_dark = 2131231057;
	public static final int ic_mr_button_connected_02_light = 2131231058;
	public static final int ic_mr_button_connected_03_dark = 2131231059;
	public static final int ic_mr_button_connected_03_light = 2131231060;
	public static final int ic_mr_button_connected_04_dark = 2131231061;
	public static final int ic_mr_button_connected_04_light = 2131231062;
	public static final int ic_mr_button_connected_05_dark = 2131231063;
	public static final int ic_mr_button_connected_05_light = 2131231064;
	public static final int ic_mr_button_connected_06_dark = 2131231065;
	public static final int ic_mr_button_connected_06_light = 2131231066;
	public static final int ic_mr_button_connected_07_dark = 2131231067;
	public static final int ic_mr_button_connected_07_light = 2131231068;
	public static final int ic_mr_button_connected_08_dark = 2131231069;
	public static final int ic_mr_button_connected_08_light = 2131231070;
	public static final int ic_mr_button_connected_09_dark = 2131231071;
	public static final int ic_mr_button_connected_09_light = 2131231072;
	public static final int ic_mr_button_connected_10_dark = 2131231073;
	public static final int ic_mr_button_connected_10_light = 2131231074;
	public static final int ic_mr_button_connected_11_dark = 2131231075;
	public static final int ic_mr_button_connected_11_light = 2131231076;
	public static final int ic_mr_button_connected_12_dark = 2131231077;
	public static final int ic_mr_button_connected_12_light = 2131231078;
	public static final int ic_mr_button_connected_13_dark = 2131231079;
	public static final int ic_mr_button_connected_13_light = 2131231080;
	public static final int ic_mr_button_connected_14_dark = 2131231081;
	public static final int ic_mr_button_connected_14_light = 2131231082;
	public static final int ic_mr_button_connected_15_dark = 2131231083;
	public static final int ic_mr_button_connected_15_light = 2131231084;
	public static final int ic_mr_button_connected_16_dark = 2131231085;
	public static final int ic_mr_button_connected_16_light = 2131231086;
	public static final int ic_mr_button_connected_17_dark = 2131231087;
	public static final int ic_mr_button_connected_17_light = 2131231088;
	public static final int ic_mr_button_connected_18_dark = 2131231089;
	public static final int ic_mr_button_connected_18_light = 2131231090;
	public static final int ic_mr_button_connected_19_dark = 2131231091;
	public static final int ic_mr_button_connected_19_light = 2131231092;
	public static final int ic_mr_button_connected_20_dark = 2131231093;
	public static final int ic_mr_button_connected_20_light = 2131231094;
	public static final int ic_mr_button_connected_21_dark = 2131231095;
	public static final int ic_mr_button_connected_21_light = 2131231096;
	public static final int ic_mr_button_connected_22_dark = 2131231097;
	public static final int ic_mr_button_connected_22_light = 2131231098;
	public static final int ic_mr_button_connected_23_dark = 2131231099;
	public static final int ic_mr_button_connected_23_light = 2131231100;
	public static final int ic_mr_button_connected_24_dark = 2131231101;
	public static final int ic_mr_button_connected_24_light = 2131231102;
	public static final int ic_mr_button_connected_25_dark = 2131231103;
	public static final int ic_mr_button_connected_25_light = 2131231104;
	public static final int ic_mr_button_connected_26_dark = 2131231105;
	public static final int ic_mr_button_connected_26_light = 2131231106;
	public static final int ic_mr_button_connected_27_dark = 2131231107;
	public static final int ic_mr_button_connected_27_light = 2131231108;
	public static final int ic_mr_button_connected_28_dark = 2131231109;
	public static final int ic_mr_button_connected_28_light = 2131231110;
	public static final int ic_mr_button_connected_29_dark = 2131231111;
	public static final int ic_mr_button_connected_29_light = 2131231112;
	public static final int ic_mr_button_connected_30_dark = 2131231113;
	public static final int ic_mr_button_connected_30_light = 2131231114;
	/**
	 * The connecting frames continue directly after connected_30_light (2131231114 + 1 =
	 * 2131231115) with the same interleaving. Dark is 2131231115 + 2n and light is dark + 1, so
	 * frame 30 gives 2131231115 + 60 = 2131231175 for dark and 2131231176 for light.
	 */
	public static final int ic_mr_button_connecting_00_dark = 2131231115;
	public static final int ic_mr_button_connecting_00_light = 2131231116;
	public static final int ic_mr_button_connecting_01_dark = 2131231117;
	public static final int ic_mr_button_connecting_01_light = 2131231118;
	public static final int ic_mr_button_connecting_02_dark = 2131231119;
	public static final int ic_mr_button_connecting_02_light = 2131231120;
	public static final int ic_mr_button_connecting_03_dark = 2131231121;
	public static final int ic_mr_button_connecting_03_light = 2131231122;
	public static final int ic_mr_button_connecting_04_dark = 2131231123;
	public static final int ic_mr_button_connecting_04_light = 2131231124;
	public static final int ic_mr_button_connecting_05_dark = 2131231125;
	public static final int ic_mr_button_connecting_05_light = 2131231126;
	public static final int ic_mr_button_connecting_06_dark = 2131231127;
	public static final int ic_mr_button_connecting_06_light = 2131231128;
	public static final int ic_mr_button_connecting_07_dark = 2131231129;
	public static final int ic_mr_button_connecting_07_light = 2131231130;
	public static final int ic_mr_button_connecting_08_dark = 2131231131;
	public static final int ic_mr_button_connecting_08_light = 2131231132;
	public static final int ic_mr_button_connecting_09_dark = 2131231133;
	public static final int ic_mr_button_connecting_09_light = 2131231134;
	public static final int ic_mr_button_connecting_10_dark = 2131231135;
	public static final int ic_mr_button_connecting_10_light = 2131231136;
	public static final int ic_mr_button_connecting_11_dark = 2131231137;
	public static final int ic_mr_button_connecting_11_light = 2131231138;
	public static final int ic_mr_button_connecting_12_dark = 2131231139;
	public static final int ic_mr_button_connecting_12_light = 2131231140;
	public static final int ic_mr_button_connecting_13_dark = 2131231141;
	public static final int ic_mr_button_connecting_13_light = 2131231142;
	public static final int ic_mr_button_connecting_14_dark = 2131231143;
	public static final int ic_mr_button_connecting_14_light = 2131231144;
	public static final int ic_mr_button_connecting_15_dark = 2131231145;
	public static final int ic_mr_button_connecting_15_light = 2131231146;
	public static final int ic_mr_button_connecting_16_dark = 2131231147;
	public static final int ic_mr_button_connecting_16_light = 2131231148;
	public static final int ic_mr_button_connecting_17_dark = 2131231149;
	public static final int ic_mr_button_connecting_17_light = 2131231150;
	public static final int ic_mr_button_connecting_18_dark = 2131231151;
	public static final int ic_mr_button_connecting_18_light = 2131231152;
	public static final int ic_mr_button_connecting_19_dark = 2131231153;
	public static final int ic_mr_button_connecting_19_light = 2131231154;
	public static final int ic_mr_button_connecting_20_dark = 2131231155;
	public static final int ic_mr_button_connecting_20_light = 2131231156;
	public static final int ic_mr_button_connecting_21_dark = 2131231157;
	public static final int ic_mr_button_connecting_21_light = 2131231158;
	public static final int ic_mr_button_connecting_22_dark = 2131231159;
	public static final int ic_mr_button_connecting_22_light = 2131231160;
	public static final int ic_mr_button_connecting_23_dark = 2131231161;
	public static final int ic_mr_button_connecting_23_light = 2131231162;
	public static final int ic_mr_button_connecting_24_dark = 2131231163;
	public static final int ic_mr_button_connecting_24_light = 2131231164;
	public static final int ic_mr_button_connecting_25_dark = 2131231165;
	public static final int ic_mr_button_connecting_25_light = 2131231166;
	public static final int ic_mr_button_connecting_26_dark = 2131231167;
	public static final int ic_mr_button_connecting_26_light = 2131231168;
	public static final int ic_mr_button_connecting_27_dark = 2131231169;
	public static final int ic_mr_button_connecting_27_light = 2131231170;
	public static final int ic_mr_button_connecting_28_dark = 2131231171;
	public static final int ic_mr_button_connecting_28_light = 2131231172;
	public static final int ic_mr_button_connecting_29_dark = 2131231173;
	public static final int ic_mr_button_connecting_29_light = 2131231174;
	public static final int ic_mr_button_connecting_30_dark = 2131231175;
	public static final int ic_mr_button_connecting_30_light = 2131231176;
	/**
	 * These five single-state names occupy 2131231177 to 2131231181. After ic_mr_button_grey,
	 * values jump to 2131231190 for the next name.
	 */
	public static final int ic_mr_button_disabled_dark = 2131231177;
	public static final int ic_mr_button_disabled_light = 2131231178;
	public static final int ic_mr_button_disconnected_dark = 2131231179;
	public static final int ic_mr_button_disconnected_light = 2131231180;
	public static final int ic_mr_button_grey = 2131231181;
	/**
	 * Alphabetical order puts the speaker_group names between speaker_dark and speaker_light, so
	 * the plain speaker pair is not adjacent. speaker_dark + 1 is 2131231191, which is
	 * speaker_group_dark, while speaker_light is 2131231193. The tv pair that follows is adjacent,
	 * at 2131231194 and 2131231195.
	 */
	public static final int ic_vol_type_speaker_dark = 2131231190;
	public static final int ic_vol_type_speaker_group_dark = 2131231191;
	public static final int ic_vol_type_speaker_group_light = 2131231192;
	public static final int ic_vol_type_speaker_light = 2131231193;
	public static final int ic_vol_type_tv_dark = 2131231194;
	public static final int ic_vol_type_tv_light = 2131231195;
	/**
	 * The mr_ names from here through mr_dialog_material_background_light take the dense range
	 * 2131231240 to 2131231249 as dark and light pairs. mr_button_dark and mr_button_light sort
	 * after the connected and connecting names because "_d" follows "_c".
	 */
	public static final int mr_button_connected_dark = 2131231240;
	public static final int mr_button_connected_light = 2131231241;
	public static final int mr_button_connecting_dark = 2131231242;
	public static final int mr_button_connecting_light = 2131231243;
	public static final int mr_button_dark = 2131231244;
	public static final int mr_button_light = 2131231245;
	public static final int mr_dialog_close_dark = 2131231246;
	public static final int mr_dialog_close_light = 2131231247;
	public static final int mr_dialog_material_background_dark = 2131231248;
	public static final int mr_dialog_material_background_light = 2131231249;
	/**
	 * A blank final: it has no initializer, so the compiler requires exactly one assignment to it
	 * in a static initializer of this class. Since it is not a constant variable, it cannot be
	 * used as a switch case label or in any other spot that needs a constant expression. Each read
	 * loads the field at run time rather than a copied literal.
	 */
	public static final int mr_group_collapse;
	/**
	 * Same rules as mr_group_collapse: assigned once in the static block, not usable where a
	 * constant expression is required, and read at run time.
	 */
	public static final int mr_group_expand;
	/**
	 * These pairs resume the dense mr_ range at 2131231252, just after the two values that the
	 * static block assigns (2131231250 and 2131231251). They run through
	 * mr_vol_type_audiotrack_light at 2131231259, with light = dark + 1 for each pair.
	 */
	public static final int mr_media_pause_dark = 2131231252;
	public static final int mr_media_pause_light = 2131231253;
	public static final int mr_media_play_dark = 2131231254;
	public static final int mr_media_play_light = 2131231255;
	public static final int mr_media_stop_dark = 2131231256;
	public static final int mr_media_stop_light = 2131231257;
	public static final int mr_vol_type_audiotrack_dark = 2131231258;
	public static final int mr_vol_type_audiotrack_light = 2131231259;
	/**
	 * The twelve notification names here fill 2131231267 to 2131231278 with no gap: 2131231278 -
	 * 2131231267 + 1 = 12. notify_panel_notification_icon_bg sorts last among them because
	 * "notifi" comes before "notify".
	 */
	public static final int notification_action_background = 2131231267;
	public static final int notification_bg = 2131231268;
	public static final int notification_bg_low = 2131231269;
	public static final int notification_bg_low_normal = 2131231270;
	public static final int notification_bg_low_pressed = 2131231271;
	public static final int notification_bg_normal = 2131231272;
	public static final int notification_bg_normal_pressed = 2131231273;
	public static final int notification_icon_background = 2131231274;
	public static final int notification_template_icon_bg = 2131231275;
	public static final int notification_template_icon_low_bg = 2131231276;
	public static final int notification_tile_bg = 2131231277;
	public static final int notify_panel_notification_icon_bg = 2131231278;
	/**
	 * The tooltip pair holds the two highest values in the table, 2131231332 and 2131231333, after
	 * a jump from 2131231278.
	 */
	public static final int tooltip_frame_dark = 2131231332;
	public static final int tooltip_frame_light = 2131231333;

	// Assigned at class initialization, so these two are not compile-time constants.
	static {
		// Runs once, when the class is initialized. Fields with constant initializers already hold
		// their values by then. Removing either assignment, or assigning either field a second
		// time anywhere, fails to compile. This value keeps the listing's increasing order,
		// falling between 2131231249 above and 2131231252 below.
		mr_group_collapse = 2131231250;
		// 2131231251 is mr_group_collapse + 1, so the two group fields stay adjacent, just as the
		// dense ranges around them are.
		mr_group_expand = 2131231251;
	}
}
