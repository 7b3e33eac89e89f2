/*
 * Holds the HTTP endpoint addresses the app calls, as public static strings built by appending
 * fixed relative paths to a few base addresses. Every field is set once, in declaration order,
 * when the class is first initialized. The main host comes from a JVM system property with a
 * built-in default. The sso/, api/, app/, alarm/ and scene/ bases are derived from that host, and
 * each endpoint is derived from one of those bases. The community addresses read their own
 * properties and do not follow baseUrl.
 */
package com.elralio.smarthome.support.api;

/**
 * The host properties are read during class initialization, so they must be set before any code
 * first touches ApiConstant. The fields are not final, but each derived string is a snapshot:
 * assigning baseUrl later leaves ssoBaseUrl and every endpoint below pointing at the old host.
 */
public class ApiConstant {

    // 服务器环境
    public static String baseUrl = System.getProperty("smarthome.baseUrl", "https://api.example/");

    public static String ssoBaseUrl = baseUrl + "sso/";
    public static String url_terminal = ssoBaseUrl + "terminal/reg";
    //账号密码登陆
    public static String url_login_by_phone = ssoBaseUrl + "login/byphone";
    // 手机号码登录，邮箱登录
    public static String url_login_by_verifycode = ssoBaseUrl + "login/phone/email/login";
    // 第三方登录
    public static String url_login_third_party = ssoBaseUrl + "login/bythird";
    public static String url_get_phone_code_third_party = ssoBaseUrl + "login/phonecode/third";
    public static String url_bind_phone_third_party = ssoBaseUrl + "login/thirdbind/bycode";
    //发送验证码
    public static String url_login_send_verifycode = ssoBaseUrl + "login/phone/email/sendCode";
    public static String url_mqtt_by_token = ssoBaseUrl + "token/mqtt";
    //退出登陆
    public static String url_logout = ssoBaseUrl + "login/logout";

    //注册获取手机验证码
    public static String url_reg_send_verifycode = ssoBaseUrl + "reg/phonecode";
    //注册验证手机验证码
    public static String url_reg_check_verifycode = ssoBaseUrl + "reg/iot/v3/registCheckCode";
    //注册接口
    public static String url_reg_by_phone = ssoBaseUrl + "reg/byphone";

    //修改密码获取手机验证码
    public static String url_reset_password_send_verifycode = ssoBaseUrl + "user/updatepass/phonecode";
    //修改密码第二步，验证验证码
    public static String url_reset_password_check_verifycode = ssoBaseUrl + "user/iot/v3/updatePassCheckCode";
    //修改密码第三步，设置密码
    public static String url_reset_password = ssoBaseUrl + "user/iot/v3/updatePassAndLogin";

    // 第三方登录
    public static String url_third_party_check_phone = ssoBaseUrl + "openUser/checkPhone";
    public static String url_third_party_check_openId = ssoBaseUrl + "openUser/checkOpenId";
    public static String url_bind_third_party = ssoBaseUrl + "openUser/bind";
    public static String url_unbind_third_party = ssoBaseUrl + "openUser/unbind";

    // 授权码登录接口
    public static String url_auth_login_by_qrcode = ssoBaseUrl + "login/byQRCodePad";

    public static String apiBaseUrl = baseUrl + "api/";

    //广告页连接
    public static String url_banner = apiBaseUrl + "slideshow/getAllSlides";
    // home Banner
    public static String url_home_banner = apiBaseUrl + "adv/getAllAdvsList";

    public static String url_feedback = apiBaseUrl + "feedback/saveFeedback";

    public static String url_user_info = apiBaseUrl + "user/info";
    public static String url_get_user_info_by_phone = apiBaseUrl + "user/getInfoByPhone";
    public static String url_user_update_avatar = apiBaseUrl + "user/avatar/update";
    public static String url_user_update_info = apiBaseUrl + "user/info/update";

    // app
    public static String url_get_app_info = apiBaseUrl + "app/getAppInfo";

