/*
 * Handles six-digit code entry during phone password reset. The typed text in one EditText is
 * mirrored into six digit boxes, and when it reaches six characters submitCode calls
 * LoginManager.verifyResetCode. On success it opens RegisterSetPasswordFragment with the phone and
 * code for a result. A 60-second CountDownTimer, started when the view is built, keeps resend
 * disabled. Resend calls sendVerifyCode and restarts the timer on success. onDestroy cancels the
 * timer.
 */
package com.elralio.smarthome.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class RegisterVerifyCodeFragment extends BaseStackFragment {
    private String phone;
    private View backButton;
    /**
     * The array length of 6 sets the code length. Both arrays are filled by tag, so the layout
     * must provide tv_n0 to tv_n5 and iv_n0 to iv_n5.
     */
    private TextView[] digitViews = new TextView[6];
    private ImageView[] digitImages = new ImageView[6];
    private EditText codeEditText;
    private TextView resendButton;
    private CountDownTimer countDownTimer;

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_verifycode;
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        for (int pos = 0; pos < digitViews.length; pos++) {
            digitViews[pos] = rootView.findViewWithTag("tv_n" + pos);
            digitImages[pos] = rootView.findViewWithTag("iv_n" + pos);
        }
        codeEditText = rootView.findViewById(R.id.et_code);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For the input "123", boxes 0 to 2 show the digits with text_normal_light, and
                // boxes 3 to 5 are blank with text_edit_hint.
                for (int pos = 0; pos < digitViews.length; pos++) {
                    if (pos < s.length()) {
                        digitViews[pos].setText(String.valueOf(s.charAt(pos)));
                        digitImages[pos].setImageResource(R.color.text_normal_light);
                    } else {
                        digitViews[pos].setText("");
                        digitImages[pos].setImageResource(R.color.text_edit_hint);
                    }
                }
                // Submission fires each time the length becomes exactly 6. Clearing the field on
                // success resets this, and because onTextChanged then sees length 0 there is no
                // resubmit.
                if (s.length() == digitViews.length) {
                    submitCode(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resendButton = rootView.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);

        // 60 seconds with a 1-second tick. The countdown shown is l / 1000 with truncation, so
        // 59,800 ms remaining displays as 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long l) {
                resendButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light_dark));
                // The button is disabled again on every tick, so it stays unclickable for the
                // whole countdown even after a restart.
                resendButton.setClickable(false);
                resendButton.setText(String.format(getString(R.string.time_after_resend), "" + l / 1000));
            }

            @Override
            public void onFinish() {
                resendButton.setClickable(true);
                resendButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                resendButton.setText(R.string.resend);
            }
        }.start();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        codeEditText.requestFocus();
    }

    @Override
    public void onClickView(View v) {
        if (v == backButton) {
            popFragment();
        } else if (v == resendButton) {
            // The loading dialog is keyed by pageName and dismissed in both callbacks, so it never
            // stays on screen after a reply.
            DialogManager.showLoading(fragmentManager, pageName);
            LoginManager.getInstance().sendVerifyCode(phone, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(fragmentManager, pageName);

                    // Calling start again runs the countdown from the full 60 seconds.
                    countDownTimer.start();
                }

                @Override
                public void onFailure(int errCode, String message) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(message);
                }
            });
        }
    }

    private void submitCode(String code) {
        DialogManager.showLoading(fragmentManager, pageName);
        LoginManager.getInstance().verifyResetCode(phone, code, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(fragmentManager, pageName);
                // Clearing the boxes means that coming back to this screen shows an empty code.
                codeEditText.setText("");

                BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                // An instance already in the activity is reused if one exists; its arguments are
                // replaced with the current phone and code.
                RegisterSetPasswordFragment fragment = activity.findFragment(RegisterSetPasswordFragment.class);
                if (fragment == null) {
                    fragment = new RegisterSetPasswordFragment();
                }
                Bundle args = new Bundle();
                args.putString("phone", phone);
                args.putString("code", code);
                fragment.setArguments(args);
                // Request code 2 identifies this launch for the result callback.
                startForResult(fragment, 2);
            }

            @Override
            public void onFailure(int errCode, String message) {
                // On failure the typed code stays in the field, so the user must edit it before
                // another six-character submit can fire.
                ToastUtil.showToast(message);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone");
        }
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // Cancel stops the ticks, and the onFinish call puts the resend button back into its
            // idle state.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        super.onDestroy();
    }
}
