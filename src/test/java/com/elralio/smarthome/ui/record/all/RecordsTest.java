/*
 * Runs the record screens under Robolectric against the cloud that CloudRule serves. Each test
 * first logs in and seeds alarm property reports through Standin. It then opens a record activity
 * and polls with CloudRule.waitFor, because the RecyclerView fills asynchronously, and only
 * asserts on rows once the expected count is reached. The test covers three paths: listing and
 * deleting one record from the message entry, paging a device's own records, and the view holder
 * chosen for a curtain thing's record.
 */
package com.elralio.smarthome.ui.record.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.MineFragment;
import com.xinqihome.smarthome.R;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class RecordsTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Sends the given number of separate Alarm=1 property reports for one thing, so each report
     * becomes its own record; the paging test uses 25 of them to span two pages.
     */
    private static void alarm(String thingId, int times) {
        for (int i = 0; i < times; i++) {
            Standin.property(thingId, "Alarm", 1);
        }
    }

    /** What the RecyclerView tells its scroll listeners when a scroll comes to rest. */
    private static void scrollStopped(RecyclerView list) {
        try {
            // The method is not public, so reflection is needed to make the listeners get the idle
            // callback that a real scroll ending would send.
            Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
            dispatch.setAccessible(true);
            dispatch.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            // Turns reflection failures into unchecked errors, so a missing RecyclerView method
            // fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anAlarmRecordIsListedAndDeleted() {
        cloud.login();
        alarm("wd0001", 1);
        MainActivity main = CloudRule.main(3);
        // The message item on the Mine tab leads to AllRecordActivity, which CloudRule.next picks
        // up as the next started activity.
        main.findFragment(MineFragment.class).getView().findViewById(R.id.item_message).performClick();
        AllRecordActivity records = CloudRule.next(main, AllRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.rv_list);
        // Waits for both the adapter count and a laid-out child, since getChildAt(0) is null until
        // the row is laid out.
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("水浸", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("告警", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // Deleting asks for confirmation first; the latest dialog is that confirmation, and its
        // active button sends the delete.
        row.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_active).performClick();
        // Waits until both the stored records table and the adapter are empty, after which the
        // empty-data layout is expected to show.
        CloudRule.waitFor(() -> Standin.table("records").isEmpty() && list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, records.findViewById(R.id.layout_nodata).getVisibility());
    }

    @Test
    public void aDeviceListsOnlyItsOwnRecordsPageByPage() {
        cloud.login();
        // Gives 25 records to wd0001 and one to th0001. The first page holds 20, and the final
        // count of exactly 25 shows both that a second page loaded and that th0001's record was
        // left out.
        alarm("wd0001", 25);
        alarm("th0001", 1);
        Intent intent = new Intent().putExtra("deviceId", "wd0001");
        DeviceRecordActivity records = Robolectric.buildActivity(DeviceRecordActivity.class, intent).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 20);

        // scrolled to the end, the second page follows
        list.scrollToPosition(19);
        // scrollToPosition only requests a layout, so this waits for row 19's holder before
        // sending the idle state.
        CloudRule.waitFor(() -> list.findViewHolderForAdapterPosition(19) != null);
        scrollStopped(list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void aCurtainRecordGetsTheCurtainRow() {
        cloud.login();
        // Sends an alarm carrying an AlarmCode on ct0001; the row must come out as a
        // CurtainRecordViewHolder, not the default record row.
        Standin.property("ct0001", "Alarm", 1, "AlarmCode", "Dev0503");
        Intent intent = new Intent().putExtra("deviceId", "ct0001");
        DeviceRecordActivity records = Robolectric.buildActivity(DeviceRecordActivity.class, intent).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertTrue(list.getChildViewHolder(row) instanceof CurtainRecordViewHolder);
        assertEquals("窗帘", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }
}
