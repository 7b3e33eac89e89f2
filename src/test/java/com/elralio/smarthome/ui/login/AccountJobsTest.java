package com.elralio.smarthome.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.welcome.SplashActivity;
import com.elralio.smarthome.util.FlagUtil;
import com.xinqihome.smarthome.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String NEW_PHONE = "13912345678";

    @Rule
    public CloudRule cloud = new CloudRule();

    @After
    public void noWechat() {
        for (String key : new String[]{"openid", "unionid", "screen_name", "iconurl", "gender"}) {
            System.clearProperty("umeng.weixin." + key);
        }
    }

    /** The app's start with the privacy agreement accepted: the splash, without a token, opens the login screen. */
    static LoginActivity startApp() {
        FlagUtil.setFlag(4, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Clicks after the screens' 500 ms double-click guard. */
    static void click(View v) {
        CloudRule.settle(550);
        v.performClick();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static View page(FragmentActivity host, Class<? extends Fragment> type) {
        CloudRule.waitFor(() -> {
            Fragment f = host.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.getView() != null && f.isResumed();
        });
        return host.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /** A flow host finished with RESULT_OK: the login screen, which started it, goes on to the main screen. */
    static void returnToLogin(LoginActivity login, Activity host) {
        CloudRule.waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(host.getClass().getName(), started.getComponent().getClassName());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    static String login(String phone, String password) {
        String[] result = new String[1];
        LoginManager.getInstance().loginWithPassword(phone, password, new ResultCallback<RegisterPhoneBean>() {
            @Override
            public void onSuccess(RegisterPhoneBean bean) {
                result[0] = bean.uId;
            }

            @Override
            public void onFailure(int code, String message) {
                result[0] = String.valueOf(code);
            }
        });
        CloudRule.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void registerANewPhone() {
        LoginActivity login = startApp();
        click(login.findViewById(R.id.btn_register));
        RegisterActivity register = open(login, RegisterActivity.class);

        View phonePage = page(register, RegisterPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, NEW_PHONE);
        assertTrue(!phonePage.findViewById(R.id.btn_next).isEnabled());
        ((CheckBox) phonePage.findViewById(R.id.cb_read)).setChecked(true);
        click(phonePage.findViewById(R.id.btn_next));

        View codePage = page(register, VerifyCodeFragment.class);
        type(codePage, R.id.et_code, Standin.smsCode(NEW_PHONE));

        View passwordPage = page(register, SetPasswordFragment.class);
        type(passwordPage, R.id.et_password, "abc123");
        click(passwordPage.findViewById(R.id.btn_done));

        returnToLogin(login, register);
        assertEquals(NEW_PHONE, AppPrefs.getInstance().getCurrentAccountId());
        String uid = AppPrefs.getInstance().getUserId();
        assertNotEquals(Standin.UID, uid);
        assertEquals(uid, login(NEW_PHONE, "abc123"));
    }

    @Test
    public void agreementAndARegisteredPhoneSentBackToLogin() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View phonePage = page(register, RegisterPhoneFragment.class);
        click(phonePage.findViewById(R.id.tv_agreement));
        AgreementActivity agreement = open(register, AgreementActivity.class);
        assertEquals("file:///android_asset/agreement/agreement_zh_cn.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());

        type(phonePage, R.id.et_phonenumber, Standin.PHONE);
        ((CheckBox) phonePage.findViewById(R.id.cb_read)).setChecked(true);
        click(phonePage.findViewById(R.id.btn_next));

        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void refusedInputs() {
        // empty phone on login: no request
        LoginActivity login = startApp();
        click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());

        // a wrong password: the cloud's 30103 with its message
        type(login.getWindow().getDecorView(), R.id.et_phone, Standin.PHONE);
        type(login.getWindow().getDecorView(), R.id.et_password, "654321");
        click(login.findViewById(R.id.btn_login));
        CloudRule.waitFor(() -> login.getString(R.string.http_result_code_30103).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30103", login(Standin.PHONE, "654321"));

        // a wrong code on the register code page
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View phonePage = page(register, RegisterPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, "12345678901");
        ((CheckBox) phonePage.findViewById(R.id.cb_read)).setChecked(true);
        click(phonePage.findViewById(R.id.btn_next));
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing());
        invalid.findViewById(R.id.btn_dialog_active).performClick();
        type(phonePage, R.id.et_phonenumber, NEW_PHONE);
        click(phonePage.findViewById(R.id.btn_next));
        View codePage = page(register, VerifyCodeFragment.class);
        String code = Standin.smsCode(NEW_PHONE);
        type(codePage, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        CloudRule.waitFor(() -> login.getString(R.string.http_result_code_30105).equals(ShadowToast.getTextOfLatestToast()));

        // a digits-only password
        type(codePage, R.id.et_code, code);
        View passwordPage = page(register, SetPasswordFragment.class);
        type(passwordPage, R.id.et_password, "123456");
        click(passwordPage.findViewById(R.id.btn_done));
        assertEquals(login.getString(R.string.password_set_tip_weak_password), ShadowToast.getTextOfLatestToast());
        CloudRule.settle(300);
        assertTrue(!register.isFinishing());
    }

    @Test
    public void loginByCode() {
        LoginActivity login = startApp();
        click(login.findViewById(R.id.tv_switch_mode));
        type(login.getWindow().getDecorView(), R.id.et_phone, Standin.PHONE);
        click(login.findViewById(R.id.btn_get_code));
        CloudRule.waitFor(() -> !login.findViewById(R.id.btn_get_code).isEnabled() && Standin.smsCode(Standin.PHONE) != null);
        type(login.getWindow().getDecorView(), R.id.et_code, Standin.smsCode(Standin.PHONE));
        click(login.findViewById(R.id.btn_login));

        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Standin.UID, AppPrefs.getInstance().getUserId());
    }

    @Test
    public void resetTheForgottenPassword() {
        LoginActivity login = startApp();
        click(login.findViewById(R.id.btn_forget_password));
        ResetPasswordActivity reset = open(login, ResetPasswordActivity.class);

        View phonePage = page(reset, BindPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, Standin.PHONE);
        click(phonePage.findViewById(R.id.btn_next));
        View codePage = page(reset, RegisterVerifyCodeFragment.class);
        type(codePage, R.id.et_code, Standin.smsCode(Standin.PHONE));
        View passwordPage = page(reset, RegisterSetPasswordFragment.class);
        type(passwordPage, R.id.et_password, "new-pass1");
        click(passwordPage.findViewById(R.id.btn_done));

        returnToLogin(login, reset);
        assertEquals(Standin.UID, AppPrefs.getInstance().getUserId());
        assertEquals("30103", login(Standin.PHONE, Standin.PASSWORD));
        assertEquals(Standin.UID, login(Standin.PHONE, "new-pass1"));
    }

    @Test
    public void wechatLoginBindsAPhoneThenLogsInDirectly() {
        System.setProperty("umeng.weixin.openid", "wx-open-1");
        System.setProperty("umeng.weixin.unionid", "wx-union-1");
        System.setProperty("umeng.weixin.screen_name", "微信用户");
        System.setProperty("umeng.weixin.gender", "男");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(wechat);

        LoginActivity login = startApp();
        click(login.findViewById(R.id.btn_wechat));
        ThirdPartyRegisterActivity bind = open(login, ThirdPartyRegisterActivity.class);
        View phonePage = page(bind, ThirdPartyPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, NEW_PHONE);
        click(phonePage.findViewById(R.id.btn_next));
        View codePage = page(bind, ThirdPartyVerifyCodeFragment.class);
        type(codePage, R.id.et_code, Standin.smsCode(NEW_PHONE));
        returnToLogin(login, bind);
        String uid = AppPrefs.getInstance().getUserId();
        assertNotEquals(Standin.UID, uid);
        assertEquals("wx-open-1", Standin.table("openUsers").getJSONObject(0).getString("openId"));

        // logged out, the same WeChat user logs in without the phone pages
        MainApplication.getInstance().logout(false);
        LoginActivity again = startApp();
        click(again.findViewById(R.id.btn_wechat));
        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(uid, AppPrefs.getInstance().getUserId());
    }
}
