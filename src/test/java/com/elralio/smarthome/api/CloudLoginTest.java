package com.elralio.smarthome.api;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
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
        // The login answer arrives on another thread, so the next activity is known only after
        // CloudRule.next has run the main looper until one is started.
        login.findViewById(R.id.btn_login).performClick();

        MainActivity main = CloudRule.next(login, MainActivity.class);
        assertEquals(Standin.UID, AppPrefs.getInstance().getUserId());
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // Index 1 of the bottom bar is the devices tab; the list fills asynchronously, so the
        // count is polled for up to ten seconds.
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        CloudRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        assertEquals("客厅", MainApplication.getInstance().getDeviceCache().get("sw0001").getAreaName());
    }
}
