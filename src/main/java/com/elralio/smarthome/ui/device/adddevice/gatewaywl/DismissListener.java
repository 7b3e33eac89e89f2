/*
 * Cancel button of the already-bound dialog: it only closes the dialog, so no bind request is sent
 * and the entered input is left as it was.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

import android.view.View;

import com.elralio.smarthome.support.view.dialog.CommonDialog;

class DismissListener implements View.OnClickListener {
    final CheckBindCallback owner;
    final CommonDialog dialog;
    DismissListener(CheckBindCallback callback, CommonDialog dialog) {
        this.owner = callback;
        this.dialog= dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
