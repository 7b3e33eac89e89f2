/*
 * A full-screen fragment with a ten-digit keypad that sends a six-digit unlock password to one
 * lock and shows the lock's reply in a dialog. The lock is looked up in the application's device
 * cache using the "deviceId" argument, and the fragment closes itself if no lock is found. Each
 * digit is added to a shared buffer, and the password dots show its length. At the sixth digit the
 * buffer is turned into an openLock command, published and cleared. Lock results arrive as
 * EventBus events on the main thread.
 */
package com.elralio.smarthome.ui.device.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.support.view.LockPasswordView;
import com.elralio.smarthome.ui.device.wozailock.UnlockResultDialog;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DTLockKeypadFragment extends BaseStackFragment {

    /**
     * Number of digits that fills the buffer and sends the unlock command.
     */
    private static final int MAX_PASSWORD_LENGTH = 6;
    private Device device;
    private View layout_tip;
    private View iv_tip_hand;
    private LockPasswordView lockPasswordView;

    /**
     * The ten digit keys are found by the tags "keypad_item0" to "keypad_item9", so index i is the
     * key for digit i.
     */
    private View[] keypad_item = new View[10];
    private ImageView keypad_item_delete;
    private TextView keypad_item_unlock;
    /**
     * Digits typed so far. The keypad listener keeps it at six or fewer.
     */
    private StringBuilder stringBuilder = new StringBuilder(10);

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    @Override
    public void initView() {
        // Start with an empty buffer so a rebuilt view does not show leftover digits.
        stringBuilder.setLength(0);

        layout_tip = rootView.findViewById(R.id.layout_tip);
        layout_tip.setOnClickListener(this);
        layout_tip.setVisibility(View.GONE);
        iv_tip_hand = rootView.findViewById(R.id.iv_tip_hand);
        lockPasswordView = rootView.findViewById(R.id.lockPasswordView);

        for (int i = 0; i < keypad_item.length; ++i) {
            // The digit is carried in the tag itself, and the keypad listener reads it back from
            // there. A layout without one of these tags makes this line throw.
            keypad_item[i] = rootView.findViewWithTag("keypad_item" + i);
            keypad_item[i].setOnClickListener(keypadOnClickListener);
        }
        keypad_item_delete = rootView.findViewById(R.id.keypad_item_delete);
        keypad_item_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete does nothing on an empty buffer, so the length never goes below zero.
                if (stringBuilder.length() > 0) {
                    stringBuilder.setLength(stringBuilder.length() - 1);
                    updateInputStatus();
                }
            }
        });
        keypad_item_unlock = rootView.findViewById(R.id.keypad_item_unlock);
        keypad_item_unlock.setOnClickListener(this);
        // The unlock key stays hidden because the command is sent by itself when the sixth digit
        // is typed.
        keypad_item_unlock.setVisibility(View.INVISIBLE);

        updateInputStatus();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Expects arguments that contain "deviceId". The lock object comes from the shared cache,
        // not from the arguments.
        String deviceId = getArguments().getString("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (null == device) {
            popFragment();
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keypad;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Turns the key's tag into its digit, for example "keypad_item7" becomes "7". Presses after
     * the sixth digit are ignored. The sixth digit calls unlock(), which updates the dots itself,
     * so only shorter inputs update them here.
     */
    private View.OnClickListener keypadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (stringBuilder.length() < MAX_PASSWORD_LENGTH) {
                tag = tag.replace("keypad_item", "");
                stringBuilder.append(tag);
                if (stringBuilder.length() == MAX_PASSWORD_LENGTH) {
                    unlock();
                } else {
                    updateInputStatus();
                }
            }
        }
    };

    /**
     * Sends the buffer as the password, then clears it right away. The dots reset without waiting
     * for the lock to answer, and any reply shows up later through the LockOpenEvent handler.
     */
    private void unlock() {
        String unlockCmd = LockCmdHelper.createUnlockCmd(device.deviceId, stringBuilder.toString());
        PublishHelper.publishRequest(unlockCmd);
        stringBuilder.setLength(0);
        updateInputStatus();
    }

    /**
     * The password view gets only the number of digits, never the digits themselves.
     */
    private void updateInputStatus() {
        int length = stringBuilder.length();
        lockPasswordView.setCount(length);
    }

    /**
     * Swaps in the newest cached copy of this lock. If the cache no longer has the lock, the old
     * object is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // 从缓存刷新设备
        Device cachedDevice = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cachedDevice == null) {
            return;
        }
        device = cachedDevice;
        if (deviceEvent.action == 0) {

        } else if (deviceEvent.action == 1) {
            if (deviceEvent.device == null) {
                return;
            }
            if (TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {

            }
        }
    }

    /**
     * Handles only events whose thingId matches this lock and whose keyType is 5. State 1 shows
     * the success dialog and state 0 shows the failure dialog, both with empty content text. Any
     * other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockOpenEvent lockOpenEvent) {
        if (TextUtils.equals(lockOpenEvent.thingId, device.deviceId)) {
            if (lockOpenEvent.keyType == 5) {
                if (lockOpenEvent.state == 1) {
                    UnlockResultDialog unlockResultDialog = new UnlockResultDialog(fragmentManager);
                    unlockResultDialog.setTitleRes(R.string.unlock_success)
                            .setContentText("")
                            .setIconRes(R.mipmap.icon_unlock_success).show();
                } else if (lockOpenEvent.state == 0) {
                    UnlockResultDialog unlockResultDialog = new UnlockResultDialog(fragmentManager);
                    unlockResultDialog.setTitleRes(R.string.unlock_failed)
                            .setContentText("")
                            .setIconRes(R.mipmap.icon_unlock_failed).show();
                }
            }
        }
    }
}
