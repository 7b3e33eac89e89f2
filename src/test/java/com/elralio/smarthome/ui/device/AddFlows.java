package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.xinqihome.smarthome.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Steps of the add flows as a user takes them: the add screen, the scanner, the next screen. */
final class AddFlows {

    /** The add screen as the device tab's "+" opens it, with the model of this type tapped. */
    static AddDeviceActivity pick(String type) {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        String category = add.getString(DeviceInfoMap.getCategoryName(DeviceInfoMap.getCategoryByType(type)));
        // Tapping the category fills the model grid. Idling lets that land before the grid is
        // read.
        Views.row(add.findViewById(R.id.rv_type_list), category).findViewById(R.id.tv_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // several models share a name: the grid lists its category's models by typeId
        DeviceInfoMap.DeviceInfoDataBean model = DeviceInfoMap.deviceDataMap.get(type);
        // Worked example: if the category's listed models have typeIds 3, 5 and 9 and the picked
        // one is 9, the position is 2. Models with the unknown add icon are not counted.
        int position = 0;
        for (DeviceInfoMap.DeviceInfoDataBean other : DeviceInfoMap.deviceDataMap.values()) {
            if (other.category == model.category && other.addIconRes != R.mipmap.icon_device_unknown && other.typeId < model.typeId) {
                position++;
            }
        }
        Views.holder(add.findViewById(R.id.rv_device_list), position).itemView.findViewById(R.id.item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** The scanner the caller started looks at a QR code showing text and hands the result back. */
    static void scan(Activity caller, String text) {
        // Fails here if the picked model or step started no scanner for a result.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("no scanner started", started);
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The same start is also queued as a plain started activity. Popping it leaves the next
        // started activity to be the flow's following screen.
        shadowOf(caller).getNextStartedActivity();
        // The scanner takes its text from this extra. Finishing on its own, checked below, shows
        // that it read it.
        Intent cameraView = new Intent(started.intent).putExtra("camera_qrcode", text);
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, cameraView).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("scanner read nothing", scanner.isFinishing());
        ShadowActivity shadow = shadowOf(scanner);
        // The request intent goes back with the result so the caller sees the reply to its own
        // request.
        shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone is on the 2.4 GHz network "Home" and may read its name; devices take Wi-Fi credentials at the stand-in. */
    static Application onHomeWifi() {
        // Set before any add screen opens, so configuration and smart-config sends go to Standin's
        // addresses.
        System.setProperty("device.config.address", (String) Standin.call("_test/deviceConfigAddress", Standin.json()));
        System.setProperty("esptouch.host", "127.0.0.1");
        System.setProperty("esptouch.port", String.valueOf(Standin.call("_test/esptouchPort", Standin.json())));
        Application app = RuntimeEnvironment.getApplication();
        // Android hides the connected network's name without location permission. Without it the
        // settings page would never show "Home".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(home).setBSSID("11:22:33:44:55:66");
        // 2437 MHz lies in the 2.4 GHz band, which the Wi-Fi pages expect.
        shadowOf(home).setFrequency(2437);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        return app;
    }

    /** On a Wi-Fi settings page: the network shows, the password is typed, next is tapped. */
    static void enterWifiPassword(BaseStackActivity host, String password) {
        // Makes the settings page re-read the network, which it shows only after this change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        View settings = Views.top(host);
        CloudRule.waitFor(() -> "Home".contentEquals(((TextView) settings.findViewById(R.id.tv_wifi_ssid)).getText()));
        ((EditText) settings.findViewById(R.id.et_password)).setText(password);
        click(settings, R.id.btn_next);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (letting posted delays run) until the host shows a fragment of this class on top. */
    static <F> F waitTop(BaseStackActivity host, Class<F> fragment) {
        CloudRule.waitFor(() -> {
            // Each pass runs 100 ms of posted delays, so flows that move on by timers advance. The
            // whole wait is capped at 20000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fragment.isInstance(host.getTopFragment());
        }, 20000);
        return fragment.cast(host.getTopFragment());
    }

    private AddFlows() {
    }
}
