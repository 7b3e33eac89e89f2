/*
 * Drives the camera add flow end to end under Robolectric, checking the outcome in the Standin
 * records behind CloudRule. The first test registers a camera and picks product CA_LC3. It then
 * walks the QR tip, scan, Wi-Fi and step pages and checks the result page and the bound record's
 * owner and product. The second test stops at the Wi-Fi page and recreates the activity, checking
 * that the restored fragments keep the earlier QR tip hidden. Each step waits for the expected top
 * fragment before touching its views.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.elralio.smarthome.ui.device.lorreno.add.AddTipStepFragment;
import com.elralio.smarthome.ui.device.lorreno.add.LorrenoAddActivity;
import com.elralio.smarthome.ui.device.lorreno.add.QrAddTipFragment;
import com.elralio.smarthome.ui.device.lorreno.add.WifiSettingFragment2;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A camera: its QR code read, Wi-Fi sent by smart config, bound in the camera cloud and then in the app. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void cameraJoinsTheWifiAndIsBoundInBothClouds() {
        cloud.login();
        AddFlows.onHomeWifi();
        // Registers the camera with the same deviceId and code that the scanned QR text below
        // carries, so the scan matches a registered device.
        Standin.call("_test/newCamera", Standin.json("deviceId", "6C0001", "code", "L2AB"));
        // AddFlows.pick opens the add screen for CA_LC3, and CloudRule.next yields the activity
        // that screen starts as a LorrenoAddActivity.
        LorrenoAddActivity host = CloudRule.next(AddFlows.pick("CA_LC3"), LorrenoAddActivity.class);
        AddFlows.waitTop(host, QrAddTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_wifi);
        AddFlows.scan(host, "{SN:6C0001,SC:L2AB}");
        AddFlows.waitTop(host, WifiSettingFragment2.class);
        AddFlows.enterWifiPassword(host, "home-pass");
        AddFlows.waitTop(host, AddTipStepFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);

        // The result fragment's isSuccess argument must be true, and the record must then name the
        // logged-in Standin.UID as its owner.
        assertTrue(AddFlows.waitTop(host, AddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("6C0001").getString("owner"));
        assertEquals("CA_LC3", Standin.thing("6C0001").getString("productCode"));
    }

    @Test
    public void rotatedCameraSetupKeepsItsStep() {
        cloud.login();
        Standin.call("_test/newCamera", Standin.json("deviceId", "6C0001", "code", "L2AB"));
        AddDeviceActivity add = AddFlows.pick("CA_LC3");
        // Built by hand from the intent the add screen started, instead of through CloudRule.next,
        // so that the ActivityController stays at hand for recreate().
        ActivityController<LorrenoAddActivity> controller = Robolectric.buildActivity(LorrenoAddActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        AddFlows.waitTop(controller.get(), QrAddTipFragment.class);
        AddFlows.click(Views.top(controller.get()), R.id.btn_wifi);
        AddFlows.scan(controller.get(), "{SN:6C0001,SC:L2AB}");
        AddFlows.waitTop(controller.get(), WifiSettingFragment2.class);

        // recreate() destroys and rebuilds the activity as a rotation does; the QR tip must come
        // back hidden under the restored Wi-Fi page instead of showing again.
        controller.recreate();
        assertTrue(controller.get().findFragment(QrAddTipFragment.class).isHidden());
    }
}
