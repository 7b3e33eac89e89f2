package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts the device list fragment as the root of the fragment stack.
 */
public class IRHMDetailActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrc_full_fragment_container;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment restored with the activity stays as it is; a root is loaded only when none
        // is found, so a recreate does not add it again.
        IRHMDeviceListFragment deviceListFragment = findFragment(IRHMDeviceListFragment.class);
        if (deviceListFragment == null) {
            deviceListFragment = new IRHMDeviceListFragment();
            loadRootFragment(R.id.layout_container, deviceListFragment);
        }
    }
}
