/*
 * Shows one fixed instruction to turn up the phone's volume and point its speaker at the camera's
 * microphone, with no image. Its next button opens LorrenoAddWaitingFragment with this fragment's
 * arguments passed on unchanged. The title changes to the Wi-Fi setting text when the intent's
 * isWifiConfig flag is true.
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

public class LorrenoAddTip3Fragment extends BaseStackFragment {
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
        // A missing isWifiConfig extra counts as false and keeps the add-device title.
        if (fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false)) {
            titleView.title(getString(R.string.wifi_setting));
        }
        fragmentManager.getIntent().getStringExtra("type");
        // The text is the same for every device type, and the transparent colour resource leaves
        // the image area blank.
        tv_step.setText("即将听到“啵啵啵”声\n请将手机音量调大\n并将手机喇叭对准摄像机设备的麦克风");
        iv_tip.setImageResource(R.color.transparent);
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            LorrenoAddWaitingFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(LorrenoAddWaitingFragment.class);
            if (fragment == null) {
                fragment = new LorrenoAddWaitingFragment();
            }
            // Copies the arguments received from the previous step and reuses a waiting fragment
            // already on the stack if there is one.
            Bundle args = new Bundle(getArguments());
            fragment.setArguments(args);
            start(fragment, SINGLETASK);
        }
    }
}
