/*
 * Robolectric tests that drive the automation editors (scene, timer, trigger and multi-control)
 * through their screens as a logged-in user. They then check both what Standin's tables hold and
 * what the home tab lists show. Most tests log in, open an editor from the home "+" popup or
 * directly, fill its rows with the helpers, and press the title's right text, first to confirm a
 * sub-page and then to save. Answers arrive on other threads, so each step waits with
 * CloudRule.waitFor, which runs the main looper between checks. cloudHolds instead waits without
 * running the looper, so that replies stay queued.
 */
package com.elralio.smarthome.ui.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.automation.AddActionFragment;
import com.elralio.smarthome.automation.AddTriggerFragment;
import com.elralio.smarthome.automation.DeviceActionFragment;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.view.CityPickerView;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.control.AddControlActivity;
import com.elralio.smarthome.ui.automation.control.AddMultiControlTaskFragment;
import com.elralio.smarthome.ui.automation.control.MultiControlFragment2;
import com.elralio.smarthome.ui.automation.scene.AddSceneActivity;
import com.elralio.smarthome.ui.automation.scene.ImageAdapter;
import com.elralio.smarthome.ui.automation.scene.ImageSelectorFragment;
import com.elralio.smarthome.ui.automation.scene.SceneListFragment;
import com.elralio.smarthome.ui.automation.timing.AddTimingActivity;
import com.elralio.smarthome.ui.automation.timing.TimerCronFragment;
import com.elralio.smarthome.ui.automation.timing.TimingFragment;
import com.elralio.smarthome.ui.automation.trigger.AddTriggerActivity;
import com.elralio.smarthome.ui.automation.trigger.TriggerFragment;
import com.elralio.smarthome.ui.automation.view.DragSwipeCallback;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.SmartHomeFragment;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutomationJobsTest {
    /**
     * CloudRule's before and after run around every test, so the tests can read
     * Standin.table("scenes") from index 0 as holding only what they added themselves.
     */
    @Rule
    public CloudRule cloud = new CloudRule();

    /** The "+" menu of the home tab opens the editor of the given kind (0 scene, 1 timer, 2 trigger, 3 multi-control). */
    static Intent openFromHome(int item) {
        // Each call builds a new MainActivity, and the returned intent is the next one started by
        // that activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmartHomeFragment home = main.findFragment(SmartHomeFragment.class);
        home.getView().findViewById(R.id.btn_add).performClick();
        // The "+" button shows a PopupWindow, fetched here as the application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The index selects the menu entry in this order. For example, item 3 picks
        // R.id.item_multi_control.
        int[] ids = {R.id.item_scene, R.id.item_timing, R.id.item_trigger, R.id.item_multi_control};
        popup.getContentView().findViewById(ids[item]).performClick();
        // The tests pass this intent to Robolectric.buildActivity, so the editor receives whatever
        // extras the home menu set.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The editor the intent opens, with its rows (name, then the kinds of task) shown. */
    static RecyclerView editorRows(BaseStackActivity editor) {
        // Views.top can be null until the editor's first page is attached, so the looper runs
        // until it appears.
        CloudRule.waitFor(() -> Views.top(editor) != null);
        return Views.top(editor).findViewById(R.id.rv_list);
    }

    static TitleView title(BaseStackActivity activity) {
        // This reads the title of the current top page. After a sub-page is pushed, its right text
        // confirms that page rather than saving the editor.
        return Views.top(activity).findViewById(R.id.title_view);
    }

    /** On the device list of DeviceActionFragment, picks the device and the option shown in its abilities. */
    static void addDeviceAction(BaseStackActivity activity, String device, String option) {
        // The caller's click pushes DeviceActionFragment, which must be on top before its list is
        // read.
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof DeviceActionFragment);
        RecyclerView list = Views.top(activity).findViewById(R.id.rv_list);
        // The device list fills from an asynchronous answer, so rows may not exist right after the
        // fragment shows.
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Views.row(list, device).findViewById(R.id.item_content).performClick();
        // Tapping a device opens its abilities dialog. The wait requires it to be showing, not
        // just created.
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup abilities = dialog.findViewById(R.id.layout_content);
        // The option is picked by its visible label.
        Views.tapTag(abilities, option);
        // The scene test calls this twice in a row, so its second call expects
        // DeviceActionFragment on top again after this confirm.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void sceneWithTwoDeviceActionsAndADelayRunsAndTheDevicesChange() {
        // Login comes first, because the device pages list what the login loaded into the device
        // cache.
        cloud.login();
        BaseStackActivity editor = Robolectric.buildActivity(AddSceneActivity.class, openFromHome(0)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) Views.holder(rows, 0).itemView.findViewById(R.id.et_name)).setText("回家");

        // add the two device actions, then Done
        Views.holder(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        addDeviceAction(editor, "客厅灯", "打开");
        addDeviceAction(editor, "调光灯", "关闭");
        // This confirms the device page and returns to the editor, whose list should then hold
        // four rows.
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 4);

        // the second action runs 2 seconds later
        Views.holder(rows, 2).itemView.findViewById(R.id.tv_delay).performClick();
        // Tapping tv_delay opens the delay dialog, the latest dialog at this point.
        Dialog delay = ShadowDialog.getLatestDialog();
        ((com.aigestudio.wheelpicker.WheelPicker) delay.findViewById(R.id.wheel_low)).setSelectedItemPosition(2);
        delay.findViewById(R.id.btn_ok).performClick();

        // The second right-text press saves, and the editor finishes once the save is done.
        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);

        // run it from the scene list of the home tab: the light goes on, the dimmer off 2 s later
        RecyclerView grid = homeList(SceneListFragment.class, 1);
        // Tapping the only scene on the home tab runs it.
        Views.holder(grid, 0).itemView.findViewById(R.id.item_content).performClick();
        CloudRule.waitFor(() -> "1".equals(Standin.prop("sw0001", "PowerSwitch_1")));
        // This is checked right after the light turns on, before the delay has passed, so the
        // dimmer must still be on.
        assertEquals("1", Standin.prop("ld0001", "PowerSwitch_1"));
        CloudRule.waitFor(() -> "0".equals(Standin.prop("ld0001", "PowerSwitch_1")), 5000);
        // The app's own DeviceCache must also reach both states, through the Property messages it
        // receives.
        CloudRule.waitFor(() -> "1".equals(CloudRule.reported("sw0001", "PowerSwitch_1")) && "0".equals(CloudRule.reported("ld0001", "PowerSwitch_1")));
    }

    @Test
    public void aSceneWithoutNameOrWithoutActionIsRefused() {
        cloud.login();
        // This is built without the home intent; refusing an empty scene needs no extras.
        BaseStackActivity editor = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        RecyclerView rows = editorRows(editor);

        title(editor).getRightText().performClick();
        // With no name, saving stops at the name check.
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());

        ((EditText) Views.holder(rows, 0).itemView.findViewById(R.id.et_name)).setText("空场景");
        title(editor).getRightText().performClick();
        // The second toast is awaited, because the latest toast still holds the name message until
        // validation posts a new one.
        CloudRule.waitFor(() -> !"请输入场景名称".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请添加执行任务", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // After both refusals, nothing has reached the cloud.
        assertTrue(Standin.table("scenes").isEmpty());
    }

    @Test
    public void theCoverOfANewSceneIsPickedFromTheSceneCovers() {
        cloud.login();
        BaseStackActivity editor = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
        // Tapping the cover in the name row pushes ImageSelectorFragment.
        Views.holder(editorRows(editor), 0).itemView.findViewById(R.id.iv_bg).performClick();
        CloudRule.waitFor(() -> editor.getTopFragment() instanceof ImageSelectorFragment);
        RecyclerView images = Views.top(editor).findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> images.getAdapter().getItemCount() == 4);
        // With four covers listed, the one preselected for a new scene has a path ending in
        // pic/2/1.png.
        assertTrue(((ImageAdapter) images.getAdapter()).getSelectedImage().endsWith("pic/2/1.png"));
    }

    /** Home tab child of the given class, once it has loaded its list. */
    static RecyclerView homeList(Class<? extends me.yokeyword.fragmentation.ISupportFragment> child, int count) {
        // A new MainActivity is built so its home tab loads the lists fresh from the cloud.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) main.findFragment(SmartHomeFragment.class).findChildFragment(child);
        RecyclerView list = f.getView().findViewById(R.id.rv_list);
        // The count must match exactly. A list holding more rows than expected times out instead
        // of passing.
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps the row where its enable switch is drawn, as a finger would, without swiping the row; the scene gets disabled. */
    static void tapSwitch(RecyclerView list) {
        View row = Views.holder(list, 0).itemView;
        View button = row.findViewById(R.id.btn_switch);
        // The drawing rect is local to the switch; the next line maps it into the row's
        // coordinates, so the touch lands on the switch.
        Rect rect = new Rect();
        button.getDrawingRect(rect);
        ((ViewGroup) row).offsetDescendantRectToMyCoords(button, rect);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP at the same point with no movement between them count as a tap, not a
            // swipe of the row.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.centerX(), rect.centerY(), 0));
        }
        CloudRule.waitFor(() -> Standin.table("scenes").getJSONObject(0).getIntValue("enable") == 0);
    }

    @Test
    public void timerOnTwoWeekDays() {
        cloud.login();
        BaseStackActivity editor = Robolectric.buildActivity(AddTimingActivity.class, openFromHome(1)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) Views.holder(rows, 0).itemView.findViewById(R.id.et_name)).setText("起床");

        // btn_add_timer in the name row pushes TimerCronFragment.
        Views.holder(rows, 0).itemView.findViewById(R.id.btn_add_timer).performClick();
        CloudRule.waitFor(() -> editor.getTopFragment() instanceof TimerCronFragment);
        View picker = Views.top(editor);
        ((com.aigestudio.wheelpicker.WheelPicker) picker.findViewById(R.id.wheel_high)).setSelectedItemPosition(7);
        ((com.aigestudio.wheelpicker.WheelPicker) picker.findViewById(R.id.wheel_low)).setSelectedItemPosition(30);
        String[] week = editor.getResources().getStringArray(R.array.week_array);
        // week[0] and week[2] are tapped. They appear as days 2 and 4 in the cron string and as
        // "周一,周三" in the list.
        Views.tapTag(picker.findViewById(R.id.week_picker), week[0]);
        Views.tapTag(picker.findViewById(R.id.week_picker), week[2]);
        title(editor).getRightText().performClick();
        // Confirming pops the cron page, and the first row then shows the chosen time.
        CloudRule.waitFor(() -> !(editor.getTopFragment() instanceof TimerCronFragment));
        assertEquals("07:30", ((TextView) Views.holder(rows, 0).itemView.findViewById(R.id.tv_timer0)).getText().toString());

        Views.holder(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        addDeviceAction(editor, "客厅灯", "打开");
        title(editor).getRightText().performClick();
        // With the timer and one action set, the editor shows three rows.
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);

        JSONObject trigger = Standin.table("scenes").getJSONObject(0).getJSONObject("triggers").getJSONArray("items").getJSONObject(0);
        // Cron fields: second 0, minute 30, hour 7, any day of month, every month, weekdays 2 and
        // 4.
        assertEquals("0 30 7 ? * 2,4", trigger.getString("cron"));

        RecyclerView list = homeList(TimingFragment.class, 1);
        View item = Views.holder(list, 0).itemView;
        assertEquals("07:30", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("周一,周三", ((TextView) item.findViewById(R.id.tv_description)).getText().toString());
        // Disabling from the list is checked against the cloud's enable flag.
        tapSwitch(list);
    }

    @Test
    public void triggerOnADeviceStateWithinATimeRange() {
        cloud.login();
        BaseStackActivity editor = Robolectric.buildActivity(AddTriggerActivity.class, openFromHome(2)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) Views.holder(rows, 0).itemView.findViewById(R.id.et_name)).setText("开门亮灯");

        // when the bedroom switch is turned on
        Views.holder(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> editor.getTopFragment() instanceof AddTriggerFragment);
        RecyclerView devices = Views.top(editor).findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> devices.getAdapter().getItemCount() > 0);
        Views.row(devices, "卧室开关").findViewById(R.id.item_content).performClick();
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the first child of the abilities layout is searched, so "打开" is taken from that
        // group alone.
        Views.tapTag(((ViewGroup) dialog.findViewById(R.id.layout_content)).getChildAt(0), "打开");
        dialog.findViewById(R.id.btn_ok).performClick();
        title(editor).getRightText().performClick();
        // Confirming the trigger grows the editor to five rows, with the action entry at row 3.
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 5);

        // then the living room light goes on
        Views.holder(rows, 3).itemView.findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> editor.getTopFragment() instanceof AddActionFragment);
        RecyclerView sources = Views.top(editor).findViewById(R.id.rv_list);
        // The first source leads to DeviceActionFragment, which addDeviceAction then waits for.
        Views.holder(sources, 0).itemView.findViewById(R.id.item_content).performClick();
        addDeviceAction(editor, "客厅灯", "打开");
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 6);

        // only from an hour ago to an hour from now
        java.time.LocalTime now = java.time.LocalTime.now();
        // Row 5 opens the time range dialog.
        Views.holder(rows, 5).itemView.findViewById(R.id.item_content).performClick();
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
        // The trigger's action turns sw0001 on in Standin, and the app's reported value then
        // follows.
        CloudRule.waitFor(() -> "1".equals(Standin.prop("sw0001", "PowerSwitch_1")));
        CloudRule.waitFor(() -> "1".equals(CloudRule.reported("sw0001", "PowerSwitch_1")));
        tapSwitch(homeList(TriggerFragment.class, 1));
    }

    /** Waits, without running the main looper, until the cloud holds count automations; their answers then wait in turn on the looper. */
    static void cloudHolds(int count) throws InterruptedException {
        // This gives the cloud 10 s to reach the count.
        long end = System.currentTimeMillis() + 10000;
        // The main looper never runs here, so the app's answers queue up and the list stays as it
        // was.
        while (Standin.table("scenes").size() != count) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The pause gives the answer time to be posted to the looper before the next step.
        Thread.sleep(300);
    }

    @Test
    public void twoTriggersDeletedBeforeTheFirstAnswerLeaveTheThirdShown() throws InterruptedException {
        cloud.login();
        // Type 2 makes these appear on the trigger tab.
        CloudRule.addLightAutomation("开门亮灯", 2);
        CloudRule.addLightAutomation("关门关灯", 2);
        CloudRule.addLightAutomation("离家关灯", 2);
        RecyclerView list = homeList(TriggerFragment.class, 3);
        // This deletes the first row. Its answer is left waiting on the looper.
        Views.holder(list, 0).itemView.findViewById(R.id.btn_delete).performClick();
        cloudHolds(2);
        // The list has not refreshed yet, so row 1 still shows the second of the three triggers.
        Views.holder(list, 1).itemView.findViewById(R.id.btn_delete).performClick();
        cloudHolds(1);
        // Running the looper now delivers both answers in turn.
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Only the third trigger added must remain on screen.
        assertEquals("离家关灯", ((TextView) Views.holder(list, 0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aTriggerDraggedBelowTheNextOpensAsTheRowItNowShows() throws Exception {
        cloud.login();
        CloudRule.addLightAutomation("开门亮灯", 2);
        CloudRule.addLightAutomation("关门关灯", 2);
        RecyclerView list = homeList(TriggerFragment.class, 2);
        // the first row on screen is dragged below the second, through the list's drag callback
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        DragSwipeCallback drag = (DragSwipeCallback) callback.get(list.getItemDecorationAt(0));
        Views.holder(list, 0);
        // Row 0 is moved to position 1 and the drag finished, as a finished drag gesture would.
        drag.onItemMoved(0, 1);
        drag.onItemDragFinished(0, 1);
        // The first automation in the table now has sceneIndex 1.
        CloudRule.waitFor(() -> Standin.table("scenes").getJSONObject(0).getIntValue("sceneIndex") == 1);
        CloudRule.settle(300);

        // Activities started earlier are cleared so the next one is the editor opened by this
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // After the move, row 0 shows the second automation.
        Views.holder(list, 0).itemView.findViewById(R.id.item_content).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The editor must be opened with the sceneId of table entry 1, the row now shown first.
        assertEquals(Standin.table("scenes").getJSONObject(1).getString("sceneId"), edit.getStringExtra("sceneId"));
    }

    @Test
    public void aTriggerSwitchedOffAsTheMainScreenClosesStillSaysSo() {
        cloud.login();
        CloudRule.addLightAutomation("开门亮灯", 2);
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment triggers = (Fragment) main.get().findFragment(SmartHomeFragment.class).findChildFragment(TriggerFragment.class);
        RecyclerView list = triggers.getView().findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Views.holder(list, 0).itemView.findViewById(R.id.btn_switch).performClick();
        // The screen is destroyed before the switch answer arrives.
        main.pause().stop().destroy();
        CloudRule.waitFor(() -> Standin.table("scenes").getJSONObject(0).getIntValue("enable") == 0);
        // Settling lets the late answer run so its toast appears.
        CloudRule.settle(300);
        // The toast uses a custom view, so its text is read from tv_content.
        assertEquals("联动已关闭", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void outdoorTriggerBeingEditedShowsItsCityOfTheLastProvince() {
        // the city wheels of the outdoor temperature and humidity triggers, given the saved city
        CityPickerView picker = new CityPickerView(RuntimeEnvironment.getApplication());
        // No login is needed: the picker is created directly, and the city code set must read back
        // as the first entry.
        picker.setSelectedCity(820200);
        assertEquals(820200, picker.getSelectedCity()[0]);
    }

    @Test
    public void multiControlGroupOfTwoSwitches() {
        // Both switches are added before login so that the device list loaded at login includes
        // them.
        Standin.addThing("SW_ZJ01", "zj0001", "走廊开关", "a001", "gw0001", Standin.json("PowerSwitch_1", 0));
        Standin.addThing("SW_ZJ01", "zj0002", "楼梯开关", "a001", "gw0001", Standin.json("PowerSwitch_1", 0));
        cloud.login();
        BaseStackActivity editor = Robolectric.buildActivity(AddControlActivity.class, openFromHome(3)).setup().get();
        RecyclerView rows = editorRows(editor);
        ((EditText) Views.holder(rows, 0).itemView.findViewById(R.id.et_name)).setText("楼道双控");

        Views.holder(rows, 1).itemView.findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> editor.getTopFragment() instanceof AddMultiControlTaskFragment);
        RecyclerView devices = Views.top(editor).findViewById(R.id.rv_device_list);
        // Exactly two rows are expected: only these two switches are listed here.
        CloudRule.waitFor(() -> devices.getAdapter().getItemCount() == 2);
        for (String name : new String[]{"走廊开关", "楼梯开关"}) {
            Views.row(devices, name).findViewById(R.id.item_content).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The first channel of each switch joins the group.
            Views.tapTag(dialog.findViewById(R.id.layout_content), "开关1");
            dialog.findViewById(R.id.btn_ok).performClick();
            // Running the looper lets the dialog close before the next device is tapped.
            CloudRule.idle(200);
        }
        title(editor).getRightText().performClick();
        CloudRule.waitFor(() -> rows.getAdapter().getItemCount() == 4);

        // saved in the cloud, then set on the gateway, whose answer closes the editor
        title(editor).getRightText().performClick();
        CloudRule.waitFor(editor::isFinishing);
        JSONObject group = Standin.table("gatewayGroups").getJSONObject(0);
        // The gateway group's id must equal the controllerId the cloud gave the saved control.
        assertEquals(Standin.table("controls").getJSONObject(0).getString("controllerId"), group.getString("id"));
        assertEquals(2, group.getJSONArray("things").size());

        // The home tab then lists the one new group under its name.
        RecyclerView list = homeList(MultiControlFragment2.class, 1);
        assertEquals("楼道双控", ((TextView) Views.holder(list, 0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }
}
