package com.elralio.smarthome.ui.device.lorreno.add;

/**
 * Repeats the server bind for the callback's device after a 50115 delay.
 * For a ConfigCallback: delayed retry of app registration, using the same fragment and device id.
 */
class RetryRunnable implements Runnable {
    private final BindRetryCallback callback;

    private final ConfigCallback configCallback;

    RetryRunnable(BindRetryCallback callback) {
        this.callback = callback;
        this.configCallback = null;
    }

    RetryRunnable(ConfigCallback callback) {
        this.callback = null;
        this.configCallback = callback;
    }

    @Override
    public void run() {
        if (configCallback != null) {
            configCallback.fragment.registerDevice(configCallback.deviceId);
            return;
        }
        callback.outer.bindToServer(callback.deviceId);
    }
}
