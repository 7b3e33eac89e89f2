package com.elralio.smarthome.ui.device.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.elralio.smarthome.ui.device.lock.manage.DTLockKeysActivity;
import com.elralio.smarthome.ui.device.menu.UnlockManageItem;
import com.talletro.sdk.android.ipc.rtcv2.event.CallStateEvent;
import com.talletro.sdk.android.ipc.rtcv2.event.code.CallState;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private String unlock(String password) {
        DTLockDetailActivity screen = DeviceScreens.open("lk0001", DTLockDetailActivity.class);
        screen.findViewById(R.id.btn_unlock).performClick();
        CloudRule.settle(100);
        View keypad = screen.findViewById(R.id.layout_container);
        for (char digit : password.toCharArray()) {
            keypad.findViewWithTag("keypad_item" + digit).performClick();
        }
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        return title.getText().toString();
    }

    @Test
    public void keypadOpensTheLock() {
        cloud.login();
        assertEquals("开锁成功", unlock("123456"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        cloud.login();
        assertEquals("开锁失败", unlock("654321"));
    }

    @Test
    public void adminPasswordOpensTheKeysWhereOneIsDeleted() {
        cloud.login();
        DTLockDetailActivity screen = DeviceScreens.open("lk0001", DTLockDetailActivity.class);
        Intent more = new Intent(screen, DeviceMoreActivity.class).putExtra("deviceId", "lk0001");
        DeviceMoreActivity moreScreen = Robolectric.buildActivity(DeviceMoreActivity.class, more).setup().get();
        UnlockManageItem item = find(moreScreen.getWindow().getDecorView(), UnlockManageItem.class);
        item.findViewById(R.id.item_wifi_config).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("123456");
        dialog.findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.waitFor(() -> shadowOf(moreScreen).peekNextStartedActivity() != null);

        Intent keys = shadowOf(moreScreen).getNextStartedActivity();
        assertEquals(DTLockKeysActivity.class.getName(), keys.getComponent().getClassName());
        DTLockKeysActivity keysScreen = Robolectric.buildActivity(DTLockKeysActivity.class, keys).setup().get();
        RecyclerView list = keysScreen.findViewById(R.id.rv_list);
        // three role headers plus the admin's password and the family member's fingerprint
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 5);

        // the family member's key (below the admin header, the admin and the user header) is deleted on the lock
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_content).performClick();
        CloudRule.settle(600);
        keysScreen.findViewById(R.id.btn_delete).performClick();
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(1, Standin.thing("lk0001").getJSONArray("keys").size());
    }

    /**
     * The lock camera's video goes through the talletro RTC library; its native side (the device-side
     * renderer) is not on this host, so its native methods run as Robolectric's no-op stand-ins.
     */
    @Test
    @Config(instrumentedPackages = "com.talletro")
    public void cameraLockPlaysItsVideo() {
        Standin.addThing("LC_KS", "ks0001", "猫眼锁", "a001", null, new JSONObject());
        cloud.login();
        WLCameraLockDetailActivity screen = DeviceScreens.open("ks0001", WLCameraLockDetailActivity.class);
        screen.findViewById(R.id.btn_play).performClick();
        // SIP account from the cloud, RTC set up, then (after half a second) the account registers
        CloudRule.settle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        CloudRule.waitFor(() -> Standin.thing("ks0001").getJSONObject("props").getJSONObject("PowerSwitch") != null);
        assertEquals(1, Standin.thing("ks0001").getJSONObject("props").getJSONObject("PowerSwitch").getIntValue("value"));

        // the lock's camera registers, the call is placed, and the renderer reports the first frame
        Standin.event("ks0001", "CameraRegisterNotification", Standin.json("registerStatus", 1));
        CloudRule.settle(1000);
        EventBus.getDefault().post(new CallStateEvent("", CallState.STATE_VIDEO_INCOMING.getCode(), 200));
        CloudRule.settle(100);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_status).getVisibility());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
