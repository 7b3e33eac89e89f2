/*
 * Shows short toasts from the application context: the stock toast for plain text, or a custom
 * toast at the top of the screen built from the view_toast_top layout. Each custom toast reuses
 * the previous toast's view and cancels that toast first, so a new message replaces the old one
 * instead of queueing behind it.
 */
package com.elralio.smarthome.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.smarthome.base.MainApplication;
import com.xinqihome.smarthome.R;

public class ToastUtil {
    /**
     * Holds the last custom toast; its inflated view carries over to the next one.
     */
    private static Toast toast;

    public static void showToastRes(int message) {
        Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String message) {
        Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showTopToast(String message) {
        showCustomToast(message, null, 0);
    }

    public static void showTopToastWithStyle(String message, int style) {
        showCustomToast(message, null, style);
    }

    /**
     * A null icon hides the image view. Style 1 selects the alarm background, and any other value
     * selects the normal one.
     */
    public static void showCustomToast(String message, Integer icon, int style) {
        View view;
        if(toast == null) {
            view = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.view_toast_top,null,false);
        } else {
            view = toast.getView();
            toast.cancel();
        }
        toast = new Toast(MainApplication.getInstance());
        // Places the toast at the top, stretched to full width, with no offset.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL | Gravity.FILL_HORIZONTAL,
                0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        ImageView image = (ImageView) view.findViewById(R.id.iv_icon);
        if(icon != null) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(icon);
        } else {
            image.setVisibility(View.GONE);
        }
        View layoutContent = view.findViewById(R.id.layout_content);
        layoutContent.setBackgroundResource(style == 1 ? R.drawable.shape_roundrect_bg_toast_alarm : R.drawable.shape_roundrect_bg_toast_normal);
        TextView text = (TextView) view.findViewById(R.id.tv_content);
        text.setText(message);
        toast.show();
    }
}
