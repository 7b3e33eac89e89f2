package com.elralio.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.welcome.SplashActivity;
import com.elralio.smarthome.util.FlagUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private static Intent nextActivity() {
        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> (next[0] = shadowOf(MainApplication.getInstance()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void rejectedTokenAtStartLeadsToLogin() {
        cloud.login();
        Standin.expireToken(Standin.UID);
        FlagUtil.setFlag(4, true);

        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppPrefs.getInstance().getAppToken());
        assertEquals(null, MainApplication.getInstance().getDeviceCache().get("sw0001"));
    }

    @Test
    public void loginElsewhereLogsOut() {
        cloud.login();

        Standin.notice(Standin.UID, Standin.json("cmd", "login", "uId", Standin.UID));

        Intent next = nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppPrefs.getInstance().getAppToken());
    }
}
