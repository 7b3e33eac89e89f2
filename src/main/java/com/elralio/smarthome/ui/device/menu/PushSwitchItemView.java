/*
 * Notification switch row in a device's menu. Setting the device id loads the current push
 * setting; the switch stays disabled until that load succeeds and then shows the first entry's
 * flag. A click asks the repository to store the opposite of pushEnabled while a loading dialog is
 * shown. On success pushEnabled flips to match the switch; on failure the switch is put back to
 * pushEnabled and the error message is shown.
 */
package com.elralio.smarthome.ui.device.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.elralio.smarthome.api.PushRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.xinqihome.smarthome.R;

import java.util.List;

public class PushSwitchItemView extends DeviceItemView {
    private SwitchCompat switchView;
    /**
     * Last value confirmed by the server. The switch's checked state can run ahead of it while a
     * request is pending.
     */
    private boolean pushEnabled;

    public PushSwitchItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_switch, this, true);
        switchView = (SwitchCompat) findViewById(R.id.switch_notification);
        switchView.setOnClickListener(this);
        // Disabled until the first successful load, so no toggle can be sent before the current
        // state is known.
        switchView.setEnabled(false);
    }

    private void getPushInfo() {
        PushRepository.getInstance().loadThingPushInfo(deviceId, 1, new ResultCallback<UserPushInfo>() {
            @Override
            public void onSuccess(UserPushInfo data) {
                switchView.setEnabled(true);
                List<UserPushInfo.UserPushInfoBean> userPushInfos = data.pushInfos;
                // Only the first push entry is read, and any nonzero pushFlag counts as enabled.
                // An empty or missing list enables the switch but leaves its checked state
                // unchanged.
                if (userPushInfos != null && userPushInfos.size() > 0) {
                    UserPushInfo.UserPushInfoBean info = data.pushInfos.get(0);
                    pushEnabled = (info.pushFlag != 0);
                    switchView.setChecked(pushEnabled);
                }
            }

            @Override
            public void onFailure(int errcode, String message) {

            }
        });
    }

    @Override
    public void onItemClick(View view) {
        if (view == switchView) {
            DialogManager.showLoading((Activity) getContext(), "get_push_data");
            // The request sends !pushEnabled, the opposite of the confirmed state, not the
            // switch's checked state.
            PushRepository.getInstance().setThingPushFlag(deviceId, !pushEnabled, 1, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    pushEnabled = !pushEnabled;
                    DialogManager.dismissDialog((Activity) getContext(), "get_push_data");
                }

                @Override
                public void onFailure(int errcode, String message) {
                    // The click has already toggled the switch, so on failure it is set back to
                    // the last confirmed value.
                    switchView.setChecked(pushEnabled);
                    DialogManager.dismissDialog((Activity) getContext(), "get_push_data");
                    ToastUtil.showToast(message);
                }
            });
        }
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        // The device id must be set before loading, because the request uses it.
        getPushInfo();
    }
}
