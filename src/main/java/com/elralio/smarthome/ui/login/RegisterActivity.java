/*
 * Hosts phone registration in a full-screen fragment container, with RegisterPhoneFragment as the
 * root; it has no views or clicks of its own.
 */
package com.elralio.smarthome.ui.login;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts phone registration: RegisterPhoneFragment -> VerifyCodeFragment -> SetPasswordFragment.
 */
public class RegisterActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity restores its fragments, so the root is added only when missing;
        // otherwise the stack would hold a second copy.
        if (findFragment(RegisterPhoneFragment.class) == null) {
            loadRootFragment(R.id.layout_container, new RegisterPhoneFragment());
        }
    }

    @Override
    public void onClickView(View v) {
    }
}
