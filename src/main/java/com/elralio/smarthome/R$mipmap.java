/*
 * Declares one integer ID for each of the app's mipmap image resources, as public static final int
 * fields, for passing to Android APIs that take a resource ID. The class holds no state and has no
 * methods; callers read the constants directly as R$mipmap.name. Each field is a compile-time
 * constant set from a literal, so javac copies the number into every class that uses it instead of
 * reading this field at run time. For that reason, a caller compiled against an older value keeps
 * that value until it is rebuilt with this class.
 */
package com.elralio.smarthome;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated and serves
 * only as a namespace for the constants below.
 */
public final class R$mipmap {
    /**
     * Empty and private, so no instance is ever created; every member is static and is reached
     * through the class name.
     */
    private R$mipmap() {
    }

    /**
     * Values start at 2131623936 here and climb by one per line in declaration order, so
     * bg_mine_header on the next line is 2131623937; blank lines between fields do not change the
     * numbering.
     */
    public static final int bg_add_first_device = 2131623936;
    public static final int bg_mine_header = 2131623937;

    /**
     * The four password-strength backgrounds take adjacent values 2131623938 through 2131623941.
     * Adding a level from 0 to 3 to bg_password_strength lands on them only while they stay
     * adjacent and in this order.
     */
    public static final int bg_password_strength = 2131623938;
    public static final int bg_password_strength_1 = 2131623939;
    public static final int bg_password_strength_2 = 2131623940;
    public static final int bg_password_strength_3 = 2131623941;
    public static final int bg_qr_code_rect = 2131623942;
    /**
     * The three temphumi backgrounds are adjacent, 2131623943 to 2131623945, but they are ordered
     * cold, comfortable, hot by name rather than by any numeric range, so the ID offset is not a
     * temperature scale.
     */
    public static final int bg_temphumi_cold = 2131623943;
    public static final int bg_temphumi_comfortable = 2131623944;
    public static final int bg_temphumi_hot = 2131623945;
    public static final int bg_unlock_tip = 2131623946;
    public static final int bg_unlock_tip_hand = 2131623947;
    public static final int bg_wave = 2131623948;
    /**
     * btn_back (2131623949) is a separate entry from icon_back further down (2131624135); the two
     * do not share a value.
     */
    public static final int btn_back = 2131623949;
    public static final int btn_bg_execute = 2131623950;
    public static final int default_avatar = 2131623951;
    public static final int default_lock_key_avatar = 2131623952;
    /**
     * The device_icon_ entries fill the 146 lines from here to device_icon_zhijianpad, with values
     * 2131623953 through 2131624098. Each suffix is used exactly as written and picks one
     * drawable.
     */
    public static final int device_icon_ac_fa = 2131623953;
    public static final int device_icon_ac_hc = 2131623954;
    public static final int device_icon_ac_ss = 2131623955;
    public static final int device_icon_ac_wl1 = 2131623956;
    public static final int device_icon_ac_zh = 2131623957;
    public static final int device_icon_ac_zhac = 2131623958;
    public static final int device_icon_ac_zhfa = 2131623959;
    public static final int device_icon_ac_zhfh = 2131623960;
    public static final int device_icon_bm_s7 = 2131623961;
    public static final int device_icon_bm_xw = 2131623962;
    public static final int device_icon_cm_dh = 2131623963;
    public static final int device_icon_cm_dh7 = 2131623964;
    public static final int device_icon_cm_hk = 2131623965;
    public static final int device_icon_cm_yk = 2131623966;
    public static final int device_icon_dm_hm = 2131623967;
    public static final int device_icon_dm_or = 2131623968;
    public static final int device_icon_dm_wl = 2131623969;
    public static final int device_icon_eb_hm = 2131623970;
    public static final int device_icon_eb_or = 2131623971;
    public static final int device_icon_eb_wl = 2131623972;
    public static final int device_icon_em_wl = 2131623973;
    public static final int device_icon_en_hd = 2131623974;
    public static final int device_icon_en_hm = 2131623975;
    public static final int device_icon_en_hw = 2131623976;
    public static final int device_icon_en_ps = 2131623977;
    public static final int device_icon_en_wl = 2131623978;
    public static final int device_icon_gm_hm = 2131623979;
    public static final int device_icon_gm_hw = 2131623980;
    public static final int device_icon_gm_kd = 2131623981;
    public static final int device_icon_gm_or = 2131623982;
    public static final int device_icon_gm_wl = 2131623983;
    public static final int device_icon_gm_yq = 2131623984;
    public static final int device_icon_gw_lg = 2131623985;
    public static final int device_icon_gw_or = 2131623986;
    public static final int device_icon_gw_th = 2131623987;
    /**
     * Suffixes here sort as text, not as numbers, so device_icon_gw_wl02 (2131623988) comes right
     * before device_icon_gw_wl04 (2131623989), and the next value goes to device_icon_gw_wlca.
     */
    public static final int device_icon_gw_wl02 = 2131623988;
    public static final int device_icon_gw_wl04 = 2131623989;
    public static final int device_icon_gw_wlca = 2131623990;
    public static final int device_icon_gw_yq = 2131623991;
    public static final int device_icon_gw_zig = 2131623992;
    public static final int device_icon_gw_zj01 = 2131623993;
    public static final int device_icon_gw_zt = 2131623994;
    public static final int device_icon_hm_hm = 2131623995;
    public static final int device_icon_hm_or = 2131623996;
    public static final int device_icon_hm_wl = 2131623997;
    public static final int device_icon_hs_mr = 2131623998;
    public static final int device_icon_ic_bt = 2131623999;
    public static final int device_icon_ic_dy = 2131624000;
    public static final int device_icon_ic_lg1 = 2131624001;
    public static final int device_icon_ic_sx1 = 2131624002;
    public static final int device_icon_ic_sx2 = 2131624003;
    public static final int device_icon_ic_wl = 2131624004;
    public static final int device_icon_ic_wl2 = 2131624005;
    public static final int device_icon_ic_wl3 = 2131624006;
    public static final int device_icon_id_lf1 = 2131624007;
    public static final int device_icon_id_ty1 = 2131624008;
    public static final int device_icon_id_wl = 2131624009;
    public static final int device_icon_id_wl2 = 2131624010;
    public static final int device_icon_ir_hm = 2131624011;
    public static final int device_icon_ir_wl = 2131624012;
    public static final int device_icon_lb_tm = 2131624013;
    public static final int device_icon_lb_xb = 2131624014;
    public static final int device_icon_lb_xd = 2131624015;
    public static final int device_icon_lc_ah = 2131624016;
    public static final int device_icon_lc_ay = 2131624017;
    public static final int device_icon_lc_dh = 2131624018;
    public static final int device_icon_lc_dt = 2131624019;
    public static final int device_icon_lc_ks = 2131624020;
    public static final int device_icon_lc_ls = 2131624021;
    public static final int device_icon_lc_mm = 2131624022;
    public static final int device_icon_lc_wl3 = 2131624023;
    public static final int device_icon_ls_xf = 2131624024;
    public static final int device_icon_rc_lg = 2131624025;
    public static final int device_icon_rc_oc = 2131624026;
    public static final int device_icon_rc_or = 2131624027;
    public static final int device_icon_rc_orac = 2131624028;
    public static final int device_icon_rc_ortv = 2131624029;
    public static final int device_icon_sc_hm = 2131624030;
    public static final int device_icon_sc_lg = 2131624031;
    public static final int device_icon_sc_or = 2131624032;
    public static final int device_icon_sc_wl = 2131624033;
    public static final int device_icon_sc_zj01 = 2131624034;
    public static final int device_icon_sd_hm = 2131624035;
    public static final int device_icon_sd_hw = 2131624036;
    public static final int device_icon_sd_kd = 2131624037;
    public static final int device_icon_sd_or = 2131624038;
    public static final int device_icon_sd_wl = 2131624039;
    public static final int device_icon_smartswitch = 2131624040;
    public static final int device_icon_sw_ds01 = 2131624041;
    public static final int device_icon_sw_lg1 = 2131624042;
    public static final int device_icon_sw_lg2 = 2131624043;
    public static final int device_icon_sw_lg3 = 2131624044;
    public static final int device_icon_sw_lg4 = 2131624045;
    public static final int device_icon_sw_lg5 = 2131624046;
    public static final int device_icon_sw_lg6 = 2131624047;
    public static final int device_icon_sw_lg7 = 2131624048;
    public static final int device_icon_sw_lg8 = 2131624049;
    public static final int device_icon_sw_lg9 = 2131624050;
    /**
     * The or1 to or3 switch icons hold 2131624051 to 2131624053. A numeric suffix from 1 to 3 maps
     * onto them by offset from device_icon_sw_or1 only while no entry is inserted between them.
     */
    public static final int device_icon_sw_or1 = 2131624051;
    public static final int device_icon_sw_or2 = 2131624052;
    public static final int device_icon_sw_or3 = 2131624053;
    public static final int device_icon_sw_ry1 = 2131624054;
    public static final int device_icon_sw_th1 = 2131624055;
    public static final int device_icon_sw_th2 = 2131624056;
    /**
     * The wl switch icons are in text order, not numeric order: wl1 is 2131624057, wl10 is
     * 2131624058, wl11 is 2131624059 and wl2 is 2131624060. An offset of suffix minus one from
     * device_icon_sw_wl1 would therefore pick the wrong icon for every suffix from 2 upward.
     */
    public static final int device_icon_sw_wl1 = 2131624057;
    public static final int device_icon_sw_wl10 = 2131624058;
    public static final int device_icon_sw_wl11 = 2131624059;
    public static final int device_icon_sw_wl2 = 2131624060;
    public static final int device_icon_sw_wl3 = 2131624061;
    public static final int device_icon_sw_wl4 = 2131624062;
    public static final int device_icon_sw_wl5 = 2131624063;
    public static final int device_icon_sw_wl6 = 2131624064;
    public static final int device_icon_sw_wl7 = 2131624065;
    public static final int device_icon_sw_wl8 = 2131624066;
    public static final int device_icon_sw_wl9 = 2131624067;
    public static final int device_icon_sw_wz1 = 2131624068;
    public static final int device_icon_sw_wz2 = 2131624069;
    public static final int device_icon_sw_wz3 = 2131624070;
    public static final int device_icon_sw_wz4 = 2131624071;
    public static final int device_icon_sw_wz5 = 2131624072;
    public static final int device_icon_sw_wz6 = 2131624073;
    public static final int device_icon_sw_yq1 = 2131624074;
    public static final int device_icon_sw_yq2 = 2131624075;
    public static final int device_icon_sw_yq3 = 2131624076;
    public static final int device_icon_sw_yq4 = 2131624077;
    public static final int device_icon_sw_yq5 = 2131624078;
    public static final int device_icon_sw_zj01 = 2131624079;
    public static final int device_icon_sw_zj02 = 2131624080;
    public static final int device_icon_sw_zj03 = 2131624081;
    public static final int device_icon_sw_zj04 = 2131624082;
    public static final int device_icon_sw_zj05 = 2131624083;
    public static final int device_icon_sw_zt1 = 2131624084;
    public static final int device_icon_sw_zt2 = 2131624085;
    public static final int device_icon_sw_zt3 = 2131624086;
    public static final int device_icon_sw_zt4 = 2131624087;
    public static final int device_icon_temphumi = 2131624088;
    public static final int device_icon_th_hm = 2131624089;
    public static final int device_icon_threekeyswitch = 2131624090;
    public static final int device_icon_vl_hm = 2131624091;
    public static final int device_icon_vl_wl = 2131624092;
    public static final int device_icon_wd_hm = 2131624093;
    public static final int device_icon_wd_or = 2131624094;
    public static final int device_icon_wd_wl = 2131624095;
    public static final int device_icon_wd_yq = 2131624096;
    public static final int device_icon_wozaipad = 2131624097;
    public static final int device_icon_zhijianpad = 2131624098;
    /**
     * ic_launcher sits between the device icons and the ic_rc_ entries at 2131624099; its value
     * depends only on where it falls in this list.
     */
    public static final int ic_launcher = 2131624099;
    public static final int ic_rc_ac = 2131624100;
    public static final int ic_rc_btn_pair = 2131624101;
    public static final int ic_rc_custom = 2131624102;
    public static final int ic_rc_tv = 2131624103;
    public static final int ic_video_timer = 2131624104;
    /**
     * Each _n/_s pair sits on adjacent values, here 2131624105 and 2131624106, so the two states
     * of one control differ by exactly one.
     */
    public static final int icon_ac_fa_wind_level_bg_n = 2131624105;
    public static final int icon_ac_fa_wind_level_bg_s = 2131624106;
    public static final int icon_ac_ss_switch = 2131624107;
    public static final int icon_ac_ss_temperature = 2131624108;
    public static final int icon_action_type_device = 2131624109;
    public static final int icon_action_type_scene = 2131624110;
    public static final int icon_add = 2131624111;
    public static final int icon_add_automation = 2131624112;
    public static final int icon_add_failed = 2131624113;
    public static final int icon_add_scene = 2131624114;
    public static final int icon_add_small_white = 2131624115;
    public static final int icon_add_success = 2131624116;
    public static final int icon_add_timing = 2131624117;
    public static final int icon_add_trigger = 2131624118;
    public static final int icon_air_purifier_detail_ion = 2131624119;
    public static final int icon_air_purifier_detail_light = 2131624120;
    public static final int icon_air_purifier_detail_timer = 2131624121;
    public static final int icon_air_purifier_detail_wind = 2131624122;
    public static final int icon_air_radio_add_wifi_tip = 2131624123;
    public static final int icon_air_radio_detail_co2 = 2131624124;
    public static final int icon_air_radio_detail_formaldehyde = 2131624125;
    public static final int icon_air_radio_detail_humidity = 2131624126;
    public static final int icon_air_radio_detail_pm10 = 2131624127;
    public static final int icon_air_radio_detail_pm1_0 = 2131624128;
    public static final int icon_air_radio_detail_pm2_5 = 2131624129;
    public static final int icon_air_radio_detail_temperature = 2131624130;
    public static final int icon_alarm_common = 2131624131;
    public static final int icon_alarm_fire = 2131624132;
    public static final int icon_arrow_down = 2131624133;
    public static final int icon_arrow_down_dark = 2131624134;
    public static final int icon_back = 2131624135;
    public static final int icon_back_dark = 2131624136;
    public static final int icon_back_white = 2131624137;
    /**
     * The five battery icons span 2131624138 to 2131624142 in the order empty, full, high, low,
     * normal. That is text order, not charge order, so a charge level cannot be turned into an
     * icon by adding it to icon_battery_empty.
     */
    public static final int icon_battery_empty = 2131624138;
    public static final int icon_battery_full = 2131624139;
    public static final int icon_battery_high = 2131624140;
    public static final int icon_battery_low = 2131624141;
    public static final int icon_battery_normal = 2131624142;
    /**
     * The five lock-button icons occupy 2131624143 to 2131624147 as a contiguous run.
     */
    public static final int icon_btn_lock_manage = 2131624143;
    public static final int icon_btn_lock_message = 2131624144;
    public static final int icon_btn_lock_record = 2131624145;
    public static final int icon_btn_lock_share = 2131624146;
    public static final int icon_btn_lock_temporary_password = 2131624147;
    public static final int icon_camera_gw_pad = 2131624148;
    public static final int icon_checked_blue = 2131624149;
    public static final int icon_checked_pink = 2131624150;
    public static final int icon_close = 2131624151;
    public static final int icon_config_add = 2131624152;
    public static final int icon_config_dark = 2131624153;
    public static final int icon_config_delete = 2131624154;
    public static final int icon_curtain_close = 2131624155;
    public static final int icon_curtain_open = 2131624156;
    public static final int icon_curtain_pause = 2131624157;
    public static final int icon_delete = 2131624158;
    public static final int icon_deleted_device = 2131624159;
    public static final int icon_device_offline = 2131624160;
    public static final int icon_device_unknown = 2131624161;
    public static final int icon_dimmer_scene_bright = 2131624162;
    public static final int icon_dimmer_scene_comfortable = 2131624163;
    public static final int icon_dimmer_scene_warm = 2131624164;
    public static final int icon_dimmer_switch_off = 2131624165;
    public static final int icon_dimmer_switch_on = 2131624166;
    public static final int icon_edit_ac_item = 2131624167;
    public static final int icon_elsonic_add_wifi_tip1 = 2131624168;
    public static final int icon_elsonic_add_wifi_tip2 = 2131624169;
    public static final int icon_elsonic_add_wifi_tip3 = 2131624170;
    public static final int icon_eques_play_capture = 2131624171;
    public static final int icon_eques_play_mute = 2131624172;
    public static final int icon_eques_play_voice = 2131624173;
    public static final int icon_family_record = 2131624174;
    public static final int icon_forward = 2131624175;
    public static final int icon_gateway_header = 2131624176;
    public static final int icon_gateway_header_offline = 2131624177;
    public static final int icon_heating_minus = 2131624178;
    public static final int icon_heating_minus_disable = 2131624179;
    public static final int icon_heating_plus = 2131624180;
    public static final int icon_heating_plus_disable = 2131624181;
    public static final int icon_home_alarm = 2131624182;
    public static final int icon_home_forward = 2131624183;
    public static final int icon_home_scene1 = 2131624184;
    public static final int icon_home_scene2 = 2131624185;
    public static final int icon_home_scene3 = 2131624186;
    public static final int icon_humidity = 2131624187;
    public static final int icon_ir_add_selected = 2131624188;
    public static final int icon_ir_add_unselect = 2131624189;
    public static final int icon_item_video_play = 2131624190;
    public static final int icon_keypad_delete = 2131624191;
    public static final int icon_lc_ks_battery = 2131624192;
    public static final int icon_lc_ks_network_speed = 2131624193;
    public static final int icon_lc_ks_open_lock = 2131624194;
    public static final int icon_lc_ks_play = 2131624195;
    public static final int icon_lorreno_play_full_screen = 2131624196;
    public static final int icon_lorreno_play_record_video = 2131624197;
    public static final int icon_lorreno_play_speak_off = 2131624198;
    public static final int icon_lorreno_play_speak_on = 2131624199;
    public static final int icon_lock_backlock_n = 2131624200;
    public static final int icon_lock_backlock_s = 2131624201;
    public static final int icon_lock_device_n = 2131624202;
    public static final int icon_lock_device_s = 2131624203;
    public static final int icon_login_phone = 2131624204;
    public static final int icon_login_psw = 2131624205;
    /**
     * Main-tab icons alternate between a plain name and an _n name. For example,
     * icon_main_tab_device is 2131624206 and icon_main_tab_device_n is 2131624207, so each tab's
     * pair stays adjacent.
     */
    public static final int icon_main_tab_device = 2131624206;
    public static final int icon_main_tab_device_n = 2131624207;
    public static final int icon_main_tab_home = 2131624208;
    public static final int icon_main_tab_home_n = 2131624209;
    public static final int icon_main_tab_mine = 2131624210;
    public static final int icon_main_tab_mine_n = 2131624211;
    public static final int icon_main_tab_service = 2131624212;
    public static final int icon_main_tab_service_n = 2131624213;
    public static final int icon_menu_add_device = 2131624214;
    public static final int icon_menu_area_manage = 2131624215;
    public static final int icon_mine_community = 2131624216;
    public static final int icon_mine_edit = 2131624217;
    public static final int icon_mine_feedback = 2131624218;
    public static final int icon_mine_market = 2131624219;
    public static final int icon_mine_message = 2131624220;
    public static final int icon_mine_service = 2131624221;

