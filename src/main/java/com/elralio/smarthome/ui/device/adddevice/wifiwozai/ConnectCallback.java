/*
 * Binds a provisioned device and reports the outcome to the waiting fragment, sharing its
 * connecting, retryCount and successShown fields.
 */
package com.elralio.smarthome.ui.device.adddevice.wifiwozai;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.util.ToastUtil;

class ConnectCallback implements ResultCallback {

    final WifiConfigWaitFragment fragment;
    final String deviceId;

    ConnectCallback(WifiConfigWaitFragment fragment, String deviceId) {
        this.fragment = fragment;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        fragment.connecting = false;
        // Error 50115 is retried after 5 s while retries remain, e.g. 8 retries allow about 40 s
        // more. Clearing connecting first lets the retry pass connectDevice's guard.
        if (errorCode == 50115 && fragment.retryCount > 0) {
            fragment.retryCount--;
            fragment.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.connectDevice(deviceId);
                }
            }, 5 * 1000);
        } else {
            ToastUtil.showToast(errorMessage);
            fragment.showFailure();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // 配网时成功页可能已显示，本页已关闭
        if (!fragment.successShown) {
            fragment.showSuccess();
        }
        fragment.connecting = false;
        DeviceRepository.getInstance().fetchAllDevices(null);
        RecordRepository.getInstance().loadFirstPage();
        RecordRepository.getInstance().clearRecords(null);
    }
}
