/*
 * Robolectric tests of two socket detail screens. One taps the switch of a plain socket that
 * starts off and expects the status to turn on. The other opens a metering socket with readings,
 * then pushes a report holding only the switch state and expects the power and consumption labels
 * to keep their earlier values.
 */
package com.elralio.smarthome.ui.device.smartsocket;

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
public class Pole23SocketDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void tapSwitchesTheOutletOn() {
        // PowerSwitch_1 starts at 0, so the status must read off before the tap.
        Standin.addThing("SC_ZJ01", "sc0001", "插座", "a001", "gw0001", Standin.json("PowerSwitch_1", 0));
        cloud.login();
        Pole23SocketDetailActivity screen = DeviceScreens.open("sc0001", Pole23SocketDetailActivity.class);
        TextView status = screen.findViewById(R.id.tv_status);
        assertEquals(screen.getString(R.string.status_off), status.getText().toString());

        screen.findViewById(R.id.btn_switch).performClick();

        CloudRule.waitFor(() -> screen.getString(R.string.status_open).equals(status.getText().toString()));
    }

    @Test
    public void meteringSocketKeepsItsLastReadingsWhenAReportLacksThem() {
        // activePower and consumption are seeded as strings, which the screen shows with its own
        // units: 12.5 as 12.5W and 3.2 as 3.2KW.h.
        Standin.addThing("SC_HM", "sc0002", "计量插座", null, "gw0001",
                Standin.json("PowerSwitch_1", 1, "activePower", "12.5", "consumption", "3.2"));
        cloud.login();
        MeasuringSocketDetailActivity screen = DeviceScreens.open("sc0002", MeasuringSocketDetailActivity.class);
        TextView power = screen.findViewById(R.id.tv_active_power);
        TextView status = screen.findViewById(R.id.tv_status);
        assertEquals("12.5W", power.getText().toString());

        // This report carries PowerSwitch_1 alone, so it checks that fields missing from a report
        // do not blank the readings.
        Standin.property("sc0002", "PowerSwitch_1", 0);

        // Waiting for the off status first makes sure the report was handled before the readings
        // are checked.
        CloudRule.waitFor(() -> screen.getString(R.string.status_off).equals(status.getText().toString()));
        assertEquals("12.5W", power.getText().toString());
        assertEquals("3.2KW.h", ((TextView) screen.findViewById(R.id.tv_consumption)).getText().toString());
    }
}
