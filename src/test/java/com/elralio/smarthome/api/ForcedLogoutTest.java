/*
 * Checks three ways the app loses its session: a token the cloud rejects at start, a token
 * rejected while the main screen is open, and a login notice from another terminal; each must end
 * with the login screen started.
 */
package com.elralio.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.welcome.SplashActivity;
import com.elralio.smarthome.util.FlagUtil;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void rejectedTokenAtStartLeadsToLogin() {
        cloud.login();
        Standin.expireToken(Standin.UID);
        FlagUtil.setFlag(4, true);

        Robolectric.buildActivity(SplashActivity.class).setup();

        // The login screen must be started from the application context, not from the splash
        // activity.
        LoginActivity login = CloudRule.next(MainApplication.getInstance(), LoginActivity.class);
        assertEquals(login.getString(R.string.login_reason_expired), ShadowToast.getTextOfLatestToast());
        // The rejected token is cleared to an empty string, and the cached devices are dropped.
        assertEquals("", AppPrefs.getInstance().getAppToken());
        assertNull(MainApplication.getInstance().getDeviceCache().get("sw0001"));
    }

    @Test
    public void rejectedTokenOnTheMainScreenLeadsToLogin() {
        cloud.login();
        Standin.expireToken(Standin.UID);
        // The main screen is built after the token is already invalid, so its own loading calls
        // meet the rejection.
        MainActivity main = CloudRule.main(0);

        CloudRule.next(MainApplication.getInstance(), LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginElsewhereLogsOut() {
        cloud.login();
        MainActivity main = CloudRule.main(0);

        Standin.notice(Standin.UID, Standin.json("cmd", "login", "uId", Standin.UID));

        CloudRule.next(MainApplication.getInstance(), LoginActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", AppPrefs.getInstance().getAppToken());
        assertTrue(main.isFinishing());
    }
}
