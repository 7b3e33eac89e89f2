package com.elralio.smarthome.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void passwordLoginOpensTheMainScreenWithTheCloudsDevices() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(Standin.PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(Standin.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();

        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Standin.UID, AppPrefs.getInstance().getUserId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0].putExtra("tab", "device")).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> {
            shadowOf(main.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 8;
        });
        assertEquals("客厅灯", MainApplication.getInstance().getDeviceCache().get("sw0001").getAlias());
        assertEquals("客厅", MainApplication.getInstance().getDeviceCache().get("sw0001").getAreaName());
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(Standin.PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();

        CloudRule.settle(1500);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", AppPrefs.getInstance().getAppToken());
    }
}
