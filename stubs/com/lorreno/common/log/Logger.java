// Stand-in for the camera SDK's logger (com.lorreno.common.log): writes to android.util.Log.
package com.lorreno.common.log;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
