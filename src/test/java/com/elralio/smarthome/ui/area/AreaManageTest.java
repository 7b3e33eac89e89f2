package com.elralio.smarthome.ui.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.main.DeviceFragment;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AreaManageTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Taps "+" on the device tab of the main screen CloudRule.main(1) gives, then the area item of
     * the popup Robolectric recorded last; CloudRule.next returns the AreaManageActivity that tap
     * started.
     */
    private AreaManageActivity openAreaManage() {
        MainActivity main = CloudRule.main(1);
        main.findFragment(DeviceFragment.class).getView().findViewById(R.id.btn_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_area_manage).performClick();
        return CloudRule.next(main, AreaManageActivity.class);
    }

    /**
     * Looked up again on each call through the page on top now, so lambdas given to waitFor read
     * the list of the page currently shown.
     */
    private static RecyclerView list(AreaManageActivity activity) {
        return Views.top(activity).findViewById(R.id.rv_list);
    }

    /**
     * Returns only once the list page is back on top and the local database holds an area of that
     * name, so the caller's next step sees the saved area.
     */
    private static void addArea(AreaManageActivity activity, String name) {
        CloudRule.click(Views.top(activity).findViewById(R.id.btn_add));
        // Waits for the view as well as the fragment type, because Views.top returns null while
        // the top fragment has no view yet.
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AddAreaFragment && Views.top(activity) != null);
        View page = Views.top(activity);
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((TitleView) page.findViewById(R.id.title_view)).getRightText().performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AreaManageActivity.AreaListFragment
                && MainApplication.getInstance().getDbManager().getAreaList().stream().anyMatch(a -> name.equals(a.name)));
    }

    @Test
    public void addAnAreaAndAssignADevice() {
        cloud.login();
        AreaManageActivity activity = openAreaManage();
        // The list starts with two rows; adding one area must make it three.
        CloudRule.waitFor(() -> list(activity).getAdapter().getItemCount() == 2);

        addArea(activity, "书房");
        CloudRule.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        String study = Standin.table("areas").stream().map(a -> (JSONObject) a)
                .filter(a -> "书房".equals(a.getString("name"))).findFirst().get().getString("code");

        // 书房: no device yet; the devices outside every room (gateway, water sensor) are offered
        Views.row(list(activity), "书房").findViewById(R.id.item_content).performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AreaDetailFragment);
        View detail = Views.top(activity);
        RecyclerView devices = detail.findViewById(R.id.rv_list);
        // Both the adapter count and the laid-out child count must be 4, since getChildAt(3) below
        // needs the fourth row on screen.
        CloudRule.waitFor(() -> devices.getAdapter().getItemCount() == 4 && devices.getChildCount() == 4);
        // rows: header, divider, gw0001, wd0001; move the water sensor into the room
        devices.getChildAt(3).findViewById(R.id.btn_operate).performClick();
        ((TitleView) detail.findViewById(R.id.title_view)).getRightText().performClick();
        CloudRule.waitFor(() -> study.equals(Standin.thing("wd0001").getString("areaCode"))
                && activity.getTopFragment() instanceof AreaManageActivity.AreaListFragment);
        CloudRule.waitFor(() -> study.equals(MainApplication.getInstance().getDeviceCache().get("wd0001").areaCode));
    }

    @Test
    public void aNewAreaOffersTheLevelPicker() {
        cloud.login();
        AreaManageActivity activity = openAreaManage();
        CloudRule.click(Views.top(activity).findViewById(R.id.btn_add));
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AddAreaFragment && Views.top(activity) != null);
        RecyclerView rows = Views.top(activity).findViewById(R.id.rv_list);
        // Views.row returns null when no row of the add page's list reads the level-0 label, so
        // non-null means the picker offers it.
        assertNotNull(Views.row(rows, activity.getString(R.string.area_level_0)));
    }

    @Test
    public void anAreaNeedsAName() {
        cloud.login();
        AreaManageActivity activity = openAreaManage();
        Views.top(activity).findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AddAreaFragment && Views.top(activity) != null);
        ((TitleView) Views.top(activity).findViewById(R.id.title_view)).getRightText().performClick();
        // An empty name gives this toast and leaves the add page on top.
        assertEquals("请输入分区名称", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopFragment() instanceof AddAreaFragment);
    }
}
