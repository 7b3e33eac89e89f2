/*
 * Exercises lock screens against devices on the backend. It covers keypad unlocking, the
 * admin-password gate to the key list with one key deleted, the same gate for an LC_WL3 lock, a
 * camera lock's alarm records and its video call. Deeper screens are reached through the device's
 * more page and its menu items, and dialogs are read through ShadowDialog. Each step therefore
 * waits for its dialog or screen before using it.
 */
package com.elralio.smarthome.ui.device.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.testsupport.CloudRule;
import com.elralio.smarthome.testsupport.Standin;
import com.elralio.smarthome.testsupport.Views;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.DeviceScreens;
import com.elralio.smarthome.ui.device.lock.manage.DTLockKeysActivity;
import com.elralio.smarthome.ui.device.menu.AlarmRecordItem;
import com.elralio.smarthome.ui.device.menu.UnlockManageItem;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.talletro.webrtc.ViEAndroidGLES20;
import com.xinqihome.smarthome.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    /**
     * Opens a fresh detail screen for lk0001, presses unlock, taps the keypad key tagged for each
     * digit and returns the title of the dialog that follows. ShadowDialog is reset first, so the
     * dialog awaited is the one this attempt opened, not one left from an earlier call. For 123456
     * the keys tapped are keypad_item1 through keypad_item6.
     */
    private String unlock(String password) {
        ShadowDialog.reset();
        DTLockDetailActivity screen = DeviceScreens.open("lk0001", DTLockDetailActivity.class);
        screen.findViewById(R.id.btn_unlock).performClick();
        View keypad = screen.findViewById(R.id.layout_container);
        // The keypad keys are looked up only after the unlock press and waited for, since they are
        // not there before it.
        CloudRule.waitFor(() -> keypad.findViewWithTag("keypad_item1") != null);
        for (char digit : password.toCharArray()) {
            keypad.findViewWithTag("keypad_item" + digit).performClick();
        }
        CloudRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        return title.getText().toString();
    }

    @Test
    public void keypadOpensTheLockOnlyWithItsPassword() {
        cloud.login();
        // Each attempt opens its own screen, so the wrong code tried first has no bearing on the
        // second result.
        assertEquals("开锁失败", unlock("654321"));
        assertEquals("开锁成功", unlock("123456"));
    }

    @Test
    public void adminPasswordOpensTheKeysWhereOneIsDeleted() {
        cloud.login();
        DeviceMoreActivity moreScreen = DeviceScreens.more(DeviceScreens.open("lk0001", DTLockDetailActivity.class));
        // The unlock-management item is found by its class in the more page's view tree, and its
        // inner item view takes the click.
        Views.find(moreScreen.getWindow().getDecorView(), UnlockManageItem.class).findViewById(R.id.item_wifi_config).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("123456");
        dialog.findViewById(R.id.btn_dialog_active).performClick();
        // Confirming the admin password must start the keys activity from the more page; next
        // returns it for the list checks.
        DTLockKeysActivity keysScreen = CloudRule.next(moreScreen, DTLockKeysActivity.class);
        RecyclerView list = keysScreen.findViewById(R.id.rv_list);
        // three role headers plus the admin's password and the family member's fingerprint
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 5);

        // the family member's key (below the admin header, the admin and the user header) is deleted on the lock
        Views.holder(list, 3).itemView.findViewById(R.id.item_content).performClick();
        CloudRule.click(keysScreen.findViewById(R.id.btn_delete));
        // Five rows minus the deleted key leaves four, and the lock's keys array on the backend
        // drops to one entry, the admin's password.
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(1, Standin.thing("lk0001").getJSONArray("keys").size());
    }

    @Test
    public void adminPasswordOpensTheKeysOfAWl3Lock() {
        Standin.addThing("LC_WL3", "wl0001", "门锁", "a001", null, new JSONObject());
        cloud.login();
        DeviceMoreActivity moreScreen = DeviceScreens.more(DeviceScreens.open("wl0001", DTLockDetailActivity.class));
        Views.find(moreScreen.getWindow().getDecorView(), UnlockManageItem.class).findViewById(R.id.item_wifi_config).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("123456");
        dialog.findViewById(R.id.btn_dialog_active).performClick();
        CloudRule.next(moreScreen, DTLockKeysActivity.class);
    }

    @Test
    public void cameraLockListsItsAlarms() {
        Standin.addThing("LC_KS", "ks0001", "猫眼锁", "a001", null, new JSONObject());
        cloud.login();
        // The alarm is set after login and before the screens open, so the record list must hold
        // exactly one entry.
        Standin.property("ks0001", "Alarm", 1, "AlarmCode", "Dev0701");
        DeviceMoreActivity moreScreen = DeviceScreens.more(DeviceScreens.open("ks0001", WLCameraLockDetailActivity.class));
        Views.find(moreScreen.getWindow().getDecorView(), AlarmRecordItem.class).findViewById(R.id.item_wifi_config).performClick();
        RecyclerView list = CloudRule.next(moreScreen, DeviceRecordActivity.class).findViewById(R.id.rv_list);
        CloudRule.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * The lock camera's video goes through the talletro RTC library (its native stand-in, stubs/native).
     * Robolectric gives the video view no GL surface: the test does the GL thread's part (size, draws).
     */
    @Test
    public void cameraLockPlaysItsVideo() {
        Standin.addThing("LC_KS", "ks0001", "猫眼锁", "a001", null, new JSONObject());
        cloud.login();
        WLCameraLockDetailActivity screen = DeviceScreens.open("ks0001", WLCameraLockDetailActivity.class);
        ViEAndroidGLES20 video = (ViEAndroidGLES20) ((ViewGroup) screen.findViewById(R.id.layout_video_container)).getChildAt(0);
        video.onSurfaceChanged(null, 640, 360);
        screen.findViewById(R.id.btn_play).performClick();
        // SIP account from the cloud, RTC set up, then (after half a second) the account registers
        CloudRule.waitFor(() -> {
            // Each poll advances the main looper by 100 ms so the delayed registration can run;
            // PowerSwitch stays null on the backend until the screen writes it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Standin.prop("ks0001", "PowerSwitch") != null;
        });
        assertEquals("1", Standin.prop("ks0001", "PowerSwitch"));

        // the lock's camera registers, the call is placed, and the renderer reports its first frame
        Standin.event("ks0001", "CameraRegisterNotification", Standin.json("registerStatus", 1));
        CloudRule.waitFor(() -> {
            // Each poll draws one frame, as the GL thread would, until the status overlay is gone.
            video.onDrawFrame(null);
            return screen.findViewById(R.id.layout_status).getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, screen.findViewById(R.id.layout_play).getVisibility());
        // the call speed, polled after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The speed label must read 64KB/s once the looper has run past the 3 s poll.
        assertEquals("64KB/s", ((TextView) screen.findViewById(R.id.tv_speed)).getText().toString());

        // after two minutes of video the stream is stopped and the play button is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_play).getVisibility());
        // PowerSwitch back at 0 on the backend, together with the visible play button, marks the
        // stream as stopped.
        assertEquals("0", Standin.prop("ks0001", "PowerSwitch"));
    }
}
