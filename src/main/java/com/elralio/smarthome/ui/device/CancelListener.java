/*
 * Button handler for the bound-device dialog; it only closes the dialog, so the add flow ends
 * there.
 */
package com.elralio.smarthome.ui.device;

import android.view.View;

import com.elralio.smarthome.support.view.dialog.CommonDialog;

class CancelListener implements View.OnClickListener {
    final CheckBindCallback callback;
    final CommonDialog dialog;

    CancelListener(CheckBindCallback l, CommonDialog d) {
        callback = l;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
