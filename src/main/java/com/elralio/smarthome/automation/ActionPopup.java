/*
 * Builds a small drop-down menu of four automation types and reports which one the user picked.
 * The constructor inflates the layout, wraps it in a PopupWindow and sends every item to the same
 * click handler. show toggles the window against an anchor, and onClick maps the tapped view to an
 * index, notifies the listener and closes the window.
 */
package com.elralio.smarthome.automation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elralio.smarthome.support.view.PopupHelper;
import com.xinqihome.smarthome.R;

/**
 * 添加联动任务的弹出菜单
 * - 情景联动
 * - 定时任务
 * - 条件触发
 * - 多控
 */
public class ActionPopup implements View.OnClickListener {

    private PopupWindow popupWindow;

    private View layoutOut;
    private View itemScene, itemTiming, itemTrigger, itemMultiControl;

    private OnActionSelectedListener listener;

    public ActionPopup(Context context, OnActionSelectedListener listener) {
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_automation_add, null);
        // The last argument makes the window focusable. Together with outside touches, this lets
        // the user close it by tapping elsewhere or pressing back.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        initViews(contentView);
    }

    private void initViews(View contentView) {
        layoutOut = contentView.findViewById(R.id.layout_out);
        // The outer layout also routes to onClick, where it matches no item, so tapping it only
        // dismisses the popup.
        layoutOut.setOnClickListener(this);
        itemScene = contentView.findViewById(R.id.item_scene);        // 情景联动
        itemTiming = contentView.findViewById(R.id.item_timing);      // 定时任务
        itemTrigger = contentView.findViewById(R.id.item_trigger);    // 条件触发
        itemMultiControl = contentView.findViewById(R.id.item_multi_control);

        itemScene.setOnClickListener(this);
        itemTiming.setOnClickListener(this);
        itemTrigger.setOnClickListener(this);
        itemMultiControl.setOnClickListener(this);
    }

    public void show(View anchor) {
        // Calling show while the menu is open closes it instead, so one anchor button acts as a
        // toggle.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            PopupHelper.showAsDropDownCompat(popupWindow, anchor, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Indices follow the item order: scene 0, timing 1, trigger 2, multi-control 3. The outer
        // layout leaves the index at -1, and nothing is reported for it.
        int index = -1;
        if (listener != null) {
            if (v == itemScene) {
                index = 0;
                listener.onActionSelected(index);
            } else if (v == itemTiming) {
                index = 1;
                listener.onActionSelected(index);
            } else if (v == itemTrigger) {
                index = 2;
                listener.onActionSelected(index);
            } else if (v == itemMultiControl) {
                index = 3;
                listener.onActionSelected(index);
            }
        }
        // The popup is dismissed on every click, even when no listener is set.
        popupWindow.dismiss();
    }

    public interface OnActionSelectedListener {
        void onActionSelected(int position);
    }

}
