package com.elralio.smarthome.ui.device.safety;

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
public class MagneticDetectorDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void armingComesBackAndAnOpenDoorShows() {
        // Starts disarmed (OperationMode 0) with the door closed (SensorState 0).
        Standin.addThing("DM_WL", "dm0001", "门磁", "a001", "gw0001", Standin.json("OperationMode", 0, "SensorState", 0));
        cloud.login();
        MagneticDetectorDetailActivity screen = DeviceScreens.openUnresumed("dm0001", MagneticDetectorDetailActivity.class);
        TextView defend = screen.findViewById(R.id.tv_defend);
        // Opened unresumed, the screen already shows the loaded state, so this check does not
        // wait.
        assertEquals(screen.getString(R.string.defend_status_off), defend.getText().toString());

        screen.findViewById(R.id.btn_defend).performClick();
        // Armed shows only after the change comes back.
        CloudRule.waitFor(() -> screen.getString(R.string.defend_status_on).equals(defend.getText().toString()));

        // A SensorState report of 1 shows the door as open.
        Standin.property("dm0001", "SensorState", 1);
        TextView door = screen.findViewById(R.id.tv_status);
        CloudRule.waitFor(() -> screen.getString(R.string.status_open).equals(door.getText().toString()));
    }
}
