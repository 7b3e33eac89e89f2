/*
 * Reports the result of the app-side device registration started by
 * SmartConfigFragment.registerDevice back to that fragment, using its configStarted, retryCount
 * and handler fields. Error 50115 with retries left posts a RetryRunnable after 5000 ms. Any other
 * failure shows the message and the failure screen. Success shows the result screen and refreshes
 * device and record data.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;

class ConfigCallback implements ResultCallback<Object> {

    final SmartConfigFragment fragment;
    final String deviceId;

    ConfigCallback(SmartConfigFragment fragment, String deviceId) {
        this.fragment = fragment;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(int errType, String msg) {
        // Clearing the flag first lets registerDevice pass its configStarted guard again when a
        // retry or a later attempt calls it.
        fragment.configStarted = false;

        // error 50115 is retried after a delay while attempts remain
        if (errType == 50115 && fragment.retryCount > 0) {
            fragment.retryCount--;
            fragment.handler.postDelayed(new RetryRunnable(this), 5000);

        } else {
            ToastUtil.showToast(msg);
            fragment.showFailure();
        }
    }

    @Override
    public void onSuccess(Object data) {
        fragment.showSuccess();
        fragment.configStarted = false;
        DeviceRepository.getInstance().fetchAllDevices(null);
        RecordRepository.getInstance().loadFirstPage();
        RecordRepository.getInstance().clearRecords(null);
    }
}
