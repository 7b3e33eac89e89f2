/*
 * Second instruction screen of the gateway add flow. Back returns through the host activity, and
 * Next opens the screen for entering the gateway's information.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class GatewayWLAddTip2Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_tip2;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        btn_next = rootView.findViewById(R.id.btn_next);
        // Clicks on Next are handled in onClickView.
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses an input-info fragment the host activity already holds, and creates one only
            // when none is found.
            GatewayWLAddInputInfoFragment inputInfoFragment = ((BaseStackActivity) fragmentManager).findFragment(GatewayWLAddInputInfoFragment.class);
            if (inputInfoFragment == null) {
                inputInfoFragment = new GatewayWLAddInputInfoFragment();
            }
            Bundle bundle = new Bundle();
            // An empty "name" is always passed on, replacing any arguments a reused fragment had.
            bundle.putString("name", "");
            inputInfoFragment.setArguments(bundle);
            // Started as SINGLETASK, the same as the first tip screen.
            start(inputInfoFragment, SINGLETASK);
        }
    }
}
