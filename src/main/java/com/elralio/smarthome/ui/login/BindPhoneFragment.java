/*
 * Collects a phone number, asks LoginManager to send a verification code to it, and on success
 * pushes RegisterVerifyCodeFragment with the number under the "phone" argument key. initView wires
 * the back, next and agreement views to onClickView, which receives the fragment's clicks. The
 * next button's look follows updateNextButtonState on every text change, and onClickView checks
 * the number again with PhoneUtils.isValidPhone before any request. When AppPrefs reports a login,
 * the field is prefilled with the current account id and locked, so the flow verifies that
 * account's number instead of taking a new one.
 */
package com.elralio.smarthome.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class BindPhoneFragment extends BaseStackFragment {
    private View backButton;
    private TextView tipText;
    private TextView nextButton;
    private EditText phoneEdit;
    private View agreementView;

    /**
     * Switches the next button's skin between active and inactive; it is created in initView, so
     * updateNextButtonState must not run before that.
     */
    private ButtonSkinWrapper nextButtonController;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_phone;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }


    /**
     * Length is the only test here: 10 characters stay inactive and 11 activate the button, so a
     * click can still be turned away by isValidPhone.
     */
    private void updateNextButtonState() {
        nextButtonController.setActive(phoneEdit.getText().length() == 11);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);

        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        tipText = rootView.findViewById(R.id.tv_input_phone_tip);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        agreementView = rootView.findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);

        phoneEdit = rootView.findViewById(R.id.et_phonenumber);
        // Hides the agreement row of the shared fragment_register_phone layout; unlike
        // RegisterPhoneFragment, this screen asks for no acceptance.
        rootView.findViewById(R.id.layout_agreement).setVisibility(View.GONE);

        nextButtonController = new ButtonSkinWrapper(nextButton, new ButtonSkinWrapper.SkinConfig());
        // Sets the starting state before the watcher is added, so an empty field begins inactive.
        updateNextButtonState();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText below, so a prefilled account id also
                // updates the button.
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // a logged-in user verifies the phone number of the current account
        if(AppPrefs.getInstance().isLogin()) {
            tipText.setText(R.string.verify_phone_number);
            phoneEdit.setText(AppPrefs.getInstance().getCurrentAccountId());
            phoneEdit.setEnabled(false);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {

            final String phone = phoneEdit.getText().toString();
            if (!PhoneUtils.isValidPhone(phone)) {
                ToastUtil.showToastRes(R.string.input_legal_phone_number);
                return;
            }
            // The loading dialog is keyed by pageName, and both callbacks dismiss it with the same
            // key.
            DialogManager.showLoading(fragmentManager, pageName);
            LoginManager.getInstance().sendVerifyCode(phone, new ResultCallback() {
                @Override
                public void onFailure(int code, String error) {
                    ToastUtil.showToast(error);
                    DialogManager.dismissDialog(fragmentManager, pageName);
                }

                @Override
                public void onSuccess(Object obj) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    // Reuses a RegisterVerifyCodeFragment already held by the host activity, or
                    // creates one, then gives it the number and starts it for result with request
                    // code 2.
                    RegisterVerifyCodeFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(RegisterVerifyCodeFragment.class);
                    if(fragment == null) {
                        fragment = new RegisterVerifyCodeFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    fragment.setArguments(bundle);
                    startForResult(fragment, 2);
                }
            });

        } else if (v == backButton) {
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
        } else if (v == agreementView) {
            // Opens the agreement page from a relative asset path under the localized title.
            AgreementActivity.start(fragmentManager, getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
        }
    }

}
