/*
 * Shows a centred, dimmed text-input prompt that the back key does not cancel. Its title, initial
 * text, hint, length cap and confirm listener are set through chained setters before show(). All
 * wiring happens in createView during construction. A clear button empties the field, and a text
 * watcher shows that button only while there is text. The negative button only dismisses; the
 * positive button dismisses and then hands the current text to the listener.
 * DialogManager.showEditDialog builds one with the title, text, hint and listener preset.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;

public class EditDialog extends Dialog {
    private final Activity activity;

    private TextView titleView;
    private EditText inputView;
    private TextView negativeButton;
    private TextView positiveButton;
    private View titleLine;
    private View contentLine;
    private View buttonLine;
    private View buttonLayout;
    private View clearButton;

    /**
     * Called on each positive click with the field's text. If it is null, confirming only
     * dismisses.
     */
    private OnEditConfirmListener listener;

    public EditDialog(Activity activity) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        init(false);
    }

    private View createView() {
        final View view = View.inflate(activity, R.layout.dialog_edit, null);

        titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
        inputView = (EditText) view.findViewById(R.id.et_dialog_content);
        negativeButton = (TextView) view.findViewById(R.id.btn_dialog_negative);
        positiveButton = (TextView) view.findViewById(R.id.btn_dialog_active);
        titleLine = view.findViewById(R.id.line_title);
        contentLine = view.findViewById(R.id.line_content);
        buttonLayout = view.findViewById(R.id.layout_dialog_button);
        buttonLine = view.findViewById(R.id.line_button);
        clearButton = view.findViewById(R.id.btn_clear);

        // Clearing the text fires the watcher below, which hides this button again.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputView.setText("");
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // INVISIBLE keeps the button's layout space, unlike GONE. Until the first change,
                // the button's visibility comes from the layout.
                clearButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read after dismiss, while the EditText still holds what was typed.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(inputView.getText().toString());
                }
            }
        });
        return view;
    }

    private void init(boolean cancelable) {
        setContentView(createView());
        // Same window setup as CommonDialog: dim is OR-ed into the existing flags, and the window
        // is centred.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        params.gravity = Gravity.CENTER;
        setCancelable(cancelable);
    }


    public EditDialog setPositiveDefaultColor() {
        return setPositiveTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    public EditDialog setPositiveTextColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    /**
     * Places the cursor at the end, so "Kitchen" puts it at index 7. Setting the text also fires
     * the watcher, which reveals the clear button; null leaves the field as it is.
     */
    public EditDialog setInputText(String content) {
        if (content != null) {
            inputView.setText(content);
            inputView.setSelection(content.length());
        }
        return this;
    }

    public EditDialog setInputHint(String hint) {
        if (hint != null) {
            inputView.setHint(hint);
        }
        return this;
    }

    /**
     * Replaces any filters already on the field with a single length cap.
     */
    public EditDialog setMaxLength(int max) {
        inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(max)
        });
        return this;
    }

    public EditDialog setListener(OnEditConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Null or empty titles leave the title view untouched.
     */
    public EditDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }



    /**
     * Receives the field text as a String, which may be empty.
     */
    public interface OnEditConfirmListener {
        void onConfirm(String content);
    }
}
