/*
 * Chooses the root step of the add flow from the intent's isWifiConfig flag. Wi-Fi configuration
 * mode starts WifiSettingFragment2 and passes it the intent's deviceId. Otherwise QrAddTipFragment
 * starts with an empty bundle. Either root is taken from the fragments restored with the activity
 * when one exists.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

public class LorrenoAddActivity extends BaseStackActivity {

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
        boolean isWifiConfig = getIntent().getBooleanExtra("isWifiConfig", false);
        BaseStackFragment fragment;
        Bundle arguments = new Bundle();
        if (isWifiConfig) {
            // findFragment returns an instance restored with a recreated activity, so the isAdded
            // check below can skip reloading it.
            fragment = findFragment(WifiSettingFragment2.class);
            if (fragment == null) {
                fragment = new WifiSettingFragment2();
            }
            String deviceId = getIntent().getStringExtra("deviceId");
            arguments.putString("deviceId", deviceId);
        } else {
            fragment = findFragment(QrAddTipFragment.class);
            if (fragment == null) {
                fragment = new QrAddTipFragment();
            }
        }

        // A fragment restored with a recreated activity keeps its arguments and the steps above
        // it; only a new one is loaded as root.
        if (fragment.isAdded()) {
            return;
        }
        // Only a newly created fragment reaches this point; in QR mode it receives an empty
        // bundle.
        fragment.setArguments(arguments);
        loadRootFragment(R.id.layout_container, fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
