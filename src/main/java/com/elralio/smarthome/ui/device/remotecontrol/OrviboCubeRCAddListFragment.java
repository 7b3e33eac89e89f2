/*
 * Shows a two-column grid of the remote-control types that can be added. The list is built locally
 * from DEVICE_ARRAY and not loaded from a server. initView sets up the title, grid, adapter and
 * pull-to-refresh layout. initData then reads the arguments and fills the list. Tapping a type
 * opens BrandChooseFragment with that type as its argument.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class OrviboCubeRCAddListFragment extends BaseStackFragment {
    /**
     * Each entry becomes a placeholder Device whose type is passed on to the brand chooser. Their
     * order here does not matter, because the adapter sorts them.
     */
    private static final String[] DEVICE_ARRAY = {"RC_ORAC", "RC_ORTV"};
    private String deviceId;
    private OrviboCubeRCAddListAdapter adapter;
    private TitleView titleView;
    private View layout_no_data;
    private RecyclerView rv_list;
    private PtrLayout ptr_layout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_device_list;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_remote_control))
                .enableBack(this);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_list = rootView.findViewById(R.id.rv_list);
        // Two columns, so the entries sit side by side in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragmentManager, 2);
        rv_list.setLayoutManager(gridLayoutManager);
        adapter = new OrviboCubeRCAddListAdapter(new OrviboCubeRCAddListAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(final Device device) {
                toRCAdd(device);
            }
        });
        rv_list.setAdapter(adapter);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        // The refresh callback rebuilds the same local list, because the data never comes from the
        // network.
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAddRemoteControlData();
            }
        });
        ptr_layout.setCanDoRefresh(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            deviceId = data.getString("deviceId");
        }
        getAddRemoteControlData();
    }

    /**
     * Builds one Device per entry of DEVICE_ARRAY. Each gets its type and a display alias looked
     * up from DeviceInfoMap with a null name. With the two entries shown, the list is never empty.
     */
    private void getAddRemoteControlData() {
        List<Device> deviceList = new ArrayList<>();
        for (String type : DEVICE_ARRAY) {
            Device device = new Device();
            device.type = type;
            device.alias = DeviceInfoMap.getNameByTypeAndName(type, null);
            deviceList.add(device);
        }
        loadDevices(deviceList);
    }

    private void loadDevices(List<Device> deviceList) {
        // Ends any refresh indicator first, then switches between the grid and the empty-state
        // view based on the list size.
        ptr_layout.setRefreshing(false);
        if (deviceList.size() == 0) {
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
        // setData does not notify the RecyclerView, so the explicit notifyDataSetChanged is what
        // makes the new rows appear.
        adapter.setData(deviceList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickView(View v) {

    }

    private void toRCAdd(Device device) {
        // Reuses a BrandChooseFragment already known to this stack if one exists; its arguments
        // are replaced with the chosen type before it is started.
        BrandChooseFragment brandChooseFragment = findFragment(BrandChooseFragment.class);
        if (brandChooseFragment == null) {
            brandChooseFragment = new BrandChooseFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", device.type);
        brandChooseFragment.setArguments(bundle);
        startFragment(brandChooseFragment);
    }
}
