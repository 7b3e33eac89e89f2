/*
 * First registration step: takes a phone number, requires the agreement checkbox, asks
 * LoginManager.sendResetCode to send a code and on success pushes VerifyCodeFragment with the
 * number under "phone". The next button depends on two inputs, the checkbox and the text length,
 * and both listeners go through updateNextButtonState. On click the number is checked again with
 * PhoneUtils.isValidPhone, and an invalid one shows a dialog and a toast and stops there. Failure
 * code 30101 becomes a dialog that can switch to LoginActivity and finish the host activity, while
 * other failures are shown as a toast.
 */
package com.elralio.smarthome.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class RegisterPhoneFragment extends BaseStackFragment {
    private View backButton;
    private TextView nextButton;
    private EditText phoneEdit;
    /**
     * Acceptance of the agreement and privacy terms; together with the number length it decides
     * whether the next button is active.
     */
    private CheckBox readCheckBox;
    private View agreementView;
    private View privacyView;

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
     * Active only when the box is checked and the field holds exactly 11 characters; a checked box
     * with 10 characters, or an unchecked box with 11, stays inactive.
     */
    private void updateNextButtonState() {
        nextButtonController.setActive(readCheckBox.isChecked() && phoneEdit.getText().length() == 11);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);

        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        agreementView = rootView.findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);
        privacyView = rootView.findViewById(R.id.tv_privacy);
        privacyView.setOnClickListener(this);

        readCheckBox = rootView.findViewById(R.id.cb_read);
        // Re-evaluates on each toggle, so unchecking the box makes the button inactive at once.
        readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButtonState();
            }
        });

        phoneEdit = rootView.findViewById(R.id.et_phonenumber);

        nextButtonController = new ButtonSkinWrapper(nextButton, new ButtonSkinWrapper.SkinConfig());
        // readCheckBox and phoneEdit must both be found before this first call, since
        // updateNextButtonState reads both.
        updateNextButtonState();

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            final String phone = phoneEdit.getText().toString();
            if (!PhoneUtils.isValidPhone(phone)) {
                // An invalid number gets a dialog saying which numbers are supported, plus a
                // toast; the return keeps any request from being sent.
                final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                dialog.setTitleRes(R.string.invalid_phone_number)
                        .setContent(R.string.only_support_china_mainland_phone)
                        .setPositiveButton(R.string.i_know, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                ToastUtil.showToastRes(R.string.input_legal_phone_number);
                return;
            }
            // The loading dialog is keyed by pageName, and both callbacks dismiss it first.
            DialogManager.showLoading(fragmentManager, pageName);
            LoginManager.getInstance().sendResetCode(phone, new ResultCallback() {
                @Override
                public void onFailure(int code, String error) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    // 30101: the phone number is already registered
                    if(code == 30101) {
                        // The positive button starts LoginActivity and finishes the host activity,
                        // leaving the registration pages behind; the negative button only closes
                        // the dialog.
                        final CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                        dialog.setTitleRes(R.string.register_tip_has_been_registered)
                                .setContent(R.string.register_tip_go_to_login)
                                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.go_to_login, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(fragmentManager, LoginActivity.class);
                                        startActivity(intent);
                                        fragmentManager.finish();
                                    }
                                })
                                .show();
                    } else {
                        // Any other failure code shows the server's message as a toast.
                        ToastUtil.showToast(error);
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    // Reuses a VerifyCodeFragment already held by the host activity, or creates
                    // one, then passes the number and starts it for result with request code 2.
                    VerifyCodeFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(VerifyCodeFragment.class);
                    if(fragment == null) {
                        fragment = new VerifyCodeFragment();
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
            // The agreement and privacy pages are relative asset paths, each opened with its own
            // title string.
            String url = "agreement/agreement_zh_cn.html";
            AgreementActivity.start(fragmentManager, getString(R.string.agreement_title), url);
        } else if (v == privacyView) {
            String url = "agreement/privacy_agreement_zh_cn.html";
            AgreementActivity.start(fragmentManager, getString(R.string.privacy_title), url);
        }
    }
}
