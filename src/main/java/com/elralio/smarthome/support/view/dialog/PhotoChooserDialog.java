/*
 * Shows a full-width, cancelable bottom sheet offering take-photo or album, and reports the choice
 * through OnPhotoChooseListener. Each option button dismisses first and then calls the listener if
 * one is set. The blank area and the cancel button only dismiss, and so does the back key, with no
 * callback.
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

public class PhotoChooserDialog extends Dialog {
    /**
     * May stay null, in which case the option buttons just close the sheet.
     */
    private OnPhotoChooseListener listener;
    private Activity activity;

    public PhotoChooserDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        init(true);
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.popup_choose_picture, null);
        // The layout's blank region closes the sheet without a callback.
        view.findViewById(R.id.popup_choose_portrait_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.popup_choose_portrait_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onTakePhoto();
                }
            }
        });
        view.findViewById(R.id.popup_choose_portrait_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onChooseAlbum();
                }
            }
        });
        view.findViewById(R.id.popup_choose_portrait_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    private void init(boolean cancelable) {
        // Uses the screen width as the layout width, so the sheet runs edge to edge; the gravity
        // set below anchors it at the bottom.
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancelable);
        final Window window = getWindow();
        // If getWindow returns null, the gravity is simply not set.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public PhotoChooserDialog setListener(OnPhotoChooseListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPhotoChooseListener {
        void onTakePhoto();
        void onChooseAlbum();
    }
}
