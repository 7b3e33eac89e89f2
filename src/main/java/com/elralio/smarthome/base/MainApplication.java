/*
 * Application entry point that creates the process-wide MQTT manager, device cache and database
 * manager. It configures Fragmentation, the OkGo HTTP client with common headers, and Umeng.
 * loadLocalInfo builds and caches device, app and locale details, with a device id that is
 * persisted once found. logoutWithReason clears the token, headers, preferences, caches and
 * notifications, posts device and account events, and can open LoginActivity. A lifecycle callback
 * checks on each activity resume for a saved token with no MQTT client and then fetches MQTT
 * credentials, logging out with reason 2 on failure.
 */
package com.elralio.smarthome.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.SmartHomeApi;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.command.MqttManager;
import com.elralio.smarthome.common.db.DbManager;
import com.elralio.smarthome.lifecycle.AppLifecycleManager;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.FlagUtil;
import com.elralio.smarthome.util.LocaleUtil;
import com.elralio.smarthome.entity.LocalInfo;
import com.elralio.smarthome.lifecycle.ModuleLauncher;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.api.bean.sso.TokenToMqttBean;
import com.elralio.smarthome.support.device.DeviceCache;
import com.elralio.smarthome.support.event.AccountEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lorreno.api.LorrenoBusiness;

