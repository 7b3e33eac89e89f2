/*
 * Robolectric test of the temperature and humidity detail screen: after login it expects a reading
 * of 25 with its comfort text, then pushes a CurrentTemperature report of 31.5 and expects both
 * the number and the rating text to follow it.
 */
package com.elralio.smarthome.ui.device.sensor;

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
public class TempHumiDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void reportedValuesAreShownAndRated() {
        cloud.login();
        TempHumiDetailActivity screen = DeviceScreens.open("th0001", TempHumiDetailActivity.class);
        TextView temperature = screen.findViewById(R.id.tv_temperature);
        TextView content = screen.findViewById(R.id.tv_content);
        // No device is added in this test, so th0001 and its starting temperature of 25 must
        // already exist once logged in.
        CloudRule.waitFor(() -> "25".equals(temperature.getText().toString()));
        assertEquals("舒适 温湿度适宜", content.getText().toString());

        Standin.property("th0001", "CurrentTemperature", "31.5");

        CloudRule.waitFor(() -> "31.5".equals(temperature.getText().toString()));
        // The rating text follows the new reading, so 31.5 moves it from the comfortable text to
        // the hot one.
        assertEquals("偏热 注意防暑降温", content.getText().toString());
    }
}
