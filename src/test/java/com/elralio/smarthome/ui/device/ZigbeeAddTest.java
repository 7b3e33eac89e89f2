package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.zigbeewl.ZigbeeWLAddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbeewl.ZigbeeWLAddSuccessFragment;
import com.elralio.smarthome.ui.device.adddevice.zigbeewl.ZigbeeWLAddTip1Fragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Zigbee sub-device joins through the user's gateway once the gateway opens its network. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void switchJoinsTheOnlyGatewayAndIsBound() {
        // The switch is created after login and names gw0001 as its parent; the last assertion
        // checks that this link survives binding.
        cloud.login();
        Standin.call("_test/newDevice", Standin.json("thingId", "sw0101", "productCode", "SW_WL1", "parentThing", "gw0001"));
        // Picking product code SW_WL1 is expected to start the WL add activity rather than another
        // add flow.
        ZigbeeWLAddActivity host = CloudRule.next(AddFlows.pick("SW_WL1"), ZigbeeWLAddActivity.class);
        // gw0001 is the user's only WL gateway, so the pairing tip comes without a gateway choice
        AddFlows.waitTop(host, ZigbeeWLAddTip1Fragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);

        // Reaching the success fragment is not enough: the cloud record must now be owned by the
        // test user and still sit under gw0001.
        AddFlows.waitTop(host, ZigbeeWLAddSuccessFragment.class);
        assertEquals(Standin.UID, Standin.thing("sw0101").getString("owner"));
        assertEquals("gw0001", Standin.thing("sw0101").getString("parentThing"));
    }
}
