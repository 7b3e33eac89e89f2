/*
 * Hosts the lock add flow in a single full-screen container, with LorrenoTipFragment as the root
 * step. The deviceId from the intent is forwarded only in Wi-Fi configuration mode. Otherwise the
 * root gets an empty bundle and starts by scanning a QR code.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class K5LockAddActivity extends BaseStackActivity {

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
    public void onClickView(View view) {

    }


    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same intent flag is read again by LorrenoTipFragment and ApConnectFragment to choose
        // the configuration path and title.
        boolean isWifiConfig = getIntent().getBooleanExtra("isWifiConfig", false);
        // A recreated activity keeps the restored tip fragment and the steps above it; a new one
        // is loaded as root only when none is found.
        LorrenoTipFragment fragment = findFragment(LorrenoTipFragment.class);
        if (fragment != null) {
            return;
        }
        fragment = new LorrenoTipFragment();
        Bundle arguments = new Bundle();
        // Empty arguments in add mode leave deviceId unset, which makes the tip fragment open the
        // QR scanner.
        if (isWifiConfig) {
            String deviceId = getIntent().getStringExtra("deviceId");
            arguments.putString("deviceId", deviceId);
        }

        fragment.setArguments(arguments);
        loadRootFragment(R.id.layout_container, fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