    /**
     * Numbering continues straight across the blank line above: icon_mine_service is 2131624221
     * and this field is 2131624222.
     */
    public static final int icon_mine_settings = 2131624222;
    public static final int icon_mine_share = 2131624223;
    public static final int icon_more = 2131624224;
    public static final int icon_more_dark = 2131624225;
    public static final int icon_more_white = 2131624226;
    public static final int icon_pop_add_device = 2131624227;
    public static final int icon_pop_manage_area = 2131624228;
    public static final int icon_pop_multi_control = 2131624229;
    public static final int icon_pop_scene = 2131624230;
    public static final int icon_pop_timing = 2131624231;
    public static final int icon_pop_trigger = 2131624232;
    /**
     * The rc_ac mode icons (auto, cooling, dehumidification, heating) are spread from 2131624233
     * to 2131624238, with the two direction icons in between. A mode index cannot address them by
     * a fixed offset.
     */
    public static final int icon_rc_ac_auto = 2131624233;
    public static final int icon_rc_ac_cooling = 2131624234;
    public static final int icon_rc_ac_dehumidification = 2131624235;
    public static final int icon_rc_ac_direction1 = 2131624236;
    public static final int icon_rc_ac_direction2 = 2131624237;
    public static final int icon_rc_ac_heating = 2131624238;
    public static final int icon_rc_ac_mode = 2131624239;
    public static final int icon_rc_ac_mode_s = 2131624240;

