package com.elralio.smarthome.ui.device.wozailock.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts the Wi-Fi lock add flow for a scanned lock id: name, Wi-Fi, set-button tip, waiting.
 */
public class WozailockAddActivity extends BaseStackActivity {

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
        if (findFragment(WozailockAddInputNameFragment.class) == null) {
            // The caller's extras (type, deviceId, isWifiConfig) are the first step's arguments.
            WozailockAddInputNameFragment fragment = new WozailockAddInputNameFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            loadRootFragment(R.id.layout_container, fragment);
        }
    }
}
