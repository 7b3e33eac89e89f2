package com.elralio.smarthome.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.UserApi;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.view.bottombar.BottomBar;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.login.BindPhoneFragment;
import com.elralio.smarthome.ui.login.LoginActivity;
import com.elralio.smarthome.ui.login.ResetPasswordActivity;
import com.elralio.smarthome.ui.main.MainActivity;
import com.elralio.smarthome.ui.main.MineFragment;
import com.xinqihome.smarthome.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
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

    @After
    public void noWechat() {
        System.clearProperty("umeng.weixin.openid");
    }

    /** The test user logged in as the login screen leaves him: session and account info. */
    private void login() {
        cloud.login();
        UserBean[] user = new UserBean[1];
        UserApi.getInstance().fetchUserInfo(new ResultCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                user[0] = result;
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        CloudRule.waitFor(() -> user[0] != null);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void click(View v) {
        CloudRule.settle(550);
        v.performClick();
    }

    private static JSONObject user(String uid) {
        return ((JSONObject) Standin.call("_test/dump", null)).getJSONObject("users").getJSONObject(uid);
    }

    @Test
    public void editNicknameAvatarAndPassword() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.bottomBar)).setCurrentItem(3);
        CloudRule.settle(200);
        main.findFragment(MineFragment.class).getView().findViewById(R.id.btn_edit).performClick();
        UserInfoActivity info = open(main, UserInfoActivity.class);
        assertEquals(Standin.PHONE, ((TextView) info.findViewById(R.id.tv_user_id)).getText().toString());

        click(info.findViewById(R.id.item_edit_nickname));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_dialog_content)).setText("小明");
        edit.findViewById(R.id.btn_dialog_active).performClick();
        TextView nick = info.findViewById(R.id.tv_user_nickname);
        CloudRule.waitFor(() -> "小明".equals(nick.getText().toString()));
        assertEquals("小明", user(Standin.UID).getString("nick"));

        // avatar: album -> crop -> upload
        click(info.findViewById(R.id.item_edit_avatar));
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_choose_portrait_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(info.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        CloudRule.waitFor(() -> !user(Standin.UID).getString("avatar").isEmpty()
                && JSONObject.parseObject(AppPrefs.getInstance().getCurrentAccountInfo()).getString("avatar").startsWith("http"));

        // change password: the reset pages for the account's own phone
        click(info.findViewById(R.id.item_edit_password));
        ResetPasswordActivity reset = open(info, ResetPasswordActivity.class);
        CloudRule.settle(200);
        EditText phone = reset.findFragment(BindPhoneFragment.class).getView().findViewById(R.id.et_phonenumber);
        assertEquals(Standin.PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());
    }

    @Test
    public void logOutFromSettings() {
        login();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.btn_logout));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();

        Intent[] next = new Intent[1];
        CloudRule.waitFor(() -> (next[0] = shadowOf(MainApplication.getInstance()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("", AppPrefs.getInstance().getAppToken());
        assertFalse(AppPrefs.getInstance().isLogin());
    }

    @Test
    public void bindAndUnbindWechat() {
        System.setProperty("umeng.weixin.openid", "wx-open-2");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(wechat);
        login();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.item_third_party));
        ThirdPartyConfigActivity config = open(settings, ThirdPartyConfigActivity.class);
        SwitchCompat wechatSwitch = config.findViewById(R.id.switch_wechat);
        CloudRule.waitFor(wechatSwitch::isEnabled);
        assertFalse(wechatSwitch.isChecked());

        click(wechatSwitch);
        CloudRule.waitFor(() -> Standin.table("openUsers").size() == 1);
        assertEquals(Standin.UID, Standin.table("openUsers").getJSONObject(0).getString("uid"));
        CloudRule.waitFor(wechatSwitch::isChecked);

        click(wechatSwitch);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.waitFor(() -> Standin.table("openUsers").isEmpty());
        assertFalse(wechatSwitch.isChecked());
    }
}