    /**
     * The blank lines around these rc_ac fields are only layout; icon_rc_ac_speed is 2131624241,
     * one past icon_rc_ac_mode_s at 2131624240.
     */
    public static final int icon_rc_ac_speed = 2131624241;

    public static final int icon_rc_ac_speed_s = 2131624242;

    public static final int icon_rc_ac_ventilate = 2131624243;

    /**
     * wind0 through wind3 take 2131624244 to 2131624247. A wind level from 0 to 3 added to
     * icon_rc_ac_wind0 reaches the matching icon while the four stay adjacent.
     */
    public static final int icon_rc_ac_wind0 = 2131624244;

    public static final int icon_rc_ac_wind1 = 2131624245;

    public static final int icon_rc_ac_wind2 = 2131624246;

    public static final int icon_rc_ac_wind3 = 2131624247;

    public static final int icon_rc_ac_windsweeper = 2131624248;

    public static final int icon_rc_ac_windsweeper_s = 2131624249;

    public static final int icon_rc_add_last = 2131624250;
    public static final int icon_rc_add_next = 2131624251;
    /**
     * Remote-control buttons come in plain and _s pairs on adjacent values, such as
     * icon_rc_arrow_down at 2131624252 and icon_rc_arrow_down_s at 2131624253.
     */
    public static final int icon_rc_arrow_down = 2131624252;
    public static final int icon_rc_arrow_down_s = 2131624253;
    public static final int icon_rc_arrow_left = 2131624254;
    public static final int icon_rc_arrow_left_s = 2131624255;
    public static final int icon_rc_arrow_right = 2131624256;
    public static final int icon_rc_arrow_right_s = 2131624257;
    public static final int icon_rc_arrow_up = 2131624258;
    public static final int icon_rc_arrow_up_s = 2131624259;
    public static final int icon_rc_home = 2131624260;
    public static final int icon_rc_home_s = 2131624261;
    public static final int icon_rc_menu = 2131624262;
    public static final int icon_rc_menu_s = 2131624263;
    public static final int icon_rc_minus = 2131624264;
    public static final int icon_rc_minus_s = 2131624265;
    public static final int icon_rc_mute = 2131624266;
    public static final int icon_rc_mute_s = 2131624267;
    public static final int icon_rc_ok = 2131624268;
    public static final int icon_rc_ok_s = 2131624269;
    public static final int icon_rc_plus = 2131624270;
    public static final int icon_rc_plus_s = 2131624271;
    public static final int icon_rc_power = 2131624272;
    /**
     * icon_rc_power has three variants rather than a pair: plain 2131624272, _n 2131624273 and _s
     * 2131624274. A rule of "_s is plain plus one" would land on _n for this button.
     */
    public static final int icon_rc_power_n = 2131624273;
    public static final int icon_rc_power_s = 2131624274;
    public static final int icon_rc_return = 2131624275;

