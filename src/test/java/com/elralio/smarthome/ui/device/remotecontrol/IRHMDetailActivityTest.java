/*
 * Tests the infrared hub screens. The first test creates a TV remote through the add screen and
 * checks the backend's irControls row. It then sees the remote listed on the hub after a pause and
 * resume. Finally it adds and learns a button on the remote and checks that a press records its
 * code in irSent without opening a result page. The second test creates and deletes a remote
 * through DeviceRepository, then checks that the next add offers the freed id 1.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IRHMDetailActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void aRemoteCreatedOnTheHubIsListedAndItsLearntButtonSends() {
        Standin.addThing("IR_WL", "ir0001", "红外转发器", "a001", "gw0001", Standin.json());
        cloud.login();
        // start keeps the controller, which lets the test pause and resume the hub later so it
        // reloads its list.
        ActivityController<IRHMDetailActivity> hubController = DeviceScreens.start("ir0001", IRHMDetailActivity.class);
        IRHMDetailActivity hub = hubController.get();
        CloudRule.waitFor(() -> hub.findViewById(R.id.layout_add).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.btn_add).performClick();
        // The add screen is built by hand from the intent the hub asked to start, since
        // Robolectric does not launch started activities on its own.
        Intent add = shadowOf(hub).getNextStartedActivity();
        IRHMRCAddActivity screen = Robolectric.buildActivity(IRHMRCAddActivity.class, add).setup().get();
        screen.findViewById(R.id.item_add_tv).performClick();
        // The add button is pressed twice, yet irControls must end up with exactly one row.
        CloudRule.click(screen.findViewById(R.id.btn_add));
        CloudRule.click(screen.findViewById(R.id.btn_add));

        CloudRule.waitFor(() -> Standin.table("irControls").size() == 1);
        JSONArray controls = Standin.table("irControls");
        // The row keeps the name 电视遥控器 and controlType 1, both from picking the TV item.
        assertEquals("电视遥控器", controls.getJSONObject(0).getString("controlName"));
        assertEquals("1", controls.getJSONObject(0).getString("controlType"));

        // Pausing and resuming the hub makes it fetch its list again, which now holds the new
        // remote.
        hubController.pause().resume();
        RecyclerView list = hub.findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_content).getVisibility());

        // a button of the remote is added and learnt, then a press sends its code and opens no result page
        Views.holder(list, 0).itemView.findViewById(R.id.item_content).performClick();
        IRHMRCDetailActivity remote = CloudRule.next(hub, IRHMRCDetailActivity.class);
        CloudRule.waitFor(() -> remote.findViewById(R.id.layout_add).getVisibility() == View.VISIBLE);
        CloudRule.click(remote.findViewById(R.id.btn_add));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("电源");
        // Adding a button opens a name dialog; 电源 is typed and confirmed, which gives the remote
        // one button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        RecyclerView buttons = remote.findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> buttons.getAdapter().getItemCount() == 1);
        Views.holder(buttons, 0).itemView.findViewById(R.id.item_content).performClick();
        // Pressing the button before it is learnt opens the learn result page, whose result extra
        // must be true; the row status then reads btn_paired.
        assertTrue(CloudRule.next(remote, IRHMAddButtonResultActivity.class).getIntent().getBooleanExtra("result", false));
        CloudRule.waitFor(() -> remote.getString(R.string.btn_paired).equals(((TextView) Views.holder(buttons, 0).itemView.findViewById(R.id.tv_status)).getText().toString()));

        Views.holder(buttons, 0).itemView.findViewById(R.id.item_content).performClick();
        // The same button, once learnt, sends its code instead, so irSent gets one row with
        // controlCode 1.
        CloudRule.waitFor(() -> Standin.table("irSent").size() == 1);
        assertEquals("1", Standin.table("irSent").getJSONObject(0).getString("controlCode"));
        // Half a second is let pass so that a late result page would already have been started
        // before the null check.
        CloudRule.settle(500);
        assertNull(shadowOf(remote).getNextStartedActivity());
    }

    @Test
    public void aRemoteAddedAfterTheLastOneWasDeletedGetsTheFreedId() {
        Standin.addThing("IR_WL", "ir0001", "红外转发器", "a001", "gw0001", Standin.json());
        cloud.login();
        // created as IRHMRCAddActivity does
        CloudRule.answer(cb -> DeviceRepository.getInstance().updateControl("电视遥控器", "1", "1", "ir0001", cb));
        // The remote is created before the hub opens, so the hub's first list shows one row.
        ActivityController<IRHMDetailActivity> hubController = DeviceScreens.start("ir0001", IRHMDetailActivity.class);
        IRHMDetailActivity hub = hubController.get();
        RecyclerView list = hub.findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Deleting control 1 empties the hub, and the pause and resume below reload it so
        // layout_add shows again.
        CloudRule.answer(cb -> DeviceRepository.getInstance().deleteControl("1", "ir0001", cb));
        hubController.pause().resume();
        CloudRule.waitFor(() -> hub.findViewById(R.id.layout_add).getVisibility() == View.VISIBLE);

        hub.findViewById(R.id.btn_add).performClick();
        // With no remote left, the add intent carries controlId 1 again, the id the deleted remote
        // had.
        assertEquals("1", shadowOf(hub).getNextStartedActivity().getStringExtra("controlId"));
    }
}
