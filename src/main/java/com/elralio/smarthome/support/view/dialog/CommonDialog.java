/*
 * Builds a centred, dimmed alert from the dialog_common layout. The back key does not cancel it.
 * Its views are looked up once in the constructor and then set up by chained setters, each of
 * which returns the same dialog. The setters switch the title, the buttons and their divider rows
 * to visible, so what appears depends on which setters were called. Whichever button setter runs
 * second decides the divider between the two buttons, because each one checks whether the other
 * button is already showing. Callers end the chain with show(), as DialogManager.showConfirmDialog
 * does.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;

public class CommonDialog extends Dialog {
    /**
     * Used as the inflation context and for the string and colour lookups in the resource-id
     * overloads.
     */
    private final Activity activity;

    private TextView titleView;
    private TextView contentView;
    private TextView negativeButton;
    private TextView positiveButton;
    private View imageView;
    private View titleLine;
    private View contentLine;
    private View buttonLine;
    /**
     * Container for both buttons; either button setter makes it visible.
     */
    private View buttonLayout;

    /**
     * All views are inflated and bound during construction, so any setter can be called right
     * after new. Passing false makes the back key unable to cancel the dialog.
     */
    public CommonDialog(Activity activity) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        init(false);
    }

    /**
     * Inflates with no parent and stores each child in its field. The setters dereference these
     * fields, so this must run before any of them.
     */
    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_common, null);

        titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        contentView = (TextView) view.findViewById(R.id.tv_dialog_content);
        negativeButton = (TextView) view.findViewById(R.id.btn_dialog_negative);
        positiveButton = (TextView) view.findViewById(R.id.btn_dialog_active);
        titleLine = view.findViewById(R.id.line_title);
        contentLine = view.findViewById(R.id.line_content);
        buttonLayout = view.findViewById(R.id.layout_dialog_button);
        buttonLine = view.findViewById(R.id.line_button);
        imageView = view.findViewById(R.id.iv_dialog_image);

        return view;
    }

    private void init(boolean cancelable) {
        setContentView(createView());
        // Changes the window's attribute object in place. The dim flag is OR-ed in, so any flags
        // already present are kept.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        params.gravity = Gravity.CENTER;
        setCancelable(cancelable);
    }

    /**
     * Resolves the string resource and then delegates, so both overloads share the same visibility
     * logic.
     */
    public CommonDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(activity.getString(resId), listener);
    }

    /**
     * Showing the positive button also reveals the button row and the content divider. For
     * example, if setNegativeButton ran first, the negative button is visible, so the middle
     * divider is shown here. A lone positive button leaves that divider as the layout sets it.
     */
    public CommonDialog setPositiveButton(String text, final View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        contentLine.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        if (negativeButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setPositiveDefaultColor() {
        return setPositiveTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    public CommonDialog setPositiveTextColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    public CommonDialog setContent(int contentId) {
        return setContent(activity.getString(contentId));
    }

    /**
     * A null content leaves the current text unchanged; an empty string does replace it.
     */
    public CommonDialog setContent(String content) {
        if (content != null) {
            contentView.setText(content);
        }
        return this;
    }

    /**
     * Gives callers the content TextView so they can style or change it beyond plain text.
     */
    public TextView getContentView() {
        return contentView;
    }


    public CommonDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(activity.getString(resId), listener);
    }

    /**
     * Mirrors setPositiveButton: the middle divider appears only when the positive button is
     * already visible.
     */
    public CommonDialog setNegativeButton(String text, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        contentLine.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        if (positiveButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }


    /**
     * Dialog already declares setTitle(int), so resource titles go through this separate name to
     * the String setter below.
     */
    public CommonDialog setTitleRes(int title) {
        return setTitle(activity.getString(title));
    }

    /**
     * Null or empty titles are ignored, so the title view keeps whatever visibility the layout
     * gives it. Chained calls with a String reach this overload rather than Dialog's
     * setTitle(CharSequence).
     */
    public CommonDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }
}
