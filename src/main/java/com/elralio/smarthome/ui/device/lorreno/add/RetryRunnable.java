package com.elralio.smarthome.ui.device.lorreno.add;

/**
 * Repeats the server bind for the callback's device after a 50115 delay.
 */
class RetryRunnable implements Runnable {
    private final BindRetryCallback callback;

    RetryRunnable(BindRetryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.outer.bindToServer(callback.deviceId2);
    }
}
