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

        // Reuses a fragment already restored with the activity so a recreate does not stack a
        // second copy.
        IRHMDeviceListFragment deviceListFragment = findFragment(IRHMDeviceListFragment.class);
        if (deviceListFragment == null) {
            deviceListFragment = new IRHMDeviceListFragment();
        }
        loadRootFragment(R.id.layout_container, deviceListFragment);
    }
}
