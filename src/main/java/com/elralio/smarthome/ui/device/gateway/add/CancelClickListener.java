/*
 * Cancel action for the dialog CheckBindCallback shows when the device's uid belongs to another
 * user: dismisses that dialog and goes back in the host activity, so no add request is sent.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.view.dialog.CommonDialog;

class CancelClickListener implements View.OnClickListener {
    final CheckBindCallback callback;
    final CommonDialog dialog;

    CancelClickListener(CheckBindCallback callback, CommonDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ((BaseStackActivity) callback.outer.getActivity()).onBackPressedSupport();
    }
}
