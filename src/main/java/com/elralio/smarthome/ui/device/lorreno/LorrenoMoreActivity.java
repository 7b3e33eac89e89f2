/*
 * Removes a Lorreno device in two steps: first the device is unbound from the Lorreno account,
 * then it is dropped from the local repositories. Record and device lists are refreshed
 * afterwards. One loading dialog, tagged "get_data", covers the whole chain.
 */
package com.elralio.smarthome.ui.device.lorreno;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;

/**
 * 乐橙设备更多界面
 */
public class LorrenoMoreActivity extends DeviceMoreActivity {

    /**
     * Unbinds the device from the Lorreno account, then drops it locally; the loading dialog
     * tagged "get_data" stays up until clearLocalDeviceData finishes.
     */
    @Override
    public void deleteDevice() {
        DialogManager.showLoading(this, "get_data");
        LorrenoBusiness.getInstance().unBindDevice(this.device.deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                clearLocalDeviceData();
            }

            @Override
            public void onFail(String s, String s1) {
                // The local copy is removed even when unbinding fails, and the unbind error is
                // also shown as a toast.
                clearLocalDeviceData();
                ToastUtil.showToast(s1);
            }
        });
    }

    /**
     * Removes the device through DeviceRepository and refreshes data only if that removal
     * succeeds. Both outcomes dismiss the "get_data" dialog that deleteDevice opened.
     */
    private void clearLocalDeviceData() {
        DeviceRepository.getInstance().removeDevice(this.device.deviceId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                // Reloads the first page of records, clears records and refetches all devices,
                // passing null callbacks, before closing the dialog.
                RecordRepository.getInstance().loadFirstPage();
                RecordRepository.getInstance().clearRecords(null);
                DeviceRepository.getInstance().fetchAllDevices(null);
                DialogManager.dismissDialog(LorrenoMoreActivity.this, "get_data");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogManager.dismissDialog(LorrenoMoreActivity.this, "get_data");
                ToastUtil.showToast(msg);
            }
        });
    }

}
