/*
 * Shows a bottom-anchored sheet offering two modes and reports the tap through SwitchModeListener.
 * The switch-mode item reports 0 and the scene-mode item reports 1, while the blank area and the
 * cancel item only close the sheet. The constructor builds and attaches the content at once. The
 * listener is read only when an item is tapped, so setListener may be chained after construction.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

public class SwitchModeDialog extends Dialog {

    private Activity activity;

    private SwitchModeListener listener;

    public SwitchModeDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        setupWindow(true);
    }

    /**
     * Every handler dismisses first and then calls the listener, so the sheet is already closing
     * when the caller reacts; with no listener set, a mode tap just dismisses.
     */
    private View buildContentView() {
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
                dismiss();
                if(listener != null){
                    listener.onModeSelected(0);
                }
            }
        });
        view.findViewById(R.id.item_scene_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onModeSelected(1);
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

    private void setupWindow(boolean cancelable) {
        View contentView = buildContentView();
        // Width is the screen width from DensityUtil and height matches the parent, so the content
        // fills the whole window instead of wrapping to its items.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView, layoutParams);
        setCancelable(cancelable);
        Window window = this.getWindow();
        // Without a window the gravity is left unset, but the content and the cancelable flag have
        // already been applied.
        if(window == null){
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public SwitchModeDialog setListener(SwitchModeListener listener) {
        this.listener = listener;
        return this;
    }

    public interface SwitchModeListener{
        void onModeSelected(int mode);
    }

}
