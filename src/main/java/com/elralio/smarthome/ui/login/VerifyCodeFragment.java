/*
 * Mirrors a code typed into one EditText across six digit slots and, once six characters are
 * present, submits it with the phone number to LoginManager.verifyAuthCode. On success it clears
 * the input, pushes SetPasswordFragment with "phone" and "code", and stops the resend countdown. A
 * 60-second CountDownTimer, started in initView and again after each successful resend, keeps the
 * resend button unclickable and shows the seconds left, and onFinish restores the button. The
 * phone arrives through the "phone" argument set by RegisterPhoneFragment.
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

public class VerifyCodeFragment extends BaseStackFragment {
    private View backButton;
    private EditText codeInput;
    /**
     * Six slots found by the tags tv_n0 to tv_n5 and iv_n0 to iv_n5; the array length also sets
     * how many characters trigger verification.
     */
    private TextView[] digitViews = new TextView[6];
    private ImageView[] digitImages = new ImageView[6];
    private TextView resendButton;

    private String phone;

    /**
     * Created in initView; onDestroy and a successful verification stop it.
     */
    private CountDownTimer countDownTimer;

    public void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        codeInput.requestFocus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_verifycode;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            phone = bundle.getString("phone");
        }
    }

    @Override
    public void onDestroy() {
        // cancel does not call onFinish, so it is called directly to make the resend button
        // clickable again and restore its color and label.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        for(int i=0; i<digitViews.length; i++) {
            digitViews[i] = (TextView)rootView.findViewWithTag("tv_n" + i);
            digitImages[i] = (ImageView)rootView.findViewWithTag("iv_n" + i);
        }

        codeInput = rootView.findViewById(R.id.et_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every slot is rewritten on each change: the first s.length() slots show their
                // character with the filled color and the rest are blanked, so "123" fills slots 0
                // to 2 and clears 3 to 5.
                for(int i=0; i<digitViews.length; i++) {
                    if(i < s.length()){
                        digitViews[i].setText(String.valueOf(s.charAt(i)));
                        digitImages[i].setImageResource(R.color.text_normal_light);
                    } else {
                        digitViews[i].setText("");
                        digitImages[i].setImageResource(R.color.text_edit_hint);
                    }
                }
                // Submits only at exactly six characters, so an edit that reaches six sends one
                // request.
                if(s.length() == digitViews.length) {
                    verifyCode(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resendButton = rootView.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick reapplies the disabled color and unclickable state; the label shows
                // the whole seconds left, so 59999 ms shows 59.
                resendButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light_dark));
                resendButton.setClickable(false);
                resendButton.setText(String.format(getString(R.string.time_after_resend),
                        "" + millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resendButton.setClickable(true);
                resendButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                resendButton.setText(R.string.resend);
            }
        };
        countDownTimer.start();
    }

    private void verifyCode(String code) {
        DialogManager.showLoading(fragmentManager, pageName);
        LoginManager.getInstance().verifyAuthCode(phone, code, new ResultCallback() {
            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showToast(error);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }

            @Override
            public void onSuccess(Object obj) {
                DialogManager.dismissDialog(fragmentManager, pageName);
                // Clearing the input runs the watcher with an empty string, which blanks all six
                // slots and does not reach six characters, so no second request is sent.
                codeInput.setText("");
                SetPasswordFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(SetPasswordFragment.class);
                if(fragment == null) {
                    fragment = new SetPasswordFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putString("code", code);
                fragment.setArguments(bundle);
                // Request code 2, as in the earlier steps; the countdown is then stopped and the
                // resend button restored.
                startForResult(fragment, 2);
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }
        });
    }

    @Override
    public void onClickView(View v) {
        if (v == backButton) {
            popFragment();
        } else if (v == resendButton) {
            DialogManager.showLoading(fragmentManager, pageName);
            // Resend uses the same sendResetCode request as RegisterPhoneFragment; only success
            // restarts the countdown, so after a failure the button stays clickable.
            LoginManager.getInstance().sendResetCode(phone, new ResultCallback() {
                @Override
                public void onFailure(int code, String error) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(error);
                }

                @Override
                public void onSuccess(Object obj) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    countDownTimer.start();
                }
            });

        }
    }
}
