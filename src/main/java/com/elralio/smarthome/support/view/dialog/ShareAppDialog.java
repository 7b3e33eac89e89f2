/*
 * Bottom-anchored share sheet with two buttons: the constructor inflates the layout and registers
 * the dialog itself as both buttons' click handler. onClick forwards a tap to the optional
 * ShareAppListener, then dismisses. The listener is read at click time, so it may be set after
 * construction through the chainable setter.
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

public class ShareAppDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private View btn_share_wechat;
    private View btn_share_wechat_circle;
    private ShareAppListener listener;

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two buttons captured in initContentView, and
        // any other view is ignored.
        if (v == btn_share_wechat) {
            if (listener != null) {
                listener.onShareWechat();
            }
            // Dismisses even when no listener is set, so a tap on either button closes the sheet.
            dismiss();
        } else if (v == btn_share_wechat_circle) {
            if (listener != null) {
                listener.onShareWechatCircle();
            }
            dismiss();
        }
    }

    public ShareAppDialog setShareAppListener(ShareAppListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAppDialog(Activity context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        initDialog(true);
    }

    private void initDialog(boolean cancel) {
        setContentView(initContentView(),
                new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancel);
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    private View initContentView() {
        View contentView = View.inflate(activity, R.layout.dialog_share_app, null);
        btn_share_wechat = contentView.findViewById(R.id.btn_share_wechat);
        btn_share_wechat.setOnClickListener(this);
        btn_share_wechat_circle = contentView.findViewById(R.id.btn_share_wechat_circle);
        btn_share_wechat_circle.setOnClickListener(this);
        return contentView;
    }

    public interface ShareAppListener {
        void onShareWechat();
        void onShareWechatCircle();
    }
}
