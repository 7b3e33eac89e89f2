/*
 * Chooses which of two Zigbee add fragments to show, based on how many cached devices have a
 * gateway type code. On creation it copies the type codes into a set, shows a loading dialog and
 * asks the device repository to fetch all devices. Whether the fetch succeeds or fails, it closes
 * the dialog and scans the application's device cache for matching devices. A single match opens a
 * tip fragment for that one id; any other count opens a gateway chooser with the whole list.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbeewozai;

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

public class ZigbeeElralioAddActivity extends BaseStackActivity {
    /**
     * Filled from gatewayTypeCodes in onCreate; showGatewayFragment matches device types against
     * this set.
     */
    private final HashSet<String> gatewayTypes = new HashSet<>();
    /**
     * Copied into gatewayTypes only once, in onCreate, so replacing this array afterwards does not
     * change matching.
     */
    protected String[] gatewayTypeCodes = new String[]{"GW_PAD", "GW_ZIG"};

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before loadDeviceList so the set is complete when either callback calls
        // showGatewayFragment.
        gatewayTypes.addAll(Arrays.asList(gatewayTypeCodes));
        loadDeviceList();
    }

    private void showGatewayFragment() {
        Collection<Device> devices = MainApplication.getInstance().getDeviceCache().getDevices();
        ArrayList<String> gatewayIds = new ArrayList<>();
        for (Device device : devices) {
            // Devices with no type are skipped.
            if (device.type != null && gatewayTypes.contains(device.type)) {
                gatewayIds.add(device.deviceId);
            }
        }
        // Exactly one match, e.g. a cache holding one device of type "GW_ZIG", gives a one-element
        // list whose id goes to the tip fragment as "gatewayId". Zero, two or more matches fall to
        // the else branch, which passes the whole list, possibly empty, as "gatewayIdList".
        if (gatewayIds.size() == 1) {
            ZigbeeWLAddTip1Fragment fragment = findFragment(ZigbeeWLAddTip1Fragment.class);
            // If a fragment of this class is already present, a repeat call leaves it in place
            // instead of loading a second root.
            if (fragment != null) return;
            fragment = new ZigbeeWLAddTip1Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("gatewayId", gatewayIds.get(0));
            fragment.setArguments(bundle);
            loadRootFragment(R.id.layout_container, fragment);
        } else {
            ZigbeeWLAddSetGatewayFragment fragment = findFragment(ZigbeeWLAddSetGatewayFragment.class);
            if (fragment != null) return;
            fragment = new ZigbeeWLAddSetGatewayFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("gatewayIdList", gatewayIds);
            fragment.setArguments(bundle);
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    private void loadDeviceList() {
        // The "get_data" tag pairs this dialog with the dismiss call in each callback.
        DialogManager.showLoading(this, "get_data");
        DeviceRepository.getInstance().fetchAllDevices(new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean data) {
                DialogManager.dismissDialog(ZigbeeElralioAddActivity.this, "get_data");
                // Reads the application's device cache rather than the callback's data.
                showGatewayFragment();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogManager.dismissDialog(ZigbeeElralioAddActivity.this, "get_data");
                // A failed fetch still moves on, using whatever the device cache already holds.
                showGatewayFragment();
            }
        });
    }
}