    public static final int icon_rc_return_s = 2131624276;
    public static final int icon_rc_source = 2131624277;
    public static final int icon_rc_source_s = 2131624278;
    public static final int icon_record_avatar = 2131624279;
    public static final int icon_record_common = 2131624280;
    public static final int icon_safety_record = 2131624281;
    public static final int icon_safety_sheild = 2131624282;
    public static final int icon_scan = 2131624283;
    public static final int icon_scene_blank = 2131624284;
    public static final int icon_scene_media = 2131624285;
    public static final int icon_scene_rest = 2131624286;
    /**
     * The icon_scene_sw_ entries carry two indices in their names; the values still run in
     * declaration order, 2131624287 to 2131624290.
     */
    public static final int icon_scene_sw_lg1_1 = 2131624287;
    public static final int icon_scene_sw_lg1_2 = 2131624288;
    public static final int icon_scene_sw_lg5_1 = 2131624289;
    public static final int icon_scene_sw_lg5_2 = 2131624290;
    /**
     * icon_scene_switch1 to icon_scene_switch6 are adjacent, 2131624291 to 2131624296, and a
     * 1-based index maps to icon_scene_switch1 + index - 1 within that range.
     */
    public static final int icon_scene_switch1 = 2131624291;
    public static final int icon_scene_switch2 = 2131624292;
    public static final int icon_scene_switch3 = 2131624293;
    public static final int icon_scene_switch4 = 2131624294;
    public static final int icon_scene_switch5 = 2131624295;
    public static final int icon_scene_switch6 = 2131624296;
    public static final int icon_scene_switch_rc_lg1 = 2131624297;
    public static final int icon_scene_switch_rc_lg2 = 2131624298;
    public static final int icon_scene_switch_rc_lg3 = 2131624299;
    public static final int icon_scene_switch_rc_lg4 = 2131624300;
    public static final int icon_scene_switch_rc_lg5 = 2131624301;
    public static final int icon_selected_mark = 2131624302;
    public static final int icon_share_app_wechat = 2131624303;
    public static final int icon_share_app_wechat_circle = 2131624304;
    public static final int icon_switch_edit = 2131624305;
    public static final int icon_switching = 2131624306;
    public static final int icon_temperature = 2131624307;
    public static final int icon_template_mark = 2131624308;
    public static final int icon_trigger_other_humility = 2131624309;
    public static final int icon_trigger_other_temperature = 2131624310;
    public static final int icon_unlock_failed = 2131624311;
    public static final int icon_unlock_success = 2131624312;
    /**
     * The five unlock-type icons occupy 2131624313 to 2131624317 in the order card, fingerprint,
     * password, phone, realkey.
     */
    public static final int icon_unlock_type_card = 2131624313;
    public static final int icon_unlock_type_fingerprint = 2131624314;
    public static final int icon_unlock_type_password = 2131624315;
    public static final int icon_unlock_type_phone = 2131624316;
    public static final int icon_unlock_type_realkey = 2131624317;
    public static final int icon_unselected_mark = 2131624318;
    public static final int icon_widget_edit = 2131624319;
    /**
     * The three Wi-Fi signal icons are high 2131624320, low 2131624321 and normal 2131624322. That
     * is text order, not strength order, so a signal level cannot be used as an offset.
     */
    public static final int icon_wifi_signal_high = 2131624320;
    public static final int icon_wifi_signal_low = 2131624321;
    public static final int icon_wifi_signal_normal = 2131624322;
    public static final int icon_wozailock_lock = 2131624323;
    public static final int icon_wozailock_savingmode = 2131624324;
    public static final int icon_xwmusic_like = 2131624325;
    public static final int icon_xwmusic_like_s = 2131624326;
    public static final int icon_xwmusic_mode_list = 2131624327;
    public static final int icon_xwmusic_mode_one = 2131624328;
    public static final int icon_xwmusic_mode_random = 2131624329;
    public static final int icon_xwmusic_mode_recycle = 2131624330;
    public static final int icon_xwmusic_pause = 2131624331;
    public static final int icon_xwmusic_play = 2131624332;
    public static final int icon_xwmusic_play_all = 2131624333;
    public static final int icon_xwmusic_player_last = 2131624334;
    public static final int icon_xwmusic_player_like = 2131624335;
    public static final int icon_xwmusic_player_like_s = 2131624336;
    public static final int icon_xwmusic_player_next = 2131624337;
    public static final int icon_xwmusic_player_pause = 2131624338;
    public static final int icon_xwmusic_player_play = 2131624339;
    public static final int icon_xwmusic_player_volume = 2131624340;
    public static final int icon_xwmusic_player_volume_min = 2131624341;
    /**
     * The playermode icons follow the same four-name order as the mode icons above (list, one,
     * random, recycle) at 2131624342 to 2131624345, which keeps the offset of each mode equal
     * between the two sets.
     */
    public static final int icon_xwmusic_playermode_list = 2131624342;
    public static final int icon_xwmusic_playermode_one = 2131624343;
    public static final int icon_xwmusic_playermode_random = 2131624344;
    public static final int icon_xwmusic_playermode_recycle = 2131624345;
    /**
     * image_ac_ss_item_bg1 to bg4 are adjacent, 2131624346 to 2131624349.
     */
    public static final int image_ac_ss_item_bg1 = 2131624346;
    public static final int image_ac_ss_item_bg2 = 2131624347;
    public static final int image_ac_ss_item_bg3 = 2131624348;
    public static final int image_ac_ss_item_bg4 = 2131624349;
    public static final int image_ac_su_detail = 2131624350;
    /**
     * The five air-quality images run from 2131624351 to 2131624355 in suffix order 1 to 5, so
     * image_air_quality1 plus a grade from 0 to 4 selects one.
     */
    public static final int image_air_quality1 = 2131624351;
    public static final int image_air_quality2 = 2131624352;
    public static final int image_air_quality3 = 2131624353;
    public static final int image_air_quality4 = 2131624354;
    public static final int image_air_quality5 = 2131624355;
    public static final int image_air_radio_detail_bg = 2131624356;
    public static final int image_alarm_safe = 2131624357;
    public static final int image_alarm_warning = 2131624358;
    public static final int image_btn_camera_gw_pad = 2131624359;
    public static final int image_curtain_bg = 2131624360;
    public static final int image_curtain_rod = 2131624361;
    /**
     * The image_device_add_ entries fill 2131624362 through 2131624584 in declaration order. The
     * trailing _1, _2 or _3 is part of each name, and its number is not an offset.
     */
    public static final int image_device_add_ac_fa_1 = 2131624362;
    public static final int image_device_add_ac_hc_1 = 2131624363;
    public static final int image_device_add_ac_ss_1 = 2131624364;
    public static final int image_device_add_ac_wl1_1 = 2131624365;
    public static final int image_device_add_ac_wl1_2 = 2131624366;
    public static final int image_device_add_ac_zh_1 = 2131624367;
    public static final int image_device_add_bm_s7_1 = 2131624368;
    public static final int image_device_add_bm_xw_1 = 2131624369;
    /**
     * Text order puts cm_dh7_1 (2131624370) before cm_dh_1 (2131624371), because the digit sorts
     * before the underscore.
     */
    public static final int image_device_add_cm_dh7_1 = 2131624370;
    public static final int image_device_add_cm_dh_1 = 2131624371;
    public static final int image_device_add_cm_dh_2 = 2131624372;
    public static final int image_device_add_cm_hk_1 = 2131624373;
    public static final int image_device_add_cm_hk_2 = 2131624374;
    public static final int image_device_add_cm_hk_3 = 2131624375;
    public static final int image_device_add_cm_hk_4 = 2131624376;
    public static final int image_device_add_cm_yk_1 = 2131624377;
    public static final int image_device_add_dm_hm_1 = 2131624378;
    public static final int image_device_add_dm_hm_2 = 2131624379;
    public static final int image_device_add_dm_or_1 = 2131624380;
    public static final int image_device_add_dm_wl_1 = 2131624381;
    public static final int image_device_add_dm_wl_2 = 2131624382;
    public static final int image_device_add_eb_hm_1 = 2131624383;
    public static final int image_device_add_eb_hm_2 = 2131624384;
    public static final int image_device_add_eb_or_1 = 2131624385;
    public static final int image_device_add_eb_or_2 = 2131624386;
    public static final int image_device_add_eb_wl_1 = 2131624387;
    public static final int image_device_add_eb_wl_2 = 2131624388;
    public static final int image_device_add_em_wl_1 = 2131624389;
    public static final int image_device_add_em_wl_2 = 2131624390;
    public static final int image_device_add_en_hd_1 = 2131624391;
    public static final int image_device_add_en_hm_1 = 2131624392;
    public static final int image_device_add_en_hm_2 = 2131624393;
    public static final int image_device_add_en_hw_1 = 2131624394;
    public static final int image_device_add_en_hw_2 = 2131624395;
    public static final int image_device_add_en_hw_3 = 2131624396;
    public static final int image_device_add_en_ps_1 = 2131624397;
    public static final int image_device_add_en_wl_1 = 2131624398;
    public static final int image_device_add_en_wl_2 = 2131624399;

