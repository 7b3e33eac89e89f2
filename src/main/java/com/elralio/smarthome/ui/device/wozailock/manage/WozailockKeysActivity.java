/*
 * Hosts a WozailockKeysFragment as the root of a full-screen container and passes the launching
 * intent's extras to it as arguments.
 */
package com.elralio.smarthome.ui.device.wozailock.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class WozailockKeysActivity extends BaseStackActivity {

    @Override
    public void onClickView(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a WozailockKeysFragment already exists, for example after the activity is recreated,
        // it is reused instead of loading a second root.
        WozailockKeysFragment wozailockKeysFragment = findFragment(WozailockKeysFragment.class);
        if (wozailockKeysFragment == null) {
            wozailockKeysFragment = new WozailockKeysFragment();
            Intent intent = getIntent();
            if (intent != null){
                wozailockKeysFragment.setArguments(intent.getExtras());
            }
            loadRootFragment(R.id.layout_container, wozailockKeysFragment);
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

    public boolean isSwipeBackEnabled() {
        return true;
    }
}
