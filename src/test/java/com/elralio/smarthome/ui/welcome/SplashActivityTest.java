package com.elralio.smarthome.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.main.DeviceFragment;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.PrivacyAgreementDialog;
import com.elralio.smarthome.ui.main.SmartHomeFragment;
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

    @Test
    public void firstStartShowsPrivacyDialogAndWithoutTokenReachesLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyAgreementDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_dialog_active).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(FlagUtil.hasFlag(4));

        // device registration answers on another thread; the splash routes at least 1 s after start
        CloudRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void withStoredTokenStartReachesMainWithItsFourTabs() {
        cloud.login();
        FlagUtil.setFlag(4, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        CloudRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        CloudRule.settle(300);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(SmartHomeFragment.class.getName());
        Fragment devices = main.getSupportFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
        assertTrue(home.isVisible());
        assertTrue(devices.isHidden());

        ViewGroup bottomBar = main.findViewById(R.id.bottomBar);
        assertEquals(4, bottomBar.getChildCount());
        bottomBar.getChildAt(1).performClick();
        assertTrue(devices.isVisible());
        assertTrue(home.isHidden());
        RecyclerView deviceList = devices.getView().findViewById(R.id.rv_device_list);
        assertTrue(deviceList.getAdapter().getItemCount() > 0);
    }
}
