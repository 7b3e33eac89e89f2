package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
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

/**
 * Entry screen for adding a Zigbee sub-device through an Elralio (WL) gateway; it refreshes the device list first, then shows the pairing tip or a gateway picker.
 */
public class ZigbeeWLAddActivity extends BaseStackActivity {
    private final HashSet<String> gatewayTypes = new HashSet<>();
    private final String[] gatewayTypeCodes = new String[]{"GW_WL02", "GW_WL04"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClickView(View view) {
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gatewayTypes.addAll(Arrays.asList(gatewayTypeCodes));
        loadDeviceList();
    }

    private void showGatewayFragment() {
        Collection<Device> devices = MainApplication.getInstance().getDeviceCache().getDevices();
        ArrayList<String> gatewayIds = new ArrayList<>();
        for (Device device : devices) {
            if (device.type != null && gatewayTypes.contains(device.type)) {
                gatewayIds.add(device.deviceId);
            }
        }
        // One gateway goes straight to its tip; none or several open the picker.
        if (gatewayIds.size() == 1) {
            if (findFragment(ZigbeeWLAddTip1Fragment.class) != null) return;
            ZigbeeWLAddTip1Fragment fragment = new ZigbeeWLAddTip1Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("gatewayId", gatewayIds.get(0));
            fragment.setArguments(bundle);
            loadRootFragment(R.id.layout_container, fragment);
        } else {
            if (findFragment(ZigbeeWLAddSetGatewayFragment.class) != null) return;
            ZigbeeWLAddSetGatewayFragment fragment = new ZigbeeWLAddSetGatewayFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("gatewayIdList", gatewayIds);
            fragment.setArguments(bundle);
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    private void loadDeviceList() {
        DialogManager.showLoading(this, "get_data");
        DeviceRepository.getInstance().fetchAllDevices(new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean data) {
                DialogManager.dismissDialog(ZigbeeWLAddActivity.this, "get_data");
                showGatewayFragment();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogManager.dismissDialog(ZigbeeWLAddActivity.this, "get_data");
                showGatewayFragment();
            }
        });
    }
}
