/*
 * Sound-wave setup hint. It tells the user to raise the phone's volume and point its speaker at
 * the camera's microphone, and labels the button "send sound wave". Tapping the button pushes
 * EzvizAddWaitingFragment with a copy of this page's arguments. The title changes to the Wi-Fi
 * setting string when the host intent's isWifiConfig is true.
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

public class EzvizAddTip3Fragment extends BaseStackFragment {
    private TitleView titleView;
    private ImageView iv_tip;
    private TextView tv_step;
    private TextView btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ezviz_add_tip3;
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
        boolean isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
        }
        String type = fragmentManager.getIntent().getStringExtra("type");
        tv_step.setText("请将手机音量调大\n并将手机喇叭对准摄像机的麦克风位置\n点击发送声波按钮进行网络配置");
        iv_tip.setImageResource(R.mipmap.image_device_add_cm_hk_3);
        // The label is set in code, so it replaces whatever text the layout gives btn_next.
        btn_next.setText("发送声波");

    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // Reuses a waiting page already on the stack if there is one, else creates one.
            EzvizAddWaitingFragment wifiFragment = ((BaseStackActivity) fragmentManager).findFragment(EzvizAddWaitingFragment.class);
            if (wifiFragment == null) {
                wifiFragment = new EzvizAddWaitingFragment();
            }
            // Copying the bundle gives the waiting page its own arguments with the same deviceId,
            // securityCode, ezviz_type and isWire values.
            wifiFragment.setArguments(new Bundle(getArguments()));
            start(wifiFragment, SINGLETASK);
        }
    }
}
