package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.AddResultFragment;
import com.elralio.smarthome.ui.device.gateway.add.GatewayPowerTipFragment;
import com.elralio.smarthome.ui.device.gateway.add.GatewayQrScanFragment;
import com.elralio.smarthome.ui.device.gateway.add.YQGatewayAddActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A YQ gateway, opened with its type as the add screen's router opens it: power tip, QR scan, bind. */
@RunWith(RobolectricTestRunner.class)
public class OtherGatewayAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void scannedYqGatewayIsBoundUnderItsFullId() {
        cloud.login();
        // Registered under the full id, while the QR code below shows only its last four
        // characters.
        Standin.call("_test/newDevice", Standin.json("thingId", "BC340001", "productCode", "GW_YQ"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), YQGatewayAddActivity.class).putExtra("type", "GW_YQ");
        YQGatewayAddActivity host = Robolectric.buildActivity(YQGatewayAddActivity.class, open).setup().get();
        AddFlows.waitTop(host, GatewayPowerTipFragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, GatewayQrScanFragment.class);
        // Only "0001" is scanned. The owner check on "BC340001" below needs the flow to build the
        // full id from it.
        AddFlows.scan(host, "0001");

        assertTrue(AddFlows.waitTop(host, AddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("BC340001").getString("owner"));
    }
}
