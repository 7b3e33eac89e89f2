/*
 * Shows the fragment_wozailock_add_waiting layout and adds no views, data or click handling; all
 * other behaviour comes from BaseStackFragment.
 */
package com.elralio.smarthome.ui.device.sensor.add;

import android.os.Bundle;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;

public class AirRadioAddWaitingFragment extends BaseStackFragment {


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_add_waiting;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClickView(View v) {

    }
}
