/*
 * Hosts the add-device flow in a single fragment container, loading DeviceAddTipFragment as the
 * root fragment with the launching intent's extras as its arguments.
 */
package com.elralio.smarthome.ui.device.sensor.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class AirRadioAddActivity extends BaseStackActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing fragment is looked up first, so a recreated activity keeps the restored one
        // instead of stacking a second copy.
        DeviceAddTipFragment fragment = findFragment(DeviceAddTipFragment.class);
        if (fragment == null) {
            fragment = new DeviceAddTipFragment();
            Intent intent = getIntent();
            if (intent != null) {
                fragment.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    /**
     * Only delegates to the base back handling.
     */
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
}
