/*
 * Reset instruction step. initData picks the title, text and image from the activity's
 * isWifiConfig extra. In Wi-Fi mode it shows the Wi-Fi setting title and a bottom instruction to
 * long-press RESET; otherwise it shows a top instruction to wait for the red and blue flashing.
 * Next opens WifiSettingFragment with a copy of this fragment's arguments, so the device data set
 * by EzvizAddActivity passes along.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

public class DeviceResetTipFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tvStep;
    private ImageView ivTip;
    private TextView tvStepBottom;

    private TextView btnNext;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        // In Wi-Fi mode the title becomes the Wi-Fi setting string instead of the add-device title
        // set in initView.
        if (isWifiConfig) {
            titleView.setTitle(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");

        if (isWifiConfig) {
            // The top text is cleared in Wi-Fi mode so that only the bottom instruction shows.
            tvStep.setText("");
            ivTip.setImageResource(R.mipmap.image_device_add_cm_hk_4);
            tvStepBottom.setText("长按设备RESET键，直到设备提示重置成功后松开，等待设备指示灯红蓝交替闪烁");
        } else {
            tvStep.setText("请等待设备指示灯红蓝交替闪\n如果未见设备指示灯红蓝闪烁，可长按设备RESET键，直到设备提示重置成功后松开");
            ivTip.setImageResource(R.mipmap.image_device_add_cm_hk_2);
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        tvStep = rootView.findViewById(R.id.tv_step);
        ivTip = rootView.findViewById(R.id.iv_tip);
        tvStepBottom = rootView.findViewById(R.id.tv_step_bottom);

        btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == btnNext) {
            // Reuses a WifiSettingFragment already held by the host activity, if there is one,
            // instead of creating a second instance.
            WifiSettingFragment wifiSettingFragment = ((BaseStackActivity) fragmentManager).findFragment(WifiSettingFragment.class);
            if (wifiSettingFragment == null) {
                wifiSettingFragment = new WifiSettingFragment();
            }
            // new Bundle(...) copies the entries, so the next fragment can add its own keys
            // without changing this fragment's arguments.
            wifiSettingFragment.setArguments(new Bundle(getArguments()));
            startForResult(wifiSettingFragment, 0x2);
        }
    }
}
