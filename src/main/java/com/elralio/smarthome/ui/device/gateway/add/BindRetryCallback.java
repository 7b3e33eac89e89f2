/*
 * Receives the outcome of the add-device request made by GatewayQrScanFragment.checkBind. For one
 * error code it schedules a delayed retry; otherwise it sends the fragment to its success or
 * failure result screen.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.util.ToastUtil;

class BindRetryCallback implements ResultCallback {
    final GatewayQrScanFragment outer;
    final String deviceId;

    BindRetryCallback(GatewayQrScanFragment outer, String deviceId) {
        this.outer = outer;
        this.deviceId = deviceId;
    }
    @Override
    public void onFailure(int i, String s) {
        // Cleared before deciding, so the retry's later checkBind call gets past the fragment's
        // requesting guard.
        outer.requesting = false;
        // Retries only error 50115 while retryCount is above zero; starting from 8, that allows 8
        // retries after the first call, each 5 s apart.
        if (i != 50115 || outer.retryCount <= 0) {
            ToastUtil.showToast(s);
            outer.showBindFailure();
        } else {
            outer.retryCount--;
            // delay 5s and retry
            outer.handler.postDelayed(new RetryRunnable(this), 5000);
        }
    }

    @Override
    public void onSuccess(Object o) {
        outer.showBindSuccess();
        outer.requesting = false;

        DeviceRepository.getInstance().fetchAllDevices(null);
        RecordRepository.getInstance().loadFirstPage();
        RecordRepository.getInstance().clearRecords(null);
    }
}
