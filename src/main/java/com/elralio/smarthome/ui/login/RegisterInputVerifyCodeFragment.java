/*
 * Mirrors a six-character code typed into et_code across six display boxes and submits it for
 * checking as soon as the sixth character arrives. The phone number comes from the "phone"
 * argument, read in initData or replaced in onNewBundle when the page is reused. A 60-second
 * CountDownTimer keeps the resend button unclickable while it runs; it starts in initView and
 * restarts after each successful resend. A successful check clears the field, stops the timer and
 * pushes the set-password page with both phone and code.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.SSOApiUnit;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class RegisterInputVerifyCodeFragment extends BaseStackFragment {

    private View btn_back;
    private TextView btn_resend;
    private EditText et_code;
    /**
     * Both arrays have 6 slots, filled in initView by the view tags tv_n0 to tv_n5 and iv_n0 to
     * iv_n5. tv_n.length serves as the code length everywhere below.
     */
    private TextView[] tv_n = new TextView[6];
    private ImageView[] iv_n = new ImageView[6];
    // 手机号码
    private String phoneNumber;
    // 倒计时
    private CountDownTimer timeCount;

    @Override
    public int getLayoutId(){
        return R.layout.fragment_register_verifycode;
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        btn_back = rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        for(int i = 0; i < tv_n.length; i ++) {
            tv_n[i] = rootView.findViewWithTag("tv_n" + i);
            iv_n[i] = rootView.findViewWithTag("iv_n" + i);
        }

        et_code = rootView.findViewById(R.id.et_code);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for(int i = 0; i < tv_n.length; i++){
                    // All boxes are redrawn on each change, which also covers deletions. With
                    // "482" typed, boxes 0 to 2 show 4, 8 and 2 in the filled colour, and boxes 3
                    // to 5 are blanked with the hint colour.
                    if (i < s.length()) {
                        tv_n[i].setText(String.valueOf(s.charAt(i)));
                        iv_n[i].setImageResource(R.color.text_normal_light);
                    } else {
                        tv_n[i].setText("");
                        iv_n[i].setImageResource(R.color.text_edit_hint);
                    }
                }

                // Only an exact length of 6 submits. The setText("") after a successful check
                // comes back through here with length 0, so it resets the boxes without submitting
                // again. After a failed check the six characters stay, and a new submission needs
                // edits that bring the length back to 6.
                if(s.length() == tv_n.length) {
                    register(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_resend = rootView.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);

        // Runs 60,000 ms in 1,000 ms steps. Each tick greys and disables resend and shows the
        // whole seconds left, so 42,500 ms remaining displays 42. onFinish restores the clickable
        // primary-coloured button.
        timeCount = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_resend.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light_dark));
                btn_resend.setClickable(false);
                btn_resend.setText(String.format(getString(R.string.time_after_resend), "" + millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {

                btn_resend.setClickable(true);
                btn_resend.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                btn_resend.setText(R.string.resend);
            }
        };
        timeCount.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            phoneNumber = bundle.getString("phone");
        }
    }

    @Override
    public void onDestroy() {
        // 取消倒计时
        if(timeCount != null) {
            timeCount.cancel();
            // CountDownTimer.cancel does not invoke onFinish, so it is called by hand to put the
            // resend button back in its ready state.
            timeCount.onFinish();
        }
        super.onDestroy();
    }

    @Override
    public void onNewBundle(Bundle args) {
        if (args != null) {
            // Keeps phoneNumber current when this page is reused from the stack for a new number.
            phoneNumber = args.getString("phone");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        et_code.requestFocus();
    }

    @Override
    public void onClickView(View v){
        if (v == btn_back) {
            popFragment();
        } else if (v == btn_resend) {
            // 重新获取验证码
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            SSOApiUnit.getInstance().getVerifyCodeForRegister(phoneNumber, new CommonApiListener(){
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // The countdown restarts only on success. After a failed request the button
                    // stays clickable for another try, because it was left that way by the earlier
                    // onFinish.
                    timeCount.start();
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void register(final String code) {
        DialogUtil.showLoadingDialog(fragmentManager, pageName);
        SSOApiUnit.getInstance().checkVerifyCodeForRegister(phoneNumber, code, new CommonApiListener(){
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager, pageName);
                et_code.setText("");
                RegisterSetPasswordFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(RegisterSetPasswordFragment.class);
                if(fragment == null) {
                    fragment = new RegisterSetPasswordFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("phone", phoneNumber);
                // In this callback code is the String entered by the user; the int parameter code
                // shadows it only inside onFail.
                bundle.putString("code", code);
                fragment.setArguments(bundle);

                start(fragment, BaseStackFragment.SINGLETASK);
                // 取消倒计时
                if(timeCount != null) {
                    timeCount.cancel();
                    timeCount.onFinish();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(msg);
                DialogUtil.dismissDialog(fragmentManager, pageName);
            }
        });
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }
}
