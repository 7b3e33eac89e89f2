/*
 * Final step of the reset flow: takes a new password, shows a live strength indicator, and sends
 * phone, password and the verify code from the previous step to the SSO reset call. Phone and code
 * come from the arguments in initData, or from onNewBundle on a reused instance, while isLogin is
 * read once in initData. On success the phone is saved as the current account id, user info is
 * requested unless the user was already logged in, and the host activity finishes with RESULT_OK,
 * closing the whole flow. The done button's look follows a six-character minimum, and the
 * remaining checks run on click.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.SSOApiUnit;
import com.elralio.smarthome.support.api.UserApiUnit;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;

public class ResetPasswordSetPasswordFragment extends BaseStackFragment {
    private View btn_back;

    private EditText et_password;//密码
    private TextView btn_done;
    private AppCompatCheckBox checkbox_eye;

    private View layout_password_strength;
    /**
     * Three strength bars; the watcher toggles only bars 1 and 2, so bar 0 keeps whatever
     * visibility the layout gives it.
     */
    private View view_ps[] = new View[3];
    private TextView tv_password_strength;

    private ButtonSkinWrapper buttonSkinWrapper;

    private boolean isLogin=false;
    private String phoneNumber;
    private String verifyCode;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_setpassword;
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
        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_done, new ButtonSkinWrapper.DarkSkinConfig());
        et_password = rootView.findViewById(R.id.et_password);
        checkbox_eye = rootView.findViewById(R.id.checkbox_eye);
        checkbox_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor to the end after swapping the transformation, so further
                    // typing appends to the existing text.
                    et_password.setSelection(et_password.getText().length());
                } else {
                    //否则隐藏密码
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password.setSelection(et_password.getText().length());
                }
            }
        });
        layout_password_strength = rootView.findViewById(R.id.layout_password_strength);
        for (int i = 0; i < view_ps.length; i++) {
            view_ps[i] = rootView.findViewWithTag("view_ps" + i);
        }
        tv_password_strength = rootView.findViewById(R.id.tv_password_strength);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the indicator's space reserved, so the layout
                // does not shift when the first character is typed or the last is deleted.
                layout_password_strength.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                // The checkPassword result picks the bars: 3 shows both extra bars with the high
                // label, 2 shows only bar 1 with the middle label, and any other value, including
                // the negative codes handled in onClickView, hides both with the low label.
                int passwordStrength = PhoneUtils.checkPassword(s.toString());
                switch (passwordStrength) {
                    case 3:
                        //高强度
                        view_ps[1].setVisibility(View.VISIBLE);
                        view_ps[2].setVisibility(View.VISIBLE);
                        tv_password_strength.setText(R.string.password_strength_high);
                        break;
                    case 2:
                        //中强度
                        view_ps[1].setVisibility(View.VISIBLE);
                        view_ps[2].setVisibility(View.INVISIBLE);
                        tv_password_strength.setText(R.string.password_strength_middle);
                        break;
                    default:
                        //低强度
                        view_ps[1].setVisibility(View.INVISIBLE);
                        view_ps[2].setVisibility(View.INVISIBLE);
                        tv_password_strength.setText(R.string.password_strength_low);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the edit has been applied, so the button reads the final text length.
                updateBtnNext();
            }
        });
        // Initial call so the button starts inactive while the field is empty.
        updateBtnNext();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("phone");
            verifyCode = args.getString("code");
        }
        // Captured before any reset request, so getUserInfo later decides on the login state as it
        // was when the page was created.
        isLogin = AppPrefs.getInstance().isLogin();
    }

    @Override
    public void onNewBundle(Bundle args) {
        if (args != null) {
            phoneNumber = args.getString("phone");
            verifyCode = args.getString("code");
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        et_password.requestFocus();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_back) {
            popFragment();
        } else if (v == btn_done) {
            String password = et_password.getText().toString();
            int passwordStrength = PhoneUtils.checkPassword(password);
            // Length is checked before the strength codes, so a five-character password with
            // illegal characters gets the too-short toast first.
            if (password.length() < 6) {
                ToastUtil.showToastRes(R.string.password_set_tip_too_short);
                return;
            }
            // Only -1 and -2 block the request; any other result passes, including the
            // low-strength case shown by the indicator.
            if (passwordStrength == -1) {
                ToastUtil.showToastRes(R.string.password_set_tip_illegal_character);
                return;
            }
            if (passwordStrength == -2) {
                ToastUtil.showToastRes(R.string.password_set_tip_weak_password);
                return;
            }
            // phoneNumber and verifyCode hold whatever the arguments or the last onNewBundle set.
            SSOApiUnit.getInstance().resetPassword(phoneNumber, password, verifyCode, new CommonApiListener<RegisterPhoneBean>() {
                @Override
                public void onSuccess(RegisterPhoneBean bean) {
                    // Remembers the reset number as the current account id before the flow closes.
                    AppPrefs.getInstance().setCurrentAccountId(phoneNumber);
                    ToastUtil.showToastRes(R.string.change_success);
                    getUserInfo();
                    // setResult then finish closes the host activity, removing all three reset
                    // pages at once and reporting success to whoever started it.
                    fragmentManager.setResult(Activity.RESULT_OK);
                    fragmentManager.finish();
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void updateBtnNext() {
        // Same six-character threshold as the click check, so once the button is active only the
        // strength codes can still reject the input.
        buttonSkinWrapper.setActive(et_password.getText().length() >= 6);
    }

    private void getUserInfo() {
        //如果已经登录了就不需要再获取用户信息了
        if (isLogin) return;
        UserApiUnit.getInstance().getUserInfo(new CommonApiListener<UserBean>() {
            @Override
            public void onSuccess(UserBean bean) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
}
