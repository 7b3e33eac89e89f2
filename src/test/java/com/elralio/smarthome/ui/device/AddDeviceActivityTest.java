/*
 * Every test logs in first, then goes through AddFlows.pick and AddFlows.scan as a user would, and
 * checks the toast or dialog the app shows and that no next screen was started.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.xinqihome.smarthome.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The add screen's scan branch: a scanned id is checked for its binding before the family's flow opens. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Before
    public void login() {
        cloud.login();
    }

    @Test
    public void scannedCodeOfAnotherTypeIsRefused() {
        AddDeviceActivity add = AddFlows.pick("LC_AY");
        // "2000123" is refused for LC_AY with this toast, and no activity is started after the
        // scanner.
        AddFlows.scan(add, "2000123");
        assertEquals("二维码与设备类型不符合，无法识别", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(add).peekNextStartedActivity());
    }

    @Test
    public void lockBoundByAnotherUserAsksBeforeAddingAndOwnLockIsReported() {
        Standin.call("_test/addUser", Standin.json("uId", "u20002", "phone", "13912345678", "password", "x"));
        Standin.call("_test/addThing", Standin.json("owner", "u20002", "productCode", "LC_AY", "thingId", "1000777"));
        AddDeviceActivity add = AddFlows.pick("LC_AY");
        AddFlows.scan(add, "1000777");
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog names the owner by masked phone: "13912345678" shows as "139****5678".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString().contains("139****5678"));

        Standin.addThing("LC_AY", "1000888", null, null, null, null);
        // Clears the first scan's dialog so the wait below can only be met by a dialog from the
        // second scan.
        ShadowDialog.reset();
        AddDeviceActivity again = AddFlows.pick("LC_AY");
        AddFlows.scan(again, "1000888");
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString()
                .contains(add.getString(R.string.you_have_bind_the_device)));
        // A lock already bound to the user opens no next screen.
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
    }
}
