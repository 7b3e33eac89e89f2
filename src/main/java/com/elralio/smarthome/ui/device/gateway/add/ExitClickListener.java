/*
 * Confirm action for the notice shown when the bind check returns the signed-in user's uid; it
 * only navigates back, ending the add flow.
 */
package com.elralio.smarthome.ui.device.gateway.add;

import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;

class ExitClickListener implements View.OnClickListener {
    final CheckBindCallback callback;

    ExitClickListener(CheckBindCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(View view) {
        ((BaseStackActivity) callback.outer.getActivity()).onBackPressedSupport();
    }
}
