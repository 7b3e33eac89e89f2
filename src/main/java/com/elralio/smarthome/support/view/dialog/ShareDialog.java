/*
 * Shows a full-width, cancelable bottom sheet with two share targets. Both buttons go to one click
 * handler, which compares the clicked view with the stored button references. For a known button,
 * the matching listener method runs first and the sheet is dismissed afterwards.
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

public class ShareDialog extends Dialog implements View.OnClickListener {
    private OnShareListener listener;
    private Activity activity;

    /**
     * Kept so that onClick can identify the clicked button by reference.
     */
    private View wechatButton;
    private View wechatCircleButton;

    public ShareDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        init(true);
    }

    private View createView() {
        final View view = View.inflate(activity, R.layout.dialog_share_app, null);
        wechatButton = view.findViewById(R.id.btn_share_wechat);
        wechatButton.setOnClickListener(this);
        wechatCircleButton = view.findViewById(R.id.btn_share_wechat_circle);
        wechatCircleButton.setOnClickListener(this);
        return view;
    }

    private void init(boolean cancelable) {
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancelable);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    public ShareDialog setListener(OnShareListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Compares identity, so only these two views reach the listener.
        if (view == wechatButton) {
            if (listener != null) {
                listener.onShareWechat();
            }
        } else if (view == wechatCircleButton) {
            if (listener != null) {
                listener.onShareWechatCircle();
            }
        } else {
            // Any other view returns before dismiss, leaving the sheet open.
            return;
        }
        // Here dismissal follows the callback, whereas the other sheets dismiss before calling
        // their listeners.
        dismiss();
    }

    public interface OnShareListener {
        void onShareWechat();
        void onShareWechatCircle();
    }
}
