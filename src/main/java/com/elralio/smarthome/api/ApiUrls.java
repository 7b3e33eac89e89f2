/*
 * Holds the server endpoint addresses as strings built by concatenation when the class
 * initializes. baseUrl comes from a system property or its default, and section prefixes such as
 * sso/, api/, app/, alarm/ and scene/ are appended to it. Most endpoints then append their own
 * path to one of those prefixes. Static initializers run in textual order, and a simple-name
 * forward reference does not compile, so a prefix must be declared above the fields that use it.
 * SmartHomeApi reads these fields as its request URLs.
 */
package com.elralio.smarthome.api;

/**
 * Every field is public, static and non-final, and each derived field is computed once. Assigning
 * a new baseUrl after the class has loaded therefore leaves ssoUrl, apiUrl and every endpoint
 * under them pointing at the old host.
 */
public class ApiUrls {
    public static String baseUrl = System.getProperty("smarthome.baseUrl", "https://smarthome.vendor.example/");

    public static String ssoUrl = baseUrl + "sso/";
    public static String terminalRegUrl = ssoUrl + "terminal/reg";
    public static String loginByPhoneUrl = ssoUrl + "login/byphone";
    public static String loginPhoneEmailUrl = ssoUrl + "login/phone/email/login";
    public static String loginByThirdUrl = ssoUrl + "login/bythird";
    public static String loginPhoneCodeThirdUrl = ssoUrl + "login/phonecode/third";
    public static String thirdBindByCodeUrl = ssoUrl + "login/thirdbind/bycode";
    public static String phoneEmailSendCodeUrl = ssoUrl + "login/phone/email/sendCode";
    public static String mqttTokenUrl = ssoUrl + "token/mqtt";
    public static String logoutUrl = ssoUrl + "login/logout";
    public static String regPhoneCodeUrl = ssoUrl + "reg/phonecode";
    public static String regCheckCodeUrl = ssoUrl + "reg/iot/v3/registCheckCode";
    public static String regByPhoneUrl = ssoUrl + "reg/byphone";
    public static String updatePassPhoneCodeUrl = ssoUrl + "user/updatepass/phonecode";
    public static String updatePassCheckCodeUrl = ssoUrl + "user/iot/v3/updatePassCheckCode";
    public static String updatePassAndLoginUrl = ssoUrl + "user/iot/v3/updatePassAndLogin";
    public static String checkPhoneUrl = ssoUrl + "openUser/checkPhone";
    public static String checkOpenIdUrl = ssoUrl + "openUser/checkOpenId";
    public static String openUserBindUrl = ssoUrl + "openUser/bind";
    public static String openUserUnbindUrl = ssoUrl + "openUser/unbind";
    public static String loginByQrCodePadUrl = ssoUrl + "login/byQRCodePad";

    /**
     * Second prefix, for the fields down to widgetSaveUrl; for example, saveFeedbackUrl resolves
     * to baseUrl + "api/feedback/saveFeedback", which SmartHomeApi.submitFeedback posts to.
     */
    public static String apiUrl = baseUrl + "api/";
    public static String slideshowListUrl = apiUrl + "slideshow/getAllSlides";
    /**
     * SmartHomeApi.loadBanners fetches from this path, not from slideshowListUrl.
     */
    public static String advListUrl = apiUrl + "adv/getAllAdvsList";
    public static String saveFeedbackUrl = apiUrl + "feedback/saveFeedback";
    public static String userInfoUrl = apiUrl + "user/info";
    public static String userInfoByPhoneUrl = apiUrl + "user/getInfoByPhone";
    public static String avatarUpdateUrl = apiUrl + "user/avatar/update";
    public static String userInfoUpdateUrl = apiUrl + "user/info/update";
    /**
     * SmartHomeApi.checkAppVersion sends its GET here.
     */
    public static String appInfoUrl = apiUrl + "app/getAppInfo";
    /**
     * SmartHomeApi.loadHomeWidgets reads from widgetInfoUrl, and saveHomeWidgets posts to
     * widgetSaveUrl.
     */
    public static String widgetInfoUrl = apiUrl + "widget/info";
    public static String widgetSaveUrl = apiUrl + "widget/save";

