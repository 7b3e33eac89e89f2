/*
 * Camera settings screen for the device passed in the "deviceId" argument, with four on/off
 * switches and a one-shot reverse button. initData starts four independent status queries through
 * the EzvizApi singleton; each success stores its flag and then enables and checks the matching
 * switch, so each switch stays locked until its own state is known. onClickView sends the opposite
 * of the stored flag while a loading dialog is shown. On success the flag flips; on failure the
 * switch snaps back to the flag and the error text is shown.
 */
package com.elralio.smarthome.ui.device.ezviz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.EzvizApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizDeviceCommonStatusBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class EzvizCameraFragment extends BaseStackFragment {

    private TitleView titleView;
    private String deviceId;
    private SwitchCompat voiceGuideSwitch;
    /**
     * Last state confirmed by the device or by a successful set request, starting false. The
     * switch's checked state can run ahead of it while a request is pending. lightOn, coverOn and
     * trackingOn follow the same rule for their switches.
     */
    private boolean voiceGuideOn = false;
    private SwitchCompat lightSwitch;
    private boolean lightOn = false;
    private SwitchCompat coverSwitch;
    private boolean coverOn = false;
    private SwitchCompat trackingSwitch;
    private boolean trackingOn = false;
    private TextView reverseButton;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ezviz_camera_config;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Arguments may be absent; then deviceId stays null and is passed unchanged to every query
        // below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            bundle.getString("type");
        }
        // 声音引导
        EzvizApi.getInstance().getDeviceStatusList(deviceId, new ResultCallback<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean result) {
                // Failures are ignored, so the switch stays disabled and unchecked. This callback
                // uses voiceGuideSwitch, so initView must have assigned it before any response
                // arrives.
                voiceGuideOn = result.isEnable();
                voiceGuideSwitch.setEnabled(true);
                voiceGuideSwitch.setChecked(voiceGuideOn);
            }
        });

        // 灯光状态
        EzvizApi.getInstance().getDeviceInfo(deviceId, new ResultCallback<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean result) {
                // Same pattern as the voice query, but the light state comes from getDeviceInfo.
                lightOn = result.isEnable();
                lightSwitch.setEnabled(true);
                lightSwitch.setChecked(lightOn);
            }
        });

        // 镜头遮蔽状态
        EzvizApi.getInstance().getDeviceStatus(deviceId, new ResultCallback<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean result) {
                // Lens cover state comes from getDeviceStatus and unlocks only coverSwitch.
                coverOn = result.isEnable();
                coverSwitch.setEnabled(true);
                coverSwitch.setChecked(coverOn);
            }
        });

        // 移动跟踪状态
        EzvizApi.getInstance().getDeviceState(deviceId, new ResultCallback<EzvizDeviceCommonStatusBean>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(EzvizDeviceCommonStatusBean result) {
                // Tracking state comes from getDeviceState; each of the four queries unlocks only
                // its own switch.
                trackingOn = result.isEnable();
                trackingSwitch.setEnabled(true);
                trackingSwitch.setChecked(trackingOn);
            }
        });

    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitleText("摄像机设置")
            .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                }
            });

        voiceGuideSwitch = rootView.findViewById(R.id.switch_voice_guide);
        voiceGuideSwitch.setOnClickListener(this);
        // Starts disabled so the user cannot toggle from the default false before the real state
        // is loaded.
        voiceGuideSwitch.setEnabled(false);

        lightSwitch = rootView.findViewById(R.id.switch_light);
        lightSwitch.setOnClickListener(this);
        lightSwitch.setEnabled(false);

        coverSwitch = rootView.findViewById(R.id.switch_cover_camera);
        coverSwitch.setOnClickListener(this);
        coverSwitch.setEnabled(false);

        trackingSwitch = rootView.findViewById(R.id.switch_mobile_tracking);
        trackingSwitch.setOnClickListener(this);
        trackingSwitch.setEnabled(false);

        // The reverse button keeps no state and is never disabled here.
        reverseButton = rootView.findViewById(R.id.btn_reverse);
        reverseButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        // The SwitchCompat has already flipped its checked state by the time the click listener
        // runs, so the UI shows the requested value while the request is in flight.
        if (v == voiceGuideSwitch) {
            // The loading dialog is keyed by pageName, and both callbacks dismiss it with the same
            // key.
            DialogManager.showLoading(fragmentManager, pageName);
            // Sends the inverse of the confirmed flag: with voiceGuideOn true the request carries
            // 0, and with false it carries 1.
            EzvizApi.getInstance().setDeviceParam(deviceId, voiceGuideOn? 0 : 1, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    // Puts the already toggled switch back to the last confirmed state and shows
                    // the message returned by the server.
                    voiceGuideSwitch.setChecked(voiceGuideOn);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    // Flipping the flag instead of reading the switch keeps it equal to the value
                    // just sent, where 1 means true and 0 means false.
                    voiceGuideOn = !voiceGuideOn;
                }
            });
        } else if (v == lightSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            // Same optimistic pattern for the light, sent through setDeviceMode.
            EzvizApi.getInstance().setDeviceMode(deviceId, lightOn? 0 : 1, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    lightSwitch.setChecked(lightOn);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    lightOn = !lightOn;
                }
            });
        } else if (v == coverSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            // Cover toggle uses controlDeviceSwitch with the same 0/1 inversion.
            EzvizApi.getInstance().controlDeviceSwitch(deviceId, coverOn? 0 : 1, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    coverSwitch.setChecked(coverOn);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    coverOn = !coverOn;
                }
            });
        } else if (v == trackingSwitch) {
            DialogManager.showLoading(fragmentManager, pageName);
            // Tracking toggle uses setDeviceValue with the same 0/1 inversion.
            EzvizApi.getInstance().setDeviceValue(deviceId, trackingOn? 0 : 1, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    trackingSwitch.setChecked(trackingOn);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    trackingOn = !trackingOn;
                }
            });
        } else if (v == reverseButton) {
            DialogManager.showLoading(fragmentManager, pageName);
            // Sends the fixed pair 1, 2 on every tap. No local state changes; only a toast reports
            // the result.
            EzvizApi.getInstance().setDeviceRange(deviceId, 1, 2, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(errorMsg);
                }

                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast("设置成功");
                }
            });
        }
    }

}