    /**
     * The blank lines in this stretch do not skip any value: image_device_add_gm_hm_1 is
     * 2131624400, right after image_device_add_en_wl_2 at 2131624399.
     */
    public static final int image_device_add_gm_hm_1 = 2131624400;

    public static final int image_device_add_gm_hm_2 = 2131624401;

    public static final int image_device_add_gm_kd_1 = 2131624402;

    public static final int image_device_add_gm_or_1 = 2131624403;

    public static final int image_device_add_gm_or_2 = 2131624404;

    public static final int image_device_add_gm_wl_1 = 2131624405;

    public static final int image_device_add_gm_wl_2 = 2131624406;

    public static final int image_device_add_gm_yq_1 = 2131624407;

    public static final int image_device_add_gm_yq_2 = 2131624408;

    public static final int image_device_add_gw_lg_1 = 2131624409;
    public static final int image_device_add_gw_lg_2 = 2131624410;
    public static final int image_device_add_gw_or_1 = 2131624411;
    /**
     * gw_wl02 has step images _1 and _3 only, at adjacent values 2131624412 and 2131624413. Code
     * that builds the name from a step number must not expect a gw_wl02 _2 entry.
     */
    public static final int image_device_add_gw_wl02_1 = 2131624412;
    public static final int image_device_add_gw_wl02_3 = 2131624413;
    public static final int image_device_add_gw_wl04_1 = 2131624414;
    public static final int image_device_add_gw_wl04_2 = 2131624415;
    public static final int image_device_add_gw_wl04_3 = 2131624416;
    public static final int image_device_add_gw_yq_1 = 2131624417;
    public static final int image_device_add_gw_zig_1 = 2131624418;
    public static final int image_device_add_gw_zj01_1 = 2131624419;
    public static final int image_device_add_gw_zt_1 = 2131624420;
    public static final int image_device_add_gw_zt_2 = 2131624421;
    public static final int image_device_add_hm_hm_1 = 2131624422;
    public static final int image_device_add_hm_hm_2 = 2131624423;
    public static final int image_device_add_hm_or_1 = 2131624424;
    public static final int image_device_add_hm_wl_1 = 2131624425;
    public static final int image_device_add_hm_wl_2 = 2131624426;
    public static final int image_device_add_hs_mr_1 = 2131624427;
    public static final int image_device_add_hs_mr_2 = 2131624428;
    /**
     * ic_bt02_2 (2131624429) comes before ic_bt_1 (2131624430), again because '0' sorts before
     * '_'. Here too only one step of each name exists.
     */
    public static final int image_device_add_ic_bt02_2 = 2131624429;
    public static final int image_device_add_ic_bt_1 = 2131624430;
    public static final int image_device_add_ic_dy_1 = 2131624431;
    public static final int image_device_add_ic_lg1_1 = 2131624432;
    public static final int image_device_add_ic_lg1_2 = 2131624433;
    public static final int image_device_add_ic_sx1_1 = 2131624434;
    public static final int image_device_add_ic_sx1_2 = 2131624435;
    public static final int image_device_add_ic_sx2_1 = 2131624436;
    public static final int image_device_add_ic_sx2_2 = 2131624437;
    public static final int image_device_add_ic_wl2_1 = 2131624438;
    public static final int image_device_add_ic_wl3_1 = 2131624439;
    public static final int image_device_add_ic_wl3_2 = 2131624440;
    public static final int image_device_add_ic_wl_1 = 2131624441;
    public static final int image_device_add_id_lf1_1 = 2131624442;
    public static final int image_device_add_id_lf1_2 = 2131624443;
    public static final int image_device_add_id_ty1_1 = 2131624444;
    public static final int image_device_add_id_wl2_1 = 2131624445;
    public static final int image_device_add_id_wl2_2 = 2131624446;
    public static final int image_device_add_id_wl_1 = 2131624447;
    public static final int image_device_add_ir_hm_1 = 2131624448;
    public static final int image_device_add_ir_hm_2 = 2131624449;
    public static final int image_device_add_ir_wl_1 = 2131624450;
    public static final int image_device_add_ir_wl_2 = 2131624451;
    /**
     * Each of the three lb_ sets has a header_bg and numbered step images on consecutive values.
     * For tm, step1 to step4 are 2131624453 to 2131624456, followed by a title image that the xb
     * and xd sets lack.
     */
    public static final int image_device_add_lb_tm_header_bg = 2131624452;
    public static final int image_device_add_lb_tm_step1 = 2131624453;
    public static final int image_device_add_lb_tm_step2 = 2131624454;
    public static final int image_device_add_lb_tm_step3 = 2131624455;
    public static final int image_device_add_lb_tm_step4 = 2131624456;
    public static final int image_device_add_lb_tm_title = 2131624457;
    public static final int image_device_add_lb_xb_header_bg = 2131624458;
    public static final int image_device_add_lb_xb_step1 = 2131624459;
    public static final int image_device_add_lb_xb_step2 = 2131624460;
    public static final int image_device_add_lb_xb_step3 = 2131624461;
    public static final int image_device_add_lb_xb_step4 = 2131624462;
    public static final int image_device_add_lb_xd_header_bg = 2131624463;
    public static final int image_device_add_lb_xd_step1 = 2131624464;
    public static final int image_device_add_lb_xd_step2 = 2131624465;
    public static final int image_device_add_lb_xd_step3 = 2131624466;
    public static final int image_device_add_lb_xd_step4 = 2131624467;
    public static final int image_device_add_lc_dh_1 = 2131624468;
    public static final int image_device_add_lc_dt_1 = 2131624469;
    public static final int image_device_add_lc_ks_1 = 2131624470;
    public static final int image_device_add_lc_ls_1 = 2131624471;
    public static final int image_device_add_lc_mm_1 = 2131624472;
    public static final int image_device_add_lc_mm_2 = 2131624473;
    public static final int image_device_add_lc_wl3_1 = 2131624474;
    public static final int image_device_add_lc_wl3_2 = 2131624475;
    public static final int image_device_add_ls_xf_1 = 2131624476;
    public static final int image_device_add_ls_xf_2 = 2131624477;
    public static final int image_device_add_rc_lg_1 = 2131624478;
    public static final int image_device_add_rc_lg_2 = 2131624479;
    public static final int image_device_add_rc_oc_1 = 2131624480;
    public static final int image_device_add_rc_oc_2 = 2131624481;
    public static final int image_device_add_rc_or_1 = 2131624482;
    public static final int image_device_add_rc_or_2 = 2131624483;
    public static final int image_device_add_rc_or_3 = 2131624484;
    public static final int image_device_add_sc_hm_1 = 2131624485;
    public static final int image_device_add_sc_hm_2 = 2131624486;
    public static final int image_device_add_sc_lg_1 = 2131624487;
    public static final int image_device_add_sc_lg_2 = 2131624488;
    public static final int image_device_add_sc_or_1 = 2131624489;
    public static final int image_device_add_sc_wl_1 = 2131624490;
    public static final int image_device_add_sc_wl_2 = 2131624491;
    public static final int image_device_add_sc_zj01_1 = 2131624492;
    public static final int image_device_add_sc_zj01_2 = 2131624493;
    public static final int image_device_add_sd_hm_1 = 2131624494;
    public static final int image_device_add_sd_hm_2 = 2131624495;
    public static final int image_device_add_sd_kd_1 = 2131624496;
    public static final int image_device_add_sd_or_1 = 2131624497;
    public static final int image_device_add_sd_or_2 = 2131624498;
    public static final int image_device_add_sd_wl_1 = 2131624499;
    public static final int image_device_add_sd_wl_2 = 2131624500;
    public static final int image_device_add_sw_ds01_1 = 2131624501;
    public static final int image_device_add_sw_ds01_2 = 2131624502;
    public static final int image_device_add_sw_lg1_1 = 2131624503;
    public static final int image_device_add_sw_lg1_2 = 2131624504;
    public static final int image_device_add_sw_lg2_1 = 2131624505;
    public static final int image_device_add_sw_lg2_2 = 2131624506;
    public static final int image_device_add_sw_lg3_1 = 2131624507;
    public static final int image_device_add_sw_lg3_2 = 2131624508;
    public static final int image_device_add_sw_lg4_1 = 2131624509;
    public static final int image_device_add_sw_lg4_2 = 2131624510;
    public static final int image_device_add_sw_lg5_1 = 2131624511;
    public static final int image_device_add_sw_lg5_2 = 2131624512;
    public static final int image_device_add_sw_lg6_1 = 2131624513;
    public static final int image_device_add_sw_lg6_2 = 2131624514;
    public static final int image_device_add_sw_lg7_1 = 2131624515;
    public static final int image_device_add_sw_lg7_2 = 2131624516;
    public static final int image_device_add_sw_lg8_1 = 2131624517;
    public static final int image_device_add_sw_lg8_2 = 2131624518;
    public static final int image_device_add_sw_lg9_1 = 2131624519;
    public static final int image_device_add_sw_lg9_2 = 2131624520;
    public static final int image_device_add_sw_or1_1 = 2131624521;
    public static final int image_device_add_sw_or2_1 = 2131624522;
    public static final int image_device_add_sw_or2_2 = 2131624523;
    public static final int image_device_add_sw_or3_1 = 2131624524;
    public static final int image_device_add_sw_or3_2 = 2131624525;
    public static final int image_device_add_sw_ry1_1 = 2131624526;
    public static final int image_device_add_sw_ry1_2 = 2131624527;
    /**
     * Two-digit names wl01 to wl07 come first, at 2131624528 to 2131624538. They are followed by
     * wl10, wl11, wl8 and wl9 in text order, so wl10_1 (2131624539) precedes wl8_1 (2131624543).
     */
    public static final int image_device_add_sw_wl01_1 = 2131624528;
    public static final int image_device_add_sw_wl02_1 = 2131624529;
    public static final int image_device_add_sw_wl03_1 = 2131624530;
    public static final int image_device_add_sw_wl04_1 = 2131624531;
    public static final int image_device_add_sw_wl04_2 = 2131624532;
    public static final int image_device_add_sw_wl05_1 = 2131624533;
    public static final int image_device_add_sw_wl05_2 = 2131624534;
    public static final int image_device_add_sw_wl06_1 = 2131624535;
    public static final int image_device_add_sw_wl06_2 = 2131624536;
    public static final int image_device_add_sw_wl07_1 = 2131624537;
    public static final int image_device_add_sw_wl07_2 = 2131624538;
    public static final int image_device_add_sw_wl10_1 = 2131624539;
    public static final int image_device_add_sw_wl10_2 = 2131624540;
    public static final int image_device_add_sw_wl11_1 = 2131624541;
    public static final int image_device_add_sw_wl11_2 = 2131624542;
    public static final int image_device_add_sw_wl8_1 = 2131624543;
    public static final int image_device_add_sw_wl8_2 = 2131624544;
    public static final int image_device_add_sw_wl9_1 = 2131624545;
    public static final int image_device_add_sw_wl9_2 = 2131624546;
    public static final int image_device_add_sw_wz1_1 = 2131624547;
    public static final int image_device_add_sw_wz2_1 = 2131624548;
    public static final int image_device_add_sw_wz3_1 = 2131624549;
    public static final int image_device_add_sw_wz4_1 = 2131624550;
    public static final int image_device_add_sw_wz5_1 = 2131624551;
    public static final int image_device_add_sw_wz6_1 = 2131624552;
    public static final int image_device_add_sw_yq1_1 = 2131624553;
    public static final int image_device_add_sw_yq2_1 = 2131624554;
    public static final int image_device_add_sw_yq3_1 = 2131624555;
    public static final int image_device_add_sw_yq4_1 = 2131624556;
    public static final int image_device_add_sw_yq4_2 = 2131624557;
    public static final int image_device_add_sw_zj01_1 = 2131624558;
    public static final int image_device_add_sw_zj01_2 = 2131624559;
    public static final int image_device_add_sw_zj02_1 = 2131624560;
    public static final int image_device_add_sw_zj02_2 = 2131624561;
    public static final int image_device_add_sw_zj03_1 = 2131624562;
    public static final int image_device_add_sw_zj03_2 = 2131624563;
    public static final int image_device_add_sw_zj04_1 = 2131624564;
    public static final int image_device_add_sw_zj04_2 = 2131624565;
    public static final int image_device_add_sw_zj05_1 = 2131624566;
    public static final int image_device_add_sw_zj05_2 = 2131624567;
    public static final int image_device_add_sw_zt1_1 = 2131624568;
    public static final int image_device_add_sw_zt2_1 = 2131624569;
    public static final int image_device_add_sw_zt3_1 = 2131624570;
    public static final int image_device_add_sw_zt4_1 = 2131624571;
    public static final int image_device_add_th_hm_1 = 2131624572;
    public static final int image_device_add_th_hm_2 = 2131624573;
    public static final int image_device_add_vl_hm_1 = 2131624574;
    public static final int image_device_add_vl_hm_2 = 2131624575;
    public static final int image_device_add_vl_wl_1 = 2131624576;
    public static final int image_device_add_vl_wl_2 = 2131624577;
    public static final int image_device_add_wd_hm_1 = 2131624578;
    public static final int image_device_add_wd_hm_2 = 2131624579;
    public static final int image_device_add_wd_or_1 = 2131624580;
    public static final int image_device_add_wd_or_2 = 2131624581;
    public static final int image_device_add_wd_wl_1 = 2131624582;
    public static final int image_device_add_wd_yq_1 = 2131624583;
    public static final int image_device_add_wd_yq_2 = 2131624584;
    public static final int image_device_detail_gateway_header_bg = 2131624585;
    public static final int image_device_detail_gateway_header_bg_offline = 2131624586;
    public static final int image_device_no_data = 2131624587;
    public static final int image_device_offline = 2131624588;
    public static final int image_heating_bg = 2131624589;
    public static final int image_heating_bg_disable = 2131624590;
    public static final int image_home_record_no_data = 2131624591;
    public static final int image_human_body_sensor_active = 2131624592;
    public static final int image_human_body_sensor_exist = 2131624593;
    public static final int image_human_body_sensor_leisure = 2131624594;
    public static final int image_human_body_sensor_none = 2131624595;
    public static final int image_lc_ks_video_bg = 2131624596;
    /**
     * light_sensor level0 to level3 take 2131624597 to 2131624600, so a level from 0 to 3 added to
     * image_light_sensor_level0 yields the matching image.
     */
    public static final int image_light_sensor_level0 = 2131624597;
    public static final int image_light_sensor_level1 = 2131624598;
    public static final int image_light_sensor_level2 = 2131624599;
    public static final int image_light_sensor_level3 = 2131624600;
    public static final int image_lslock_detail_lock = 2131624601;
    public static final int image_multi_control_default = 2131624602;
    public static final int image_no_irrc_device = 2131624603;
    public static final int image_no_scene = 2131624604;
    public static final int image_no_timing = 2131624605;
    public static final int image_no_trigger = 2131624606;
    public static final int image_orvibo_cube_detail = 2131624607;
    public static final int image_orvibo_rc_oc_detail = 2131624608;
    public static final int image_pad_auth = 2131624609;
    public static final int image_player_default_bg = 2131624610;
    public static final int image_player_default_disk = 2131624611;
    public static final int image_qr_code_line = 2131624612;
    public static final int image_record_nodata = 2131624613;
    /**
     * The arm-state images are close 2131624614, open 2131624615 and unknown 2131624616. Code
     * mapping a state to an image should name each field rather than rely on this order.
     */
    public static final int image_safety_arm_close = 2131624614;
    public static final int image_safety_arm_open = 2131624615;
    public static final int image_safety_arm_unknown = 2131624616;
    public static final int image_safety_as_usual = 2131624617;
    public static final int image_safety_door_close = 2131624618;
    public static final int image_safety_door_open = 2131624619;
    public static final int image_safety_emergency_alarm = 2131624620;
    public static final int image_safety_gas_leak = 2131624621;
    public static final int image_safety_smoke = 2131624622;
    public static final int image_safety_someone_pass = 2131624623;
    public static final int image_safety_water_inundate = 2131624624;
    public static final int image_scene_default = 2131624625;
    public static final int image_select_gateway_nodata = 2131624626;
    public static final int image_share_nodata = 2131624627;
    /**
     * The socket images come in off/on order, 2131624628 then 2131624629, so a boolean mapped to 0
     * or 1 and added to image_socket_23_off picks the matching state.
     */
    public static final int image_socket_23_off = 2131624628;
    public static final int image_socket_23_on = 2131624629;
    /**
     * image_switch_button (2131624630) precedes image_switch_button_off (2131624631). Here the
     * plain name comes first, unlike the socket pair just above, whose off entry comes first.
     */
    public static final int image_switch_button = 2131624630;
    public static final int image_switch_button_off = 2131624631;
    public static final int image_tip_press_set_button = 2131624632;
    public static final int image_user_not_exist = 2131624633;
    public static final int image_wifi_ap = 2131624634;
    public static final int image_wifi_device_connecting = 2131624635;
    /**
     * logo and logo_share are adjacent, 2131624636 and 2131624637, and the list ends with splash
     * one value later.
     */
    public static final int logo = 2131624636;
    public static final int logo_share = 2131624637;
    /**
     * Last and highest value, 2131624638, which is still below Integer.MAX_VALUE (2147483647), so
     * every constant here is a positive int.
     */
    public static final int splash = 2131624638;
}
