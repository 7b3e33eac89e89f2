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
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ZHACDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void plusRaisesTheTargetAndPowerSwitchesTheUnitOff() {
        Standin.addThing("AC_ZHAC", "ac0001", "空调", "a001", "gw0001",
                Standin.json("PowerSwitch", 1, "TargetTemperature", 26, "CurrentTemperature", 24, "WorkMode", 1, "WindSpeed", 1));
        // the monitor ring redraws every frame: frames only come when the clock moves
        ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        cloud.login();
        ZHACDetailActivity screen = DeviceScreens.open("ac0001", ZHACDetailActivity.class);
        TextView target = screen.findViewById(R.id.tv_temperature);
        assertEquals("26℃", target.getText().toString());

        screen.findViewById(R.id.btn_plus).performClick();
        CloudRule.settle(3000);
        System.out.println("DBG thing " + Standin.thing("ac0001"));
        System.out.println("DBG cache " + com.elralio.smarthome.base.MainApplication.getInstance().getDeviceCache().get("ac0001").getThingData().getProperties().getMetadata().getReported());
        System.out.println("DBG text " + target.getText());
        CloudRule.waitFor(() -> "27℃".equals(target.getText().toString()));

        CloudRule.settle(600);
        screen.findViewById(R.id.btn_power).performClick();
        CloudRule.waitFor(() -> screen.findViewById(R.id.tv_power_status).getVisibility() == View.VISIBLE);
    }
}
