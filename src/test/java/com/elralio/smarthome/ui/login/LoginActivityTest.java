package com.elralio.smarthome.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;
import android.widget.EditText;

import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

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

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // BaseActivity drops clicks within 500 ms of the previous one
        CloudRule.settle(550);
        login.findViewById(id).performClick();
    }

    private void assertOpensMain() {
        CloudRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.getInstance().isLogin());
        assertFalse(TextUtils.isEmpty(AppPrefs.getInstance().getAppToken()));
    }

    @Test
    public void passwordLoginOpensMain() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.et_phone, Standin.PHONE);
        type(R.id.et_password, Standin.PASSWORD);
        click(R.id.btn_login);
        assertOpensMain();
    }

    @Test
    public void smsCodeLoginOpensMain() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.tv_switch_mode);
        type(R.id.et_phone, Standin.PHONE);
        click(R.id.btn_get_code);
        CloudRule.waitFor(() -> Standin.smsCode(Standin.PHONE) != null);
        type(R.id.et_code, Standin.smsCode(Standin.PHONE));
        click(R.id.btn_login);
        assertOpensMain();
    }

    @Test
    public void badInputIsRefusedAndStaysOnLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.et_phone, "12345");
        type(R.id.et_password, Standin.PASSWORD);
        click(R.id.btn_login);
        assertEquals(login.getString(R.string.input_legal_phone_number), ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, Standin.PHONE);
        type(R.id.et_password, "");
        click(R.id.btn_login);
        assertEquals(login.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());

        type(R.id.et_password, "wrong-password");
        click(R.id.btn_login);
        CloudRule.settle(1500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPrefs.getInstance().isLogin());
    }

    @Test
    public void forcedLogoutReasonIsShown() {
        login = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("reasonCode", 2)).setup().get();
        assertEquals(login.getString(R.string.login_reason_expired), ShadowToast.getTextOfLatestToast());
    }
}
