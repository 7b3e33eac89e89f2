package com.elralio.smarthome.ui.device.gateway.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts the YQ gateway add flow: power-on tip, then the QR scan and bind.
 */
public class YQGatewayAddActivity extends BaseStackActivity {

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
        if (findFragment(GatewayPowerTipFragment.class) == null) {
            // The caller's extras (type, deviceId, isWifiConfig) are the first step's arguments.
            GatewayPowerTipFragment fragment = new GatewayPowerTipFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            loadRootFragment(R.id.layout_container, fragment);
        }
    }
}
