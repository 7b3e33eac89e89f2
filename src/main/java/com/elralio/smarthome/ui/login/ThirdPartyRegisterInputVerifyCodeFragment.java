/*
 * Takes the six-character verification code for the phone chosen on the previous page and
 * completes the third-party binding. One EditText receives the input, while six TextView/ImageView
 * pairs found by tag mirror each character. Once the text reaches six characters, register submits
 * it automatically. A 60-second CountDownTimer starts when the view is built and keeps the resend
 * button disabled while counting down. The phone comes from the arguments or onNewBundle, and the
 * profile from the activity's "thirdInfo" extra. A successful check stores the phone as the
 * current account and finishes the activity with RESULT_OK.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.SSOApiUnit;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class ThirdPartyRegisterInputVerifyCodeFragment extends BaseStackFragment {

    private View btn_back;

    /**
     * Both slot arrays are sized 6, and that length is also the code length that triggers
     * register; the two are always indexed together.
     */
    private TextView[] tv_n = new TextView[6];
    private ImageView[] iv_n = new ImageView[6];
    private EditText et_code;
    private TextView btn_resend;
    private CountDownTimer timeCount;

    /**
     * Set from the arguments in initData and replaced in onNewBundle. It is used for resend, for
     * the binding check, and as the stored account id.
     */
    private String phoneNumber;

    private ThirdPartyInfoBean bean;

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        btn_back = rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The layout must provide the tags tv_n0 to tv_n5 and iv_n0 to iv_n5, because the watcher
        // uses every entry.
        for (int i = 0; i < tv_n.length; i++) {
            tv_n[i] = (TextView) rootView.findViewWithTag("tv_n" + i);
            iv_n[i] = (ImageView) rootView.findViewWithTag("iv_n" + i);
        }
        et_code = rootView.findViewById(R.id.et_code);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraws all six slots on each change. For input "12", slots 0 and 1 show 1 and 2
                // in the filled colour, and slots 2 to 5 are blank in the hint colour.
                for (int i = 0; i < tv_n.length; i++) {
                    if (i < s.length()) {
                        tv_n[i].setText(String.valueOf(s.charAt(i)));
                        iv_n[i].setImageResource(R.color.text_normal_light);
                    }
                    else {
                        tv_n[i].setText("");
                        iv_n[i].setImageResource(R.color.text_edit_hint);
                    }
                }
                // Submits only when the length equals exactly six. A failed code is retried by
                // editing the text back to six characters, and clearing the field to empty redraws
                // the slots without submitting.
                if (s.length() == tv_n.length) {
                    register(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_resend = rootView.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);
        // 60,000 ms in 1,000 ms steps; onTick shows whole seconds left and keeps resend
        // unclickable. For example, 45,300 ms remaining displays 45.
        timeCount = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_resend.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light));
                btn_resend.setClickable(false);
                btn_resend.setText(String.format(getString(R.string.time_after_resend), millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                btn_resend.setClickable(true);
                btn_resend.setTextColor(ContextCompat.getColor(fragmentManager, R.color.colorPrimary));
                btn_resend.setText(R.string.resend);
            }
        };
        // Started at once because the previous page has already requested a code.
        timeCount.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("phone");
        }
        // Same intent extra the phone page reads, so both pages send the same profile.
        bean = (ThirdPartyInfoBean) fragmentManager.getIntent().getSerializableExtra("thirdInfo");
    }

    @Override
    public void onDestroy() {
        // cancel stops further ticks but does not invoke onFinish, so onFinish is called by hand
        // to put the resend button back in its clickable state.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount.onFinish();
        }
        super.onDestroy();
    }

    @Override
    public void onNewBundle(Bundle args) {
        if (args != null) {
            phoneNumber = args.getString("phone");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Focus moves to the code field only after the enter transition has finished.
        et_code.requestFocus();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_back) {
            popFragment();
        }
        else if (v == btn_resend) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Asks for a new code with the same phone and profile. The countdown restarts only if
            // this succeeds; a failure shows the server message and leaves resend clickable.
            SSOApiUnit.getInstance().getVerifyCodeForThirdParty(phoneNumber, bean, new CommonApiListener() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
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

    private void register(String code) {
        DialogUtil.showLoadingDialog(fragmentManager, pageName);
        SSOApiUnit.getInstance().checkVerifyCodeBindThirdParty(phoneNumber, code, bean, new CommonApiListener<RegisterPhoneBean>() {
            @Override
            public void onSuccess(RegisterPhoneBean registerBean) {
                DialogUtil.dismissDialog(fragmentManager, pageName);
                // Clearing the field runs the watcher with empty text, which resets every slot
                // without submitting again.
                et_code.setText("");
                if (timeCount != null) {
                    timeCount.cancel();
                    timeCount.onFinish();
                }
                // The phone becomes the current account id, and the host activity closes with
                // RESULT_OK for its caller.
                AppPrefs.getInstance().setCurrentAccountId(phoneNumber);
                fragmentManager.setResult(Activity.RESULT_OK);
                fragmentManager.finish();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                DialogUtil.dismissDialog(fragmentManager, pageName);
                // The entered code stays in the field on failure, so a retry needs an edit that
                // brings the length back to six.
                ToastUtil.showToast(errMsg);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_verifycode;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }
}
