/*
 * Shows a TV remote's number pad as a vertically sliding panel. initData takes a device id from
 * the arguments and looks it up in the application's device cache, popping the panel if it is
 * absent. Each tagged key view sends a TV action request over MQTT for that key, vibrating on
 * success and toasting on failure; the hide button pops the panel.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapTv;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.xinqihome.smarthome.R;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class RcTvNumberPanelFragment extends BaseStackFragment {

    private View numberHideButton;
    private String deviceId;
    private Device device;

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_remote_control_tv_number_panel;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
        }
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            popFragment();
        }
    }

    @Override
    public void initView() {
        numberHideButton = rootView.findViewById(R.id.btn_number_hide);
        numberHideButton.setOnClickListener(this);
        // Only keys in RCDataMapTv.dataMap that have a tagged view in this layout get the
        // listener.
        for (String str : RCDataMapTv.dataMap.keySet()) {
            View view = findKeyView(str);
            if (view != null) {
                view.setOnClickListener(keyClickListener);
            }
        }
    }

    private View findKeyView(String key) {
        final String TAG_PREFIX = "btn_";
        return rootView.findViewWithTag(TAG_PREFIX + key);
    }

    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // Drops the "btn_" prefix: "btn_5" gives "5".
            final String key = tag.substring(4);
            // Uses the cached device's id, read in initData.
            if (MqttRequests.sendRequest(DeviceCommands.buildTvCommonActionRequest(device.deviceId, key))) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    };

    @Override
    public void onClickView(View view) {
        if (view == numberHideButton) {
            popFragment();
        }
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }
}
