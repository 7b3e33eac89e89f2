/*
 * Robolectric test of the smart switch detail screen: a tap on the switch of sw0001, which reads
 * off after login, must turn the status on and also leave PowerSwitch_1 set to 1 in the Standin
 * device data.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartSwitchDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void tapSwitchesTheChannelAndShowsTheReportedState() {
        cloud.login();
        // sw0001 is not added in this test, so it must already exist once logged in.
        SmartSwitchDetailActivity screen = DeviceScreens.open("sw0001", SmartSwitchDetailActivity.class);
        TextView status = screen.findViewById(R.id.tv_status);
        assertEquals(screen.getString(R.string.status_off), status.getText().toString());

        screen.findViewById(R.id.btn_switch).performClick();

        CloudRule.waitFor(() -> screen.getString(R.string.status_open).equals(status.getText().toString()));
        // Checks the stored property and not just the label, so a screen that only flipped its own
        // text would fail here.
        assertEquals("1", Standin.prop("sw0001", "PowerSwitch_1"));
    }
}
