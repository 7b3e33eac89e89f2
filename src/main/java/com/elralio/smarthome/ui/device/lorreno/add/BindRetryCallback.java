/*
 * Handles the result of the server addDevice call started by SoftApConfigFragment.bindToServer. On
 * success it shows the success page and reloads devices and records. On failure code 50115 it
 * schedules another bind through RetryRunnable after five seconds while the fragment's retryCount
 * lasts. Otherwise it shows the error and the failure page.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;

class BindRetryCallback implements ResultCallback<Object> {
    final String deviceId;

    BindRetryCallback(SoftApConfigFragment outer, String deviceId) {
        this.outer = outer;
        this.deviceId = deviceId;
    }

    final SoftApConfigFragment outer;

    @Override
    public void onSuccess(Object data) {
        outer.showSuccessResult();
        // Cleared on both outcomes so the binding guard in bindToServer admits the next attempt.
        outer.binding = false;
        DeviceRepository.getInstance().fetchAllDevices(null);
        RecordRepository.getInstance().loadFirstPage();
        RecordRepository.getInstance().clearRecords(null);
    }

    @Override
    public void onFailure(int reason, final String error) {
        outer.binding = false;
        if (reason == 50115) {
            // With retryCount starting at 8, the bind is attempted at most 9 times before failing.
            if (outer.retryCount > 0) {
                outer.retryCount--;
                // 循环查询
                outer.handler.postDelayed(new RetryRunnable(this), 5000L);
                return;
            }
        }
        ToastUtil.showToast(error);
        outer.showFailResult();
    }
}
