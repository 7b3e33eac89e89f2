package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddSuccessFragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddTip1Fragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayAddTip2Fragment;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddActivity;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLInputFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A gateway added with its id and password; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class GatewayAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void gatewayWithRightPasswordIsAddedAfterAWrongOne() {
        cloud.login();
        // The gateway is registered with password 246810. The first try below uses another one.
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
        CloudRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.http_result_code_50134), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.et_password)).setText("246810");
        CloudRule.click(input.findViewById(R.id.btn_next));
        AddFlows.waitTop(host, GatewayAddSuccessFragment.class);
        // The cache is filled after the success page appears, hence the wait.
        CloudRule.waitFor(() -> MainApplication.getInstance().getDeviceCache().get("gw0404") != null);
        // Ownership shows the bind reached Standin under the logged-in user.
        assertEquals(Standin.UID, Standin.thing("gw0404").getString("owner"));
    }
}
