/*
 * Hosts Wi-Fi setup for a camera lock in a full-screen fragment container, loading
 * WLCameraLockAddWifiFragment as its root with an empty argument bundle. LockAddSuccessFragment
 * starts it with "deviceId" and "type" extras, which stay in this activity's intent.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

/**
 * 配置猫眼的wifi
 */
public class WLCameraLockWifiActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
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
    protected void initView() {

    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root fragment is created and loaded only when the stack does not already hold one.
        BaseStackFragment fragment = findFragment(WLCameraLockAddWifiFragment.class);
        if (fragment == null) {
            // 如果未创建Fragment则创建
            fragment = new WLCameraLockAddWifiFragment();

            // 传递参数
            Bundle args = new Bundle();
            fragment.setArguments(args);

            loadRootFragment(R.id.layout_container, fragment);
        }
    }

}
