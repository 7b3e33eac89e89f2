/*
 * A non-cancelable, dimmed, centered dialog that shows the privacy notice text with two tappable
 * links to local agreement pages. The constructor builds the view and window at once, so the
 * fields are bound before any setter runs. Callers add buttons through chained setters. Each
 * setter reveals the button area and shows the divider between buttons only once both buttons are
 * visible, so the call order of the two setters does not matter.
 */
package com.elralio.smarthome.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.ui.login.AgreementActivity;
import com.xinqihome.smarthome.R;

/**
 * 隐私协议对话框
 */
public class PrivacyAgreementDialog extends Dialog {

    private final Activity activity;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View lineTitle;
    private View lineContent;
    private View buttonLayout;
    private View lineButton;

    public PrivacyAgreementDialog(Activity activity) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        // Passing false means back presses and outside taps do not dismiss it. Only the button
        // listeners the caller supplies can close it.
        initWindow(false);
    }

    private View createContentView() {
        // Inflated with no parent, and the result is given to setContentView by initWindow.
        View view = View.inflate(activity, R.layout.dialog_privacy_agreement, null);
        titleView = view.findViewById(R.id.tv_dialog_title);
        contentView = view.findViewById(R.id.tv_dialog_content);
        negativeButton = view.findViewById(R.id.btn_dialog_negative);
        positiveButton = view.findViewById(R.id.btn_dialog_active);
        lineTitle = view.findViewById(R.id.line_title);
        lineContent = view.findViewById(R.id.line_content);
        buttonLayout = view.findViewById(R.id.layout_dialog_button);
        lineButton = view.findViewById(R.id.line_button);

        contentView.setText("1、为向您提供智能设备相关基本功能服务，我们会收集您的部分必要信息；\n" +
                "\n" +
                "2、基于您的授权，我们可能会获取到您的位置等信息，您有权拒绝或者取消授权；\n" +
                "\n" +
                "3、我们会严格按照协议内容使用和保护您的个人信息，感谢您的信任！\n");
        view.findViewById(R.id.tv_click1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the local HTML page bundled under the agreement path, titled with the
                // agreement string.
                AgreementActivity.start(activity, activity.getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
            }
        });
        view.findViewById(R.id.tv_click2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as above, for the privacy policy page.
                AgreementActivity.start(activity, activity.getString(R.string.privacy_title), "agreement/privacy_agreement_zh_cn.html");
            }
        });
        return view;
    }

    private void initWindow(boolean cancelable) {
        setContentView(createContentView());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dim flag is OR-ed in so the other existing window flags are kept.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        params.gravity = Gravity.CENTER;
        setCancelable(cancelable);
    }

    public PrivacyAgreementDialog setPositiveButton(String text, View.OnClickListener listener) {
        // The button area and divider start hidden in the layout, so each setter must reveal them
        // itself.
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        lineContent.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        // The divider appears only once both buttons exist. For example, setNegativeButton then
        // setPositiveButton shows it here, and the reverse order shows it in setNegativeButton.
        if (negativeButton.getVisibility() == View.VISIBLE) {
            // 两个按钮
            lineButton.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public PrivacyAgreementDialog setPositiveButtonDefaultColor() {
        // Resolves the colorPrimary resource against the host activity and applies it only to the
        // positive button.
        return setPositiveButtonColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    public PrivacyAgreementDialog setPositiveButtonColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    /**
     * Mirrors setPositiveButton, with the roles of the two buttons swapped.
     */
    public PrivacyAgreementDialog setNegativeButton(String text, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        lineContent.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        if (positiveButton.getVisibility() == View.VISIBLE) {
            // 两个按钮
            lineButton.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
