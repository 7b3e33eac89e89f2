/*
 * Covers two lock add paths. The first registers the Wi-Fi lock LC_AY and scans its id on the add
 * screen itself, which then opens the Wozailock add activity. That flow goes through name, Wi-Fi,
 * press-set tip and result, and the typed name must end up as the record's alias. The second opens
 * the K5 lock activity in Wi-Fi configuration mode for a given device, steps to the hotspot page,
 * recreates the activity and checks that the tip page stays hidden.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;
import com.elralio.smarthome.ui.device.lorreno.add.ApConnectFragment;
import com.elralio.smarthome.ui.device.lorreno.add.K5LockAddActivity;
import com.elralio.smarthome.ui.device.lorreno.add.LorrenoTipFragment;
import com.elralio.smarthome.ui.device.wozailock.add.WozailockAddActivity;
import com.elralio.smarthome.ui.device.wozailock.add.WozailockAddInputNameFragment;
import com.elralio.smarthome.ui.device.wozailock.add.WozailockAddPressSetTipFragment;
import com.elralio.smarthome.ui.device.wozailock.add.WozailockAddWifiFragment;
import com.lorreno.api.LorrenoBusiness;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A Wi-Fi lock: its QR id scanned on the add screen, named, given the Wi-Fi, bound under its name. */
@RunWith(RobolectricTestRunner.class)
public class LockAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void scannedLockIsNamedConnectedAndBound() {
        cloud.login();
        AddFlows.onHomeWifi();
        Standin.call("_test/newDevice", Standin.json("thingId", "1000123", "productCode", "LC_AY", "wifi", true));
        AddDeviceActivity add = AddFlows.pick("LC_AY");
        // Unlike the camera flow, the scan happens on the add screen before any add activity
        // exists; CloudRule.next then takes the activity that the scan started.
        AddFlows.scan(add, "1000123");
        WozailockAddActivity host = CloudRule.next(add, WozailockAddActivity.class);
        AddFlows.waitTop(host, WozailockAddInputNameFragment.class);
        ((EditText) Views.top(host).findViewById(R.id.et_content)).setText("前门");
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, WozailockAddWifiFragment.class);
        AddFlows.enterWifiPassword(host, "home-pass");
        AddFlows.waitTop(host, WozailockAddPressSetTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);

        assertTrue(AddFlows.waitTop(host, ElralioWifiAddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("1000123").getString("owner"));
        // The alias is polled with waitFor rather than asserted at once, so the test allows it to
        // be written after the result page appears.
        CloudRule.waitFor(() -> "前门".equals(Standin.thing("1000123").getString("alias")));
    }

    @Test
    public void rotatedLockWifiSetupKeepsItsStep() {
        cloud.login();
        // the Wi-Fi setting of a camera lock's "more" page, at its hotspot step, then the phone is turned
        Intent wifiConfig = new Intent(RuntimeEnvironment.getApplication(), K5LockAddActivity.class)
                .putExtra("type", "LC_DH").putExtra("deviceId", "K5000A1B2").putExtra("isWifiConfig", true);
        // Built through its own controller so that recreate() can be called, with type LC_DH,
        // deviceId K5000A1B2 and isWifiConfig set.
        ActivityController<K5LockAddActivity> controller = Robolectric.buildActivity(K5LockAddActivity.class, wifiConfig).setup();
        // The next button is pressed only after LorrenoBusiness reports hasInit.
        CloudRule.waitFor(() -> LorrenoBusiness.getInstance().hasInit);
        AddFlows.click(Views.top(controller.get()), R.id.btn_next);
        AddFlows.waitTop(controller.get(), ApConnectFragment.class);

        // After the rebuild the LorrenoTipFragment must be restored hidden, leaving the hotspot
        // step in front.
        controller.recreate();
        assertTrue(controller.get().findFragment(LorrenoTipFragment.class).isHidden());
    }
}