import app.livetime.LiveTimeRecord;
import app.livetime.LiveTimeRecorder;
import app.livetime.RecordListener;
import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class MainApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;
    /**
     * The three managers are static and created once in onCreate; the instance getters return
     * them.
     */
    private static MqttManager appService;
    private static DeviceCache deviceCache;
    private static DbManager dbManager;
    /**
     * While true, activity resumes do not try to restore the MQTT session.
     */
    public static boolean loggingOut;
    public static boolean sessionReady;
    public static boolean loginSuccess;

    public synchronized static MainApplication getInstance() {
        return instance;
    }

    public DbManager getDbManager() {
        return dbManager;
    }

    public DeviceCache getDeviceCache() {
        return deviceCache;
    }

    /**
     * Cache filled by loadLocalInfo; getLocalInfo reuses it.
     */
    private LocalInfo localInfo;


    public LocalInfo getLocalInfo() {
        // Builds LocalInfo on first use and returns the cached object after that.
        return loadLocalInfo(true);
    }


    public LocalInfo loadLocalInfo(boolean loadApp) {
        // loadApp=false always rebuilds; loadApp=true rebuilds only when nothing is cached. For
        // example, two getLocalInfo() calls build once.
        if (localInfo == null || !loadApp) {
            localInfo = new LocalInfo();
            // get device id
            localInfo.deviceId = AppPrefs.getInstance().getKeyDeviceId();
            // A stored id wins, so the id stays the same across launches once it has been saved.
            if (TextUtils.isEmpty(localInfo.deviceId)) {
                // First Launch, initialize device ID
                localInfo.deviceId = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(localInfo.deviceId)) {
                    try {
                        // Reflection on Build.SERIAL. Any failure, including a null value whose
                        // toString throws, falls back to a random UUID.
                        Field field = android.os.Build.class.getField("SERIAL");
                        localInfo.deviceId = field.get(null).toString();
                    } catch (Exception e) {
                        localInfo.deviceId = UUID.randomUUID().toString();
                        e.printStackTrace();
                    }
                }
                // Saved whatever its source, so even a random UUID becomes this install's
                // permanent id.
                AppPrefs.getInstance().setKeyDeviceId(localInfo.deviceId);
            }
            // For example, deviceId abc gives appID androidabc.
            localInfo.appID = "android" + localInfo.deviceId;
            // On failure, appVersion and appVersionCode keep LocalInfo's defaults.
            try {
                String packageName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                localInfo.appVersion = packageInfo.versionName;
                localInfo.appVersionCode = packageInfo.versionCode;
            } catch (Exception e){

            }
            localInfo.appLang = LocaleUtil.getLanguageCode();
            localInfo.osVersion = Build.VERSION.RELEASE;
            try {
                // The Umeng key and channel come from manifest meta-data; getString yields null
                // for absent keys.
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                localInfo.umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
                localInfo.market = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return localInfo;
    }

    public MqttManager getAppService() {
        return appService;
    }

    /**
     * Starts LiveTimeRecorder with uploads through SmartHomeApi, completes Umeng setup with the
     * manifest key and channel, and registers WeChat credentials with the Umeng share config.
     * onCreate calls it only when FlagUtil.hasFlag(4) is true.
     */
    public void initThirdParty() {
        LiveTimeRecorder.start(this, new RecordListener() {
            @Override
            public void onRecords(List<LiveTimeRecord> records) {
                SmartHomeApi.getInstance().uploadAppEvents(records);
            }
        });

        com.elralio.smarthome.entity.LocalInfo localInfo = getLocalInfo();
        // Completes the preInit done in onCreate.
        UMConfigure.init(this, localInfo.umengAppKey, localInfo.market, UMConfigure.DEVICE_TYPE_PHONE, "");

        final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
        final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
        PlatformConfig.setWeixin(WECHAT_APP_ID, WECHAT_SECRET);
    }

    public void logout(boolean notifyUI) {
        // Reason 0 is the default for plain logouts.
        logoutWithReason(notifyUI, 0);
    }

    /**
     * reason reaches LoginActivity as extra reasonCode only when notifyUI is true.
     */
    public void logoutWithReason(boolean notifyUI, int reason) {
        ModuleLauncher.startModules();
        getAppService().disconnect();

        AppPrefs appPrefs = AppPrefs.getInstance();
        // The token is cleared both in prefs and in OkGo's common headers, so later requests send
        // an empty W-TOKEN instead of the old one.
        appPrefs.setAppToken("");
        HttpHeaders httpHeaders = OkGo.getInstance().getCommonHeaders();
        // getCommonHeaders may be null if no header was ever added.
        if (httpHeaders == null) {
            httpHeaders = new HttpHeaders();
        }
        httpHeaders.put("W-TOKEN", "");
        OkGo.getInstance().addCommonHeaders(httpHeaders);
        appPrefs.setThirdPartyType(0);
        appPrefs.setThirdPartyUid("");
        appPrefs.setLogin(false);
        appPrefs.setCurrentAccountInfo("{}");
        appPrefs.setUserId("");

        // Caches are emptied before the events below are posted, so receivers see the logged-out
        // state.
        getDeviceCache().clear();
        getDbManager().clearAll();
        EventBus.getDefault().post(new DeviceEvent(0, null));
        // Action -1 is the value BaseActivity.onEvent checks to finish activities whose
        // isFinishOnLogout returns true.
        EventBus.getDefault().post(new AccountEvent(-1, null));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        if (notifyUI) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("reasonCode", reason);
            // NEW_TASK is required because startActivity is called from the Application context,
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so setup code below that calls getInstance already gets this object.
        instance = this;
        appService = new MqttManager();
        deviceCache = new DeviceCache();

        dbManager = new DbManager();

        AppLifecycleManager.onApplicationCreated(this);

        // Configured before any activity is created; exceptions reported by Fragmentation go to an
        // empty handler.
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(false)
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {}
                }).install();

        // 60000 ms, that is 60 s, each for read, write and connect.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);

        OkGo.getInstance()
                .init(this)
                .setOkHttpClient(builder.build())
                .setRetryCount(3);
        // The system property smarthome.lorrenoBaseUrl overrides the base URL; without it the
        // current value is kept.
        LorrenoBusiness.BASE_URL = System.getProperty("smarthome.lorrenoBaseUrl", LorrenoBusiness.BASE_URL);

        // Sent with every OkGo request. Token and terminal id come from prefs, so a saved session
        // keeps working after a restart.
        HttpHeaders httpHeaders = OkGo.getInstance().getCommonHeaders();
        if (httpHeaders == null) {
            httpHeaders = new HttpHeaders();
        }
        httpHeaders.put("W-PARTNER-ID", "YOUR_PARTNER_ID");
        httpHeaders.put("W-TOKEN", AppPrefs.getInstance().getAppToken());
        httpHeaders.put("W-TID", AppPrefs.getInstance().getTerminalId());
        OkGo.getInstance().addCommonHeaders(httpHeaders);

        // 初始化友盟
        com.elralio.smarthome.entity.LocalInfo localInfo = getLocalInfo();
        // Only preInit here; the full Umeng init happens in initThirdParty when flag 4 is set.
        UMConfigure.preInit(this, localInfo.umengAppKey, localInfo.market);
        if (FlagUtil.hasFlag(4)) {
            initThirdParty();
        }

        ModuleLauncher.initDeferredModules(this);

        // Only onActivityResumed has a body; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every activity resume, but only when there is no MQTT client, no logout
                // in progress and a saved token.
                if (getAppService().getClient() == null && !loggingOut
                        && !TextUtils.isEmpty(AppPrefs.getInstance().getAppToken())) {
                    LoginManager.getInstance()
                            .fetchMqttToken(new ResultCallback<TokenToMqttBean>() {
                                @Override
                                public void onSuccess(TokenToMqttBean data) {
                                    // Non-null data with state 0 counts as success: the session is
                                    // set up from mqttInfo and user info is fetched, with its
                                    // result ignored here.
                                    if (data != null && data.state == 0) {
                                        LoginManager.getInstance().onSessionReady(data.mqttInfo);

                                        UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
                                            @Override
                                            public void onSuccess(UserBean data) {

                                            }

                                            @Override
                                            public void onFailure(int code, String message) {

                                            }
                                        });
                                    } else {
                                        // 用户登录状态不可用，跳转到登录页面
                                        MainApplication.getInstance().logoutWithReason(true, 2);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    // A request failure is treated like an invalid session, with
                                    // reason 2.
                                    MainApplication.getInstance().logoutWithReason(true, 2);
                                }
                            });
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onLowMemory() {
        // Logs only and then defers to the framework.
        Logger2.info("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Logger2.info("onTerminate");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger2.info("onTrimMemory:level" + level);
        super.onTrimMemory(level);
    }
}
