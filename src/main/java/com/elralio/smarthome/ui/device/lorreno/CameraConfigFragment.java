/*
 * Shows switches for a camera's breathing light and image flip, and keeps them in step with the
 * device through the LorrenoBusiness singleton. initView looks up both switches and disables them.
 * initData sends two independent status queries, and each query enables and sets its own switch
 * when it succeeds. A tap in onClickView asks for the opposite of the cached flag and shows a
 * loading dialog keyed by pageName until the reply arrives. On success the flag flips; on failure
 * the switch is set back and the error text is shown.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.DeviceEnableStatusBean;
import com.lorreno.api.entity.FrameReverseStatusBean;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

/**
 * 摄像机设置：呼吸灯，图像翻转
 */
public class CameraConfigFragment extends BaseStackFragment {

    private TitleView titleView;
    private SwitchCompat lightSwitch;
    private SwitchCompat reverseSwitch;
    private String deviceId;
    /**
     * Last state confirmed by the device; while a request is pending the switch's checked state
     * may already differ from it.
     */
    private boolean lightOn = false;
    private boolean reverseOn = false;

    @Override
    protected View getStatusBarPaddingView() {
        return this.titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lorreno_camera_config;
    }

    @Override
    public void initData(Bundle bundle) {
        Bundle arguments = getArguments();
        // getArguments() must return a bundle carrying "deviceId", or this line throws.
        this.deviceId = arguments.getString("deviceId");
        arguments.getString("type");
        // No loading dialog here, and onFail does nothing, so a switch stays disabled until its
        // own query succeeds.
        LorrenoBusiness.getInstance().getDeviceCameraStatus(deviceId
                , "", DeviceEnableStatusBean.EnableType.breathingLight.name()
                , new LorrenoApiListener<DeviceEnableStatusBean>() {
            @Override
            public void onSuccess(DeviceEnableStatusBean deviceEnableStatusBean) {
                lightOn = deviceEnableStatusBean.isOn();
                // Enabling only after the real state arrives stops the user from toggling from an
                // unknown starting value.
                lightSwitch.setEnabled(true);
                lightSwitch.setChecked(lightOn);
            }

            @Override
            public void onFail(String s, String s1) {


            }

        });
        // The "0" argument is also passed to modifyFrameReverseStatus, so read and write address
        // the same target.
        LorrenoBusiness.getInstance().frameReverseStatus(deviceId, "0"
                , new LorrenoApiListener<FrameReverseStatusBean>() {
            @Override
            public void onSuccess(FrameReverseStatusBean frameReverseStatusBean) {
                // Only the exact string "reverse" counts as on; any other direction, or null
                // (TextUtils.equals accepts null), counts as off.
                reverseOn = TextUtils.equals("reverse", frameReverseStatusBean.direction);
                reverseSwitch.setEnabled(true);
                reverseSwitch.setChecked(reverseOn);
            }

            @Override
            public void onFail(String s, String s1) {

            }
        });
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle("摄像机设置").setLeftIcon(R.mipmap.icon_back,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }
        });
        lightSwitch = rootView.findViewById(R.id.switch_light);
        lightSwitch.setOnClickListener(this);
        // Disabled until the light status query succeeds.
        lightSwitch.setEnabled(false);
        reverseSwitch = rootView.findViewById(R.id.switch_reverse);
        reverseSwitch.setOnClickListener(this);
        reverseSwitch.setEnabled(false);
    }

    @Override
    public void onClickView(View v) {
        // The switch toggles its own checked state before this runs, so the request sends
        // !lightOn, the value now shown; e.g. lightOn false sends true.
        if(v == lightSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            LorrenoBusiness.getInstance().setDeviceCameraStatus(deviceId, ""
                    , DeviceEnableStatusBean.EnableType.breathingLight.name(), !lightOn
                    , new LorrenoApiListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Flips the cached flag instead of reading the switch; from the example,
                    // lightOn becomes true and matches the checked switch.
                    lightOn = !lightOn;
                    DialogManager.dismissDialog(fragmentManager, pageName);
                }

                @Override
                public void onFail(String s, String s1) {
                    // Rolls the visual toggle back to the last confirmed state.
                    lightSwitch.setChecked(lightOn);
                    ToastUtil.showToast(s1);
                    DialogManager.dismissDialog(fragmentManager, pageName);
                }
            });
        } else if (v == reverseSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            // Maps the cached flag to the target direction: reverseOn true sends "normal", false
            // sends "reverse", the same string the status query tests for.
            LorrenoBusiness.getInstance().modifyFrameReverseStatus(deviceId, "0", reverseOn? "normal" : "reverse"
            , new LorrenoApiListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                    reverseOn = !reverseOn;
                    DialogManager.dismissDialog(fragmentManager, pageName);
                }

                @Override
                public void onFail(String s, String s1) {
                    // Reverts the switch so it again matches reverseOn.
                    reverseSwitch.setChecked(reverseOn);
                    ToastUtil.showToast(s1);
                    DialogManager.dismissDialog(fragmentManager, pageName);
                }
            });
        }
    }
}
