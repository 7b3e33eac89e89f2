/*
 * Shows two camera switches, breathing light and frame reverse, for the device whose id comes from
 * the fragment arguments. initData reads each current state asynchronously through the
 * LorrenoBusiness singleton. Each switch stays disabled until its own read succeeds, and then it
 * shows the cached boolean. A click sends the opposite of the cached value. On success the cache
 * flips to match the switch the user already toggled. On failure the switch is set back to the
 * cached value and the error message is shown. A loading dialog covers each write.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class LorrenoCameraConfigFragment extends BaseStackFragment {
    private TitleView titleView;
    private SwitchCompat switch_light;
    private SwitchCompat switch_reverse;
    private String deviceId;
    /**
     * Last light state the device confirmed. While a write is pending, the switch's checked state
     * can run ahead of this value.
     */
    private boolean isLightOn = false;
    /**
     * Last confirmed flip state. It is true only when the device reported the direction "reverse".
     */
    private boolean isReverseOn = false;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_lorreno_camera_config;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title("摄像机设置")
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        switch_light = rootView.findViewById(R.id.switch_light);
        switch_light.setOnClickListener(this);
        // Disabled until the status read succeeds, so a click can never send a toggle based on the
        // default false.
        switch_light.setEnabled(false);
        switch_reverse = rootView.findViewById(R.id.switch_reverse);
        switch_reverse.setOnClickListener(this);
        switch_reverse.setEnabled(false);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        deviceId = bundle.getString("deviceId");
        bundle.getString("type");
        // Reads the breathing-light enable state, passing the enum constant's name as the type key
        // and an empty string as the second argument.
        LorrenoBusiness.getInstance().getDeviceCameraStatus(deviceId, "", DeviceEnableStatusBean.EnableType.breathingLight.name(), new LorrenoApiListener<DeviceEnableStatusBean>() {
            @Override
            public void onSuccess(DeviceEnableStatusBean deviceEnableStatusBean) {
                isLightOn = deviceEnableStatusBean.isOn();
                switch_light.setEnabled(true);
                switch_light.setChecked(isLightOn);
            }

            @Override
            public void onFail(String code, String msg) {

            }
        });
        LorrenoBusiness.getInstance().frameReverseStatus(deviceId, "0", new LorrenoApiListener<FrameReverseStatusBean>() {
            @Override
            public void onSuccess(FrameReverseStatusBean frameReverseStatusBean) {
                // TextUtils.equals is null-safe, so any other direction, including null, counts as
                // not reversed.
                isReverseOn = TextUtils.equals("reverse", frameReverseStatusBean.direction);
                switch_reverse.setEnabled(true);
                switch_reverse.setChecked(isReverseOn);
            }

            @Override
            public void onFail(String code, String msg) {

            }
        });
    }

    @Override
    public void onClickView(View v) {
        if (v == switch_light) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Sends the negation of the cached state, not the switch's checked state. For example,
            // a cached false sends true, and the cache becomes true only once onSuccess runs.
            LorrenoBusiness.getInstance().setDeviceCameraStatus(deviceId, "", DeviceEnableStatusBean.EnableType.breathingLight.name(), !isLightOn, new LorrenoApiListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                    isLightOn = !isLightOn;
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }

                @Override
                public void onFail(String code, String msg) {
                    // The SwitchCompat already toggled itself when clicked, so setting it back to
                    // the cached value undoes the change on screen.
                    switch_light.setChecked(isLightOn);
                    ToastUtil.showToast(msg);
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }
            });
        } else
        if (v == switch_reverse) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // The target direction comes from the cache: a reversed frame sends "normal",
            // otherwise "reverse". The cache is flipped only after the device accepts the change.
            LorrenoBusiness.getInstance().modifyFrameReverseStatus(deviceId, "0", isReverseOn ? "normal" : "reverse", new LorrenoApiListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                    isReverseOn = !isReverseOn;
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }

                @Override
                public void onFail(String code, String msg) {
                    switch_reverse.setChecked(isReverseOn);
                    ToastUtil.showToast(msg);
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }
            });
        }

    }
}
