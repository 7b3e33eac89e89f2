/*
 * Posted with a 5 s delay by BindRetryCallback to resend the add request through checkBind with
 * the same deviceId.
 */
package com.elralio.smarthome.ui.device.gateway.add;

class RetryRunnable implements Runnable {
    final BindRetryCallback callback;

    RetryRunnable(BindRetryCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.outer.checkBind(callback.deviceId);
    }
}
