package com.elralio.smarthome.ui.device.lorreno.add;

/**
 * Delayed retry of app registration, using the same fragment and device id.
 */
class RetryRunnable implements Runnable {

    final ConfigCallback callback;

    RetryRunnable(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.registerDevice(callback.deviceId);
    }
}
