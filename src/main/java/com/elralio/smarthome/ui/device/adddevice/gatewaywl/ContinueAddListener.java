/*
 * Continue button of the already-bound dialog: it closes the dialog, then binds using the type and
 * gateway id held by the owning CheckBindCallback.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.view.View;

import com.elralio.smarthome.support.view.dialog.CommonDialog;

class ContinueAddListener implements View.OnClickListener {
    final CheckBindCallback owner;
    final CommonDialog dialog;
    ContinueAddListener(CheckBindCallback callback, CommonDialog dialog) {
        this.owner = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.fragment.bindDevice(owner.deviceType, owner.gatewayId);
    }
}