    public static String url_get_widget_info = apiBaseUrl + "widget/info";
    public static String url_save_widget_info = apiBaseUrl + "widget/save";

    public static String appBaseUrl = baseUrl + "app/";

    public static String url_user_get_push_info = appBaseUrl + "user/getUserPushInfo";
    public static String url_user_set_push_info = appBaseUrl + "user/modifyUserPushInfo";
    public static String url_device_get_push_info = appBaseUrl + "user/getThingPushInfo";
    public static String url_device_set_push_info = appBaseUrl + "user/modifyThingPushInfo";
    public static String url_get_type_push_info = appBaseUrl + "user/getThingTypePushInfo";
    public static String url_set_type_push_info = appBaseUrl + "user/modifyThingTypePushInfo";

    /**
     * url_get_all_devices, url_get_share_devices and url_get_bind_devices all resolve to the same
     * address, app/user/getAllThings, so the three names differ only in how callers use them, not
     * in the address.
     */
    public static String url_get_all_devices = appBaseUrl + "user/getAllThings";
    public static String url_get_share_devices = appBaseUrl + "user/getAllThings";
    public static String url_get_common_devices = appBaseUrl + "user/getCommonThings";
    public static String url_set_common_devices = appBaseUrl + "user/setCommonThing";
    public static String url_get_bind_devices = appBaseUrl + "user/getAllThings";
    public static String url_get_child_devices = appBaseUrl + "user/getChildThings";
    public static String url_get_scene_things = appBaseUrl + "user/getSceneThings";
    public static String url_get_quick_scene_things = appBaseUrl + "user/getQuickSceneThings";
    public static String url_get_all_devices_with_share_info = appBaseUrl + "user/getThingShareInfos";
    public static String url_modify_device_info = appBaseUrl + "thing/modifyThingName";
    public static String url_modify_device_password = appBaseUrl + "user/modifyThingPassword";
    public static String url_get_device_static_info = appBaseUrl + "thing/getThingStaticInfo";
    public static String url_bind_device = appBaseUrl + "user/bindThing";
    public static String url_bind_batch_devices = appBaseUrl + "user/bindBatchThing";
    public static String url_unbind_device = appBaseUrl + "user/unbindThing";
    public static String url_check_device_bind_info = appBaseUrl + "user/checkBindInfo";
    public static String url_get_device_properties = appBaseUrl + "thing/getThingProperties";
    public static String url_get_lock_open_total = appBaseUrl + "lock/getOpenLockTotal";
    public static String url_get_share_user_info = appBaseUrl + "user/getSharerInfo";
    public static String url_get_share_users = appBaseUrl + "user/getShareUsers";
    public static String url_get_share_scene_user_info = appBaseUrl + "user/getSceneSharerInfo";
    public static String url_get_share_scene_users = appBaseUrl + "user/getSceneShareUsers";
    /**
     * Single and batch thing sharing use different paths, shareThing and batchShareThing; this is
     * not the case for scenes further down.
     */
    public static String url_share_thing = appBaseUrl + "user/shareThing";
    public static String url_batch_share_thing = appBaseUrl + "user/batchShareThing";
    public static String url_unshare_thing = appBaseUrl + "user/unshareThing";

    public static String url_get_lock_key_details = appBaseUrl + "lock/getLockKeyDetails";
    public static String url_save_lock_key_details = appBaseUrl + "lock/saveLockKeyDetails";
    public static String url_add_lock_key_details = appBaseUrl + "lock/addLockKeyDetails";
    public static String url_remove_lock_user = appBaseUrl + "lock/removeLockUser";
    public static String url_upload_user_avatar = appBaseUrl + "lock/uploadUserAvatar";

    public static String url_get_wl_camera_seed = appBaseUrl + "cameraLock/seed";
    public static String url_get_wl_camera_lock_sip = appBaseUrl + "cameraLock/sip";

