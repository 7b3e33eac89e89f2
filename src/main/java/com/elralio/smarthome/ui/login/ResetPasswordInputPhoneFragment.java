/*
 * First step of the password-reset flow: collects a phone number, asks the SSO service for a reset
 * verification code, and on success opens the verify-code page with the number in its arguments.
 * The text watcher keeps the next button's skin in step with the field length, while the click
 * handler does the real validation through PhoneUtils before any request is made. When the user is
 * already logged in, the field is prefilled from the stored account id and locked, so only that
 * account's number can be used. Back goes through the host activity's own back handling.
 */
package com.elralio.smarthome.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.SSOApiUnit;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class ResetPasswordInputPhoneFragment extends BaseStackFragment {
    private View btn_back;

    private TextView tv_input_phone_tip;
    private EditText et_phonenumber;//手机号
    private TextView btn_next;

    private View tv_agreement;//用户协议

    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_phone;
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
        tv_input_phone_tip = rootView.findViewById(R.id.tv_input_phone_tip);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_agreement = rootView.findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        et_phonenumber = rootView.findViewById(R.id.et_phonenumber);
        // Hides the agreement row for the reset flow; the click listener set on tv_agreement above
        // stays attached.
        rootView.findViewById(R.id.layout_agreement).setVisibility(View.GONE);

        buttonSkinWrapper = new ButtonSkinWrapper(btn_next, new ButtonSkinWrapper.DarkSkinConfig());
        // Called once before the watcher is added so the button starts inactive while the field is
        // empty.
        updateBtnNext();
        et_phonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBtnNext();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(AppPrefs.getInstance().isLogin()){
            tv_input_phone_tip.setText(R.string.verify_phone_number);
            // setText fires the watcher registered above, so the button turns active when the
            // stored id is 11 characters long.
            et_phonenumber.setText(AppPrefs.getInstance().getCurrentAccountId());
            et_phonenumber.setEnabled(false);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void updateBtnNext() {
        // Only length decides the skin: an 11-character entry lights the button, but onClickView
        // still runs PhoneUtils.isValidPhone before sending, so an active-looking button can still
        // end in the illegal-number toast.
        buttonSkinWrapper.setActive(et_phonenumber.getText().length() == 11);
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            String phone = et_phonenumber.getText().toString();

            if (!PhoneUtils.isValidPhone(phone)) {
                ToastUtil.showToastRes(R.string.input_legal_phone_number);
                return;
            }

            // The loading dialog is keyed by pageName and both callbacks dismiss it, success
            // before navigating and failure after the toast.
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            SSOApiUnit.getInstance().getVerifyCodeForResetPassword(phone, new CommonApiListener() {
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Reuses a verify-code page already held by the host activity, creating one
                    // only when none is found, so a repeated request hands the same instance the
                    // new number.
                    ResetPasswordInputVerifyCodeFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ResetPasswordInputVerifyCodeFragment.class);
                    if (fragment == null) {
                        fragment = new ResetPasswordInputVerifyCodeFragment();
                    }
                    Bundle args = new Bundle();
                    // The key "phone" must match what the verify-code page reads in initData and
                    // onNewBundle.
                    args.putString("phone", phone);
                    fragment.setArguments(args);
                    // Started as SINGLETASK; with a reused instance the new bundle arrives
                    // through onNewBundle on the target.
                    start(fragment, SINGLETASK);
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtil.showToast(msg);
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                }
            });
        } else if (v == btn_back) {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        } else if (v == tv_agreement) {
            AgreementActivity.start(fragmentManager, getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
        }
    }
}
