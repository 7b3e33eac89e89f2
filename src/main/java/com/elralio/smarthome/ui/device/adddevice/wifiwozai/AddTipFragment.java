/*
 * Shows setup guidance for the device type named by the host intent's "type" extra, with its text
 * and picture looked up in DeviceGuideTable. Pressing next moves on to WifiSettingFragment.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

/**
 * 怎样添加设备
 */
public class AddTipFragment extends BaseStackFragment {
    private TitleView titleView;
    private TextView stepText;
    private ImageView tipImage;
    private TextView nextButton;


    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        this.getArguments();
        // initData uses titleView, stepText and tipImage, so initView must have run first; in
        // Wi-Fi configuration mode the add-device title set in initView is replaced.
        boolean isWifiConfig = this.fragmentManager.getIntent().getBooleanExtra(
                "isWifiConfig", false);

        if(isWifiConfig){
            titleView.setTitle(getString(R.string.wifi_setting));
        }

        // 填写文字描述
        String code = this.fragmentManager.getIntent().getStringExtra("type");
        // An unknown or missing type yields empty text here and the placeholder launcher icon
        // below.
        this.stepText.setText(DeviceGuideTable.getDescription(code));

        // 设置图标
        this.tipImage.setImageResource(DeviceGuideTable.getImageRes(code));
    }

    @Override
    public void initView() {
        titleView = this.rootView.findViewById(R.id.title_view);
        this.titleView.setTitle(getString(R.string.add_device)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) AddTipFragment.this.fragmentManager).onBackPressedSupport();
            }
        });

        this.stepText = this.rootView.findViewById(R.id.tv_step);
        this.tipImage = this.rootView.findViewById(R.id.iv_tip);
        this.nextButton = this.rootView.findViewById(R.id.btn_next);
        this.nextButton.setOnClickListener(this);

    }

    @Override
    public void onClickView(View v) {
        if(v == nextButton){
            // Reuses a WifiSettingFragment already in the stack if there is one; request code 2
            // identifies its result when it returns to this fragment.
            BaseStackFragment wifiFragment = ((BaseStackActivity)this.fragmentManager).findFragment(WifiSettingFragment.class);
            if(wifiFragment == null){
                wifiFragment = new WifiSettingFragment();
            }
            this.startForResult(wifiFragment, 2);
        }
    }
}
