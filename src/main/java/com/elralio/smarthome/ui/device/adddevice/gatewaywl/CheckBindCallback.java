/*
 * Handles the result of the bind-state check that GatewayWLInputFragment makes before binding a
 * gateway. In both outcomes it first closes the get_data loading dialog. It then binds straight
 * away, tells the user they already own the device, or asks whether to continue when another
 * account holds it. The fragment, type and gateway id are kept so the dialog listeners can call
 * bindDevice later.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.text.TextUtils;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

class CheckBindCallback implements ResultCallback<CheckBindBean> {
    final GatewayWLInputFragment fragment;
    final String deviceType;
    final String gatewayId;
    CheckBindCallback(GatewayWLInputFragment fragment, String deviceType, String gatewayId) {
        this.fragment = fragment;
        this.deviceType = deviceType;
        this.gatewayId = gatewayId;
    }

    @Override
    public void onFailure(int code, String msg) {
        DialogManager.dismissDialog(fragment.getActivity(), "get_data");
        ToastUtil.showToast(msg);
    }

    @Override
    public void onSuccess(CheckBindBean data) {
        DialogManager.dismissDialog(fragment.getActivity(), "get_data");
        // An empty uid, or any flag other than 1, counts as unbound, so binding goes ahead without
        // asking. For example, flag 0 with a uid present still binds.
        if (TextUtils.isEmpty(data.uid) || data.flag != 1){
            fragment.bindDevice(deviceType, gatewayId);
        } else {
            // Compares the stored user id with the bound uid. A match means the current account
            // already owns the gateway, so only an acknowledgement dialog is shown and nothing is
            // bound.
            if (AppPrefs.getInstance().getUserId().equals(data.uid)) {
                DialogManager.showConfirmDialog(fragment.getActivity(), null,
                        fragment.getString(R.string.you_have_bind_the_device), fragment.getString(R.string.i_know));
            } else {
                // When another account owns the gateway, the dialog shows the phone value from
                // getAnonymousPhone. The negative button continues binding and the positive button
                // only dismisses the dialog.
                CommonDialog dialog = DialogManager.newCommonDialog(fragment.getActivity());
                dialog
                        .setContent(String.format(fragment.getString(R.string.device_have_bean_bound), data.getAnonymousPhone()))
                        .setNegativeButton(R.string.continue_add, new ContinueAddListener(this, dialog))
                        .setPositiveButton(R.string.cancel, new DismissListener(this, dialog))
                        .show();
            }
        }
    }
}
