/*
 * Shows a single motion-detection switch, used as the defence setting, for the device id passed in
 * the fragment arguments. initData shows a loading dialog and reads the motionDetect enable state
 * with the second argument "0". On success it enables the switch and sets it to the result. On
 * failure it shows the error message, and the switch stays disabled. A click writes the negation
 * of the cached state. The cache flips on success, and on failure the switch is reset to the
 * cache.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.DeviceEnableStatusBean;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class LorrenoDefenceConfigFragment extends BaseStackFragment {
    private TitleView titleView;
    private SwitchCompat switch_defence;
    private TextView tv_level;

    /**
     * Last state the device confirmed. The next click sends its negation.
     */
    private boolean isDefenceOpen = false;
    private String deviceId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lorreno_defence_config;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.defence_config))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        switch_defence = rootView.findViewById(R.id.switch_defence);
        switch_defence.setOnClickListener(this);
        // Stays disabled unless the initial read succeeds, so a failed read leaves the switch
        // unusable on this screen.
        switch_defence.setEnabled(false);
        tv_level = rootView.findViewById(R.id.tv_level);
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

        // Both callbacks below dismiss this dialog, so it closes whatever the result.
        DialogUtil.showLoadingDialog(fragmentManager, pageName);
        LorrenoBusiness.getInstance().getDeviceCameraStatus(deviceId, "0", DeviceEnableStatusBean.EnableType.motionDetect.name(), new LorrenoApiListener<DeviceEnableStatusBean>() {
            @Override
            public void onSuccess(DeviceEnableStatusBean dataBean) {
                isDefenceOpen = dataBean.isOn();
                switch_defence.setEnabled(true);
                switch_defence.setChecked(isDefenceOpen);
                DialogUtil.dismissDialog(fragmentManager, pageName);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                DialogUtil.dismissDialog(fragmentManager, pageName);
            }
        });
    }

    @Override
    public void onClickView(View v) {
        if (v == switch_defence) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // For example, with isDefenceOpen false this sends true. The switch already shows
            // checked from the click, and the cache catches up only in onSuccess.
            LorrenoBusiness.getInstance().setDeviceCameraStatus(deviceId, "0", DeviceEnableStatusBean.EnableType.motionDetect.name(), !isDefenceOpen, new LorrenoApiListener<Object>() {
                @Override
                public void onSuccess(Object dataBean) {
                    isDefenceOpen = !isDefenceOpen;
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    // Undoes the switch's own toggle so it shows the state the device still has.
                    switch_defence.setChecked(isDefenceOpen);
                    ToastUtil.showToast(errorMsg);
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }
            });
        }

    }
}
