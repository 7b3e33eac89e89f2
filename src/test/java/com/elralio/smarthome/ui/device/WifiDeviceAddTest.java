package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddTipFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddActivity;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.WifiSettingFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** A Wi-Fi device gets the home network's credentials, announces itself over UDP and is bound. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void deviceOnTheHomeWifiIsBound() {
        cloud.login();
        AddFlows.onHomeWifi();
        // Creates the device that the flow will find. Its productCode matches the product picked
        // below.
        Standin.call("_test/newDevice", Standin.json("thingId", "bt0001", "productCode", "IC_BT", "wifi", true));
        ElralioWifiAddActivity host = CloudRule.next(AddFlows.pick("IC_BT"), ElralioWifiAddActivity.class);
        AddFlows.waitTop(host, AddTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, WifiSettingFragment.class);
        AddFlows.enterWifiPassword(host, "home-pass");

        assertTrue(AddFlows.waitTop(host, AddResultFragment.class).getArguments().getBoolean("isSuccess"));
        // The device is now owned by the logged-in user.
        assertEquals(Standin.UID, Standin.thing("bt0001").getString("owner"));
        // The cache is filled after binding, so this waits instead of asserting.
        CloudRule.waitFor(() -> MainApplication.getInstance().getDeviceCache().get("bt0001") != null);
    }

    @Test
    public void phoneOnNoNetworkIsNotSentToConfiguration() {
        cloud.login();
        Application app = AddFlows.onHomeWifi();
        WifiInfo none = ShadowWifiInfo.newInstance();
        // "<unknown ssid>" is what Android reports when the phone is on no Wi-Fi network.
        shadowOf(none).setSSID("<unknown ssid>");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(none);
        ElralioWifiAddActivity host = CloudRule.next(AddFlows.pick("IC_BT"), ElralioWifiAddActivity.class);
        AddFlows.waitTop(host, AddTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, WifiSettingFragment.class);
        // The broadcast makes the page read the network state again. Idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) Views.top(host).findViewById(R.id.et_password)).setText("home-pass");
        AddFlows.click(Views.top(host), R.id.btn_next);

        // With no network the flow does not move past the settings page.
        assertTrue(host.getTopFragment() instanceof WifiSettingFragment);
    }
}
