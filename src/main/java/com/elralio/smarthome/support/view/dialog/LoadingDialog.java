/*
 * Shows a centred, dimmed loading animation that the back key does not cancel. The animation
 * follows the window's focus: it starts when the window gains focus and stops when focus is lost.
 * Every dismiss stops it as well. DialogManager creates one per key and reuses it.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elralio.smarthome.support.view.LoadingAnimationView;
import com.xinqihome.smarthome.R;

public class LoadingDialog extends Dialog {
    private final Activity activity;

    private LoadingAnimationView loadingView;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        init(false);
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_loading, null);
        loadingView = view.findViewById(R.id.animation_view);
        return view;
    }

    private void init(boolean cancelable) {
        setContentView(createView());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // This assigns rather than OR-ing, so the dim flag is the only window flag set by this
        // line.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        params.gravity = Gravity.CENTER;
        setCancelable(cancelable);

        // Stops the animation on every dismiss, whether DialogManager or something else closed the
        // dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                loadingView.stopLoading();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            loadingView.startLoading();
        } else {
            loadingView.stopLoading();
        }
    }
}
