/*
 * Hosts a device-add flow in a single fragment stack. onCreate asks newFirstFragment for the first
 * step and, when no fragment of that class exists yet, gives it the intent extras (or an empty
 * bundle) and loads it as root. The subclasses shown override only newFirstFragment, starting
 * another flow with the same handling of extras.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

/**
 * Hosts the Legrand gateway add flow, starting from the power-on tip.
 */
public class LegrandGatewayAddActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public void onClickView(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment is built even on recreation; it is dropped unused when findFragment
        // finds a restored one of the same class.
        BaseStackFragment fragment = newFirstFragment();
        if (findFragment(fragment.getClass()) == null) {
            // The caller's extras (type, deviceId, isWifiConfig) are the first step's arguments.
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    protected BaseStackFragment newFirstFragment() {
        return new LegrandGatewayAddTip1Fragment();
    }
}
