/*
 * Second wireless setup hint. It tells the user to reset the camera and wait for the indicator to
 * flash red and blue, then Next pushes EzvizAddWifiFragment. The host intent's isWifiConfig flag
 * picks the title, the picture and whether the instructions sit in the top or bottom text. The
 * arguments received from the previous step are copied forward unchanged.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class EzvizAddTip2Fragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView iv_tip;
    private TextView tv_step;
    private TextView tv_step_bottom;
    private TextView btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        tv_step = (TextView) rootView.findViewById(R.id.tv_step);
        iv_tip = (ImageView) rootView.findViewById(R.id.iv_tip);
        tv_step_bottom = (TextView) rootView.findViewById(R.id.tv_step_bottom);

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Defaults to false when the host intent has no "isWifiConfig" extra, which selects the
        // flashing-indicator text.
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");
        if (isWifiConfig) {
            // In this mode the reset instructions go in tv_step_bottom, so the top text is
            // cleared.
            tv_step.setText("");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_hk_4);
            tv_step_bottom.setText("长按设备RESET键，直到设备提示重置成功后松开，等待设备指示灯红蓝交替闪烁");
        } else {
            tv_step.setText("请等待设备指示灯红蓝交替闪\n如果未见设备指示灯红蓝闪烁，可长按设备RESET键，直到设备提示重置成功后松开");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_hk_2);
        }

    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses an EzvizAddWifiFragment already on the stack if there is one, else creates
            // one.
            EzvizAddWifiFragment wifiFragment = ((BaseStackActivity) fragmentManager).findFragment(EzvizAddWifiFragment.class);
            if (wifiFragment == null) {
                wifiFragment = new EzvizAddWifiFragment();
            }
            // Copies this page's bundle, so deviceId, securityCode, ezviz_type and isWire from the
            // first step reach the Wi-Fi page in a bundle of its own.
            wifiFragment.setArguments(new Bundle(getArguments()));
            start(wifiFragment, SINGLETASK);
        }
    }
}
