/*
 * Wraps android.util.Log. Each method logs only when enabled is true and returns Log's result, or
 * -1 when nothing is logged. The single-string variants also skip a null message. info and
 * infoObject use one fixed tag, and the Objects variants concatenate their arguments through
 * joinObjects.
 */
package com.elralio.smarthome.logging;

import android.util.Log;

public class Logger2 {
    /**
     * Defaults to false, in which case every method returns -1 without logging.
     */
    private static boolean enabled;

    public static int debug(String tag, String msg) {
        return enabled && msg != null ? Log.d(tag, msg) : -1;
    }

    public static int debugObjects(String tag, Object... msg) {
        return enabled ? Log.d(tag, joinObjects(msg)) : -1;
    }

    public static int error(String tag, String msg) {
        return enabled && msg != null ? Log.e(tag, msg) : -1;
    }

    public static int errorWithThrowable(String tag, String msg, Throwable throwable) {
        return enabled && msg != null ? Log.e(tag, msg, throwable) : -1;
    }

    /**
     * Appends toString of each non-null argument with no separator, so ("a", null, 3) gives "a3".
     * A null or empty argument array gives an empty string.
     */
    private static String joinObjects(Object... obj) {
        if (obj != null && obj.length > 0) {
            StringBuilder content = new StringBuilder();
            for (Object o : obj) {
                if (o != null) {
                    content.append(o.toString());
                }
            }

            return content.toString();
        } else {
            return "";
        }
    }

    public static int infoObject(Object obj) {
        return enabled && obj != null ? Log.i("Acme", obj.toString()) : -1;
    }

    public static int info(String msg) {
        return enabled && msg != null ? Log.i("Acme", msg) : -1;
    }

    public static int infoWithTag(String TAG, String msg) {
        return enabled && msg != null ? Log.i(TAG, msg) : -1;
    }

    public static int warn(String tag, String msg) {
        return enabled && msg != null ? Log.w(tag, msg) : -1;
    }

    public static int warnWithThrowable(String tag, String msg, Throwable throwable) {
        return enabled && msg != null ? Log.w(tag, msg, throwable) : -1;
    }

    public static int warnObjects(String tag, Object... obj) {
        return enabled ? Log.w(tag, joinObjects(obj)) : -1;
    }
}
