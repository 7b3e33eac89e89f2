/*
 * Shows a reset instruction and image chosen by the activity's "type" extra, and its next button
 * opens LorrenoAddWaitingFragment with this fragment's arguments passed on unchanged. The title
 * changes to the Wi-Fi setting text when the intent's isWifiConfig flag is true.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class LorrenoAddTip2Fragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView btn_next;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        // A missing isWifiConfig extra counts as false, which keeps the add-device title set in
        // initView.
        if (fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false)) {
            titleView.title(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");
        // CM_DH7 and CA_LC3 share the same text but use different images; unknown types keep the
        // layout's defaults.
        if ("CM_DH".equals(type)) {
            tv_step.setText("请确认设备绿灯闪烁\n如果未见设备绿灯闪烁，可长按设备摄像头下方复位按键10秒，至设备重启恢复默认");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_dh_2);
        } else if ("CM_DH7".equals(type)) {
            tv_step.setText("请确认设备绿灯闪烁\n如果未见设备绿灯闪烁，可长按设备背面reset键10秒");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_dh7_1);
        } else if ("CA_LC3".equals(type)) {
            tv_step.setText("请确认设备绿灯闪烁\n如果未见设备绿灯闪烁，可长按设备背面reset键10秒");
            iv_tip.setImageResource(R.mipmap.image_device_add_cm_dh_2);
        }

    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // A waiting fragment already on the stack is reused, so the flow does not push a
            // second copy.
            LorrenoAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new LorrenoAddWaitingFragment();
            }
            // Copies the arguments received from the previous step, so deviceId and any other
            // values reach the waiting screen.
            Bundle args = new Bundle(getArguments());
            fragment.setArguments(args);
            start(fragment, SINGLETASK);
        }
    }
}
