/*
 * Robolectric tests of the login screen. One signs in with an SMS code and expects the main screen
 * with Standin.UID saved. The other walks the input checks in their order (no phone, short phone,
 * no password, wrong password) and expects a toast for each and no sign-in.
 */
package com.elralio.smarthome.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elralio.smarthome.prefs.AppPrefs;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    private LoginActivity login;

    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        CloudRule.click(login.findViewById(id));
    }

    @Test
    public void smsCodeLoginOpensMain() {
        // The screen opens in password mode; this switches to the code form.
        click(R.id.tv_switch_mode);
        type(R.id.et_phone, Standin.PHONE);
        click(R.id.btn_get_code);
        // The get-code button turning disabled and a code being recorded for the phone show the
        // request went through; reading the code earlier could miss it.
        CloudRule.waitFor(() -> !login.findViewById(R.id.btn_get_code).isEnabled() && Standin.smsCode(Standin.PHONE) != null);
        type(R.id.et_code, Standin.smsCode(Standin.PHONE));
        click(R.id.btn_login);
        CloudRule.next(login, MainActivity.class);
        assertEquals(Standin.UID, AppPrefs.getInstance().getUserId());
    }

    @Test
    public void badInputIsRefusedAndStaysOnLogin() {
        // Each check stops at the first problem, so fields are filled one at a time and each tap
        // brings the next message: empty phone, then a five-digit phone, then a missing password.
        click(R.id.btn_login);
        assertEquals(login.getString(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, "12345");
        click(R.id.btn_login);
        assertEquals(login.getString(R.string.input_legal_phone_number), ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, Standin.PHONE);
        click(R.id.btn_login);
        assertEquals(login.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());

        // a wrong password: the cloud's 30103 with its message
        type(R.id.et_password, "654321");
        click(R.id.btn_login);
        // A well-formed but wrong password passes the screen's own checks and draws the cloud's
        // 30103 refusal.
        CloudRule.waitFor(() -> login.getString(R.string.http_result_code_30103).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refusal must neither start another screen nor mark the app as logged in.
        assertFalse(AppPrefs.getInstance().isLogin());
    }
}
