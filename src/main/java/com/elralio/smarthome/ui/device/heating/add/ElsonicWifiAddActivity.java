package com.elralio.smarthome.ui.device.heating.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts the Elsonic Wi-Fi add flow and its Wi-Fi re-configuration, starting from the tip.
 */
public class ElsonicWifiAddActivity extends BaseStackActivity {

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
        if (findFragment(ElsonicWifiAddTip1Fragment.class) == null) {
            // The caller's extras (type, deviceId, isWifiConfig) are the first step's arguments.
            ElsonicWifiAddTip1Fragment fragment = new ElsonicWifiAddTip1Fragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            loadRootFragment(R.id.layout_container, fragment);
        }
    }
}
