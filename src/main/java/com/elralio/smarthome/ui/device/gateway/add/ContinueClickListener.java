/*
 * Continue action for the dialog shown when the device's uid belongs to another user: dismisses it
 * and sends the add request through checkBind with the scanned deviceId.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.view.View;

import com.elralio.smarthome.support.view.dialog.CommonDialog;

class ContinueClickListener implements View.OnClickListener {
    final CheckBindCallback callback;
    final CommonDialog dialog;

    ContinueClickListener(CheckBindCallback callback, CommonDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        callback.outer.checkBind(callback.deviceId);
    }
}
