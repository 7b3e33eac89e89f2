/*
 * Shows the device screen: a two-column grid of cached devices, narrowed by a horizontal area
 * strip and a horizontal category strip. Selecting an area or category, receiving a DeviceEvent,
 * or finishing initView all go through refreshDeviceList, which copies the application's device
 * cache into a snapshot, switches between the empty and content layouts, and runs the Filter. The
 * Filter keeps the devices matching the current categoryIndex and areaCode and hands them to the
 * grid adapter. Pull-to-refresh asks DeviceRepository to fetch devices. The add button opens a
 * popup that leads to adding a device or managing areas.
 */
package com.elralio.smarthome.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.ui.area.AddDevicePopup;
import com.elralio.smarthome.ui.area.AreaManageActivity;
import com.elralio.smarthome.ui.device.AddDeviceActivity;
import com.elralio.smarthome.ui.device.DeviceListAdapter;
import com.elralio.smarthome.ui.device.view.AreaAdapter;
import com.elralio.smarthome.ui.device.view.CategoryAdapter;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends BaseStackFragment {

    private LinearLayout titleView;
    private View addButton;
    private View emptyLayout;
    private View contentLayout;
    private View addFirstButton;
    private PtrLayout refreshLayout;
    private RecyclerView areaList;
    private RecyclerView categoryList;
    private RecyclerView deviceList;

    private AreaAdapter areaAdapter;
    private CategoryAdapter categoryAdapter;
    private DeviceListAdapter deviceAdapter;

    private AddDevicePopup addMenu;

    /**
     * A value of -1 means no category filter. Any other value must equal
     * DeviceInfoMap.getCategoryByType(type) for a device to stay in the grid.
     */
    private int categoryIndex = -1;
    /**
     * The "_ALL_" value turns off area filtering. Any other code must equal the device's areaCode
     * exactly.
     */
    private String areaCode = "_ALL_";
    /**
     * A snapshot of the device cache, replaced on each refreshDeviceList call and read by the
     * Filter.
     */
    private ArrayList<Device> devices;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Runs on the main thread, so the area strip can redraw its own data directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AreaEvent event) {
        areaAdapter.refreshData();
    }

    /**
     * Rebuilds the grid from the cache and reloads the category strip, so both reflect the changed
     * device set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        refreshDeviceList();
        categoryAdapter.refreshData();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        emptyLayout = rootView.findViewById(R.id.layout_add);
        contentLayout = rootView.findViewById(R.id.layout_content);
        addFirstButton = rootView.findViewById(R.id.btn_add_first);
        addFirstButton.setOnClickListener(this);

        // 设备列表
        deviceList = rootView.findViewById(R.id.rv_device_list);
        // Two columns, so each row holds two devices.
        deviceList.setLayoutManager(new GridLayoutManager(fragmentManager, 2));
        deviceAdapter = new DeviceListAdapter();
        deviceList.setAdapter(deviceAdapter);

        // 刷新控件
        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The callbacks only stop the refresh indicator and show the message on failure.
                // The grid is rebuilt only by refreshDeviceList.
                requestDeviceList();
            }
        });

        areaList = rootView.findViewById(R.id.rv_area);
        LinearLayoutManager areaLayoutManager = new LinearLayoutManager(fragmentManager, LinearLayoutManager.HORIZONTAL, false);
        areaList.setLayoutManager(areaLayoutManager);
        areaAdapter = new AreaAdapter();
        // Seeds the strip with "_ALL_" so the initial highlight matches the unfiltered grid.
        areaAdapter.setSelectedAreaCode(areaCode);
        areaAdapter.setAreaListener(new AreaAdapter.AreaListener() {
            @Override
            public void onItemSelect(int position, AreaBean areaBean) {
                // The filter reads this field, so it must be assigned before refreshDeviceList
                // runs.
                areaCode = areaBean.code;
                refreshDeviceList();
            }
        });
        areaList.setAdapter(areaAdapter);
        areaAdapter.refreshData();

        categoryList = rootView.findViewById(R.id.rv_category);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(fragmentManager, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setSelectedCategory(categoryIndex);
        categoryAdapter.setCategoryListener(new CategoryAdapter.CategoryListener() {
            @Override
            public void onItemSelect(int position, int category) {
                categoryIndex = category;
                refreshDeviceList();
            }
        });
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.refreshData();

        // Called last because it uses contentLayout, emptyLayout and deviceAdapter, which are all
        // assigned above.
        refreshDeviceList();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        if (v == addButton) {
            showAddMenu();
        } else if (v == addFirstButton) {
            // Same destination as the first entry of the add popup.
            Intent intent = new Intent(fragmentManager, AddDeviceActivity.class);
            startActivity(intent);
        }
    }

    private void requestDeviceList() {
        DeviceRepository.getInstance().fetchAllDevices(new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // Stops the pull-to-refresh spinner on success as well as on failure, so it never
                // stays spinning.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void refreshDeviceList() {
        // Copies the cache into a new list, so the filter iterates a list the cache cannot change
        // underneath it.
        devices = new ArrayList<>(MainApplication.getInstance().getDeviceCache().getDevices());
        // The empty layout depends on the whole cache, not the filtered result. If every device is
        // filtered out, the content layout stays visible with an empty grid.
        if (devices.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // The constraint is null because filtering depends only on categoryIndex and areaCode.
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread.
        filter.filter(null);
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            ArrayList<Device> newDevices = new ArrayList<>();
            // A device is kept only if all three tests pass. For example, with categoryIndex -1,
            // areaCode "_ALL_" and childThingMode 0, every such device passes. Setting areaCode to
            // "A1" keeps only devices whose areaCode is "A1". Devices with childThingMode 2 are
            // always dropped.
            for (Device d : devices) {
                // 过滤
                if ((categoryIndex == -1 || DeviceInfoMap.getCategoryByType(d.type) == categoryIndex)
                        && ("_ALL_".equals(areaCode) || TextUtils.equals(areaCode, d.areaCode))
                        && d.childThingMode != 2) {
                    newDevices.add(d);
                }
            }

            filterResults.values = newDevices;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // This replaces the adapter's list wholesale, so the full redraw with
            // notifyDataSetChanged is needed.
            deviceAdapter.setDevices((ArrayList<Device>) filterResults.values);
            deviceAdapter.notifyDataSetChanged();
        }
    };

    private void showAddMenu() {
        // The popup is built on first use and reused afterwards. Position 0 opens device adding,
        // position 1 opens area management, and other positions do nothing.
        if (addMenu == null) {
            addMenu = new AddDevicePopup(fragmentManager, new AddDevicePopup.PopupListener() {
                @Override
                public void onClick(int position) {
                    if (position == 0) {
                        Intent intent = new Intent(fragmentManager, AddDeviceActivity.class);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(fragmentManager, AreaManageActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        addMenu.showAsDropDown(addButton);
    }
}
