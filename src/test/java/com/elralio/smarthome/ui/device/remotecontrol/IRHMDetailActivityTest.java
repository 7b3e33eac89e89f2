package com.elralio.smarthome.ui.device.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IRHMDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void aRemoteCreatedOnTheHubIsListed() {
        Standin.addThing("IR_WL", "ir0001", "红外转发器", "a001", "gw0001", Standin.json());
        cloud.login();
        ActivityController<IRHMDetailActivity> hubController = DeviceScreens.start("ir0001", IRHMDetailActivity.class);
        IRHMDetailActivity hub = hubController.get();
        CloudRule.waitFor(() -> hub.findViewById(R.id.layout_add).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(hub).getNextStartedActivity();
        IRHMRCAddActivity screen = Robolectric.buildActivity(IRHMRCAddActivity.class, add).setup().get();
        screen.findViewById(R.id.item_add_tv).performClick();
        CloudRule.click(screen.findViewById(R.id.btn_add));
        CloudRule.click(screen.findViewById(R.id.btn_add));

        CloudRule.waitFor(() -> Standin.table("irControls").size() == 1);
        JSONArray controls = Standin.table("irControls");
        assertEquals("电视遥控器", controls.getJSONObject(0).getString("controlName"));
        assertEquals("1", controls.getJSONObject(0).getString("controlType"));

        hubController.pause().resume();
        RecyclerView list = hub.findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_content).getVisibility());
    }
}
