/*
 * Collects a mainland phone number for linking a third-party login. The ThirdPartyInfoBean is read
 * from the host activity's "thirdInfo" intent extra. The next button is enabled only at 11
 * characters. On click the number is checked with PhoneUtils.isValidPhone, then
 * LoginManager.bindThirdPartyAccount is called, and on success ThirdPartyVerifyCodeFragment is
 * opened with the phone. Back goes through the activity's back handling, and the agreement link
 * opens AgreementActivity.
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
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class ThirdPartyPhoneFragment extends BaseStackFragment {
    /**
     * Deserialized from the activity intent in initData; it is null if the extra is absent.
     */
    private ThirdPartyInfoBean thirdPartyInfo;
    private View backButton;
    private View agreementText;
    private EditText phoneEditText;
    private TextView nextButton;
    private ButtonSkinWrapper submitController;

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        // Reuses the phone-registration layout, so the view ids come from that layout.
        return R.layout.fragment_register_phone;
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        agreementText = rootView.findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);

        phoneEditText = rootView.findViewById(R.id.et_phonenumber);
        submitController = new ButtonSkinWrapper(nextButton, new ButtonSkinWrapper.SkinConfig());
        // Called before the watcher is attached, so the initial state is set for a field that
        // starts empty or prefilled.
        updateNextButton();
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateNextButton() {
        // Only the length is checked here, and it must be exactly 11; 10 or 12 characters leave
        // the button inactive. The content is validated on click.
        submitController.setActive(phoneEditText.getText().length() == 11);
    }

    @Override
    public void onClickView(View v) {
        if (v == nextButton) {
            final String phone = phoneEditText.getText().toString();

            // An invalid number gets both a dialog and a toast, and the method returns without a
            // network call.
            if (!PhoneUtils.isValidPhone(phone)) {
                CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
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
            DialogManager.showLoading(fragmentManager, pageName);

            // The phone is final so the async callback can pass it on to the code-entry fragment.
            LoginManager.getInstance().bindThirdPartyAccount(phone, thirdPartyInfo, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    DialogManager.dismissDialog(fragmentManager, pageName);
                    BaseStackActivity activity = (BaseStackActivity) fragmentManager;
                    // An existing instance in the activity is reused; its arguments are
                    // overwritten with the new phone.
                    ThirdPartyVerifyCodeFragment fragment = activity.findFragment(ThirdPartyVerifyCodeFragment.class);
                    if (fragment == null) {
                        fragment = new ThirdPartyVerifyCodeFragment();
                    }
                    Bundle args = new Bundle();
                    args.putString("phone", phone);
                    fragment.setArguments(args);
                    startForResult(fragment, 2);
                }

                @Override
                public void onFailure(int errCode, String message) {
                    DialogManager.dismissDialog(fragmentManager, pageName);

                    // Only errCode 30402 gets a dialog with fixed text; every other failure shows
                    // the server message as a toast.
                    if (errCode == 30402) {
                        CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                        dialog.setContent("该手机号已经绑定其他微信号，请先登录账号解绑微信号").setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        ToastUtil.showToast(message);
                    }
                }
            });
        } else if (v == backButton) {
            // This uses the activity's back-press path instead of popFragment.
            BaseStackActivity activity = (BaseStackActivity) fragmentManager;
            activity.onBackPressedSupport();
        } else if (v == agreementText) {
            AgreementActivity.start(fragmentManager, getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The cast assumes the extra is a ThirdPartyInfoBean; if the extra is missing this yields
        // null, and that null is what gets passed to the bind call.
        thirdPartyInfo = (ThirdPartyInfoBean) fragmentManager.getIntent().getSerializableExtra("thirdInfo");
    }
}