    public static String url_thing_modify_ep_name = appBaseUrl + "thing/modifyEpName";
    public static String url_thing_modify_ep_bind = appBaseUrl + "thing/modifyEpBind";

    public static String url_area_info = appBaseUrl + "area/info";
    public static String url_area_modify = appBaseUrl + "area/modify";
    public static String url_area_delete = appBaseUrl + "area/delete";
    public static String url_area_add = appBaseUrl + "area/add";
    /**
     * Area paths mix hyphenated segments (add-thing, outArea-things) with camelCase ones and are
     * sent exactly as written, so their spelling must match the server's.
     */
    public static String url_area_add_thing = appBaseUrl + "area/add-thing";
    public static String url_area_add_batch_things = appBaseUrl + "area/add-batchThings";
    public static String url_area_delete_thing = appBaseUrl + "area/delete-thing";
    public static String url_area_things = appBaseUrl + "area/things";
    public static String url_area_outArea_things = appBaseUrl + "area/outArea-things";
    //红外控制请求相关
    public static String url_remote_control_get_brand = appBaseUrl + "rid/getBrand";
    public static String url_remote_control_get_rids = appBaseUrl + "rid/getRid";
    public static String url_remote_control_get_device_id = appBaseUrl + "rid/getDeviceId";

    public static String url_get_access_token = appBaseUrl + "tpartner/getAccessToken";

    public static String url_music_player_info = appBaseUrl + "music/playerInfo";
    public static String url_music_modify_player_info = appBaseUrl + "music/modifyPlayerInfo";
    public static String url_music_channel_info = appBaseUrl + "music/channelInfo";
    public static String url_music_modify_channel_volume = appBaseUrl + "music/modifyChannelVolume";
    public static String url_music_musiclist = appBaseUrl + "music/musicList";
    public static String url_music_play_musiclist = appBaseUrl + "music/sheetMusicList";
    public static String url_music_album_musiclist = appBaseUrl + "music/albumMusicList";
    public static String url_music_author_musiclist = appBaseUrl + "music/authorMusicList";
    public static String url_music_authorlist = appBaseUrl + "music/authorList";
    public static String url_music_albumlist = appBaseUrl + "music/albumList";
    public static String url_music_play = appBaseUrl + "music/play";
    public static String url_music_play_by_cata = appBaseUrl + "music/playByCata";
    public static String url_music_pause = appBaseUrl + "music/pause";
    public static String url_music_play_next_or_last = appBaseUrl + "music/playNextOrLast";
    public static String url_music_favorite = appBaseUrl + "music/favoriteMusic";

    // alarm/record

    public static String url_alarm = baseUrl + "alarm/";

    public static String url_get_alarm_records = url_alarm + "record/getAlarmRecords";
    public static String url_get_partner_alarm_records = url_alarm + "record/getPartnerAlarmRecords";
    public static String url_get_alarm_records_simple = url_alarm + "record/getAlarmRecordSimpleInfo";
    public static String url_delete_alarm_record_by_id = url_alarm + "record/deleteAlarmRecordById";

    // automation

    public static String sceneBaseUrl = baseUrl + "scene/";

    public static String url_get_automation_list = sceneBaseUrl + "scene/getList";
    public static String url_get_template_list = sceneBaseUrl + "scene/getTemplateList";
    public static String url_get_template_detail = sceneBaseUrl + "scene/getTemplateDetail";
    public static String url_get_template_task_detail = sceneBaseUrl + "scene/getTemplateTaskDetail";
    public static String url_get_template_detail_info = sceneBaseUrl + "scene/getTemplateDetailInfo";
    public static String url_save_template_detail_info = sceneBaseUrl + "scene/saveTemplateScene";
    public static String url_get_scene_image_list = sceneBaseUrl + "scene/getScenePicList";
    public static String url_get_automation_detail = sceneBaseUrl + "scene/getDetailInfo";
    public static String url_get_automation_scene_add = sceneBaseUrl + "scene/add";
    public static String url_get_automation_scene_update = sceneBaseUrl + "scene/update";
    public static String url_get_automation_scene_execute = sceneBaseUrl + "scene/execute";
    public static String url_get_automation_scene_enable = sceneBaseUrl + "scene/enable";
    public static String url_get_automation_scene_delete = sceneBaseUrl + "scene/delete";
    public static String url_get_automation_device_ability = sceneBaseUrl + "scene/ability/list";
    public static String url_get_automation_update_index = sceneBaseUrl + "scene/updateIndex";

