/*
 * Sound-wave step: tells the user to turn the phone volume up and point its speaker at the
 * camera's microphone, and relabels the button to send the sound wave. Pressing it opens
 * AddWaitingFragment with a copy of the arguments. By this point those arguments hold the device
 * data plus the ssid, bssid and password added by WifiSettingFragment.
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

public class SoundWaveTipFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView tvStep;
    private ImageView ivTip;
    private TextView btnNext;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ezviz_add_tip3;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Only the title depends on the Wi-Fi mode; the text and image are the same for both
        // paths.
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.setTitle(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");

        tvStep.setText("请将手机音量调大\n并将手机喇叭对准摄像机的麦克风位置\n点击发送声波按钮进行网络配置");
        ivTip.setImageResource(R.mipmap.image_device_add_cm_hk_3);
        btnNext.setText("发送声波");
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

        btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        if (v == btnNext) {
            // Reuses a waiting fragment already held by the host activity instead of creating a
            // second one.
            AddWaitingFragment waitingFragment = ((BaseStackActivity) fragmentManager).findFragment(AddWaitingFragment.class);
            if (waitingFragment == null) {
                waitingFragment = new AddWaitingFragment();
            }
            // A fresh Bundle copy, so AddWaitingFragment gets every key gathered so far without
            // sharing this fragment's bundle.
            waitingFragment.setArguments(new Bundle(getArguments()));

            startForResult(waitingFragment, 0x2);
        }
    }
}
