/*
 * Shows a bottom-anchored action sheet of three sound sources and turns a tap into an integer code
 * for an optional listener. Construction inflates the layout, attaches click handlers and pins the
 * window to the bottom. The listener is read only at tap time, so the chaining setter can supply
 * it after construction. Every handler dismisses first. The source buttons pass codes 1, 2 or 3 to
 * onSourceSelect, the cancel button calls onCancel, and the blank area closes the sheet with no
 * callback.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.DensityUtil;

public class ChooseSoundSourceDialog extends Dialog {

    private Activity activity;

    private OnPopupClickListener listener;

    /**
     * Returns this for chaining; with a null listener every button still dismisses but reports
     * nothing.
     */
    public ChooseSoundSourceDialog setPopupClickListener(OnPopupClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ChooseSoundSourceDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);

        this.activity = activity;
        initDialog(true);
    }

    private void initDialog(boolean isCancle) {
        // Width is taken from DensityUtil.getScreenWidth and height is MATCH_PARENT; gravity is
        // applied only when a window exists.
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(isCancle);
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View view = View.inflate(activity, R.layout.popup_choose_sound_source, null);

        // Unlike the cancel button, this area does not call onCancel, so a listener that waits for
        // onCancel is not told about this way of closing.
        View blank = view.findViewById(R.id.popup_choose_portrait_blank);
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View takePhoto = view.findViewById(R.id.popup_choose_local_sound_source);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // 本地声源
                    listener.onSourceSelect(1);
                }
            }
        });

        View album = view.findViewById(R.id.popup_choose_external_music_source);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // 外部音源
                    listener.onSourceSelect(2);
                }
            }
        });

        View bluetooth = view.findViewById(R.id.popup_choose_bluetooth_music_source);
        bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // 蓝牙音源
                    listener.onSourceSelect(3);
                }
            }
        });

        View cancel = view.findViewById(R.id.popup_choose_sound_source_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only close path in the sheet that notifies the listener; the blank
                // area and the back key report nothing.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return view;
    }

    public interface OnPopupClickListener {
        /**
         * 选择声源
         */
        void onSourceSelect(int source);

        /**
         * 取消
         */
        void onCancel();
    }
}