    public static String url_get_common_automation_list = sceneBaseUrl + "scene/getCommonList";
    public static String url_set_common_automation_list = sceneBaseUrl + "scene/setCommonScenes";

    public static String url_get_share_automation_list = sceneBaseUrl + "scene/getShareList";
    public static String url_get_shared_automation_list = sceneBaseUrl + "scene/getSharedList";
    public static String url_share_scene = sceneBaseUrl + "scene/shareScene";
    /**
     * url_batch_share_scene holds the same address as url_share_scene, scene/scene/shareScene, so
     * single and batch scene sharing go to one endpoint.
     */
    public static String url_batch_share_scene = sceneBaseUrl + "scene/shareScene";
    public static String url_unshare_scene = sceneBaseUrl + "scene/deleteShareScene";

    public static String url_get_multi_control_list = sceneBaseUrl + "scene/ctr/getList";
    public static String url_add_multi_control = sceneBaseUrl + "scene/ctr/add";
    public static String url_delete_multi_control = sceneBaseUrl + "scene/ctr/delete";
    public static String url_enable_multi_control = sceneBaseUrl + "scene/ctr/enable";
    public static String url_update_multi_control = sceneBaseUrl + "scene/ctr/update";
    // vas
    public static String url_get_device_service_list = baseUrl + "vas/user/serviceList";
    /**
     * The value-added service paths, like the file and event uploads below, append straight to
     * baseUrl, so they sit beside the sso/, api/ and app/ trees rather than inside one.
     */
    public static String url_subscribe_device_service = baseUrl + "vas/user/subscribeService";
    public static String url_unsubscribe_device_service = baseUrl + "vas/user/unsubscribeService";

    public static String url_app_upload_file = baseUrl + "OSS/staff/appUploadFile.do";

    public static String url_data_upload_event = baseUrl + "linglong/data/app/uploadEvent";

    //IR
    public static String url_get_ir_child_devices = appBaseUrl + "thing/irByControlId";
    public static String url_create_ir_child_device = appBaseUrl + "thing/irInsert";
    public static String url_update_ir_child_device = appBaseUrl + "thing/irUpdate";
    public static String url_delete_ir_child_device = appBaseUrl + "thing/irDetele";

    public static String url_get_ir_child_device_codes = appBaseUrl + "thing/irByControlCodeId";
    public static String url_create_ir_child_device_code = appBaseUrl + "thing/irCodeInsert";
    public static String url_update_ir_child_device_code = appBaseUrl + "thing/irCodeUpdate";
    public static String url_delete_ir_child_device_code = appBaseUrl + "thing/irCodeDetele";


    /**
     * A separate host over https, not derived from baseUrl, so changing baseUrl does not move
     * community requests.
     */
    public static String COMMUNITY_BASE_URL = System.getProperty("smarthome.communityBaseUrl", "https://community-api.example/");
    /**
     * Read from its own property with its own default, independent of both baseUrl and
     * COMMUNITY_BASE_URL; no field in this class appends to it.
     */
    public static String COMMUNITY_H5BASE_URL = System.getProperty("smarthome.communityH5BaseUrl", "http://community-h5.example/");
    public static String url_community_login = COMMUNITY_BASE_URL + "api/app/login";

    public static String url_community_get_main_index = COMMUNITY_BASE_URL + "api/app/user/getIndex";
}
