/*
 * Hosts WozaipadAuthFragment in a full-screen container and passes it the launching intent's
 * extras, such as "qrCode" and "device_type", as its arguments.
 */
package com.elralio.smarthome.ui.device.wozaipad.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class WozaipadAuthActivity extends BaseStackActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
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
        // The fragment is created and loaded as root only when none is found. This keeps a
        // recreated activity from stacking a second copy and from resetting its arguments.
        WozaipadAuthFragment fragment = (WozaipadAuthFragment) findFragment(WozaipadAuthFragment.class);
        if (fragment == null) {
            fragment = new WozaipadAuthFragment();
            Intent intent = getIntent();
            if (intent != null) {
                fragment.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }
}
