/*
 * Hosts AddControlFragment as the root of a fragment stack, with translucency turned off, both for
 * creating a multi-control and for editing an existing one.
 */
package com.elralio.smarthome.ui.automation.control;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * 创建或修改多控
 */
public class AddControlActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras ("controllerId", "bean") become the fragment's arguments; a new control gets
        // an empty bundle.
        AddControlFragment fragment = findFragment(AddControlFragment.class);
        // Skips creation when findFragment already finds the fragment, so a recreated activity
        // keeps the restored fragment and its arguments.
        if (fragment == null) {
            fragment = new AddControlFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras != null ? extras : new Bundle());
            loadRootFragment(R.id.layout_container, fragment);
        }
    }
}
