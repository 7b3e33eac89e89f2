/*
 * Robolectric tests of where SplashActivity routes on start. Without a stored login it first shows
 * PrivacyAgreementDialog and then starts LoginActivity. With a login and flag 4 already set it
 * shows no dialog and starts MainActivity. The splash routes only after a delay, so next advances
 * the main looper until an activity start is recorded.
 */
package com.elralio.smarthome.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.PrivacyAgreementDialog;
import com.elralio.smarthome.util.FlagUtil;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public CloudRule cloud = new CloudRule();

    /** What the splash starts; it routes at least 1 s (looper time) after its start. */
    private static Intent next(SplashActivity splash) {
        CloudRule.waitFor(() -> {
            // Each poll moves looper time on by 100 ms, so about ten polls cover the 1 s delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // The peek above only checks for a start; getNextStartedActivity takes the intent off the
        // queue.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsPrivacyDialogAndWithoutTokenReachesLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyAgreementDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_active).performClick();
        assertFalse(dialog.isShowing());
        // Accepting the dialog stores flag 4.
        assertTrue(FlagUtil.hasFlag(4));

        Intent next = next(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void withStoredTokenStartReachesMain() {
        cloud.login();
        // Flag 4 is set before the splash is built, so it starts with the agreement already
        // accepted and shows no dialog.
        FlagUtil.setFlag(4, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
