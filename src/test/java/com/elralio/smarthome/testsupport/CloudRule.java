package com.elralio.smarthome.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttManager;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationDetailBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterDeviceBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.mqtt.MQTTManager;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.greenrobot.eventbus.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * JUnit rule for tests against the cloud stand-in: starts it (once per JVM), restores its seed
 * before each test and drops what the app kept in static state from an earlier test.
 * Use: {@code @Rule public CloudRule cloud = new CloudRule();}
 */
public class CloudRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        Standin.start();
        Standin.reset();
        // singletons bound to the Application of an earlier test
        resetStatic(AppPrefs.class, "instance");
        // a new default bus: no subscribers of earlier tests, a main-thread poster on this looper
        resetStatic(EventBus.class, "defaultInstance");
        MainApplication.getInstance().getDeviceCache().clear();
    }

    @Override
    protected void after() {
        MainApplication.getInstance().getAppService().disconnect();
        // no MQTT client of this test may deliver into a later one (both generations keep theirs static)
        closeMqtt(MqttManager.class);
        closeMqtt(MQTTManager.class);
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("umeng.weixin.")).forEach(System::clearProperty);
    }

    private static void closeMqtt(Class<?> manager) {
        try {
            Field f = manager.getDeclaredField("client");
            f.setAccessible(true);
            MqttAsyncClient client = (MqttAsyncClient) f.get(null);
            f.set(null, null);
            if (client != null) {
                client.setCallback(null);
                client.disconnectForcibly(0, 0, false);
                client.close(true);
            }
        } catch (Exception ignored) {
            // already closed
        }
    }

    private static void resetStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper's due messages for at most budgetMs; unlike ShadowLooper.idle() it returns
     * even when something re-posts messages endlessly.
     */
    public static void idle(long budgetMs) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + budgetMs;
        while (!looper.isIdle() && System.currentTimeMillis() < end) {
            looper.runOneTask();
        }
    }

    /** Runs the main looper until the condition holds (network and MQTT answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle(200);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets queued main-thread work and replies in flight run for a moment. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(200);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle(200);
    }

    /** Makes the app's API call and waits for its answer: the result, or "code message" when it failed. */
    public static <T> Object answer(Consumer<ResultCallback<T>> call) {
        Object[] answer = new Object[1];
        AtomicBoolean done = new AtomicBoolean();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
                done.set(true);
            }

            @Override
            public void onFailure(int code, String message) {
                answer[0] = code + " " + message;
                done.set(true);
            }
        });
        waitFor(done::get);
        return answer[0];
    }

    /**
     * Logs the test user in through the app's LoginManager and loads his account info (as LoginActivity
     * does) and waits until the device list is loaded and the app listens on its MQTT data topic.
     */
    public void login() {
        // as SplashActivity does first: the terminal id (W-TID) lets the cloud address this app's notices
        Object terminal = answer(LoginManager.getInstance()::registerDevice);
        assertTrue("terminal registration failed: " + terminal, terminal instanceof RegisterDeviceBean);
        Object login = CloudRule.<RegisterPhoneBean>answer(cb -> LoginManager.getInstance().loginWithPassword(Standin.PHONE, Standin.PASSWORD, cb));
        assertTrue("login failed: " + login, login instanceof RegisterPhoneBean);
        Object user = answer(UserApi.getInstance()::fetchUserInfo);
        assertTrue("user info failed: " + user, user instanceof UserBean);
        waitFor(() -> MainApplication.getInstance().getDeviceCache().get("sw0001") != null
                && Standin.isSubscribed("biz/user/example_app/" + Standin.UID + "/data"));
    }

    /** The value the app holds for the device's property (DeviceCache, as the cloud's Property messages left it). */
    public static String reported(String thingId, String key) {
        String reported = MainApplication.getInstance().getDeviceCache().get(thingId).getThingData().getProperties().getMetadata().getReported();
        JSONObject value = JSON.parseObject(reported).getJSONObject(key);
        return value == null ? null : value.getString("value");
    }

    /** The main screen with the tab at index (0 home, 1 devices, 2 service, 3 mine) tapped on its bottom bar. */
    public static MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(tab).performClick();
        idle(200);
        return main;
    }

    /**
     * The activity that from (an activity or the application) started, waited for and created as the system would;
     * system requests started before it (a permission request of the main screen) are passed over.
     */
    public static <T extends Activity> T next(ContextWrapper from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Clicks once the screens' 500 ms double-click guard (on the wall clock) has passed. */
    public static void click(View v) {
        settle(550);
        v.performClick();
    }

    /** WeChat is installed and signs in as the user with these umeng.weixin.* values (openid, unionid ...). */
    public static void wechat(String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            System.setProperty("umeng.weixin." + kv[i], kv[i + 1]);
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(wechat);
    }

    /** An automation of the given type that switches on sw0001's first channel, saved through the app's API. */
    public static void addLightAutomation(String name, int sceneType) {
        AutomationDetailBean automation = new AutomationDetailBean();
        automation.name = name;
        automation.sceneType = sceneType;
        ActionBean light = new ActionBean();
        light.uri = ActionBean.SetProperty;
        light.thingId = "sw0001";
        light.args = Standin.json("PowerSwitch_1", 1);
        automation.actions = java.util.Collections.singletonList(light);
        answer(cb -> AutomationApi.getInstance().addAutomation(automation, cb));
    }
}
