/*
 * Waiting-step fragment that supplies only its layout; its data setup, view binding and click
 * handling do nothing.
 */
package com.elralio.smarthome.ui.device.sensor.add;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

public class LockAddWaitingFragment extends BaseStackFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onClickView(View v) {

    }
}
