/*
 * Hosts the Wi-Fi add flow in a full-screen container and starts it at AddTipFragment.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

/**
 * WIFI 设备添加操作
 */
public class ElralioWifiAddActivity extends BaseStackActivity {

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
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new AddTipFragment is created and loaded as root only when none is already in the
        // stack; otherwise nothing is loaded, so a second copy is not stacked.
        BaseStackFragment fragment = this.findFragment(AddTipFragment.class);
        if(fragment == null){
            fragment = new AddTipFragment();
            Intent intent = getIntent();
            // Extras are copied only when an intent exists; AddTipFragment itself reads its values
            // from the host intent directly.
            if(intent != null){
                fragment.setArguments(intent.getExtras());
            }
            this.loadRootFragment(R.id.layout_container, fragment);
        }
    }
}
