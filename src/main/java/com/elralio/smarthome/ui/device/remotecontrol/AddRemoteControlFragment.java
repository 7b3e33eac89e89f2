/*
 * Screen for choosing which kind of remote control to add: it builds one placeholder Device for
 * each entry in PRESET_TYPES, shows them in a two-column grid through AddDeviceAdapter, and opens
 * BrandListFragment with the chosen type on a tap. Nothing is fetched, and the list is filled from
 * the presets in initData, so initView must already have created refreshLayout and adapter by
 * then. The refresh listener would only rebuild the same presets.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class AddRemoteControlFragment extends BaseStackFragment {
    /**
     * Each type becomes one grid cell, so adding a type here adds a cell; its label comes from
     * DeviceInfoMap.
     */
    private static final String[] PRESET_TYPES = new String[]{
            "RC_ORAC", "RC_ORTV"
    };

    private TitleView titleView;
    private String parentDeviceId;
    private View noDataView;
    private RecyclerView recyclerView;
    private AddDeviceAdapter adapter;
    private PtrLayout refreshLayout;

    private void loadPresetDevices() {
        ArrayList<Device> devices = new ArrayList<>();
        for (String type : PRESET_TYPES) {
            Device device = new Device();
            // Only type and alias are filled in; these objects exist to be displayed and to carry
            // the type to the brand list.
            device.type = type;
            // The label is looked up from the type with a null name.
            device.alias = DeviceInfoMap.getNameByTypeAndName(type, null);
            devices.add(device);
        }
        showDevices(devices);
    }

    private void showDevices(List<Device> devices) {
        // Ends any refresh animation, then swaps the views: zero devices hides the list and shows
        // noDataView, otherwise the reverse.
        refreshLayout.setRefreshing(false);
        if (devices.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        adapter.setDevices(devices);
        // setDevices does not notify, so this call redraws the rows and renews the position tags
        // that clicks read.
        adapter.notifyDataSetChanged();
    }

    private void showRemoteFragment(Device device) {
        // Reuses a BrandListFragment that findFragment returns, replacing its arguments; otherwise
        // a new one is created.
        BrandListFragment brandFragment = findFragment(BrandListFragment.class);
        if (brandFragment == null) {
            brandFragment = new BrandListFragment();
        }
        Bundle bundle = new Bundle();
        // The chosen device type is passed under the key "type".
        bundle.putString("type", device.type);
        brandFragment.setArguments(bundle);
        startFragment(brandFragment);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_device_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentDeviceId = bundle.getString("deviceId");
        }

        loadPresetDevices();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_remote_control)).enableBack(this);

        noDataView = rootView.findViewById(R.id.layout_no_data);
        recyclerView = rootView.findViewById(R.id.rv_list);
        // Two columns, one preset per cell.
        recyclerView.setLayoutManager(new GridLayoutManager(fragmentManager, 2));
        adapter = new AddDeviceAdapter(new AddDeviceAdapter.OnAddDeviceClickListener() {
            @Override
            public void onDeviceClick(Device device) {
                showRemoteFragment(device);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPresetDevices();
            }
        });
        // Pull-to-refresh is turned off; the listener above only reloads if it is enabled again.
        refreshLayout.setCanDoRefresh(false);
    }

    @Override
    public void onClickView(View v) {

    }
}
