/*
 * Converts density-independent pixels to whole pixels using the display metrics, and reports the
 * screen width in pixels.
 */
package com.elralio.smarthome.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        // The cast truncates: 1.5 dp at density 3 is 4.5 px, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dpValue) {
        // Same result as dp2px.
        return dp2px(context, dpValue);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