    /**
     * Largest prefix: the device, sharing, lock, area, rid and music paths all sit under baseUrl +
     * "app/", and so do the ir* fields declared further down.
     */
    public static String appUrl = baseUrl + "app/";
    public static String userPushInfoUrl = appUrl + "user/getUserPushInfo";
    public static String modifyUserPushInfoUrl = appUrl + "user/modifyUserPushInfo";
    public static String thingPushInfoUrl = appUrl + "user/getThingPushInfo";
    public static String modifyThingPushInfoUrl = appUrl + "user/modifyThingPushInfo";
    public static String thingTypePushInfoUrl = appUrl + "user/getThingTypePushInfo";
    public static String modifyThingTypePushInfoUrl = appUrl + "user/modifyThingTypePushInfo";
    /**
     * allThingsUrl, allThingsListUrl and allThingsForAppUrl concatenate the same path and so hold
     * equal strings; reassigning one leaves the others unchanged.
     */
    public static String allThingsUrl = appUrl + "user/getAllThings";
    public static String allThingsListUrl = appUrl + "user/getAllThings";
    public static String commonThingsUrl = appUrl + "user/getCommonThings";
    public static String setCommonThingUrl = appUrl + "user/setCommonThing";
    public static String allThingsForAppUrl = appUrl + "user/getAllThings";
    public static String childThingsUrl = appUrl + "user/getChildThings";
    public static String sceneThingsUrl = appUrl + "user/getSceneThings";
    public static String quickSceneThingsUrl = appUrl + "user/getQuickSceneThings";
    public static String thingShareInfosUrl = appUrl + "user/getThingShareInfos";
    public static String modifyThingNameUrl = appUrl + "thing/modifyThingName";
    public static String modifyThingPasswordUrl = appUrl + "user/modifyThingPassword";
    public static String thingStaticInfoUrl = appUrl + "thing/getThingStaticInfo";
    public static String bindThingUrl = appUrl + "user/bindThing";
    public static String bindBatchThingUrl = appUrl + "user/bindBatchThing";
    public static String unbindThingUrl = appUrl + "user/unbindThing";
    public static String checkBindInfoUrl = appUrl + "user/checkBindInfo";
    public static String thingPropertiesUrl = appUrl + "thing/getThingProperties";
    public static String openLockTotalUrl = appUrl + "lock/getOpenLockTotal";
    public static String sharerInfoUrl = appUrl + "user/getSharerInfo";
    public static String shareUsersUrl = appUrl + "user/getShareUsers";
    public static String sceneSharerInfoUrl = appUrl + "user/getSceneSharerInfo";
    public static String sceneShareUsersUrl = appUrl + "user/getSceneShareUsers";
    public static String shareThingUrl = appUrl + "user/shareThing";
    public static String batchShareThingUrl = appUrl + "user/batchShareThing";
    public static String unshareThingUrl = appUrl + "user/unshareThing";
    public static String lockKeyDetailsUrl = appUrl + "lock/getLockKeyDetails";
    public static String saveLockKeyDetailsUrl = appUrl + "lock/saveLockKeyDetails";
    public static String addLockKeyDetailsUrl = appUrl + "lock/addLockKeyDetails";
    public static String removeLockUserUrl = appUrl + "lock/removeLockUser";
    public static String uploadUserAvatarUrl = appUrl + "lock/uploadUserAvatar";
    public static String cameraLockSeedUrl = appUrl + "cameraLock/seed";
    public static String cameraLockSipUrl = appUrl + "cameraLock/sip";
    public static String modifyEpNameUrl = appUrl + "thing/modifyEpName";
    public static String modifyEpBindUrl = appUrl + "thing/modifyEpBind";
    public static String areaInfoUrl = appUrl + "area/info";
    public static String areaModifyUrl = appUrl + "area/modify";
    public static String areaDeleteUrl = appUrl + "area/delete";
    public static String areaAddUrl = appUrl + "area/add";
    public static String areaAddThingUrl = appUrl + "area/add-thing";
    public static String areaAddBatchThingsUrl = appUrl + "area/add-batchThings";
    public static String areaDeleteThingUrl = appUrl + "area/delete-thing";
    public static String areaThingsUrl = appUrl + "area/things";
    public static String areaOutThingsUrl = appUrl + "area/outArea-things";
    public static String ridBrandUrl = appUrl + "rid/getBrand";
    public static String ridUrl = appUrl + "rid/getRid";
    public static String ridDeviceIdUrl = appUrl + "rid/getDeviceId";
    public static String accessTokenUrl = appUrl + "tpartner/getAccessToken";
    public static String playerInfoUrl = appUrl + "music/playerInfo";
    public static String modifyPlayerInfoUrl = appUrl + "music/modifyPlayerInfo";
    public static String channelInfoUrl = appUrl + "music/channelInfo";
    public static String modifyChannelVolumeUrl = appUrl + "music/modifyChannelVolume";
    public static String musicListUrl = appUrl + "music/musicList";
    public static String sheetMusicListUrl = appUrl + "music/sheetMusicList";
    public static String albumMusicListUrl = appUrl + "music/albumMusicList";
    public static String authorMusicListUrl = appUrl + "music/authorMusicList";
    public static String authorListUrl = appUrl + "music/authorList";
    public static String albumListUrl = appUrl + "music/albumList";
    public static String playUrl = appUrl + "music/play";
    public static String playByCataUrl = appUrl + "music/playByCata";
    public static String pauseUrl = appUrl + "music/pause";
    public static String playNextOrLastUrl = appUrl + "music/playNextOrLast";
    public static String favoriteMusicUrl = appUrl + "music/favoriteMusic";

