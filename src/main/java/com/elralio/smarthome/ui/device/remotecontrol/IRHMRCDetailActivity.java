package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts the button list fragment as the root of the fragment stack.
 */
public class IRHMRCDetailActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_irrc_btn_full_fragment_container;
    }

    @Override
    protected void initView() {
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

        // A restored fragment stays as it is; a root is loaded only when none is found, so a
        // recreate does not add it again.
        IRHMButtonListFragment buttonListFragment = findFragment(IRHMButtonListFragment.class);
        if (buttonListFragment == null) {
            buttonListFragment = new IRHMButtonListFragment();
            loadRootFragment(R.id.layout_container, buttonListFragment);
        }
    }
}
