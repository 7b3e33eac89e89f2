/*
 * Button handler for the bound-device dialog; it closes the dialog, then opens the add screen with
 * the type and id stored in the CheckBindCallback, despite the existing binding.
 */
package com.elralio.smarthome.ui.device;

import android.view.View;

import com.elralio.smarthome.support.view.dialog.CommonDialog;

class ContinueAddListener implements View.OnClickListener {
    final CheckBindCallback callback;
    final CommonDialog dialog;

    ContinueAddListener(CheckBindCallback l, CommonDialog d) {
        callback = l;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        callback.activity.startAddActivity(callback.type, callback.deviceId);
    }
}
