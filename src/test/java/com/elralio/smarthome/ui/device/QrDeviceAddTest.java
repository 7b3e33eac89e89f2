/*
 * Runs the QR-bound add flow. Picking the product from the add list starts the NB-IoT add
 * activity, the tip and connect fragments are stepped through, and the bare device id is scanned.
 * The test checks the success flag on the result fragment, the owner on the backend, and that the
 * device reaches the app's device cache.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.AddResultFragment;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.ConnectDeviceFragment;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.NBIOTAddActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.ZigbeeAddTip1Fragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A QR-bound (NB-IoT) device: scanned, checked, bound; "not online yet" (50115) is retried. */
@RunWith(RobolectricTestRunner.class)
public class QrDeviceAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void scannedDeviceIsBoundOnceItComesOnline() {
        cloud.login();
        // offlineBinds seeds the not-online case from the class comment, so a success result here
        // shows the flow got past that case.
        Standin.call("_test/newDevice", Standin.json("thingId", "kd0001", "productCode", "GM_KD", "offlineBinds", 2));
        NBIOTAddActivity host = CloudRule.next(AddFlows.pick("GM_KD"), NBIOTAddActivity.class);
        AddFlows.waitTop(host, ZigbeeAddTip1Fragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, ConnectDeviceFragment.class);
        AddFlows.scan(host, "kd0001");

        assertTrue(AddFlows.waitTop(host, AddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("kd0001").getString("owner"));
        // This is checked with waitFor rather than an assert, so the cache may be filled some time
        // after the result screen appears.
        CloudRule.waitFor(() -> MainApplication.getInstance().getDeviceCache().get("kd0001") != null);
    }
}
