/*
 * Wraps a focusable drop-down PopupWindow with two menu entries and reports taps through
 * PopupListener: 0 for adding a device, 1 for area management. Every click inside the window,
 * including one on the surrounding layout_out area, dismisses it.
 */
package com.elralio.smarthome.ui.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.view.PopupHelper;

public class AddDevicePopup implements View.OnClickListener {
    private PopupWindow popupWindow;
    private PopupListener listener;
    private View layout_out;
    private View item_add_device, item_area_manage;

    public AddDevicePopup(Context context, PopupListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_device_add, null);
        // The final true makes the window focusable, so it takes key and touch focus while it is
        // shown.
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);
        init(view);
    }

    private void init(View view) {
        layout_out = view.findViewById(R.id.layout_out);
        layout_out.setOnClickListener(this);

        item_add_device = view.findViewById(R.id.item_add_device);
        item_area_manage = view.findViewById(R.id.item_area_manage);
        item_add_device.setOnClickListener(this);
        item_area_manage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on layout_out matches neither item and only dismisses the window; with a null
        // listener, item taps also just dismiss it.
        if (listener != null) {
            if (v == item_add_device) {
                listener.onClick(0);
            } else if (v == item_area_manage) {
                listener.onClick(1);
            }
        }
        popupWindow.dismiss();
    }

    public void showAsDropDown(View anchor) {
        // Calling this while the window is showing closes it instead, so the same anchor button
        // toggles the menu.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            PopupHelper.showAsDropDownCompat(popupWindow, anchor, 0, 0);
        }
    }

    public interface PopupListener {
        void onClick(int item);
    }
}
