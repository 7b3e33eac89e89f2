/*
 * Second step of the reset flow: mirrors each character of one EditText into six boxes and submits
 * the code to the SSO service as soon as six characters are entered. The phone number comes from
 * the arguments in initData, or from onNewBundle when the page is reused, and both the resend and
 * the check calls depend on it. A 60-second CountDownTimer, started in initView and again after
 * each successful resend, keeps the resend button unclickable while it shows the seconds left. A
 * successful check passes phone and code on to the set-password page.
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

public class ResetPasswordInputVerifyCodeFragment extends BaseStackFragment {
    private View btn_back;

    private EditText et_code;
    /**
     * The array length of 6 fixes the code length: the watcher submits when the input reaches
     * exactly this many characters.
     */
    private TextView tv_n[] = new TextView[6];
    private ImageView iv_n[] = new ImageView[6];
    private TextView btn_resend;
    private CountDownTimer timeCount;

    private String phoneNumber;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_verifycode;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        btn_back = rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        for (int i = 0; i < tv_n.length; i++) {
            // Boxes are looked up by tag, tv_n0 to tv_n5 and iv_n0 to iv_n5, so the layout must
            // carry every one of those tags for the watcher to fill them.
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
                // Rebuilds all six boxes on every change instead of only the edited one, which
                // also covers deletions and pastes; e.g. with "123" boxes 0 to 2 show the digits
                // with their images set to text_normal_light, and boxes 3 to 5 are blanked with
                // text_edit_hint.
                for (int i = 0; i < tv_n.length; i++) {
                    if (i < s.length()) {
                        tv_n[i].setText(String.valueOf(s.charAt(i)));
                        iv_n[i].setImageResource(R.color.text_normal_light);
                    } else {
                        tv_n[i].setText("");
                        iv_n[i].setImageResource(R.color.text_edit_hint);
                    }
                }


                // Submits only at exactly six characters; any later edit that brings the length
                // back to six submits again.
                if (s.length() == tv_n.length) {
                    send(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_resend = rootView.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);

        // 60 000 ms in total with 1 000 ms ticks; onTick prints the whole seconds left, e.g. 59
        // 400 ms remaining shows 59.
        timeCount = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_resend.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light_dark));// 显示不可点击的颜色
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
        // Started at once because this page is opened right after a code has been requested in the
        // previous step.
        timeCount.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("phone");
        }
    }

    @Override
    public void onDestroy() {
        if (timeCount != null) {
            timeCount.cancel();
            // cancel stops the ticks without running onFinish, so it is called directly to put the
            // button back into its clickable resend state.
            timeCount.onFinish();
        }
        super.onDestroy();
    }

    @Override
    public void onNewBundle(Bundle args) {
        if (args != null) {
            // A reused instance receives the new number here instead of through initData.
            phoneNumber = args.getString("phone");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        et_code.requestFocus();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_back) {
            popFragment();
        } else if (v == btn_resend) {
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // Same request as the first step; the countdown restarts only on success, so after a
            // failure the button stays clickable for another try.
            SSOApiUnit.getInstance().getVerifyCodeForResetPassword(phoneNumber, new CommonApiListener() {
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

    private void send(final String code) {
        DialogUtil.showLoadingDialog(fragmentManager, pageName);
        SSOApiUnit.getInstance().checkVerifyCodeForResetPassword(phoneNumber, code, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager, pageName);
                // Clearing the field re-runs the watcher with length zero, emptying all boxes so a
                // return to this page starts blank; it cannot resubmit because the length is no
                // longer six.
                et_code.setText("");
                ResetPasswordSetPasswordFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ResetPasswordSetPasswordFragment.class);
                if (fragment == null) {
                    fragment = new ResetPasswordSetPasswordFragment();
                }
                Bundle args = new Bundle();
                args.putString("phone", phoneNumber);
                // The checked code travels with the phone because the final reset call sends both;
                // the keys match what the set-password page reads.
                args.putString("code", code);
                fragment.setArguments(args);

                start(fragment, SINGLETASK);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(msg);
                DialogUtil.dismissDialog(fragmentManager, pageName);
            }
        });
    }
}
