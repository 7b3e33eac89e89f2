/*
 * Robolectric tests of the mine tab and its settings: editing the nickname and avatar and reaching
 * the password change, logging out, and binding and unbinding WeChat. Results are checked on both
 * sides: in the screens, and in the account data that user reads from the _test/dump call.
 */
package com.elralio.smarthome.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.login.BindPhoneFragment;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.login.ResetPasswordActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.MineFragment;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountMineTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Takes the users map from the dump and returns the entry for uid as JSON; the tests read nick
     * and avatar from it.
     */
    private static JSONObject user(String uid) {
        return ((JSONObject) Standin.call("_test/dump", null)).getJSONObject("users").getJSONObject(uid);
    }

    @Test
    public void editNicknameAvatarAndPassword() throws Exception {
        cloud.login();
        MainActivity main = CloudRule.main(3);
        main.findFragment(MineFragment.class).getView().findViewById(R.id.btn_edit).performClick();
        UserInfoActivity info = CloudRule.next(main, UserInfoActivity.class);
        // The user id row shows the account's phone, Standin.PHONE.
        assertEquals(Standin.PHONE, ((TextView) info.findViewById(R.id.tv_user_id)).getText().toString());

        info.findViewById(R.id.item_edit_nickname).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_dialog_content)).setText("小明");
        // Confirming the nickname dialog must change both the label and the stored nick.
        edit.findViewById(R.id.btn_dialog_active).performClick();
        TextView nick = info.findViewById(R.id.tv_user_nickname);
        CloudRule.waitFor(() -> "小明".equals(nick.getText().toString()));
        assertEquals("小明", user(Standin.UID).getString("nick"));

        // avatar: album -> crop -> upload
        CloudRule.click(info.findViewById(R.id.item_edit_avatar));
        // Choosing the album starts an ACTION_PICK request for a result, which the test answers
        // itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_choose_portrait_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 40 by 30 JPEG in the cache directory, so the crop step has a picture it can
        // decode.
        File picture = new File(info.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Handing back the picked file makes the screen start the crop activity for a result.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop activity is actually run with that intent, and its own result code and intent
        // are passed back, so the screen receives what the crop produced.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Both sides must change: the account's stored avatar becomes non-empty, and the locally
        // saved account info gets an avatar URL starting with http.
        CloudRule.waitFor(() -> !user(Standin.UID).getString("avatar").isEmpty()
                && JSONObject.parseObject(AppPrefs.getInstance().getCurrentAccountInfo()).getString("avatar").startsWith("http"));

        // change password: the reset pages for the account's own phone
        CloudRule.click(info.findViewById(R.id.item_edit_password));
        // Changing the password opens the reset flow, with the phone field filled with the
        // account's phone and locked.
        ResetPasswordActivity reset = CloudRule.next(info, ResetPasswordActivity.class);
        // Waits for the fragment's view, since the phone field does not exist before it.
        CloudRule.waitFor(() -> reset.findFragment(BindPhoneFragment.class) != null && reset.findFragment(BindPhoneFragment.class).getView() != null);
        EditText phone = reset.findFragment(BindPhoneFragment.class).getView().findViewById(R.id.et_phonenumber);
        assertEquals(Standin.PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());
    }

    @Test
    public void logOutFromSettings() {
        cloud.login();
        MainActivity main = CloudRule.main(3);
        // Logging out asks for confirmation; once confirmed, the login screen is expected to be
        // started from the application.
        main.findFragment(MineFragment.class).getView().findViewById(R.id.item_settings).performClick();
        SettingsActivity settings = CloudRule.next(main, SettingsActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();

        CloudRule.next(MainApplication.getInstance(), LoginActivity.class);
        // The token is emptied and the app no longer counts as logged in.
        assertEquals("", AppPrefs.getInstance().getAppToken());
        assertFalse(AppPrefs.getInstance().isLogin());
        // Back on the login screen leaves the app: the signed-in screens are closed
        assertTrue(main.isFinishing() && settings.isFinishing());
    }

    @Test
    public void bindAndUnbindWechat() {
        cloud.login();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_third_party).performClick();
        ThirdPartyConfigActivity config = CloudRule.next(settings, ThirdPartyConfigActivity.class);
        SwitchCompat wechatSwitch = config.findViewById(R.id.switch_wechat);
        // Taps are made only once the switch is enabled, and at that point it must show no
        // binding.
        CloudRule.waitFor(wechatSwitch::isEnabled);
        assertFalse(wechatSwitch.isChecked());

        CloudRule.click(wechatSwitch); // WeChat not installed: nothing is bound
        assertFalse(wechatSwitch.isChecked());

        // With a WeChat answer now set, a tap binds: one openUsers row appears, owned by
        // Standin.UID.
        CloudRule.wechat("openid", "wx-open-2");
        CloudRule.click(wechatSwitch);
        CloudRule.waitFor(() -> Standin.table("openUsers").size() == 1);
        assertEquals(Standin.UID, Standin.table("openUsers").getJSONObject(0).getString("uid"));
        CloudRule.waitFor(wechatSwitch::isChecked);

        // Turning the switch off asks for confirmation; confirming removes the row and unchecks
        // the switch.
        CloudRule.click(wechatSwitch);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.waitFor(() -> Standin.table("openUsers").isEmpty());
        assertFalse(wechatSwitch.isChecked());
    }
}
