/*
 * Shows the first step of adding a background-music device. It sets an instruction text and picks
 * a tip image from the activity's "type" extra, and its button opens the waiting fragment, which
 * starts the QR scan.
 */
package com.elralio.smarthome.ui.device.music.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;

public class XWMusicAddTip1Fragment extends BaseStackFragment {
    private TextView tv_step;
    private ImageView iv_tip;
    private TextView  btn_next;

    private TitleView titleView;
    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // The back arrow hands navigation to the host activity's support back handling, so leaving
        // this step behaves like a system back press.
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });
        tv_step = (TextView) rootView.findViewById(R.id.tv_step);
        iv_tip = (ImageView) rootView.findViewById(R.id.iv_tip);
        btn_next = (TextView) rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }

    // fullscreen
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // The type comes from the host activity's intent, not from this fragment's arguments, and
        // the bundle read above is not used. Any value other than "BM_S7", including null, gets
        // the default tip image.
        String type = fragmentManager.getIntent().getStringExtra("type");
        tv_step.setText("正确安装好设备，并接通电源，进入背景音乐平板的“设置”界面，选择“APP入口二维码”，扫描二维码");
        if (TextUtils.equals(type, "BM_S7")) {
            iv_tip.setImageResource(R.mipmap.image_device_add_bm_s7_1);
        }
        else {
            iv_tip.setImageResource(R.mipmap.image_device_add_bm_xw_1);
        }
        btn_next.setText("扫描添加");
    }

    @Override
    public void onClickView(View v) {
        // continue
        if(v== btn_next){
            // An instance already held by the activity is reused instead of creating a second one,
            // and SINGLETASK is passed so that instance is not stacked twice.
            XWMusicAddWaitingFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(XWMusicAddWaitingFragment.class);
            if(null == fragment)
                fragment = new XWMusicAddWaitingFragment();
            start(fragment, SINGLETASK);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }
}
