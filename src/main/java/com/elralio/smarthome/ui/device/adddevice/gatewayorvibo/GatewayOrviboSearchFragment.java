/*
 * Second step of the flow, pushed from the tip fragment's next button; it inflates the search
 * layout and calls startSearch when its data initialisation runs.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewayorvibo;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackFragment;
import com.xinqihome.smarthome.R;

public class GatewayOrviboSearchFragment extends BaseStackFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_gatewayorvibo_add_search;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        startSearch();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClickView(View v) {

    }

    private void startSearch() {

    }
}
