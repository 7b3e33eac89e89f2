package com.elralio.smarthome.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.smartswitch.SmartSwitchDetailActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceMoreActivityTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void renameMoveToAnotherRoomAndDelete() {
        cloud.login();
        SmartSwitchDetailActivity screen = DeviceScreens.open("sw0001", SmartSwitchDetailActivity.class);
        DeviceMoreActivity more = DeviceScreens.more(screen);
        TextView name = more.findViewById(R.id.tv_device_name);
        TextView area = more.findViewById(R.id.tv_device_area);
        assertEquals("客厅灯", name.getText().toString());
        assertEquals("客厅", area.getText().toString());

        more.findViewById(R.id.item_device_name).performClick();
        // The tap opens the rename dialog, which is the latest dialog shown.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_dialog_content)).setText("吊灯");
        rename.findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.waitFor(() -> "吊灯".equals(name.getText().toString()));
        assertEquals("吊灯", Standin.thing("sw0001").getString("alias"));

        CloudRule.click(more.findViewById(R.id.item_device_area));
        // The room list loads after the tap, so the wait retries Views.row until the row appears.
        CloudRule.waitFor(() -> Views.row(more.findViewById(R.id.rv_list), "卧室") != null);
        Views.row(more.findViewById(R.id.rv_list), "卧室").findViewById(R.id.item_content).performClick();
        // Scoped to layout_container so the lookup finds the title of the room page shown there.
        TitleView areaTitle = more.findViewById(R.id.layout_container).findViewById(R.id.title_view);
        areaTitle.getRightText().performClick();
        CloudRule.waitFor(() -> "卧室".equals(area.getText().toString()));
        assertEquals("a002", Standin.thing("sw0001").getString("areaCode"));

        CloudRule.click(more.findViewById(R.id.item_device_info));
        TextView version = more.findViewById(R.id.layout_container).findViewById(R.id.tv_version);
        CloudRule.waitFor(() -> Standin.thing("sw0001").getString("softVersion").contentEquals(version.getText()));

        CloudRule.click(more.findViewById(R.id.btn_delete_device));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.waitFor(more::isFinishing);
        assertNull(Standin.thing("sw0001"));
        assertNull(MainApplication.getInstance().getDeviceCache().get("sw0001"));
        assertTrue(screen.isFinishing());
    }
}
