/*
 * Collects a new password after phone verification and shows a live strength indicator. The submit
 * button is enabled once the password has at least six characters. On submit the password is
 * checked with PhoneUtils.getPasswordStrength and then sent to LoginManager.resetPassword together
 * with the phone and code. The phone and code come from the fragment arguments read in initData.
 * On success it stores the account id, may request user info, returns RESULT_OK and finishes the
 * host activity.
 */
package com.elralio.smarthome.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.xinqihome.smarthome.R;

public class RegisterSetPasswordFragment extends BaseStackFragment {
    /**
     * Read from the "phone" argument in initData or from saved state in restoreState, and used
     * both in the reset call and as the stored account id.
     */
    private String phone;
    /**
     * Verification code passed from the code-entry step; it is sent with the new password in
     * resetPassword.
     */
    private String code;
    private View backButton;
    private View passwordStrengthLayout;
    /**
     * Three bars found by the tags view_ps0 to view_ps2. Only indices 1 and 2 are toggled, so bar
     * 0 keeps whatever visibility the layout gives it.
     */
    private View[] strengthBars = new View[3];
    private TextView passwordStrengthText;
    private TextView doneButton;
    private EditText passwordEditText;
    private ButtonSkinWrapper submitController;

    private AppCompatCheckBox showPasswordCheckBox;
    /**
     * Holds AppPrefs.isLogin() as captured in initData, not whether a password exists. When it is
     * false, a successful reset also triggers fetchUserInfo.
     */
    private boolean hasPassword = false;

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    /**
     * Overwrites phone and code only when a bundle is given; with null the values from the
     * arguments stay.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
            code = savedInstanceState.getString("code");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_setpassword;
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);
        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        submitController = new ButtonSkinWrapper(doneButton, new ButtonSkinWrapper.SkinConfig());

        passwordEditText = rootView.findViewById(R.id.et_password);
        showPasswordCheckBox = rootView.findViewById(R.id.checkbox_eye);
        // Swapping the transformation method moves the cursor to the start, so the selection is
        // set back to the end afterwards.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
        passwordStrengthLayout = rootView.findViewById(R.id.layout_password_strength);
        for (int pos = 0; pos < strengthBars.length; pos++) {
            strengthBars[pos] = rootView.findViewWithTag("view_ps" + pos);
        }
        passwordStrengthText = rootView.findViewById(R.id.tv_password_strength);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE, not GONE, so the strength row keeps its space and the layout does not
                // jump when the field is emptied.
                passwordStrengthLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                int strength = PhoneUtils.getPasswordStrength(s.toString());
                // Strength 3 shows all three bars with "high" and 2 shows bars 0 and 1 with
                // "middle". Everything else, including the error codes -1 and -2, shows only bar 0
                // with "low". For example, a result of 2 hides bar 2 and shows bar 1.
                switch (strength) {
                    case 2:
                        strengthBars[1].setVisibility(View.VISIBLE);
                        strengthBars[2].setVisibility(View.INVISIBLE);
                        passwordStrengthText.setText(R.string.password_strength_middle);
                        break;
                    case 3:
                        strengthBars[1].setVisibility(View.VISIBLE);
                        strengthBars[2].setVisibility(View.VISIBLE);
                        passwordStrengthText.setText(R.string.password_strength_high);
                        break;
                    case 1:
                    case -1:
                    case -2:
                    default:
                        strengthBars[1].setVisibility(View.INVISIBLE);
                        strengthBars[2].setVisibility(View.INVISIBLE);
                        passwordStrengthText.setText(R.string.password_strength_low);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is recomputed after every edit, so pasting or deleting text
                // also updates it.
                updateSubmitState();
            }
        });
        // Sets the initial inactive state for the empty field, because the watcher fires only on
        // changes.
        updateSubmitState();
    }

    private void updateSubmitState() {
        // The threshold of 6 matches the too-short check in onClickView. A 5-character password
        // leaves the button inactive.
        submitController.setActive(passwordEditText.getText().length() >= 6);
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        passwordEditText.requestFocus();
    }

    @Override
    public void onClickView(View v) {
        if (v == backButton) {
            popFragment();
        } else if (v == doneButton) {
            int result;
            String password = passwordEditText.getText().toString();
            int passwordStrength = PhoneUtils.getPasswordStrength(password);
            // Length is checked first, so a 4-character password with an illegal character gets
            // the too-short message. Only strength results other than -1 and -2 reach the network
            // call.
            if (password.length() < 6) {
                result = R.string.password_set_tip_too_short;
            } else if (passwordStrength == -1) {
                result = R.string.password_set_tip_illegal_character;
            } else if (passwordStrength == -2) {
                result = R.string.password_set_tip_weak_password;
            } else {
                // The callback runs asynchronously, and the method returns right after the call is
                // issued.
                LoginManager.getInstance().resetPassword(phone, password, code, new ResultCallback<RegisterPhoneBean>() {
                    @Override
                    public void onSuccess(RegisterPhoneBean data) {
                        // The account id is saved before finishing, so the caller that reads
                        // RESULT_OK sees the new account.
                        AppPrefs.getInstance().setCurrentAccountId(phone);
                        ToastUtil.showToastRes(R.string.change_success);
                        fetchUserInfo();
                        fragmentManager.setResult(Activity.RESULT_OK);
                        fragmentManager.finish();
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        ToastUtil.showToast(message);
                    }
                });
                // The return skips the toast below, which is meant only for local validation
                // messages.
                return;
            }

            // Result always holds one of the three tip strings here, because the success branch
            // has already returned.
            ToastUtil.showToastRes(result);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone");
            code = args.getString("code");
        }
        // This is read once at setup, so a login state that changes later on this screen is not
        // picked up.
        hasPassword = AppPrefs.getInstance().isLogin();
    }

    /**
     * 设置密码成功后获取用户信息
     */
    private void fetchUserInfo() {
        // The request is made only when the user was not logged in at initData time. Both
        // callbacks are empty, so the result is ignored here.
        if (!hasPassword) {
            UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
                @Override
                public void onSuccess(UserBean data) {}

                @Override
                public void onFailure(int errCode, String message) {}
            });
        }
    }
}
