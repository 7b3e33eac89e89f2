/*
 * Vibrates the device once for 50 ms through the system Vibrator taken from the application
 * context, and does nothing if that service is unavailable.
 */
package com.elralio.smarthome.util;

import android.content.Context;
import android.os.Vibrator;

import com.elralio.smarthome.base.MainApplication;

public class VibrationUtil {

    private static final long[] VIBRATE_PATTERN = {100, 400, 100, 400};
    public static void vibrate() {
        // MainApplication.getInstance() must already be set by Application.onCreate.
        Vibrator vibrator = (Vibrator) MainApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }
}
