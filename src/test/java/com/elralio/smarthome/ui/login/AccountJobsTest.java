/*
 * Robolectric tests of the account flows started from the login screen: registering a phone,
 * refusing a phone that is already registered, rejecting bad input on each register page,
 * resetting a forgotten password, logging in through WeChat, and opening the agreement. Each flow
 * host is an activity whose pages are fragments tagged with their class names, and page waits for
 * the next one to be resumed before the test types into it. SMS codes are read back with
 * Standin.smsCode. returnToLogin hands a finished flow back to the login screen, which must then
 * start the main screen. login checks each outcome afterwards with a password login.
 */
package com.elralio.smarthome.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A phone outside the accounts the tests start with, so registering or binding it creates a
     * user id different from Standin.UID.
     */
    private static final String NEW_PHONE = "13912345678";

    @Rule
    public CloudRule cloud = new CloudRule();

    private LoginActivity login;

    @Before
    public void open() {
        // Built fresh before every test, so each flow starts from its own resumed login screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Looks the page up with its class name as the fragment tag and waits until it has a view and
     * is resumed, so typing never lands on a page that is still being added; returns that view.
     */
    private static View page(FragmentActivity host, Class<? extends Fragment> type) {
        CloudRule.waitFor(() -> {
            Fragment f = host.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.getView() != null && f.isResumed();
        });
        return host.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /** A flow host finished with RESULT_OK: the login screen, which started it, goes on to the main screen. */
    private void returnToLogin(Activity host) {
        CloudRule.waitFor(host::isFinishing);
        // Robolectric does not deliver the result by itself, so it is taken from the host and
        // passed to the login screen's pending request by hand; with RESULT_OK the login screen is
        // expected to start the main screen next.
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The uId a password login gets, or the refusal's "code message". */
    private static String login(String phone, String password) {
        // CloudRule.answer is given the callback-taking call and yields either the success bean or
        // a refusal whose toString is the code, a space and the message, which the 30103 check in
        // resetTheForgottenPassword relies on.
        Object answer = CloudRule.<RegisterPhoneBean>answer(cb -> LoginManager.getInstance().loginWithPassword(phone, password, cb));
        return answer instanceof RegisterPhoneBean ? ((RegisterPhoneBean) answer).uId : answer.toString();
    }

    /** Register's first page with the phone typed and the agreement ticked, next tapped. */
    private static RegisterActivity registerPhone(RegisterActivity register, String phone) {
        View phonePage = page(register, RegisterPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, phone);
        ((CheckBox) phonePage.findViewById(R.id.cb_read)).setChecked(true);
        // The agreement was just ticked; registerRefusesAMalformedPhoneAWrongCodeAndAWeakPassword
        // shows that next stays disabled until it is.
        CloudRule.click(phonePage.findViewById(R.id.btn_next));
        return register;
    }

    @Test
    public void registerANewPhone() {
        CloudRule.click(login.findViewById(R.id.btn_register));
        // CloudRule.next picks up the activity the login screen started, here the register host.
        RegisterActivity register = registerPhone(CloudRule.next(login, RegisterActivity.class), NEW_PHONE);
        // The code is only typed, with no button tap, and the flow is expected to move on to the
        // password page by itself.
        type(page(register, VerifyCodeFragment.class), R.id.et_code, Standin.smsCode(NEW_PHONE));
        View passwordPage = page(register, SetPasswordFragment.class);
        type(passwordPage, R.id.et_password, "abc123");
        CloudRule.click(passwordPage.findViewById(R.id.btn_done));

        returnToLogin(register);
        String uid = AppPrefs.getInstance().getUserId();
        // A new account gets a fresh user id, and a password login with the chosen password must
        // return that same id.
        assertNotEquals(Standin.UID, uid);
        assertEquals(uid, login(NEW_PHONE, "abc123"));
    }

    @Test
    public void aRegisteredPhoneIsSentBackToLogin() {
        // Opened directly rather than from login because Standin.PHONE is already registered; the
        // dialog that follows sends the user to the login screen and closes register.
        RegisterActivity register = registerPhone(Robolectric.buildActivity(RegisterActivity.class).setup().get(), Standin.PHONE);
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusesAMalformedPhoneAWrongCodeAndAWeakPassword() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View phonePage = page(register, RegisterPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, NEW_PHONE);
        // NEW_PHONE is well formed, so a disabled next button here can only come from the unticked
        // agreement.
        assertFalse(phonePage.findViewById(R.id.btn_next).isEnabled()); // not before the agreement is ticked
        // Eleven digits but malformed, so the phone page answers with a dialog instead of moving
        // on.
        registerPhone(register, "12345678901");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();

        registerPhone(register, NEW_PHONE);
        View codePage = page(register, VerifyCodeFragment.class);
        String code = Standin.smsCode(NEW_PHONE);
        // Picks a code that is sure to differ from the issued one: 111111 when the issued code
        // happens to be 000000, otherwise 000000.
        type(codePage, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        // The wrong code is expected to bring the cloud's 30105 message as a toast.
        CloudRule.waitFor(() -> register.getString(R.string.http_result_code_30105).equals(ShadowToast.getTextOfLatestToast()));

        // The same page then accepts the right code, so a refusal leaves the flow where it was.
        type(codePage, R.id.et_code, code);
        View passwordPage = page(register, SetPasswordFragment.class);
        // All digits, which the password page rejects as weak, and the host stays open.
        type(passwordPage, R.id.et_password, "123456");
        CloudRule.click(passwordPage.findViewById(R.id.btn_done));
        assertEquals(register.getString(R.string.password_set_tip_weak_password), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetTheForgottenPassword() {
        CloudRule.click(login.findViewById(R.id.btn_forget_password));
        ResetPasswordActivity reset = CloudRule.next(login, ResetPasswordActivity.class);
        View phonePage = page(reset, BindPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, Standin.PHONE);
        CloudRule.click(phonePage.findViewById(R.id.btn_next));
        type(page(reset, RegisterVerifyCodeFragment.class), R.id.et_code, Standin.smsCode(Standin.PHONE));
        View passwordPage = page(reset, RegisterSetPasswordFragment.class);
        type(passwordPage, R.id.et_password, "new-pass1");
        CloudRule.click(passwordPage.findViewById(R.id.btn_done));

        returnToLogin(reset);
        // After the reset the old password is refused with code 30103, and the new one returns the
        // same account id.
        assertTrue(login(Standin.PHONE, Standin.PASSWORD).startsWith("30103 "));
        assertEquals(Standin.UID, login(Standin.PHONE, "new-pass1"));
    }

    @Test
    public void wechatLoginBindsAPhoneThenLogsInDirectly() {
        // Key-value pairs the WeChat sign-in is to return; this identity is not linked to any
        // account yet, so the first login asks for a phone to bind.
        CloudRule.wechat("openid", "wx-open-1", "unionid", "wx-union-1", "screen_name", "微信用户", "gender", "男");
        CloudRule.click(login.findViewById(R.id.btn_wechat));
        ThirdPartyRegisterActivity bind = CloudRule.next(login, ThirdPartyRegisterActivity.class);
        View phonePage = page(bind, ThirdPartyPhoneFragment.class);
        type(phonePage, R.id.et_phonenumber, NEW_PHONE);
        CloudRule.click(phonePage.findViewById(R.id.btn_next));
        type(page(bind, ThirdPartyVerifyCodeFragment.class), R.id.et_code, Standin.smsCode(NEW_PHONE));
        // Binding finishes after the code page, with no password page, unlike registration.
        returnToLogin(bind);
        String uid = AppPrefs.getInstance().getUserId();
        assertNotEquals(Standin.UID, uid);

        // logged out, the same WeChat user logs in without the phone pages
        MainApplication.getInstance().logout(false);
        // No new WeChat values are set, so this second tap relies on those given earlier.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CloudRule.click(again.findViewById(R.id.btn_wechat));
        // Going straight to MainActivity shows the WeChat identity is now linked to the bound
        // account, whose id must match.
        CloudRule.next(again, MainActivity.class);
        assertEquals(uid, AppPrefs.getInstance().getUserId());
    }

    @Test
    public void agreementShowsTheBundledPage() {
        CloudRule.click(login.findViewById(R.id.tv_agreement));
        AgreementActivity agreement = CloudRule.next(login, AgreementActivity.class);
        // The agreement comes from the app's bundled assets, in its zh_cn variant.
        assertEquals("file:///android_asset/agreement/agreement_zh_cn.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
