/*
 * Robolectric tests of the magnetic door detector detail screen, driven through CloudRule with
 * device data seeded by Standin.addThing before login. The first test taps the arm button and then
 * pushes a SensorState report, expecting each change to reach the screen's labels. The second
 * deletes the device from the more screen. It then lets another device report while a listener for
 * EventBus subscriber exceptions is registered, and expects no subscriber to throw.
 */
package com.elralio.smarthome.ui.device.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MagneticDetectorDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void armingComesBackAndAnOpenDoorShows() {
        // The detector starts with OperationMode 0, which the screen is expected to show as
        // disarmed, and SensorState 0; the door label is checked only after the later report.
        Standin.addThing("DM_WL", "dm0001", "门磁", "a001", "gw0001", Standin.json("OperationMode", 0, "SensorState", 0));
        cloud.login();
        MagneticDetectorDetailActivity screen = DeviceScreens.openUnresumed("dm0001", MagneticDetectorDetailActivity.class);
        TextView defend = screen.findViewById(R.id.tv_defend);
        assertEquals(screen.getString(R.string.defend_status_off), defend.getText().toString());

        screen.findViewById(R.id.btn_defend).performClick();
        // The armed text is waited for rather than asserted right after the click, since the
        // screen may update it only once its request returns.
        CloudRule.waitFor(() -> screen.getString(R.string.defend_status_on).equals(defend.getText().toString()));

        // A SensorState of 1 on the device's data is what the screen should show as open.
        Standin.property("dm0001", "SensorState", 1);
        TextView door = screen.findViewById(R.id.tv_status);
        CloudRule.waitFor(() -> screen.getString(R.string.status_open).equals(door.getText().toString()));
    }

    @Test
    public void deletedDeviceClosesTheScreenAndLaterEventsAreQuiet() {
        Standin.addThing("DM_WL", "dm0001", "门磁", "a001", "gw0001", Standin.json("OperationMode", 0, "SensorState", 0));
        cloud.login();
        MagneticDetectorDetailActivity screen = DeviceScreens.openUnresumed("dm0001", MagneticDetectorDetailActivity.class);
        // Registered before the delete, so an exception thrown by any subscriber while later
        // events are delivered is captured; EventBus posts a SubscriberExceptionEvent for such
        // failures.
        SubscriberErrors errors = new SubscriberErrors();
        EventBus.getDefault().register(errors);

        DeviceMoreActivity more = DeviceScreens.more(screen);
        CloudRule.click(more.findViewById(R.id.btn_delete_device));
        // Confirms the delete in the dialog the more screen shows; the detail screen is then
        // expected to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.waitFor(screen::isFinishing);

        // another device reports while the finishing screen is still subscribed
        Standin.property("th0001", "CurrentTemperature", "31.5");
        // Waiting until th0001's report is recorded makes sure the event was delivered before the
        // errors are checked, and the short settle lets queued handlers run.
        CloudRule.waitFor(() -> "31.5".equals(CloudRule.reported("th0001", "CurrentTemperature")));
        CloudRule.settle(300);
        assertNull(errors.first);
        assertTrue(screen.isFinishing());
    }

    /**
     * Keeps only the first exception EventBus reports from a failing subscriber, so the assertion
     * names the earliest failure rather than the last.
     */
    public static class SubscriberErrors {
        Throwable first;

        @Subscribe
        public void onEvent(SubscriberExceptionEvent event) {
            if (first == null) {
                first = event.throwable;
            }
        }
    }
}
