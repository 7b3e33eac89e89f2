/*
 * Shows the first instruction page for the WL02 gateway. On Next it opens
 * `GatewayWLAddInputInfoFragment`, reusing an existing instance if the activity already holds one.
 * The gateway type is not passed along here; the input page reads it from the activity's intent
 * instead.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class GatewayWL02AddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView btn_next;

    @Override
    public void initView() {
        // The back arrow calls the host activity's `onBackPressedSupport`, so the host must be a
        // `BaseStackActivity`.
        titleView= rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });
        btn_next= rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
    }

    @Override
    public void onClickView(View v) {
        if(v == btn_next){
            GatewayWLAddInputInfoFragment inputFragment= ((BaseStackActivity)fragmentManager).findFragment(GatewayWLAddInputInfoFragment.class);
            if(inputFragment == null){
                inputFragment = new GatewayWLAddInputInfoFragment();
            }
            Bundle args = new Bundle();
            // Setting a bundle with only an empty name replaces any earlier arguments. Any
            // deviceId from a previous run is dropped, and the input page leaves its ID field
            // unfilled.
            args.putString("name", "");
            inputFragment.setArguments(args);
            start(inputFragment, SINGLETASK);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_wl02_add_tip1;
    }
}
