/*
 * Collects a phone number for a third-party registration and requests a verification code for it.
 * The third-party profile bean comes from the host activity's "thirdInfo" intent extra in
 * initData. When Next is pressed, that bean and the phone number go to SSOApiUnit. On success the
 * flow moves to ThirdPartyRegisterInputVerifyCodeFragment with the phone in a "phone" argument,
 * and that fragment reads the same intent extra itself. Back, Next and agreement clicks all go
 * through the one onClickView handler.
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
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class ThirdPartyRegisterInputPhoneFragment extends BaseStackFragment {

    private View btn_back;
    private TextView btn_next;

    private View tv_agreement;

    private EditText et_phonenumber;

    private ButtonSkinWrapper buttonSkinWrapper;

    /**
     * Third-party profile read in initData and passed to every code request; it stays null if the
     * extra is missing.
     */
    private ThirdPartyInfoBean bean;

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        btn_back = rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_agreement = rootView.findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        et_phonenumber = rootView.findViewById(R.id.et_phonenumber);
        // The wrapper must exist before updateBtnNext runs on the next line, because that method
        // calls it; the first call gives Next its inactive look for the empty field.
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next, new ButtonSkinWrapper.DarkSkinConfig());
        updateBtnNext();
        // Re-evaluated on every edit, so the Next styling follows the current length.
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

    private void updateBtnNext() {
        // Styling tracks length only: exactly 11 characters marks Next active, so 10 or 12 look
        // inactive. The click handler does not read this state and validates with PhoneUtils on
        // its own.
        buttonSkinWrapper.setActive(et_phonenumber.getText().length() == 11);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Cast from the serialized intent extra; a missing extra leaves bean null, and null is
        // then passed to the API call.
        bean = (ThirdPartyInfoBean) fragmentManager.getIntent().getSerializableExtra("thirdInfo");
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            final String phone = et_phonenumber.getText().toString();

            // A rejected number shows both an explanatory dialog and a toast, then returns before
            // any loading dialog or network request.
            if (!PhoneUtils.isValidPhone(phone)) {
                CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                dialog.setTitleRes(R.string.invalid_phone_number)
                        .setContent(R.string.only_support_china_mainland_phone)
                        .setPositiveButton(R.string.i_know, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                ToastUtil.showToastRes(R.string.input_legal_phone_number);
                return;
            }

            // The loading dialog is keyed by pageName, and both callbacks below dismiss it with
            // the same key before doing anything else.
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            SSOApiUnit.getInstance().getVerifyCodeForThirdParty(phone, bean, new CommonApiListener() {
                @Override
                public void onSuccess(Object obj) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Reuses the verify-code fragment if the activity already holds one, and sets
                    // a fresh Bundle carrying the phone either way; the verify fragment also reads
                    // the "phone" key in onNewBundle.
                    ThirdPartyRegisterInputVerifyCodeFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ThirdPartyRegisterInputVerifyCodeFragment.class);
                    if (fragment == null) {
                        fragment = new ThirdPartyRegisterInputVerifyCodeFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    fragment.setArguments(bundle);
                    start(fragment, SINGLETASK);
                }

                @Override
                public void onFail(int code, final String errMsg) {
                    DialogUtil.dismissDialog(fragmentManager, pageName);
                    // Error code 30402 gets a fixed-text dialog saying the number is already bound
                    // to another account and must be unbound after logging in; any other code
                    // shows the server message as a toast.
                    if (code == 30402) {
                        final CommonDialog commonDialog = DialogUtil.getCommonDialog(fragmentManager);
                        commonDialog.setContent("该手机号已经绑定其他微信号，请先登录账号解绑微信号")
                                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commonDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    else {
                        ToastUtil.showToast(errMsg);
                    }
                }
            });
        }
        else if (v == btn_back) {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
        else if(v == tv_agreement) {
            // Relative path to the agreement page, opened by AgreementActivity under the localized
            // title.
            String url = "agreement/agreement_zh_cn.html";
            AgreementActivity.start(fragmentManager, getString(R.string.agreement_title), url);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_phone;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }
}
