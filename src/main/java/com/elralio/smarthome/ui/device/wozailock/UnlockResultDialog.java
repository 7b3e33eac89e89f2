/*
 * A centred, dimmed, non-cancelable dialog that shows an icon, a title and a content line for an
 * unlock result, and dismisses itself two seconds after it appears. The constructor inflates the
 * layout and sets up the window, so the setters can be chained right after construction. Each
 * setter returns this.
 */
package com.elralio.smarthome.ui.device.wozailock;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;

public class UnlockResultDialog extends Dialog {
    /**
     * Used both to inflate the layout and to resolve title string resources.
     */
    private final Activity activity;
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;

    public UnlockResultDialog(Activity activity) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        // Always built as non-cancelable, so it only closes through the timed dismiss or code.
        initWindow(false);
    }

    private View createContentView() {
        View view = View.inflate(activity, R.layout.dialog_unlock_result, null);
        titleView = view.findViewById(R.id.tv_dialog_title);
        contentView = view.findViewById(R.id.tv_dialog_content);
        iconView = view.findViewById(R.id.iv_dialog_content);
        return view;
    }

    /**
     * setContentView runs first because the setters rely on the views that createContentView looks
     * up. The window dims what lies behind it to 0.6 and sits centred.
     */
    private void initWindow(boolean cancelable) {
        setContentView(createContentView());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        lp.gravity = Gravity.CENTER;
        setCancelable(cancelable);
        // 显示2秒后自动关闭
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Posting on contentView runs dismiss on the UI thread 2000 ms after each show.
                // Every show posts its own timer.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 2000L);
            }
        });
    }

    public UnlockResultDialog setContentText(String text) {
        // A null argument keeps the previous text. An empty string clears it, which is how callers
        // blank the content line.
        if (text != null) {
            contentView.setText(text);
        }
        return this;
    }

    public UnlockResultDialog setIconRes(int res) {
        iconView.setImageResource(res);
        return this;
    }

    public UnlockResultDialog setTitleRes(int titleRes) {
        return setTitleText(activity.getString(titleRes));
    }

    public UnlockResultDialog setTitleText(String text) {
        // A null or empty title is ignored, so the text from the layout stays.
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
        return this;
    }
}
