/*
 * Builds a bottom-anchored action sheet with two options, take photo and album, and reports the
 * tapped option to an optional listener. The constructor inflates the layout, wires every button
 * and positions the window. The handlers read the listener field only when a button is tapped, so
 * the listener can be attached after construction. Each button dismisses the sheet first, and the
 * blank area and cancel button close it with no callback.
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

public class ChoosePictureDialog extends Dialog {

    private Activity activity;

    private OnPopupClickListener listener;

    /**
     * Returns this so the call can be chained after the constructor; with a null listener the
     * option buttons only dismiss.
     */
    public ChoosePictureDialog setPopupClickListener(OnPopupClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ChoosePictureDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);

        this.activity = activity;
        // The constructor always passes true, so the back key can close the sheet.
        initDialog(true);
    }

    private void initDialog(boolean isCancle) {
        // Width comes from DensityUtil.getScreenWidth and height is MATCH_PARENT; bottom gravity
        // is then applied only when a window exists.
        setContentView(initContentView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(isCancle);
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View view = View.inflate(activity, R.layout.popup_choose_picture, null);

        View blank = view.findViewById(R.id.popup_choose_portrait_blank);
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View takePhoto = view.findViewById(R.id.popup_choose_portrait_take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the sheet is already closing when the
                // listener acts.
                dismiss();
                if (listener != null) {
                    listener.onTakePhoto();
                }
            }
        });

        View album = view.findViewById(R.id.popup_choose_portrait_album);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAlbum();
                }
            }
        });

        View cancel = view.findViewById(R.id.popup_choose_portrait_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    public interface OnPopupClickListener {
        /**
         * 拍照
         */
        void onTakePhoto();

        /**
         * 相册
         */
        void onAlbum();
    }
}
