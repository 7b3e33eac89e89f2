/*
 * Picks the first step of adding a device through a gateway. onCreate fills the gateway type set,
 * then refreshes the device list behind a loading dialog. On success or failure,
 * showGatewayFragment reads the app's device cache, keeps the ids of devices whose type is a
 * gateway type, and loads one of two fragments as the root. Exactly one gateway goes straight to
 * the tip screen with that id; zero or several go to the gateway-selection screen with the whole
 * list.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbee30;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.adddevice.zigbeewl.ZigbeeWLAddSetGatewayFragment;
import com.elralio.smarthome.ui.device.adddevice.zigbeewl.ZigbeeWLAddTip1Fragment;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class Zigbee30AddActivity extends BaseStackActivity {

    /**
     * Filled from gatewayTypeCodes in onCreate, before the device fetch whose callback filters on
     * it.
     */
    private final HashSet<String> gatewayTypes = new HashSet<>();
    private final String[] gatewayTypeCodes = new String[]{
            "GW_ZJ01"
    };

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gatewayTypes.addAll(Arrays.asList(gatewayTypeCodes));
        loadDeviceList();
    }

    @Override
    protected void initView() {

    }

    private void loadDeviceList() {
        DialogManager.showLoading(this, "get_data");
        // Both outcomes go on to showGatewayFragment, so the screen reads whatever the cache
        // currently holds even when the refresh fails.
        DeviceRepository.getInstance().fetchAllDevices(new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean result) {
                DialogManager.dismissDialog(Zigbee30AddActivity.this, "get_data");
                showGatewayFragment();
            }

            @Override
            public void onFailure(int code, String error) {
                DialogManager.dismissDialog(Zigbee30AddActivity.this, "get_data");
                showGatewayFragment();
            }
        });
    }

    private void showGatewayFragment() {
        Collection<Device> deviceCollection = MainApplication.getInstance().getDeviceCache().getDevices();
        ArrayList<String> gatewayList = new ArrayList<>();

        for (Device device: deviceCollection) {
            // Devices with a null type are skipped.
            if (device.type != null && gatewayTypes.contains(device.type)) {
                gatewayList.add(device.deviceId);
            }
        }

        BaseStackFragment fragment = null;
        Bundle bundle = null;
        if (gatewayList.size() == 1) {
            // An existing fragment instance is reused if found.
            fragment = findFragment(ZigbeeWLAddTip1Fragment.class);
            if (fragment == null) {
                fragment = new ZigbeeWLAddTip1Fragment();
            }

            bundle = new Bundle();
            bundle.putString("gatewayId", gatewayList.get(0));
        } else {
            fragment = findFragment(ZigbeeWLAddSetGatewayFragment.class);
            if (fragment == null) {
                fragment = new ZigbeeWLAddSetGatewayFragment();
            }
            bundle = new Bundle();
            bundle.putStringArrayList("gatewayIdList", gatewayList);
        }
        // A fragment restored with a recreated activity keeps its arguments and the steps above
        // it.
        if (fragment.isAdded()) {
            return;
        }
        // A new instance or one found but not yet added gets the fresh arguments before it is
        // loaded as the root.
        fragment.setArguments(bundle);

        loadRootFragment(R.id.layout_container, fragment);
    }
}
