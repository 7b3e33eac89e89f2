/*
 * Shows the first step of adding a lock by QR code: a title bar with a back arrow, fixed step
 * text, a tip image and a button that opens LSLockAddWaitingFragment. The base class calls
 * initView to bind the views before initData fills them in, and the next button is handled in
 * onClickView because the fragment registers itself as the click listener.
 */
package com.elralio.smarthome.ui.device.lock.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

/**
 * 添加智能锁--二维码连接设备
 */
public class LSLockAddTip1Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;//下一步

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        final Bundle bundle = getArguments();
        //getIntent：获取的是Activity自己的intent
        //getArguments：获取的是Fragment的参数
        final String type = fragmentManager.getIntent().getStringExtra("type");
        // The step text, image and button label are set in code, replacing whatever the layout
        // holds.
        tv_step.setText("1、安装电池\n2、扫描设备上的二维码进行绑定");
        iv_tip.setImageResource(R.mipmap.image_device_add_lc_ls_1);
        btn_next.setText("扫描添加");
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses a waiting fragment already on the host's stack, or creates one, and passes
            // SINGLETASK as the launch mode so that instance is the one brought forward.
            LSLockAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LSLockAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new LSLockAddWaitingFragment();
            }
            start(fragment, SINGLETASK);
        }
    }
}
