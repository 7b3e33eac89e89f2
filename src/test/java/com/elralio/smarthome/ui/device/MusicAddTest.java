/*
 * Drives the music player's add flow under Robolectric. A device is seeded on the backend, and the
 * add activity is opened with the product code as its type extra. The user then steps from the tip
 * fragment to the waiting fragment, and a QR payload carrying the device serial is fed to the
 * scanner. The test passes when the flow ends on the NB-IoT result fragment with isSuccess set and
 * the backend lists the logged-in user as owner.
 */
package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.NBIOTAddResultFragment;
import com.elralio.smarthome.ui.device.music.add.XWMusicAddActivity;
import com.elralio.smarthome.ui.device.music.add.XWMusicAddTip1Fragment;
import com.elralio.smarthome.ui.device.music.add.XWMusicAddWaitingFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A music player, opened with its type as the add screen's router opens it: its QR code ({deviceSN}) scanned and bound. */
@RunWith(RobolectricTestRunner.class)
public class MusicAddTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void scannedPlayerIsBound() {
        cloud.login();
        // The thingId here matches the deviceSN inside the scanned JSON below, and the ownership
        // check reads this same id.
        Standin.call("_test/newDevice", Standin.json("thingId", "xw0001", "productCode", "BM_S7"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), XWMusicAddActivity.class).putExtra("type", "BM_S7");
        XWMusicAddActivity host = Robolectric.buildActivity(XWMusicAddActivity.class, open).setup().get();
        AddFlows.waitTop(host, XWMusicAddTip1Fragment.class);
        AddFlows.click(Views.top(host), R.id.btn_next);
        AddFlows.waitTop(host, XWMusicAddWaitingFragment.class);
        AddFlows.scan(host, "{\"deviceSN\":\"xw0001\"}");

        assertTrue(AddFlows.waitTop(host, NBIOTAddResultFragment.class).getArguments().getBoolean("isSuccess"));
        assertEquals(Standin.UID, Standin.thing("xw0001").getString("owner"));
    }
}
