/*
 * Signs a user in by phone and password, by phone and SMS code, or through WeChat, then replaces
 * the task with the main screen. Successful logins end in the shared loginCallback. Register,
 * password reset and an unbound WeChat account instead open a child screen with REQUEST_ACCOUNT,
 * and its RESULT_OK also leads to enterMain. A loading dialog keyed "login" is shown before each
 * login request and dismissed on every branch that ends the flow here. codeMode decides which
 * input is checked and which LoginManager call login makes, and a countdown keeps the get-code
 * button disabled for sixty seconds after a code is sent.
 */
package com.elralio.smarthome.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.api.bean.sso.BindStateBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.mine.ThirdPartyConfigActivity;
import com.elralio.smarthome.util.AppUtils;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xinqihome.smarthome.R;

import java.util.Map;

/**
 * 登录页：手机号+密码、手机号+验证码、微信登录。
 * 被退出登录打开时 extra "reasonCode"：1 账号在其他设备登录，2 登录已失效。
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private View passwordLayout;
    private View codeLayout;
    private TextView getCodeButton;
    private TextView switchModeButton;
    private View loginButton;
    private View wechatButton;
    private View registerButton;
    private View forgetPasswordButton;
    private View agreementView;
    private View privacyView;

    // 注册、找回密码、微信绑定手机号成功后已登录
    private static final int REQUEST_ACCOUNT = 1;

    // true: 验证码登录，false: 密码登录
    private boolean codeMode;
    /**
     * Created only after a code is sent successfully. onDestroy cancels it so later ticks do not
     * write to the views of a destroyed screen.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        codeEdit = findViewById(R.id.et_code);
        passwordLayout = findViewById(R.id.layout_password);
        codeLayout = findViewById(R.id.layout_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        switchModeButton = findViewById(R.id.tv_switch_mode);
        loginButton = findViewById(R.id.btn_login);
        wechatButton = findViewById(R.id.btn_wechat);
        registerButton = findViewById(R.id.btn_register);
        forgetPasswordButton = findViewById(R.id.btn_forget_password);
        agreementView = findViewById(R.id.tv_agreement);
        privacyView = findViewById(R.id.tv_privacy);
        // One listener serves every tappable view; onClickView tells them apart by identity.
        for (View v : new View[]{getCodeButton, switchModeButton, loginButton, wechatButton, registerButton,
                forgetPasswordButton, agreementView, privacyView}) {
            v.setOnClickListener(this);
        }
        // The screen opens in password mode.
        setCodeMode(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the default 0 shows nothing; only 1 and 2 produce a message.
        showLogoutReason(getIntent().getIntExtra("reasonCode", 0));
    }

    @Override
    protected void onDestroy() {
        // Stays null if no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void showLogoutReason(int reasonCode) {
        if (reasonCode == 1) {
            // Declared final so the button listener can close it.
            final CommonDialog dialog = DialogManager.newCommonDialog(this);
            dialog.setTitle(getString(R.string.login_reason_title))
                    .setContent(R.string.login_reason_other_device)
                    .setPositiveButton(R.string.i_know, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (reasonCode == 2) {
            ToastUtil.showToastRes(R.string.login_reason_expired);
        }
    }

    /**
     * Only visibility and the switch label change, so text already typed in either field is kept.
     */
    private void setCodeMode(boolean codeMode) {
        this.codeMode = codeMode;
        passwordLayout.setVisibility(codeMode ? View.GONE : View.VISIBLE);
        codeLayout.setVisibility(codeMode ? View.VISIBLE : View.GONE);
        switchModeButton.setText(codeMode ? R.string.login_by_password : R.string.login_by_code);
    }

    @Override
    public void onClickView(View v) {
        if (v == switchModeButton) {
            setCodeMode(!codeMode);
        } else if (v == getCodeButton) {
            sendCode();
        } else if (v == loginButton) {
            login();
        } else if (v == wechatButton) {
            loginWithWechat();
        } else if (v == registerButton) {
            // Register and reset both return under REQUEST_ACCOUNT, and RESULT_OK from either
            // opens the main screen.
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_ACCOUNT);
        } else if (v == forgetPasswordButton) {
            startActivityForResult(new Intent(this, ResetPasswordActivity.class), REQUEST_ACCOUNT);
        } else if (v == agreementView) {
            AgreementActivity.start(this, getString(R.string.agreement_title), "agreement/agreement_zh_cn.html");
        } else if (v == privacyView) {
            AgreementActivity.start(this, getString(R.string.privacy_title), "agreement/privacy_agreement_zh_cn.html");
        }
    }

    /**
     * 校验手机号，不合法时提示并返回null
     */
    private String checkedPhone() {
        // Phone input is trimmed, so surrounding spaces do not fail validation.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToastRes(R.string.login_input_phone);
            return null;
        }
        // Emptiness is checked first so each case gets its own message.
        if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtil.showToastRes(R.string.input_legal_phone_number);
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // Disabled before the request so repeated taps send no extra codes. It is enabled again
        // only on failure or when the countdown finishes.
        getCodeButton.setEnabled(false);
        LoginManager.getInstance().sendAuthCode(phone, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Counts 60000 ms in 1000 ms steps, and the label shows whole seconds left: 59500
                // ms remaining shows 59.
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        getCodeButton.setText(getString(R.string.login_code_countdown, millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_get_code);
                    }
                }.start();
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                getCodeButton.setEnabled(true);
                ToastUtil.showToast(errorInfo);
            }
        });
    }

    private void login() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        if (codeMode) {
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToastRes(R.string.login_input_code);
                return;
            }
            // The loading dialog keyed "login" is closed by loginCallback in both outcomes.
            DialogManager.showLoading(this, "login");
            LoginManager.getInstance().loginWithAuthCode(phone, code, loginCallback);
        } else {
            // The password is used as typed, without trim, unlike phone and code, so spaces are
            // part of it.
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToastRes(R.string.login_input_password);
                return;
            }
            DialogManager.showLoading(this, "login");
            LoginManager.getInstance().loginWithPassword(phone, password, loginCallback);
        }
    }

    /**
     * LoginManager 已保存登录状态并建立会话，这里加载用户信息后进入主界面
     */
    private final ResultCallback<RegisterPhoneBean> loginCallback = new ResultCallback<RegisterPhoneBean>() {
        @Override
        public void onSuccess(RegisterPhoneBean result) {
            // The dialog is closed before this screen finishes.
            DialogManager.dismissDialog(LoginActivity.this, "login");
            enterMain();
        }

        @Override
        public void onFailure(int errorCode, String errorInfo) {
            DialogManager.dismissDialog(LoginActivity.this, "login");
            ToastUtil.showToast(errorInfo);
        }
    };

    private void enterMain() {
        // The user info request is started but not awaited; the main screen opens right away
        // whatever its outcome.
        UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
            }
        });
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back from the
        // main screen does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void loginWithWechat() {
        // Checks for the WeChat package before calling the share SDK, so a missing app only gets a
        // toast.
        if (!AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            ToastUtil.showToastRes(R.string.login_wechat_not_installed);
            return;
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Converts the SDK's key-value result into a ThirdPartyInfoBean before checking
                // whether it is bound.
                loginThirdParty(ThirdPartyConfigActivity.toWechatInfo(data));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtil.showToast(t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    /**
     * 已绑定手机号的微信直接登录，未绑定的去绑定手机号
     */
    private void loginThirdParty(final ThirdPartyInfoBean info) {
        DialogManager.showLoading(this, "login");
        LoginManager.getInstance().queryBindStateByOpenId(info.openId, info.unionId, new ResultCallback<BindStateBean>() {
            @Override
            public void onSuccess(BindStateBean result) {
                // A null result or bindState 0 counts as unbound. For example, bindState 1 logs in
                // directly and keeps the loading dialog until loginCallback; bindState 0 closes
                // the dialog and opens phone binding.
                if (result != null && result.bindState != 0) {
                    LoginManager.getInstance().loginThirdParty(info, loginCallback);
                } else {
                    DialogManager.dismissDialog(LoginActivity.this, "login");
                    Intent intent = new Intent(LoginActivity.this, ThirdPartyRegisterActivity.class);
                    intent.putExtra("thirdInfo", info);
                    startActivityForResult(intent, REQUEST_ACCOUNT);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                DialogManager.dismissDialog(LoginActivity.this, "login");
                ToastUtil.showToast(errorInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful account screen leads to the main screen. Any other result, including a
        // cancelled account screen, goes to the UMeng SDK, which expects to receive results of its
        // own WeChat authorisation.
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK) {
            enterMain();
            return;
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
