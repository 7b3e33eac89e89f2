/*
 * Shows a bottom-anchored selection sheet with a switch-mode option, a scene-mode option, a cancel
 * item and a blank backdrop. The constructor builds the content view at once, sizes it to the
 * screen width and anchors the window to the bottom. Each of the two options dismisses the dialog
 * and then passes 0 or 1 to the listener, while cancel and the backdrop only dismiss. The listener
 * is read at click time, so setting it through the chaining setter after construction still takes
 * effect.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.DensityUtil;

/**
 * 开关模式或场景模式选择
 *
 **/
public class ModeSceneSelectDialog extends Dialog {

    private OnPopupClickListener listener;

    private Activity activity;

    /**
     * Returns this, so a caller can write new
     * ModeSceneSelectDialog(activity).setPopupClickListener(l).show().
     */
    public ModeSceneSelectDialog setPopupClickListener(OnPopupClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ModeSceneSelectDialog(Activity context) {
        super(context, R.style.ActionSheetDialogStyle);
        // Must be assigned before initDialog, because inflating the layout and measuring the
        // screen width both use this activity.
        this.activity = context;
        initDialog(true);
    }

    private void initDialog(boolean isCancle) {
        setContentView(this.initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(isCancle);
        Window window = getWindow();
        // Without a window the dialog keeps its default placement instead of sitting at the
        // bottom.
        if(window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View view = View.inflate(activity, R.layout.popup_choose_switch_mode, null);

        view.findViewById(R.id.popup_choose_portrait_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.item_switch_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so listener code runs once the
                // sheet is already going away.
                dismiss();
                if(listener != null) {
                    listener.selectMode(0);
                }
            }
        });

        view.findViewById(R.id.item_scene_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null) {
                    listener.selectMode(1);
                }
            }
        });

        view.findViewById(R.id.item_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public interface OnPopupClickListener {
        void selectMode(int bindMode);
    }
}
