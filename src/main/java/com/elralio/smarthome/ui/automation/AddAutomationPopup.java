/*
 * Shows a drop-down menu with four automation types and reports which one was tapped as codes 0 to
 * 3 (scene, timing, trigger, multi-control). Any click dismisses the popup, including a tap on the
 * surrounding layout_out area, which reports no code.
 */
package com.elralio.smarthome.ui.automation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.view.PopupHelper;

public class AddAutomationPopup implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View layout_out, item_scene, item_timing, item_trigger, item_multi_control;
    private AddAutomationPopupListener listener;

    public AddAutomationPopup(Context context, AddAutomationPopupListener listener) {
        this.listener = listener;
        View v = LayoutInflater.from(context).inflate(R.layout.popup_automation_add, null);
        // Created focusable and outside-touchable, so touches outside the content close it.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        init(v);
    }

    private void init(View contentView) {
        layout_out = contentView.findViewById(R.id.layout_out);
        layout_out.setOnClickListener(this);
        item_scene = contentView.findViewById(R.id.item_scene);
        item_timing = contentView.findViewById(R.id.item_timing);
        item_trigger = contentView.findViewById(R.id.item_trigger);
        item_multi_control = contentView.findViewById(R.id.item_multi_control);
        item_scene.setOnClickListener(this);
        item_timing.setOnClickListener(this);
        item_trigger.setOnClickListener(this);
        item_multi_control.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks only dismiss the popup.
        if (listener != null) {
            if (v == item_scene) {
                listener.onClick(0);
            } else if (v == item_timing) {
                listener.onClick(1);
            } else if (v == item_trigger) {
                listener.onClick(2);
            } else if (v == item_multi_control) {
                listener.onClick(3);
            }
        }
        popupWindow.dismiss();
    }

    public void showAsDropDown(View anchor) {
        // Works as a toggle: calling this while the popup is open closes it instead of showing it
        // again.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            PopupHelper.showAsDropDownCompat(popupWindow, anchor, 0, 0);
        }
    }

    public interface AddAutomationPopupListener {
        void onClick(int type);
    }
}
