/*
 * Waiting screen that follows the Wi-Fi password step; it only supplies its layout, and none of
 * its hooks reads the ssid, bssid, password or deviceId arguments it is given.
 */
package com.elralio.smarthome.ui.device.heating.add;

import android.os.Bundle;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;

public class ElsonicWifiAddWaitingFragment extends BaseStackFragment {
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
