/*
 * Collects a feedback message and the email field's text and sends both to the server. Every edit
 * to the content field refreshes a live character counter, and a ButtonSkinWrapper watching the
 * same field controls the submit button's state. Submitting shows a loading dialog tagged
 * "get_data". Success closes the screen. Failure dismisses the dialog, shows the server message
 * and keeps the typed text so the user can retry.
 */
package com.elralio.smarthome.ui.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.SmartHomeApi;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

public class FeedbackActivity extends BaseStackActivity {
    private TitleView titleView;
    private EditText contentEdit;

    private EditText emailEdit;
    private TextView inputCountView;
    private TextView submitButton;
    private ButtonSkinWrapper submitEnabler;

    /**
     * Counts raw characters, including spaces and newlines. For example, "hi there" gives 8, which
     * is formatted into the tip string.
     */
    private void updateInputCount() {
        inputCountView.setText(String.format(getString(R.string.feedback_input_count_tip), String.valueOf(contentEdit.getText().length())));
    }

    @Override
    public boolean isTranslucentSupported() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.feedback)).setBackTarget(this);

        contentEdit = findViewById(R.id.et_content);
        // Only onTextChanged does any work, so the counter updates after every keystroke or paste;
        // the other two callbacks are left empty.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInputCount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailEdit = findViewById(R.id.et_email);
        inputCountView = findViewById(R.id.tv_input_count);

        submitButton = findViewById(R.id.btn_submit);
        // The activity itself is registered as the click listener, and the button is recognised in
        // onClickView by reference.
        submitButton.setOnClickListener(this);
        submitEnabler = new ButtonSkinWrapper(submitButton);
        // The wrapper watches the content field, so the button's state follows whether feedback
        // has been typed.
        submitEnabler.setSimpleStateWatcher(contentEdit);

        // Sets the counter before any typing, so it shows the current length (normally 0) instead
        // of an empty label.
        updateInputCount();
    }

    @Override
    public void onClickView(View v) {
        if (v == submitButton) {
            String feedback = contentEdit.getText().toString();
            // Empty content sends nothing, even if the button is clicked.
            if (TextUtils.isEmpty(feedback))
                return;
            // The same tag is dismissed in both callbacks, so the dialog closes whatever the
            // outcome.
            DialogManager.showLoading(this, "get_data");
            SmartHomeApi.getInstance().submitFeedback(feedback, emailEdit.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(FeedbackActivity.this, "get_data");
                    // Only a successful submit closes the screen.
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    DialogManager.dismissDialog(FeedbackActivity.this, "get_data");
                    ToastUtil.showToast(message);
                }
            });
        }
    }
}
