/*
 * Camera settings screen with four on/off switches and one action button for the device named by
 * the "deviceId" argument. initView finds the controls and disables every switch. initData then
 * sends four independent status queries, and each success stores its flag, enables only its own
 * switch and sets it. A tap on a switch shows the loading dialog and sends the inverse of that
 * switch's stored flag as 0 or 1. Success flips the flag to match the switch, while failure sets
 * the switch back to the flag and shows the server message. The button sends a fixed request and
 * only reports the result.
 */
package com.elralio.smarthome.ui.device.ezviz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.EzvizApiUnit;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizDeviceCommonStatusBean;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

/**
 * Each switch pairs with one boolean field; the field is the last state the server confirmed and
 * drives both the next request and the rollback on failure.
 */
public class EzvizCameraConfigFragment extends BaseStackFragment {
    private TitleView titleView;
    private SwitchCompat switch_voice_guide,switch_light,switch_cover_camera,switch_mobile_tracking;
    private TextView btn_reverse;

    private String deviceId;
    /**
     * All are false until their status queries return, and the switches start disabled to match.
     */
    private boolean isVoiceGuideOn = false,isLightOn = false,isCoverCameraOn = false,isMobileTrackingOn = false;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ezviz_camera_config;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // The back arrow casts fragmentManager to BaseStackActivity, so the host must be one for
        // the arrow to work.
        titleView.title("摄像机设置")
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });

        switch_voice_guide = rootView.findViewById(R.id.switch_voice_guide);
        switch_voice_guide.setOnClickListener(this);
        // Each switch is disabled here and re-enabled only by its own successful query, so no
        // toggle is sent from an unknown state.
        switch_voice_guide.setEnabled(false);
        switch_light = rootView.findViewById(R.id.switch_light);
        switch_light.setOnClickListener(this);
        switch_light.setEnabled(false);
        switch_cover_camera = rootView.findViewById(R.id.switch_cover_camera);
        switch_cover_camera.setOnClickListener(this);
        switch_cover_camera.setEnabled(false);
        switch_mobile_tracking = rootView.findViewById(R.id.switch_mobile_tracking);
        switch_mobile_tracking.setOnClickListener(this);
        switch_mobile_tracking.setEnabled(false);
        btn_reverse = rootView.findViewById(R.id.btn_reverse);
        // The button stays enabled from the start; its request uses no fetched state.
        btn_reverse.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without arguments, deviceId stays null and the four queries below are still sent with
        // it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            bundle.getString("type");
        }

        // The four queries run independently and may finish in any order; each touches only its
        // own flag and switch.
        EzvizApiUnit.getInstance().getVoiceGuideStatus(deviceId, new CommonApiListener<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean bean) {
                isVoiceGuideOn = bean.isEnable();
                switch_voice_guide.setEnabled(true);
                switch_voice_guide.setChecked(isVoiceGuideOn);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });

        EzvizApiUnit.getInstance().getLightStatus(deviceId, new CommonApiListener<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean bean) {
                isLightOn = bean.isEnable();
                switch_light.setEnabled(true);
                switch_light.setChecked(isLightOn);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });

        EzvizApiUnit.getInstance().getCoverCameraStatus(deviceId, new CommonApiListener<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean bean) {
                isCoverCameraOn = bean.isEnable();
                switch_cover_camera.setEnabled(true);
                switch_cover_camera.setChecked(isCoverCameraOn);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });

        EzvizApiUnit.getInstance().getMobileTrackingStatus(deviceId, new CommonApiListener<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean bean) {
                isMobileTrackingOn = bean.isEnable();
                switch_mobile_tracking.setEnabled(true);
                switch_mobile_tracking.setChecked(isMobileTrackingOn);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public void onClickView(View v) {
        if (v == switch_voice_guide) {
            // The dialog is keyed by pageName and is dismissed on both the success and failure
            // paths below.
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Example: with the guide on (true) this sends 0; on success the flag becomes false,
            // matching the switch the tap just turned off.
            EzvizApiUnit.getInstance().setVoiceGuideStatus(deviceId, isVoiceGuideOn ? 0 : 1, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    isVoiceGuideOn = !isVoiceGuideOn;
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // The tap already toggled the switch on screen, so it is reset to the
                    // unchanged flag.
                    switch_voice_guide.setChecked(isVoiceGuideOn);
                    ToastUtil.showToast(msg);
                }
            });
        } else if (v == switch_light) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Same pattern as the voice guide: sends 1 when the light flag is false and 0 when it
            // is true.
            EzvizApiUnit.getInstance().setLightStatus(deviceId, isLightOn ? 0 : 1, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    isLightOn = !isLightOn;
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    switch_light.setChecked(isLightOn);
                    ToastUtil.showToast(msg);
                }
            });
        } else if (v == switch_cover_camera) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Same inverse rule; the flag changes only after the server confirms.
            EzvizApiUnit.getInstance().setCoverCameraStatus(deviceId, isCoverCameraOn ? 0 : 1, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    isCoverCameraOn = !isCoverCameraOn;
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    switch_cover_camera.setChecked(isCoverCameraOn);
                    ToastUtil.showToast(msg);
                }
            });
        } else if (v == switch_mobile_tracking) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Same inverse rule for mobile tracking, with the same rollback on failure.
            EzvizApiUnit.getInstance().setMobileTrackingStatus(deviceId, isMobileTrackingOn ? 0 : 1, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    isMobileTrackingOn = !isMobileTrackingOn;
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    switch_mobile_tracking.setChecked(isMobileTrackingOn);
                    ToastUtil.showToast(msg);
                }
            });
        } else if (v == btn_reverse) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Both arguments are fixed, so each tap sends the identical request; no flag is kept,
            // so a failure needs no rollback.
            EzvizApiUnit.getInstance().setReverseStatus(deviceId, 1, 2, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Success shows a fixed confirmation text instead of any server message.
                    ToastUtil.showToast("设置成功");
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }
}
