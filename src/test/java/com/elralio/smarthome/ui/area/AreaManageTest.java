package com.elralio.smarthome.ui.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.BottomBar;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.DeviceFragment;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AreaManageTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private AreaManageActivity openAreaManage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).setCurrentItem(1);
        CloudRule.settle(200);
        DeviceFragment devices = main.findFragment(DeviceFragment.class);
        devices.getView().findViewById(R.id.btn_add).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_area_manage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaManageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AreaManageActivity.class, next).setup().get();
    }

    private static RecyclerView list(AreaManageActivity activity) {
        return topView(activity).findViewById(R.id.rv_list);
    }

    private static View topView(AreaManageActivity activity) {
        return ((androidx.fragment.app.Fragment) activity.getTopFragment()).getView();
    }

    private static void addArea(AreaManageActivity activity, String name) {
        CloudRule.settle(600); // past the screens' double-tap guard
        topView(activity).findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AddAreaFragment);
        CloudRule.settle(200);
        View page = topView(activity);
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((TitleView) page.findViewById(R.id.title_view)).getRightText().performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AreaManageActivity.AreaListFragment
                && MainApplication.getInstance().getDbManager().getAreaList().stream().anyMatch(a -> name.equals(a.name)));
    }

    @Test
    public void addTwoAreasAndAssignADevice() {
        cloud.login();
        AreaManageActivity activity = openAreaManage();
        CloudRule.waitFor(() -> list(activity).getAdapter().getItemCount() == 2);

        addArea(activity, "书房");
        addArea(activity, "阳台");
        CloudRule.waitFor(() -> list(activity).getAdapter().getItemCount() == 4);
        JSONArray areas = Standin.table("areas");
        assertEquals(4, areas.size());
        String study = null;
        for (Object o : areas) {
            if ("书房".equals(((JSONObject) o).getString("name"))) {
                study = ((JSONObject) o).getString("code");
            }
        }
        assertNotNull(study);

        // 书房: no device yet; the devices outside every room (gateway, water sensor) are offered
        RecyclerView rows = list(activity);
        int position = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("书房".contentEquals(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                position = i;
            }
        }
        rows.getChildAt(position).findViewById(R.id.item_content).performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AreaDetailFragment);
        View detail = topView(activity);
        RecyclerView devices = detail.findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> devices.getAdapter().getItemCount() == 4);
        CloudRule.settle(200);
        // rows: header, divider, gw0001, wd0001; move the water sensor into the room
        devices.getChildAt(3).findViewById(R.id.btn_operate).performClick();
        ((TitleView) detail.findViewById(R.id.title_view)).getRightText().performClick();
        String code = study;
        CloudRule.waitFor(() -> code.equals(Standin.thing("wd0001").getString("areaCode"))
                && activity.getTopFragment() instanceof AreaManageActivity.AreaListFragment);
        CloudRule.waitFor(() -> code.equals(MainApplication.getInstance().getDeviceCache().get("wd0001").areaCode));
    }

    @Test
    public void anAreaNeedsAName() {
        cloud.login();
        AreaManageActivity activity = openAreaManage();
        addAreaWithoutName(activity);
        assertEquals("请输入分区名称", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopFragment() instanceof AddAreaFragment);
        assertEquals(2, Standin.table("areas").size());
    }

    private static void addAreaWithoutName(AreaManageActivity activity) {
        topView(activity).findViewById(R.id.btn_add).performClick();
        CloudRule.waitFor(() -> activity.getTopFragment() instanceof AddAreaFragment);
        ((TitleView) topView(activity).findViewById(R.id.title_view)).getRightText().performClick();
        CloudRule.settle(300);
    }
}
