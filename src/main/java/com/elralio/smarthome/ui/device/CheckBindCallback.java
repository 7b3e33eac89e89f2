/*
 * Receives the result of a device bind-state check and decides whether the add screen opens on the
 * activity that started the check. It holds the type and id to use, and dismisses the "get_data"
 * loading dialog in both outcomes. For a bound device it either tells the user they already bound
 * it, or offers a dialog whose buttons are ContinueAddListener and CancelListener.
 */
package com.elralio.smarthome.ui.device;

import android.app.Activity;
import android.text.TextUtils;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

class CheckBindCallback implements ResultCallback<CheckBindBean> {
    final AddDeviceActivity activity;
    final String type;
    final String deviceId;

    CheckBindCallback(AddDeviceActivity activity, String type, String deviceId) {
        this.activity = activity;
        this.type = type;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(int errorCode, String message) {
        DialogManager.dismissDialog(activity, "get_data");
        ToastUtil.showToast(message);
    }

    @Override
    public void onSuccess(CheckBindBean checkBindBean) {
        DialogManager.dismissDialog(activity, "get_data");
        // An empty uid or any flag other than 1 counts as unbound; for example, flag 0 with a uid
        // present still goes straight to the add screen.
        if (TextUtils.isEmpty(checkBindBean.uid) || checkBindBean.flag != 1) {
            activity.startAddActivity(type, deviceId);
        } else {// 已绑定
            // The device is bound to the current user: only an acknowledgement dialog is shown,
            // and nothing is added.
            if (AppPrefs.getInstance().getUserId().equals(checkBindBean.uid)) {
                Activity context = activity;
                DialogManager.showConfirmDialog(context, null, context.getString(R.string.you_have_bind_the_device), activity.getString(R.string.i_know));
            } else {
                CommonDialog dialog = DialogManager.newCommonDialog(activity);
                dialog.setContent(String.format(activity.getString(R.string.device_have_bean_bound), checkBindBean.getAnonymousPhone()))
                        .setNegativeButton(R.string.continue_add, new ContinueAddListener(this, dialog))
                        .setPositiveButton(R.string.cancel, new CancelListener(this, dialog))
                        .show();
            }
        }
    }
}
