/*
 * Shows one switch that turns motion detection on or off for a camera, using the LorrenoBusiness
 * singleton. initView disables the switch. initData shows a loading dialog, asks for the
 * motionDetect status, and on success enables the switch and sets it to the reported state. On
 * failure it shows the error text. A tap requests the opposite of the cached flag, flips the flag
 * on success, and on failure sets the switch back and shows the error.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.DeviceEnableStatusBean;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

/**
 * 移动侦测配置
 */
public class DefenceConfigFragment extends BaseStackFragment {

    private TitleView titleView;
    private SwitchCompat defenceSwitch;
    private TextView levelText;
    private String deviceId;
    /**
     * Last state confirmed by the device; the switch may run ahead of it while a request is
     * pending.
     */
    private boolean defenceOn = false;


    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lorreno_defence_config;
    }

    @Override
    public void initData(Bundle bundle) {
        Bundle arguments= getArguments();
        // getArguments() must return a bundle with "deviceId"; a null bundle throws here.
        this.deviceId = arguments.getString("deviceId");
        arguments.getString("type");

        // Uses the pageName tag, and both callbacks dismiss the dialog under that same tag.
        DialogManager.showLoading(this.fragmentManager, pageName);
        LorrenoBusiness.getInstance().getDeviceCameraStatus(deviceId, "0"
                , DeviceEnableStatusBean.EnableType.motionDetect.name()
                , new LorrenoApiListener<DeviceEnableStatusBean>(){
            @Override
            public void onSuccess(DeviceEnableStatusBean deviceEnableStatusBean) {
                defenceOn = deviceEnableStatusBean.isOn();
                defenceSwitch.setEnabled(true);
                defenceSwitch.setChecked(defenceOn);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }

            @Override
            public void onFail(String s, String s1) {
                // The switch stays disabled after a failed query, so it cannot be toggled from an
                // unknown state.
                ToastUtil.showToast(s1);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }
        });
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.defence_config))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });
        defenceSwitch = rootView.findViewById(R.id.switch_defence);
        defenceSwitch.setOnClickListener(this);
        // Disabled until the motion detection status is known.
        defenceSwitch.setEnabled(false);
        levelText = rootView.findViewById(R.id.tv_level);
    }

    @Override
    public void onClickView(View v) {
        if (v == defenceSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            // The switch has already toggled itself when this runs, so !defenceOn is the value it
            // now shows.
            LorrenoBusiness.getInstance().setDeviceCameraStatus(deviceId, "0"
                    , DeviceEnableStatusBean.EnableType.motionDetect.name(), !defenceOn
                    , new LorrenoApiListener<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // Flips the cached flag to match the switch instead of reading the
                            // switch.
                            defenceOn = !defenceOn;
                            DialogManager.dismissDialog(fragmentManager, pageName);
                        }

                        @Override
                        public void onFail(String s, String s1) {
                            // Restores the switch to the last confirmed state.
                            defenceSwitch.setChecked(defenceOn);
                            ToastUtil.showToast(s1);
                            DialogManager.dismissDialog(fragmentManager, pageName);
                        }
                    });
        }
    }
}
