/*
 * Tests two wired-gateway add paths against devices registered in Standin. The first walks GW_WL04
 * through two tip pages to the id and password input and expects a toast on a wrong password. It
 * then succeeds on the same input with the registered password and waits for the gateway to reach
 * the app's device cache. The second opens the Legrand add activity straight from an intent, sends
 * the bind check and presses back at once. It then checks that the flow sits on its first tip page
 * and nothing was bound.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddSuccessFragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddTip1Fragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddTip2Fragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddInputInfoFragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddActivity;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLInputFragment;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddTip1Fragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A gateway added with its id and password; a wrong password is refused, and leaving while the check is on its way adds nothing. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void gatewayWithRightPasswordIsAddedAfterAWrongOne() {
        cloud.login();
        // Registers gw0404 with password 246810; the first attempt below types 135790, so the bind
        // is refused.
        Standin.call("_test/newDevice", Standin.json("thingId", "gw0404", "productCode", "GW_WL04", "password", "246810"));
        GatewayWLAddActivity host = CloudRule.next(AddFlows.pick("GW_WL04"), GatewayWLAddActivity.class);
        AddFlows.waitTop(host, GatewayAddTip1Fragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, GatewayAddTip2Fragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, GatewayWLInputFragment.class);
        View input = Views.top(host);
        ((EditText) input.findViewById(R.id.et_gateway_id)).setText("gw0404");
        ((EditText) input.findViewById(R.id.et_password)).setText("135790");
        AddFlows.click(input, R.id.btn_next);
        // The refusal surfaces only as a toast, so the test waits until one exists and then
        // compares it with the app's http_result_code_50134 string.
        CloudRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.http_result_code_50134), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.et_password)).setText("246810");
        CloudRule.click(input.findViewById(R.id.btn_next));
        AddFlows.waitTop(host, GatewayAddSuccessFragment.class);
        // The success page alone is not enough; the gateway must also show up in MainApplication's
        // device cache, which fills asynchronously and is therefore polled.
        CloudRule.waitFor(() -> MainApplication.getInstance().getDeviceCache().get("gw0404") != null);
        assertEquals(Standin.UID, Standin.thing("gw0404").getString("owner"));
    }

    @Test
    public void leavingTheInputWhileTheBindCheckIsOnItsWayAddsNothing() {
        cloud.login();
        Standin.call("_test/newDevice", Standin.json("thingId", "lg0001", "productCode", "GW_LG", "password", "246810"));
        // Opens the Legrand activity directly with GW_LG as its type extra, not through the add
        // screen's product list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LegrandGatewayAddActivity.class).putExtra("type", "GW_LG");
        LegrandGatewayAddActivity host = Robolectric.buildActivity(LegrandGatewayAddActivity.class, open).setup().get();
        AddFlows.waitTop(host, LegrandGatewayAddTip1Fragment.class);
        AddFlows.click(Views.top(host), R.id.btn_wire);
        AddFlows.waitTop(host, GatewayWLAddInputInfoFragment.class);
        View input = Views.top(host);
        ((EditText) input.findViewById(R.id.et_gateway_id)).setText("lg0001");
        ((EditText) input.findViewById(R.id.et_password)).setText("246810");
        input.findViewById(R.id.btn_next).performClick();
        // Back before the main looper runs again: the check's reply comes after the page is gone
        host.onBackPressed();
        // Gives the late reply time to arrive; it must neither move the flow forward nor bind the
        // gateway.
        CloudRule.settle(1500);

        // Back from the input page lands on the first tip page, and Standin.thing returns null for
        // lg0001, so no bind happened.
        assertTrue(host.getTopFragment() instanceof LegrandGatewayAddTip1Fragment);
        assertNull(Standin.thing("lg0001"));
    }
}
