/*
 * Checks how the gateway detail screen handles child devices that have no owner. Two switches are
 * seeded under gw0001, both appear in the list, one is bound from its row and the other is
 * deleted. Binding must make the user its owner and put it in the device cache. Deleting must
 * remove its row, its backend record and any cache entry, while the bound row stays.
 */
package com.elralio.smarthome.ui.device.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatewayDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Seeds a switch under gw0001 with an empty owner and PowerSwitch_1 at 0; its row shows a bind
     * button on the gateway screen.
     */
    private static void newChild(String thingId, String alias) {
        Standin.call("_test/addThing", Standin.json("owner", "", "productCode", "SW_WL1", "thingId", thingId,
                "alias", alias, "parentThing", "gw0001", "props", Standin.json("PowerSwitch_1", 0)));
    }

    @Test
    public void newChildrenAreBoundOrRemoved() {
        newChild("sw0009", "新开关");
        newChild("sw0010", "旧开关");
        cloud.login();
        GatewayDetailActivity screen = DeviceScreens.open("gw0001", GatewayDetailActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The test waits for the later-seeded row before reading the other row's bind button, so
        // both rows are expected to be present.
        CloudRule.waitFor(() -> Views.row(list, "旧开关") != null);
        assertEquals(View.VISIBLE, Views.row(list, "新开关").findViewById(R.id.tv_bind).getVisibility());

        Views.row(list, "新开关").findViewById(R.id.tv_bind).performClick();
        CloudRule.waitFor(() -> MainApplication.getInstance().getDeviceCache().get("sw0009") != null);
        assertEquals(Standin.UID, Standin.thing("sw0009").getString("owner"));

        CloudRule.settle(550); // past the screen's double-tap guard
        Views.row(list, "旧开关").findViewById(R.id.btn_delete).performClick();
        CloudRule.waitFor(() -> Views.row(list, "旧开关") == null);
        CloudRule.waitFor(() -> Standin.thing("sw0010") == null);
        assertNotNull(Views.row(list, "新开关"));
        assertNull(MainApplication.getInstance().getDeviceCache().get("sw0010"));
    }
}
