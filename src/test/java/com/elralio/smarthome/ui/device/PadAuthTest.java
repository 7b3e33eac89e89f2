/*
 * Covers authorising a panel from its login QR code. The activity is built with the code and
 * device type extras, and the user confirms on the auth fragment. The outcome is checked both in
 * the activity's result and on the backend. The same code is then submitted a second time and must
 * land on the failure fragment.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.wozaipad.add.WozaipadAuthActivity;
import com.elralio.smarthome.ui.device.wozaipad.add.WozaipadAuthFailFragment;
import com.elralio.smarthome.ui.device.wozaipad.add.WozaipadAuthFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A panel's login QR code, opened as the add screen opens it (qrCode, device_type): authorised or refused. */
@RunWith(RobolectricTestRunner.class)
public class PadAuthTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Builds and starts the auth activity for one code, waits for the auth fragment to be on top
     * and presses next. It returns without waiting for the outcome, so each caller waits on its
     * own condition.
     */
    private WozaipadAuthActivity open(String qrCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WozaipadAuthActivity.class)
                .putExtra("qrCode", qrCode).putExtra("device_type", "ZJ_PAD");
        WozaipadAuthActivity host = Robolectric.buildActivity(WozaipadAuthActivity.class, intent).setup().get();
        AddFlows.waitTop(host, WozaipadAuthFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        return host;
    }

    @Test
    public void authorisedPadIsAddedAndExpiredCodeIsRefused() {
        cloud.login();
        Standin.call("_test/newDevice", Standin.json("thingId", "pad0001", "productCode", "ZJ_PAD", "qrCode", "k-123"));
        WozaipadAuthActivity host = open("k-123");
        // Success shows as the activity finishing; only then are its result code and its type
        // extra of 1 read from the shadow.
        CloudRule.waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(1, shadowOf(host).getResultIntent().getIntExtra("type", 0));
        assertEquals(Standin.UID, Standin.thing("pad0001").getString("owner"));

        // Reusing k-123 after it was accepted must fail.
        WozaipadAuthActivity again = open("k-123");
        assertTrue(AddFlows.waitTop(again, WozaipadAuthFailFragment.class) != null);
    }
}
