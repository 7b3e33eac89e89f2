/*
 * Hosts a gateway add flow in a full-screen fragment container and starts it at
 * GatewayOrviboTipFragment.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewayorvibo;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class GatewayOrviboAddActivity extends BaseStackActivity {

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

    /**
     * On first creation the tip fragment is loaded as the root of layout_container. If the
     * activity is recreated while the stack already holds a tip fragment, findFragment returns
     * that fragment and nothing is loaded, so no second root is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GatewayOrviboTipFragment tipFragment = findFragment(GatewayOrviboTipFragment.class);
        if (tipFragment == null) {
            tipFragment = new GatewayOrviboTipFragment();
            loadRootFragment(R.id.layout_container, tipFragment);
        }
    }
}
