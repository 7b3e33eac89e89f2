/*
 * Checks the air purifier detail screen for a device seeded as on, with wind speed 2 and a filter
 * rate of 80. The wind label and the filter text must show those values. After a power press, the
 * wind label must turn invisible and the backend's PowerSwitch must read 0.
 */
package com.elralio.smarthome.ui.device.airpurifier;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
public class AirPurifierDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void powerOffHidesTheSettings() {
        Standin.addThing("EN_PS", "ps0001", "净化器", "a001", null,
                Standin.json("PowerSwitch", 1, "WindSpeed", 2, "FilterRate", 80));
        cloud.login();
        AirPurifierDetailActivity screen = DeviceScreens.open("ps0001", AirPurifierDetailActivity.class);
        TextView wind = screen.findViewById(R.id.tv_wind_value);
        // The seeded WindSpeed 2 is shown as 高, and FilterRate 80 fills the remaining-filter text
        // as 80%.
        assertEquals("高", wind.getText().toString());
        assertEquals("滤芯还剩80%", ((TextView) screen.findViewById(R.id.tv_filter_status)).getText().toString());

        screen.findViewById(R.id.btn_power).performClick();

        CloudRule.waitFor(() -> wind.getVisibility() == View.INVISIBLE);
        assertEquals("0", Standin.prop("ps0001", "PowerSwitch"));
    }
}
