/*
 * Last registration step: collects a password and submits it, with the phone and code received as
 * arguments, to LoginManager.registerWithPassword. initData reads "phone" and "code" from the
 * arguments that VerifyCodeFragment sets, and restoreState reads the same keys from a saved
 * bundle. A text watcher drives a three-bar strength meter from PhoneUtils.getPasswordStrength and
 * makes the done button active at six characters or more. On done, the password goes through
 * length and strength checks, and a successful registration stores the phone as the current
 * account id, sets RESULT_OK and finishes the host activity.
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
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.xinqihome.smarthome.R;

public class SetPasswordFragment extends BaseStackFragment {
    private View backButton;
    private EditText passwordInput;
    private AppCompatCheckBox eyeCheckBox;
    private View strengthBar;
    /**
     * Three bars found by the tags view_ps0 to view_ps2; the watcher toggles only indexes 1 and 2,
     * and index 0 keeps its layout visibility.
     */
    private View[] strengthBars = new View[3];
    private TextView strengthText;
    private TextView doneButton;

    /**
     * Both come from the arguments bundle and are sent with the password as they are.
     */
    private String phone;
    private String code;

    private ButtonSkinWrapper doneButtonController;

    /**
     * Uses the same keys as initData; a null bundle leaves both fields unchanged.
     */
    public void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
            code = savedInstanceState.getString("code");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Focus is requested once the enter animation ends, when the page is in place.
        super.onEnterAnimationEnd(savedInstanceState);
        passwordInput.requestFocus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_setpassword;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    /**
     * Active at six characters or more, so five stays inactive; strength is judged only on click.
     */
    private void updateSubmitState() {
        doneButtonController.setActive(passwordInput.getText().length() >= 6);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            phone = bundle.getString("phone");
            code = bundle.getString("code");
        }
    }

    @Override
    public void initView() {
        rootView.setBackgroundResource(R.color.transparent);

        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        doneButtonController = new ButtonSkinWrapper(doneButton, new ButtonSkinWrapper.SkinConfig());

        passwordInput = rootView.findViewById(R.id.et_password);
        eyeCheckBox = rootView.findViewById(R.id.checkbox_eye);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; setSelection
                // then puts the cursor back at the end after the switch.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        strengthBar = rootView.findViewById(R.id.layout_password_strength);
        for(int i=0; i<strengthBars.length; i++){
            strengthBars[i] = rootView.findViewWithTag("view_ps" + i);
        }
        strengthText = rootView.findViewById(R.id.tv_password_strength);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The meter is hidden while the field is empty but keeps its space, because
                // INVISIBLE is used rather than GONE.
                strengthBar.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                int strength = PhoneUtils.getPasswordStrength(s.toString());
                // Strength 2 shows bar 1 with the middle label and 3 shows bars 1 and 2 with the
                // high label; any other value, including the negative codes handled on click,
                // hides both with the low label.
                switch (strength) {
                    case 2:
                        strengthBars[1].setVisibility(View.VISIBLE);
                        strengthBars[2].setVisibility(View.INVISIBLE);
                        strengthText.setText(R.string.password_strength_middle);
                        break;
                    case 3:
                        strengthBars[1].setVisibility(View.VISIBLE);
                        strengthBars[2].setVisibility(View.VISIBLE);
                        strengthText.setText(R.string.password_strength_high);
                        break;
                    default:
                        strengthBars[1].setVisibility(View.INVISIBLE);
                        strengthBars[2].setVisibility(View.INVISIBLE);
                        strengthText.setText(R.string.password_strength_low);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The done button's state is updated after each edit has been applied.
                updateSubmitState();
            }
        });
        updateSubmitState();
    }

    @Override
    public void onClickView(View v) {
        if (v == backButton) {
            popFragment();
        } else if (v == doneButton) {
            String password = passwordInput.getText().toString();
            int strength = PhoneUtils.getPasswordStrength(password);
            // Checks run in order: under 6 characters, then strength -1 for illegal characters,
            // then -2 for a weak password. For example, a 5-character password reports "too short"
            // even if it also holds illegal characters.
            if (password.length() < 6) {
                ToastUtil.showToastRes(R.string.password_set_tip_too_short);
            } else if(strength == -1) {
                ToastUtil.showToastRes(R.string.password_set_tip_illegal_character);
            } else if(strength == -2) {
                ToastUtil.showToastRes(R.string.password_set_tip_weak_password);
            } else {
                // A failure shows the server's message and keeps the page open for another try.
                LoginManager.getInstance().registerWithPassword(phone, password, code, new ResultCallback<RegisterPhoneBean>() {
                    @Override
                    public void onFailure(int code, String error) {
                        ToastUtil.showToast(error);
                    }

                    @Override
                    public void onSuccess(RegisterPhoneBean obj) {
                        // The number is stored as the current account id before finishing, and
                        // RESULT_OK goes to whoever started the host activity.
                        AppPrefs.getInstance().setCurrentAccountId(phone);
                        ToastUtil.showToastRes(R.string.register_success);
                        fragmentManager.setResult(Activity.RESULT_OK);
                        fragmentManager.finish();
                    }
                });
            }
        }
    }
}
