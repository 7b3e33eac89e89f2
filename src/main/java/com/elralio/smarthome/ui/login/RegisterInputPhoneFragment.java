/*
 * Collects a phone number for sign-up and asks the server for a registration verification code.
 * The Next button's look is recomputed by updateBtnNext from both the agreement checkbox and the
 * text watcher, so it is active only while the box is checked and the field holds exactly 11
 * characters. Clicking Next validates the number again, shows a loading dialog and requests the
 * code. On success it pushes the verify-code page with the number under "phone"; on failure it
 * either offers a jump to login or shows the server message.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.SSOApiUnit;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

/**
 * All four clickable views register this fragment as their listener, so every click is routed
 * through onClickView and told apart by identity.
 */
public class RegisterInputPhoneFragment extends BaseStackFragment {

    private View btn_back, tv_agreement, tv_privacy;
    private TextView btn_next;
    private CheckBox cb_read;
    private EditText et_phonenumber;

    /**
     * Switches btn_next's look between active and inactive; updateBtnNext dereferences it, so it
     * must exist before the first call.
     */
    private ButtonSkinWrapper buttonSkinWrapper;

    @Override
    public int getLayoutId(){
        return R.layout.fragment_register_phone;
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        btn_back = rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        tv_agreement = rootView.findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        tv_privacy = rootView.findViewById(R.id.tv_privacy);
        tv_privacy.setOnClickListener(this);

        cb_read = rootView.findViewById(R.id.cb_read);
        cb_read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBtnNext();
            }
        });

        et_phonenumber = rootView.findViewById(R.id.et_phonenumber);

        // Built before the first updateBtnNext call and before the text watcher is attached,
        // otherwise updateBtnNext would hit a null buttonSkinWrapper.
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next, new ButtonSkinWrapper.DarkSkinConfig());
        // Sets the starting state from whatever the checkbox and field hold now, before any
        // listener has fired.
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
    }

    private void updateBtnNext(){
        // Both conditions must hold: 11 characters with the box unchecked stays inactive, and a
        // checked box with 10 or 12 characters stays inactive. The test counts characters, not
        // digits, which is why the click path checks the number again with
        // PhoneUtils.isValidPhone.
        buttonSkinWrapper.setActive(cb_read.isChecked() && et_phonenumber.getText().length() == 11);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClickView(View v){
        if (v == btn_next) {
            final String phone = et_phonenumber.getText().toString();
            // An invalid number gets both a dismiss-only dialog and a toast, and returns before
            // the loading dialog is shown, so this path has nothing to dismiss.
            if(!PhoneUtils.isValidPhone(phone)) {
                final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                dialog.setTitleRes(R.string.invalid_phone_number)
                        .setContent(R.string.only_support_china_mainland_phone)
                        .setPositiveButton(R.string.i_know, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();

                ToastUtil.showToastRes(R.string.input_legal_phone_number);
                return;
            }

            // The loading dialog is keyed by pageName, and both callbacks dismiss it with the same pageName.
            // Any new exit path from this request must dismiss it too.
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // phone is captured as final, so the listener passes on the exact submitted value even
            // if the field is edited while the request is pending.
            SSOApiUnit.getInstance().getVerifyCodeForRegister(phone, new CommonApiListener(){
                @Override
                public void onSuccess(Object bean) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // fragmentManager is the hosting activity here. An existing verify-code page
                    // on its stack is reused instead of creating a second one, and its arguments
                    // are replaced so it gets the new number.
                    RegisterInputVerifyCodeFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(RegisterInputVerifyCodeFragment.class);
                    if(fragment == null) {
                        fragment = new RegisterInputVerifyCodeFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    fragment.setArguments(bundle);

                    start(fragment, BaseStackFragment.SINGLETASK);
                }

                @Override
                public void onFail(int code, String msg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Failure code 30101 is the only case that gets the two-button dialog; every
                    // other code falls through to a toast of the server message.
                    if(code == 30101) {
                        final CommonDialog commonDialog = DialogUtil.getCommonDialog(fragmentManager);
                        commonDialog.setTitleRes(R.string.register_tip_has_been_registered)
                                .setContent(R.string.register_tip_go_to_login)
                                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commonDialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.go_to_login, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Going to login starts LoginActivity and finishes the
                                        // hosting activity, so the registration flow is closed
                                        // instead of being left behind the login screen.
                                        Intent intent = new Intent(fragmentManager, LoginActivity.class);
                                        startActivity(intent);
                                        fragmentManager.finish();
                                    }
                                })
                                .show();
                    } else {
                        ToastUtil.showToast(msg);
                    }
                }
            });
        } else if (v == btn_back) {
            ((BaseStackActivity)fragmentManager).onBackPressedSupport();
        } else if (v == tv_agreement) {
            AgreementActivity.start(fragmentManager, getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
        } else if (v == tv_privacy) {
            AgreementActivity.start(fragmentManager, getString(R.string.privacy_title), "agreement/privacy_agreement_zh_cn.html");
        }
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }
}
