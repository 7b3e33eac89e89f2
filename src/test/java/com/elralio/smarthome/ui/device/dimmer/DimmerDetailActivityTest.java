/*
 * Checks the dimmer and colourful LED detail screens against Standin records. The dimmer starts at
 * 60% with its bar enabled. Scene 1 sets both brightness and colour temperature to 30%, and
 * switching off disables the bar. The LED paints the mode matching its reported properties in
 * white and moves that highlight when another mode is tapped.
 */
package com.elralio.smarthome.ui.device.dimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class DimmerDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void sceneSetsBrightnessAndSwitchingOffLocksTheBars() {
        cloud.login();
        DimmerDetailActivity screen = DeviceScreens.open("ld0001", DimmerDetailActivity.class);
        TextView brightness = screen.findViewById(R.id.tv_brightness);
        CloudRule.waitFor(() -> "60%".equals(brightness.getText().toString()));
        // The bar is enabled while the light is on; the last step checks that switching off turns
        // this around.
        assertTrue(screen.findViewById(R.id.seekbar_brightness).isEnabled());

        screen.findViewById(R.id.item_scene1).performClick();
        CloudRule.waitFor(() -> "30%".equals(brightness.getText().toString()));
        assertEquals("30%", ((TextView) screen.findViewById(R.id.tv_color_temp)).getText().toString());

        CloudRule.click(screen.findViewById(R.id.btn_switch));
        // The bar's state changes only after the switch command is answered, so it is polled until
        // disabled.
        CloudRule.waitFor(() -> !screen.findViewById(R.id.seekbar_brightness).isEnabled());
    }

    @Test
    public void colorfulLedHighlightsTheModeTheDeviceReports() {
        Standin.addThing("ID_WL", "ld0002", "彩灯", "a001", "gw0001", Standin.json("Brightness", 60, "rgbColor", "FF0000"));
        cloud.login();
        ColorfulLEDDetailActivity screen = DeviceScreens.open("ld0002", ColorfulLEDDetailActivity.class);
        TextView mode0 = screen.findViewById(R.id.item_mode0);
        TextView mode2 = screen.findViewById(R.id.item_mode2);
        int selected = screen.getColor(R.color.white);
        // The reported Brightness and rgbColor must select mode 2 before any tap.
        assertEquals(selected, mode2.getCurrentTextColor());

        mode0.performClick();
        CloudRule.waitFor(() -> mode0.getCurrentTextColor() == selected);
        // Only one mode is highlighted at a time, so mode 2 falls back to the text_title colour.
        assertEquals(screen.getColor(R.color.text_title), mode2.getCurrentTextColor());
    }
}
