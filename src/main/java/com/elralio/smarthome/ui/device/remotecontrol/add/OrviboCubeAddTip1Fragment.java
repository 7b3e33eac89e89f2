/*
 * First instruction screen of the add flow. It chooses reset steps and an illustration from the
 * hosting intent's "type" extra and renames the title when the activity was opened for Wi-Fi
 * setup. The layout and view ids come from another device's tip screen. The back arrow delegates
 * to the activity's own back handling.
 */
package com.elralio.smarthome.ui.device.remotecontrol.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class OrviboCubeAddTip1Fragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tv_step;
    private TextView btn_next;
    private ImageView iv_tip;

    @Override
    public int getLayoutId() {
        // The layout is borrowed from another flow, so it must keep the title_view, tv_step,
        // iv_tip and btn_next ids looked up in initView.
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // The back arrow goes through onBackPressedSupport, so the activity's stack decides what
        // back does, rather than this fragment popping itself.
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
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Lint suppression is needed because the step text below is hard-coded rather than taken from
     * string resources.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        Intent intent = fragmentManager.getIntent();
        String type = intent.getStringExtra("type");
        // Only "RC_OR" and "RC_OC" change the screen; a null or other type leaves the layout's
        // default text and image. Both variants ask the user to power on and long-press for 6
        // seconds until the indicator flashes red, and "RC_OC" adds using a pin.
        if("RC_OR".equals(type)) {
            tv_step.setText("1、接通电源\n2、长按6秒，直到指示灯红色闪烁");
            iv_tip.setImageResource(R.mipmap.image_device_add_rc_or_1);
        } else if("RC_OC".equals(type)) {
            tv_step.setText("1、接通电源\n2、使用顶针长按6秒，直到指示灯红色闪烁");
            iv_tip.setImageResource(R.mipmap.image_device_add_rc_oc_1);
        }
        boolean isWifiConfig = intent.getBooleanExtra("isWifiConfig", false);
        if(isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
        }
    }

    @Override
    public void onClickView(View v) {

    }
}
