/*
 * Handles the six-digit code entry for binding a phone to a third-party account, using the same
 * layout and digit-box mirroring as the reset-code screen. When the sixth character arrives,
 * submitCode calls LoginManager.bindPhoneToThirdParty with the phone, code and third-party info.
 * On success it stops the timer, stores the phone as the current account, returns RESULT_OK and
 * finishes the host activity. Resend repeats bindThirdPartyAccount and restarts the 60-second
 * countdown.
 */
package com.elralio.smarthome.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class ThirdPartyVerifyCodeFragment extends BaseStackFragment {
    private String phone;
    /**
     * Read from the same "thirdInfo" intent extra as the phone screen, while the phone comes from
     * the fragment arguments.
     */
    private ThirdPartyInfoBean thirdPartyInfo;
    private View backButton;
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
        // Shares the layout with RegisterVerifyCodeFragment, so the tv_n and iv_n tags and the
        // et_code and btn_resend ids are the same.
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
                // For the input "12", boxes 0 and 1 show digits and boxes 2 to 5 are blank with
                // the hint color.
                for (int pos = 0; pos < digitViews.length; pos++) {
                    if (pos < s.length()) {
                        digitViews[pos].setText(String.valueOf(s.charAt(pos)));
                        digitImages[pos].setImageResource(R.color.text_normal_light);
                    } else {
                        digitViews[pos].setText("");
                        digitImages[pos].setImageResource(R.color.text_edit_hint);
                    }
                }
                // Submission fires whenever the length becomes 6. On failure the text stays, so
                // the user must change it before another submit.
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

        // 60 seconds with a 1-second tick. Unlike the reset screen, the countdown text uses
        // text_normal_light.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long l) {
                resendButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light));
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
            DialogManager.showLoading(fragmentManager, pageName);
            // Resend issues the same bindThirdPartyAccount request as the phone screen, not
            // sendVerifyCode.
            LoginManager.getInstance().bindThirdPartyAccount(phone, thirdPartyInfo, new ResultCallback() {

                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(fragmentManager, pageName);

                    // The countdown restarts from 60 seconds only after the server accepts the
                    // request.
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
        LoginManager.getInstance().bindPhoneToThirdParty(phone, code, thirdPartyInfo, new ResultCallback<RegisterPhoneBean>() {
            @Override
            public void onSuccess(RegisterPhoneBean data) {
                DialogManager.dismissDialog(fragmentManager, pageName);
                // Clearing runs the watcher with length 0, which empties the boxes without
                // submitting again.
                codeEditText.setText("");
                // Cancel stops the ticks, and onFinish restores the resend button before the
                // activity closes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                // The phone is stored as the current account id before the result is set, matching
                // the password-reset flow.
                AppPrefs.getInstance().setCurrentAccountId(phone);
                fragmentManager.setResult(Activity.RESULT_OK);
                fragmentManager.finish();
            }

            @Override
            public void onFailure(int errCode, String message) {
                DialogManager.dismissDialog(fragmentManager, pageName);
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone");
        }
        // Both values are read on every initData call, and the intent extra is taken from the host
        // activity.
        thirdPartyInfo = (ThirdPartyInfoBean) fragmentManager.getIntent().getSerializableExtra("thirdInfo");
    }

    @Override
    public void onDestroy() {
        // The onFinish call resets the button state after cancelling; onDestroy may also run after
        // submitCode has already done the same.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        super.onDestroy();
    }
}
