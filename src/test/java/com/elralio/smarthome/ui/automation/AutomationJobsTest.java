package com.elralio.smarthome.ui.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.automation.AddActionFragment;
import com.elralio.smarthome.automation.AddTriggerFragment;
import com.elralio.smarthome.automation.DeviceActionFragment;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.control.AddControlActivity;
import com.elralio.smarthome.ui.automation.control.AddMultiControlTaskFragment;
import com.elralio.smarthome.ui.automation.control.MultiControlFragment2;
import com.elralio.smarthome.ui.automation.scene.AddSceneActivity;
import com.elralio.smarthome.ui.automation.scene.SceneListFragment;
import com.elralio.smarthome.ui.automation.timing.AddTimingActivity;
import com.elralio.smarthome.ui.automation.timing.TimerCronFragment;
import com.elralio.smarthome.ui.automation.timing.TimingFragment;
import com.elralio.smarthome.ui.automation.trigger.AddTriggerActivity;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.SmartHomeFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutomationJobsTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /** The "+" menu of the home tab opens the editor of the given kind (0 scene, 1 timer, 2 trigger, 3 multi-control). */
    static Intent openFromHome(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmartHomeFragment home = main.findFragment(SmartHomeFragment.class);
        home.getView().findViewById(R.id.btn_add).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] ids = {R.id.item_scene, R.id.item_timing, R.id.item_trigger, R.id.item_multi_control};
        popup.getContentView().findViewById(ids[item]).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The editor the intent opens, with its rows (name, then the kinds of task) shown. */
    static RecyclerView editorRows(Activity editor) {
        CloudRule.waitFor(() -> content(editor) != null);
        return content(editor).findViewById(R.id.rv_list);
    }

    /** Lays the list out and returns the row at the position. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the item_content of the row whose tv_name shows the text. */
    static void clickRowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i).itemView;
            TextView nameView = item.findViewById(R.id.tv_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                item.findViewById(R.id.item_content).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The view under root showing the text. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the tag of the flow layout that shows the text (the tag is a direct child of the flow layout). */
    static void tapTag(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no tag " + text, v);
        while (!(v.getParent() instanceof com.zhy.view.flowlayout.TagFlowLayout)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View content(Activity activity) {
        return ((BaseStackActivity) activity).getTopFragment() == null ? null
                : ((androidx.fragment.app.Fragment) ((BaseStackActivity) activity).getTopFragment()).getView();
    }

    static TitleView title(Activity activity) {
        return content(activity).findViewById(R.id.title_view);
    }

    /** On the device list of DeviceActionFragment, picks the device and the option shown in its abilities. */
    static void addDeviceAction(Activity activity, String device, String option) {
        CloudRule.waitFor(() -> ((BaseStackActivity) activity).getTopFragment() instanceof DeviceActionFragment);
        RecyclerView list = content(activity).findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() > 0);
        clickRowNamed(list, device);
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup abilities = dialog.findViewById(R.id.layout_content);
        tapTag(abilities, option);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void sceneWithTwoDeviceActionsAndADelayRunsAndTheDevicesChange() {
        cloud.login();
        Activity editor = Robolectric.buildActivity(AddSceneActivity.class, openFromHome(0)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) row(rows, 0).itemView.findViewById(R.id.et_name)).setText("回家");

        // add the two device actions, then Done
        row(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        addDeviceAction(editor, "客厅灯", "打开");
        addDeviceAction(editor, "调光灯", "关闭");
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 4);

        // the second action runs 2 seconds later
        row(rows, 2).itemView.findViewById(R.id.tv_delay).performClick();
        Dialog delay = ShadowDialog.getLatestDialog();
        ((com.aigestudio.wheelpicker.WheelPicker) delay.findViewById(R.id.wheel_low)).setSelectedItemPosition(2);
        delay.findViewById(R.id.btn_ok).performClick();

        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);

        // run it from the scene list of the home tab: the light goes on, the dimmer off 2 s later
        RecyclerView grid = homeList(SceneListFragment.class, 1);
        row(grid, 0).itemView.findViewById(R.id.item_content).performClick();
        CloudRule.waitFor(() -> "1".equals(Standin.prop("sw0001", "PowerSwitch_1")));
        assertEquals("1", Standin.prop("ld0001", "PowerSwitch_1"));
        CloudRule.waitFor(() -> "0".equals(Standin.prop("ld0001", "PowerSwitch_1")), 5000);
        CloudRule.waitFor(() -> "1".equals(CloudRule.reported("sw0001", "PowerSwitch_1")) && "0".equals(CloudRule.reported("ld0001", "PowerSwitch_1")));
    }

    @Test
    public void aSceneWithoutNameOrWithoutActionIsRefused() {
        cloud.login();
        Activity editor = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        RecyclerView rows = editorRows(editor);

        title(editor).getRightText().performClick();
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());

        ((EditText) row(rows, 0).itemView.findViewById(R.id.et_name)).setText("空场景");
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> !"请输入场景名称".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请添加执行任务", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(Standin.table("scenes").isEmpty());
    }

    /** Home tab child of the given class, once it has loaded its list. */
    static RecyclerView homeList(Class<? extends me.yokeyword.fragmentation.ISupportFragment> child, int count) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) main.findFragment(SmartHomeFragment.class).findChildFragment(child);
        RecyclerView list = f.getView().findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void timerOnTwoWeekDays() {
        cloud.login();
        Activity editor = Robolectric.buildActivity(AddTimingActivity.class, openFromHome(1)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) row(rows, 0).itemView.findViewById(R.id.et_name)).setText("起床");

        row(rows, 0).itemView.findViewById(R.id.btn_add_timer).performClick();
        CloudRule.waitFor(() -> ((BaseStackActivity) editor).getTopFragment() instanceof TimerCronFragment);
        View picker = content(editor);
        ((com.aigestudio.wheelpicker.WheelPicker) picker.findViewById(R.id.wheel_high)).setSelectedItemPosition(7);
        ((com.aigestudio.wheelpicker.WheelPicker) picker.findViewById(R.id.wheel_low)).setSelectedItemPosition(30);
        String[] week = editor.getResources().getStringArray(R.array.week_array);
        tapTag(picker.findViewById(R.id.week_picker), week[0]);
        tapTag(picker.findViewById(R.id.week_picker), week[2]);
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> !(((BaseStackActivity) editor).getTopFragment() instanceof TimerCronFragment));
        assertEquals("07:30", ((TextView) row(rows, 0).itemView.findViewById(R.id.tv_timer0)).getText().toString());

        row(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        addDeviceAction(editor, "客厅灯", "打开");
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);

        JSONObject trigger = Standin.table("scenes").getJSONObject(0).getJSONObject("triggers").getJSONArray("items").getJSONObject(0);
        assertEquals("0 30 7 ? * 2,4", trigger.getString("cron"));

        RecyclerView list = homeList(TimingFragment.class, 1);
        View item = row(list, 0).itemView;
        assertEquals("07:30", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(week[0] + "," + week[2], ((TextView) item.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void triggerOnADeviceStateWithinATimeRange() {
        cloud.login();
        Activity editor = Robolectric.buildActivity(AddTriggerActivity.class, openFromHome(2)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) row(rows, 0).itemView.findViewById(R.id.et_name)).setText("开门亮灯");

        // when the bedroom switch is turned on
        row(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> ((BaseStackActivity) editor).getTopFragment() instanceof AddTriggerFragment);
        RecyclerView devices = content(editor).findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> devices.getAdapter().getItemCount() > 0);
        clickRowNamed(devices, "卧室开关");
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapTag(((ViewGroup) dialog.findViewById(R.id.layout_content)).getChildAt(0), "打开");
        dialog.findViewById(R.id.btn_ok).performClick();
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 5);

        // then the living room light goes on
        row(rows, 3).itemView.findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> ((BaseStackActivity) editor).getTopFragment() instanceof AddActionFragment);
        RecyclerView sources = content(editor).findViewById(R.id.rv_list);
        row(sources, 0).itemView.findViewById(R.id.item_content).performClick();
        addDeviceAction(editor, "客厅灯", "打开");
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 6);

        // only from an hour ago to an hour from now
        java.time.LocalTime now = java.time.LocalTime.now();
        row(rows, 5).itemView.findViewById(R.id.item_content).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((com.aigestudio.wheelpicker.WheelPicker) range.findViewById(R.id.wheel_start_high)).setSelectedItemPosition(now.minusHours(1).getHour());
        ((com.aigestudio.wheelpicker.WheelPicker) range.findViewById(R.id.wheel_end_high)).setSelectedItemPosition(now.plusHours(1).getHour());
        range.findViewById(R.id.btn_ok).performClick();

        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);
        JSONObject condition = Standin.table("scenes").getJSONObject(0).getJSONObject("conditions").getJSONArray("items").getJSONObject(0);
        assertEquals(String.format("%02d:00", now.minusHours(1).getHour()), condition.getString("startTime"));

        // the cloud runs it when the switch reports the state
        Standin.property("sw0002", "PowerSwitch_1", 1);
        CloudRule.waitFor(() -> "1".equals(Standin.prop("sw0001", "PowerSwitch_1")));
        CloudRule.waitFor(() -> "1".equals(CloudRule.reported("sw0001", "PowerSwitch_1")));
    }

    @Test
    public void multiControlGroupOfTwoSwitches() {
        Standin.addThing("SW_ZJ01", "zj0001", "走廊开关", "a001", "gw0001", Standin.json("PowerSwitch_1", 0));
        Standin.addThing("SW_ZJ01", "zj0002", "楼梯开关", "a001", "gw0001", Standin.json("PowerSwitch_1", 0));
        cloud.login();
        Activity editor = Robolectric.buildActivity(AddControlActivity.class, openFromHome(3)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) row(rows, 0).itemView.findViewById(R.id.et_name)).setText("楼道双控");

        row(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> ((BaseStackActivity) editor).getTopFragment() instanceof AddMultiControlTaskFragment);
        RecyclerView devices = content(editor).findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> devices.getAdapter().getItemCount() == 2);
        for (String name : new String[]{"走廊开关", "楼梯开关"}) {
            clickRowNamed(devices, name);
            Dialog dialog = ShadowDialog.getLatestDialog();
            tapTag(dialog.findViewById(R.id.layout_content), "开关1");
            dialog.findViewById(R.id.btn_ok).performClick();
            CloudRule.idle(200);
        }
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 4);

        // saved in the cloud, then set on the gateway, whose answer closes the editor
        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);
        JSONObject group = Standin.table("gatewayGroups").getJSONObject(0);
        assertEquals(Standin.table("controls").getJSONObject(0).getString("controllerId"), group.getString("id"));
        assertEquals(2, group.getJSONArray("things").size());

        RecyclerView list = homeList(MultiControlFragment2.class, 1);
        assertEquals("楼道双控", ((TextView) row(list, 0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }
}
