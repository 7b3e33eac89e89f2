/*
 * Robolectric test of the device tab's grid and its area and category filter bars. Taps on filter
 * rows narrow the grid, and the expected counts trace how the two filters combine. A device added
 * afterwards appears only once the list is refreshed.
 */
package com.elralio.smarthome.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.xinqihome.smarthome.R;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2000dp-h1600dp")
public class DeviceTabTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Views.row finds a row by its shown name; the click goes to its item_content view, the part
     * that takes taps.
     */
    private static void tap(RecyclerView bar, String name) {
        Views.row(bar, name).findViewById(R.id.item_content).performClick();
    }

    /** What a pull on the list calls (the pull animation itself never settles on a paused looper). */
    private static void pull(PtrLayout layout) {
        try {
            // Reads the listener held in PtrLayout's private onRefreshListener field and calls it;
            // if that field is renamed, the lookup fails and IllegalStateException is thrown.
            Field listener = PtrLayout.class.getDeclaredField("onRefreshListener");
            listener.setAccessible(true);
            ((PtrLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void filterTheGridByAreaAndCategoryAndPullToRefresh() {
        cloud.login();
        MainActivity main = CloudRule.main(1);
        View tab = main.findFragment(DeviceFragment.class).getView();
        RecyclerView grid = tab.findViewById(R.id.rv_device_list);
        RecyclerView areas = tab.findViewById(R.id.rv_area);
        RecyclerView categories = tab.findViewById(R.id.rv_category);
        // The counts: 8 devices with no filter, 3 in the chosen area, 1 once the switch category
        // is added, 2 with that category over all areas, and 0 for no area.
        CloudRule.waitFor(() -> grid.getAdapter().getItemCount() == 8);

        tap(areas, "客厅");
        CloudRule.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // The category label is derived from type SW_WL1 through DeviceInfoMap, so it matches
        // whatever name the app shows for that category.
        tap(categories, main.getString(DeviceInfoMap.getCategoryName(DeviceInfoMap.getCategoryByType("SW_WL1"))));
        CloudRule.waitFor(() -> grid.getAdapter().getItemCount() == 1 && Views.row(grid, "客厅灯") != null);
        tap(areas, main.getString(R.string.all_areas));
        CloudRule.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        tap(areas, main.getString(R.string.no_area));
        CloudRule.waitFor(() -> grid.getAdapter().getItemCount() == 0);

        // a switch bound meanwhile shows after a pull to refresh
        Standin.addThing("SW_WL1", "sw0009", "书房灯", null, "gw0001", Standin.json("PowerSwitch_1", 0));
        // sw0009 has type SW_WL1 and no area, so it matches both active filters and turns the
        // count from 0 to 1 once the list is refreshed.
        pull(tab.findViewById(R.id.ptr_layout));
        CloudRule.waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }
}
