/*
 * Hosts password reset in a full-screen fragment container, with BindPhoneFragment as the root; it
 * has no views or clicks of its own.
 */
package com.elralio.smarthome.ui.login;

import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

/**
 * Hosts the password reset: BindPhoneFragment -> RegisterVerifyCodeFragment -> RegisterSetPasswordFragment.
 */
public class ResetPasswordActivity extends BaseStackActivity {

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
        // Looked up first because a recreated activity already has its fragments back; adding
        // again would stack a duplicate root.
        if (findFragment(BindPhoneFragment.class) == null) {
            loadRootFragment(R.id.layout_container, new BindPhoneFragment());
        }
    }

    @Override
    public void onClickView(View v) {
    }
}