    /**
     * Alarm record endpoints sit under their own alarm/ prefix rather than app/.
     */
    public static String alarmUrl = baseUrl + "alarm/";
    public static String alarmRecordsUrl = alarmUrl + "record/getAlarmRecords";
    public static String partnerAlarmRecordsUrl = alarmUrl + "record/getPartnerAlarmRecords";
    public static String alarmRecordSimpleInfoUrl = alarmUrl + "record/getAlarmRecordSimpleInfo";
    public static String deleteAlarmRecordUrl = alarmUrl + "record/deleteAlarmRecordById";

    /**
     * The scene paths repeat the segment, so sceneListUrl becomes baseUrl + "scene/scene/getList".
     */
    public static String sceneUrl = baseUrl + "scene/";
    public static String sceneListUrl = sceneUrl + "scene/getList";
    public static String sceneTemplateListUrl = sceneUrl + "scene/getTemplateList";
    public static String sceneTemplateDetailUrl = sceneUrl + "scene/getTemplateDetail";
    public static String sceneTemplateTaskDetailUrl = sceneUrl + "scene/getTemplateTaskDetail";
    public static String sceneTemplateDetailInfoUrl = sceneUrl + "scene/getTemplateDetailInfo";
    public static String saveTemplateSceneUrl = sceneUrl + "scene/saveTemplateScene";
    public static String scenePicListUrl = sceneUrl + "scene/getScenePicList";
    public static String sceneDetailInfoUrl = sceneUrl + "scene/getDetailInfo";
    public static String addSceneUrl = sceneUrl + "scene/add";
    public static String updateSceneUrl = sceneUrl + "scene/update";
    public static String executeSceneUrl = sceneUrl + "scene/execute";
    public static String enableSceneUrl = sceneUrl + "scene/enable";
    public static String deleteSceneUrl = sceneUrl + "scene/delete";
    public static String sceneAbilityListUrl = sceneUrl + "scene/ability/list";
    public static String updateSceneIndexUrl = sceneUrl + "scene/updateIndex";
    public static String commonScenesListUrl = sceneUrl + "scene/getCommonList";
    public static String setCommonScenesUrl = sceneUrl + "scene/setCommonScenes";
    public static String shareListUrl = sceneUrl + "scene/getShareList";
    public static String sharedListUrl = sceneUrl + "scene/getSharedList";
    public static String shareSceneUrl = sceneUrl + "scene/shareScene";
    /**
     * Equal in value to shareSceneUrl above.
     */
    public static String shareSceneAltUrl = sceneUrl + "scene/shareScene";
    public static String deleteShareSceneUrl = sceneUrl + "scene/deleteShareScene";

    /**
     * These five nest one level deeper, under baseUrl + "scene/scene/ctr/".
     */
    public static String sceneCtrListUrl = sceneUrl + "scene/ctr/getList";
    public static String addSceneCtrUrl = sceneUrl + "scene/ctr/add";
    public static String deleteSceneCtrUrl = sceneUrl + "scene/ctr/delete";
    public static String enableSceneCtrUrl = sceneUrl + "scene/ctr/enable";
    public static String updateSceneCtrUrl = sceneUrl + "scene/ctr/update";

    /**
     * These three vas fields and the two upload fields below append their paths straight to
     * baseUrl, with no section prefix.
     */
    public static String vasServiceListUrl = baseUrl + "vas/user/serviceList";
    public static String vasSubscribeUrl = baseUrl + "vas/user/subscribeService";
    public static String vasUnsubscribeUrl = baseUrl + "vas/user/unsubscribeService";
    public static String uploadFileUrl = baseUrl + "OSS/staff/appUploadFile.do";
    /**
     * SmartHomeApi.uploadAppEvents posts its event batches here.
     */
    public static String uploadEventUrl = baseUrl + "linglong/data/app/uploadEvent";
    /**
     * Although declared after the vas and upload fields, the ir* endpoints are built on appUrl, so
     * they resolve under baseUrl + "app/thing/".
     */
    public static String irByControlIdUrl = appUrl + "thing/irByControlId";
    public static String irInsertUrl = appUrl + "thing/irInsert";
    public static String irUpdateUrl = appUrl + "thing/irUpdate";
    public static String irDeleteUrl = appUrl + "thing/irDetele";
    public static String irByControlCodeIdUrl = appUrl + "thing/irByControlCodeId";
    public static String irCodeInsertUrl = appUrl + "thing/irCodeInsert";
    public static String irCodeUpdateUrl = appUrl + "thing/irCodeUpdate";
    public static String irCodeDeleteUrl = appUrl + "thing/irCodeDetele";

    /**
     * These two hosts are separate from baseUrl, so nothing derived from
     * baseUrl points here.
     */
    public static String tcApiBaseUrl = System.getProperty("smarthome.tcApiBaseUrl", "https://tcapi.vendor.example/");
    /**
     * Read from its own system property, independently of both smarthome.baseUrl and
     * smarthome.tcApiBaseUrl; its default uses plain http.
     */
    public static String tcBaseUrl = System.getProperty("smarthome.tcBaseUrl", "http://tc.vendor.example/");
    public static String tcLoginUrl = tcApiBaseUrl + "api/app/login";
    public static String tcUserIndexUrl = tcApiBaseUrl + "api/app/user/getIndex";
}
