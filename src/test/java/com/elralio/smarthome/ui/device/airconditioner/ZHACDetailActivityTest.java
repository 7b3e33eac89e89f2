/*
 * Checks the air conditioner detail screen against a device seeded with power on, target 26 and
 * current 24. The target reads 26℃, one press of plus moves it to 27℃, and a power press brings up
 * the power status view.
 */
package com.elralio.smarthome.ui.device.airconditioner;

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
public class ZHACDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void plusRaisesTheTargetAndPowerSwitchesTheUnitOff() {
        Standin.addThing("AC_ZHAC", "ac0001", "空调", "a001", "gw0001",
                Standin.json("PowerSwitch", 1, "TargetTemperature", 26, "CurrentTemperature", 24, "WorkMode", 1, "WindSpeed", 1));
        cloud.login();
        ZHACDetailActivity screen = DeviceScreens.openUnresumed("ac0001", ZHACDetailActivity.class);
        TextView target = screen.findViewById(R.id.tv_temperature);
        assertEquals("26℃", target.getText().toString());

        // The expected 27℃ is the seeded target of 26 plus one step, and the label is waited on
        // rather than read at once.
        screen.findViewById(R.id.btn_plus).performClick();
        CloudRule.waitFor(() -> "27℃".equals(target.getText().toString()));

        CloudRule.click(screen.findViewById(R.id.btn_power));
        CloudRule.waitFor(() -> screen.findViewById(R.id.tv_power_status).getVisibility() == View.VISIBLE);
    }
}
