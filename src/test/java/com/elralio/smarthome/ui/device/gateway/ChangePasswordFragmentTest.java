/*
 * Walks the gateway password change, reached from the device's more page, through its rules. A new
 * password equal to the old one is rejected with a toast, and so is a weak one, with nothing
 * stored. A valid one is stored on the backend as its MD5 hash. A later attempt with a wrong old
 * password fails and leaves that hash unchanged.
 */
package com.elralio.smarthome.ui.device.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.elralio.smarthome.util.Md5;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Fills the old, new and repeated fields and presses next. It does not wait, so callers read
     * or wait on the toast themselves.
     */
    private static void submit(DeviceMoreActivity more, String old, String password, String again) {
        ((EditText) more.findViewById(R.id.et_password_old)).setText(old);
        ((EditText) more.findViewById(R.id.et_password_new)).setText(password);
        ((EditText) more.findViewById(R.id.et_password_new2)).setText(again);
        CloudRule.click(more.findViewById(R.id.btn_next));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndAStrongNewOne() {
        Standin.addThing("GW_WL04", "gw0002", "网关2", null, null, Standin.json());
        cloud.login();
        GatewayDetailActivity screen = DeviceScreens.open("gw0002", GatewayDetailActivity.class);
        DeviceMoreActivity more = DeviceScreens.more(screen);
        more.findViewById(R.id.layout_custom).findViewById(R.id.item_wifi_config).performClick();
        CloudRule.waitFor(() -> more.findViewById(R.id.et_password_old) != null);

        submit(more, "abc123", "abc123", "abc123");
        // The first two rejections are read without waiting, unlike the later ones that wait on a
        // backend answer.
        assertEquals("新密码不能与旧密码相同！", ShadowToast.getTextOfLatestToast());
        submit(more, "abc123", "123456", "123456");
        assertEquals(more.getString(R.string.password_set_tip_weak_password), ShadowToast.getTextOfLatestToast());
        // The gateway still has no password field, so neither rejected attempt stored anything.
        assertNull(Standin.thing("gw0002").getString("password"));

        submit(more, "abc123", "pass1234", "pass1234");
        CloudRule.waitFor(() -> more.getString(R.string.change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Md5.md5("pass1234"), Standin.thing("gw0002").getString("password"));

        CloudRule.click(more.findViewById(R.id.layout_custom).findViewById(R.id.item_wifi_config));
        CloudRule.waitFor(() -> more.findViewById(R.id.et_password_old) != null);
        // wrong1 is not the stored old password, so the change fails and the hash stays the one
        // for pass1234.
        submit(more, "wrong1", "other5678", "other5678");
        CloudRule.waitFor(() -> more.getString(R.string.change_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Md5.md5("pass1234"), Standin.thing("gw0002").getString("password"));
    }
}
