/*
 * Exercises the Wi-Fi add activity through the sendHomeWifi helper, which walks from the tip page
 * to the Wi-Fi page and sends the password. One test binds a new device, and another keeps the
 * user on the Wi-Fi page when the phone has no network name. Two more reopen the activity in
 * Wi-Fi-again mode through openWifiConfig, one for a gateway and one for a device already added.
 * The gateway test plays the gateway's radio on a loopback UDP socket. The last test checks that
 * an announcement arriving after the user leaves the waiting page leaves the activity on the Wi-Fi
 * page.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddSuccessFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddTipFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddActivity;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.WifiConfigWaitFragment;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.WifiSettingFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** A Wi-Fi device gets the home network's credentials, announces itself over UDP and is bound. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void deviceOnTheHomeWifiIsBound() {
        cloud.login();
        AddFlows.onHomeWifi();
        // Registers bt0001 as product IC_BT with wifi set; picking IC_BT on the add screen then
        // opens ElralioWifiAddActivity.
        Standin.call("_test/newDevice", Standin.json("thingId", "bt0001", "productCode", "IC_BT", "wifi", true));
        ElralioWifiAddActivity host = CloudRule.next(AddFlows.pick("IC_BT"), ElralioWifiAddActivity.class);
        sendHomeWifi(host);

        assertTrue(AddFlows.waitTop(host, AddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("bt0001").getString("owner"));
        // Binding is also awaited in the app's device cache, which can fill after the result page
        // shows.
        CloudRule.waitFor(() -> MainApplication.getInstance().getDeviceCache().get("bt0001") != null);
    }

    @Test
    public void phoneOnNoNetworkIsNotSentToConfiguration() {
        cloud.login();
        Application app = AddFlows.onHomeWifi();
        // A WifiInfo with the SSID "<unknown ssid>", the value Android reports when no network
        // name is known, replaces the home Wi-Fi that onHomeWifi set up.
        WifiInfo none = ShadowWifiInfo.newInstance();
        shadowOf(none).setSSID("<unknown ssid>");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(none);
        ElralioWifiAddActivity host = CloudRule.next(AddFlows.pick("IC_BT"), ElralioWifiAddActivity.class);
        AddFlows.waitTop(host, AddTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, WifiSettingFragment.class);
        // The network-change broadcast is sent while the Wi-Fi page is showing and delivered by
        // idling the main looper, so the page sees the nameless connection before the password is
        // typed.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) Views.top(host).findViewById(R.id.et_password)).setText("home-pass");
        AddFlows.click(Views.top(host), R.id.btn_next);

        // With no network name, next must not advance, and the Wi-Fi page stays on top.
        assertTrue(host.getTopFragment() instanceof WifiSettingFragment);
    }

    @Test
    public void gatewayGivenTheWifiAgainListsItsDevices() throws Exception {
        cloud.login();
        Application app = AddFlows.onHomeWifi();
        // the radio of the user's gateway gw0001, which answers smart config before it announces its id
        try (DatagramSocket radio = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The 10 s timeout makes receive below throw instead of hanging if no smart-config
            // packet ever arrives.
            radio.setSoTimeout(10000);
            // The smart-config sender has to read esptouch.port for its packets to reach this
            // socket.
            System.setProperty("esptouch.port", String.valueOf(radio.getLocalPort()));
            ElralioWifiAddActivity host = openWifiConfig(app, "GW_WL02");
            sendHomeWifi(host);
            DatagramPacket config = new DatagramPacket(new byte[512], 512);
            // Blocks until the first smart-config packet arrives, then sends six bytes back to its
            // sender, because this gateway answers before it announces its id.
            radio.receive(config);
            radio.send(new DatagramPacket(new byte[]{1, 2, 3, 4, 5, 6}, 6, config.getSocketAddress()));
            // The pause sits between the reply and the announcement, keeping them in that order.
            CloudRule.settle(1000);
            byte[] hello = "{\"deviceid\":\"gw0001\",\"type\":\"GW_WL02\"}".getBytes(StandardCharsets.UTF_8);
            // The announcement goes to loopback port 8080, where the test expects the app to
            // listen for devices.
            radio.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 8080));

            AddFlows.waitTop(host, GatewayAddSuccessFragment.class);
            RecyclerView list = Views.top(host).findViewById(R.id.rv_list);
            // its devices are listed below the header
            CloudRule.waitFor(() -> list.getAdapter().getItemCount() > 1);
        }
    }

    @Test
    public void deviceGivenTheWifiAgainStaysOnItsSuccessPage() {
        cloud.login();
        // bt0002 already exists as a thing before the flow starts, so this run gives the Wi-Fi to
        // a device that was already added.
        Standin.addThing("IC_BT", "bt0002", "窗帘", null, null, Standin.json());
        Application app = AddFlows.onHomeWifi();
        Standin.call("_test/newDevice", Standin.json("thingId", "bt0002", "productCode", "IC_BT", "wifi", true));
        ElralioWifiAddActivity host = openWifiConfig(app, "IC_BT");
        sendHomeWifi(host);
        AddFlows.waitTop(host, AddResultFragment.class);
        // the device's announcement is bound meanwhile
        CloudRule.settle(2000);

        // The cast also checks that AddResultFragment is still on top after the two-second pause,
        // and it must still report success.
        assertTrue(((AddResultFragment) host.getTopFragment()).getArguments().getBoolean("isSuccess"));
    }

    @Test
    public void leavingTheWaitingPageKeepsTheAppRunning() throws Exception {
        cloud.login();
        AddFlows.onHomeWifi();
        ElralioWifiAddActivity host = CloudRule.next(AddFlows.pick("IC_BT"), ElralioWifiAddActivity.class);
        sendHomeWifi(host);
        AddFlows.waitTop(host, WifiConfigWaitFragment.class);
        // Back leaves the waiting page while the smart-config step has already been started.
        host.onBackPressed();
        // another device on the network announces itself afterwards
        byte[] hello = "{\"deviceid\":\"sc0009\",\"type\":\"SC_WL\"}".getBytes(StandardCharsets.UTF_8);
        // A socket on any free port sends an unrelated device's announcement to port 8080.
        try (DatagramSocket other = new DatagramSocket()) {
            other.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 8080));
        }
        CloudRule.settle(1000);

        // After that announcement the activity must still be on the Wi-Fi page.
        assertTrue(host.getTopFragment() instanceof WifiSettingFragment);
    }

    /** The Wi-Fi setting of a device's "more" page: the add screen for the device's type, given Wi-Fi again. */
    private static ElralioWifiAddActivity openWifiConfig(Application app, String type) {
        Intent wifiConfig = new Intent(app, ElralioWifiAddActivity.class).putExtra("type", type).putExtra("isWifiConfig", true);
        // setup() runs the activity through create, start and resume, so callers can wait for its
        // first page at once.
        return Robolectric.buildActivity(ElralioWifiAddActivity.class, wifiConfig).setup().get();
    }

    /** From the tip page to the Wi-Fi page, where the home network's password is sent. */
    private static void sendHomeWifi(ElralioWifiAddActivity host) {
        AddFlows.waitTop(host, AddTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, WifiSettingFragment.class);
        AddFlows.enterWifiPassword(host, "home-pass");
    }
}
