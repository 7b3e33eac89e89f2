package com.elralio.smarthome.ui.device.curtain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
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
public class CurtainDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void theModeOrTheReportedPositionPlacesTheCurtain() {
        // ct0001 is not added by this test, so it must already exist for the logged-in user,
        // starting at 100%.
        cloud.login();
        CurtainDetailActivity screen = DeviceScreens.open("ct0001", CurtainDetailActivity.class);
        TextView progress = screen.findViewById(R.id.tv_progress);
        CloudRule.waitFor(() -> "100%".equals(progress.getText().toString()));

        // without a reported position the mode gives it
        screen.findViewById(R.id.btn_open).performClick();
        // With no reported position, the open mode alone places the curtain at 0%.
        CloudRule.waitFor(() -> "0%".equals(progress.getText().toString()));

        // releasing the bar moves the curtain there
        SeekBar bar = screen.findViewById(R.id.seekBar);
        bar.setProgress(40);
        // The move is sent on release, so the stop-tracking callback is called directly after
        // setting the value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        CloudRule.waitFor(() -> "40%".equals(progress.getText().toString()));
        // The sent position, not just the label, must be 40.
        assertEquals("40", Standin.prop("ct0001", "Position"));
    }
}
