/*
 * Handles the bind-state lookup started by GatewayQrScanFragment.fetchDeviceInfo and decides
 * whether to go on to the add request. A failed lookup shows a toast and leaves the screen. A
 * successful one calls checkBind directly, shows an exit-only notice when the uid matches the
 * signed-in user, or asks the user to continue or cancel when the uid belongs to someone else.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.text.TextUtils;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

class CheckBindCallback implements ResultCallback<CheckBindBean> {
    final GatewayQrScanFragment outer;
    final String deviceId;

    CheckBindCallback(GatewayQrScanFragment outer, String deviceId) {
        this.outer = outer;
        this.deviceId = deviceId;
    }
    @Override
    public void onFailure(int i, String s) {
        DialogManager.dismissDialog(outer.getActivity(), "get_data");
        ToastUtil.showToast(s);
        ((BaseStackActivity) outer.getActivity()).onBackPressedSupport();
    }

    @Override
    public void onSuccess(CheckBindBean checkBindBean) {
        // Closes the loading dialog that fetchDeviceInfo opened under the same get_data tag; both
        // outcomes must do this or the dialog stays up.
        DialogManager.dismissDialog(outer.getActivity(), "get_data");
        // An empty uid or any flag other than 1 skips both dialogs and goes straight to the add
        // request.
        if (TextUtils.isEmpty(checkBindBean.uid) || checkBindBean.flag != 1) {
            outer.checkBind(deviceId);
        } else {
            if (AppPrefs.getInstance().getUserId().equals(checkBindBean.uid)) {
                // 已绑定
                DialogManager.showConfirmDialog(outer.getActivity(), null, outer.getString(R.string.you_have_bind_the_device), outer.getString(R.string.i_know), new ExitClickListener(this));
            } else {
                // The dialog text embeds the value of getAnonymousPhone from the response;
                // continue calls checkBind, and cancel backs out of the flow.
                final CommonDialog dialog = DialogManager.newCommonDialog(outer.getActivity());
                dialog
                        .setContent(String.format(outer.getString(R.string.device_have_bean_bound), checkBindBean.getAnonymousPhone()))
                        .setNegativeButton(R.string.continue_add, new ContinueClickListener(this, dialog))
                        .setPositiveButton(R.string.cancel, new CancelClickListener(this, dialog))
                        .show();
            }
        }
    }
}
