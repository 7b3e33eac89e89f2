/*
 * Checks the two curtain detail screens. The single curtain starts at 100% and shows 0% once
 * opened while no position is reported. It then follows the bar to 40%, both on screen and in its
 * Position property. The two-way switch, with its second tab selected, moves only its second
 * channel.
 */
package com.elralio.smarthome.ui.device.curtain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        cloud.login();
        CurtainDetailActivity screen = DeviceScreens.open("ct0001", CurtainDetailActivity.class);
        TextView progress = screen.findViewById(R.id.tv_progress);
        CloudRule.waitFor(() -> "100%".equals(progress.getText().toString()));

        // without a reported position the mode gives it
        screen.findViewById(R.id.btn_open).performClick();
        CloudRule.waitFor(() -> "0%".equals(progress.getText().toString()));

        // releasing the bar moves the curtain there
        SeekBar bar = screen.findViewById(R.id.seekBar);
        bar.setProgress(40);
        // setProgress alone does not call onStopTrackingTouch, so the shadow's listener is called
        // directly to act as the user releasing the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        CloudRule.waitFor(() -> "40%".equals(progress.getText().toString()));
        assertEquals("40", Standin.prop("ct0001", "Position"));
    }

    @Test
    public void theBarMovesTheCurtainOfTheSelectedChannel() {
        // Both operation modes start at 0 and no position is reported, so any position value
        // afterwards comes from the bar.
        Standin.addThing("IC_SX2", "cs0001", "双路窗帘", "a001", "gw0001", Standin.json("OperationMode", 0, "OperationMode_2", 0));
        cloud.login();
        TwoWayCurtainSwitchDetailActivity screen = DeviceScreens.open("cs0001", TwoWayCurtainSwitchDetailActivity.class);
        screen.findViewById(R.id.tab_way2).performClick();

        SeekBar bar = screen.findViewById(R.id.seekBar);
        bar.setProgress(40);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        CloudRule.waitFor(() -> "40".equals(Standin.prop("cs0001", "Position_2")));
        // The first channel's Position must stay unset, showing that the write went only to
        // Position_2.
        assertNull(Standin.prop("cs0001", "Position"));
    }
}
