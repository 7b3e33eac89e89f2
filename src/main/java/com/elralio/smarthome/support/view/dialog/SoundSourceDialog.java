/*
 * Shows a full-width, cancelable bottom sheet with three sound-source options and a cancel button,
 * reporting through OnSoundSourceListener. Each option dismisses the sheet and then passes its
 * fixed number to onSourceSelected: 1, 2 and 3, in the order the buttons are wired. The cancel
 * button dismisses and calls onCancel. The blank area and the back key only dismiss, so onCancel
 * does not fire for every way the sheet closes.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

public class SoundSourceDialog extends Dialog {
    /**
     * May stay null, in which case every button only dismisses.
     */
    private OnSoundSourceListener listener;
    private Activity activity;

    public SoundSourceDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        init(true);
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.popup_choose_sound_source, null);
        // The blank region closes the sheet without calling the listener.
        view.findViewById(R.id.popup_choose_portrait_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.popup_choose_local_sound_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    // The listener gets only the number, so it must map 1, 2 and 3 back to the
                    // three buttons.
                    listener.onSourceSelected(1);
                }
            }
        });
        view.findViewById(R.id.popup_choose_external_music_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onSourceSelected(2);
                }
            }
        });
        view.findViewById(R.id.popup_choose_bluetooth_music_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onSourceSelected(3);
                }
            }
        });
        // Only this exit reports onCancel.
        view.findViewById(R.id.popup_choose_sound_source_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return view;
    }

    private void init(boolean cancelable) {
        // Full screen width plus the bottom gravity below place the sheet edge to edge at the foot
        // of the screen.
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancelable);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public SoundSourceDialog setListener(OnSoundSourceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This dialog calls onSourceSelected with 1, 2 or 3, and calls onCancel only from the cancel
     * button.
     */
    public interface OnSoundSourceListener {
        void onSourceSelected(int source);
        void onCancel();
    }
}
