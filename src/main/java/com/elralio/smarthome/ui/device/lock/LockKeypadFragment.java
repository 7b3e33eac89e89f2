/*
 * Shows a full-screen numeric keypad, takes a six-digit lock password and sends it as an openLock
 * request over MQTT. initData looks up the device in the application cache using the "deviceId"
 * argument. Each digit tap appends to inputBuffer and redraws the dot count in LockPasswordView.
 * The sixth digit calls submitPassword, which sends the password and then clears the buffer.
 * Unlock results arrive on the main thread as LockOpenEvent, and each handled result shows a
 * success or failure dialog.
 */
package com.elralio.smarthome.ui.device.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.view.LockPasswordView;
import com.elralio.smarthome.ui.device.wozailock.UnlockResultDialog;
import com.elralio.smarthome.command.MqttRequests;
import com.xinqihome.smarthome.R;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockKeypadFragment extends BaseStackFragment {
    private Device device;
    private View layoutTip;
    private View tipHand;
    private LockPasswordView lockPasswordView;
    /**
     * Holds the ten digit keys, which initView finds by their view tags "keypad_item0" through
     * "keypad_item9".
     */
    private View[] keypadItems = new View[10];
    private ImageView deleteButton;
    private TextView unlockButton;
    /**
     * Digits typed so far. The keypad and delete listeners keep its length between 0 and 6.
     */
    private StringBuilder inputBuffer = new StringBuilder(10);

    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The digit comes from the view's tag, not its id. For a tag of "keypad_item7" the
            // prefix is removed, leaving "7" to append.
            String tag = (String) v.getTag();
            if (inputBuffer.length() < 6) {
                tag = tag.replace("keypad_item", "");
                inputBuffer.append(tag);
                // submitPassword clears the buffer and refreshes the count itself, so refreshCount
                // is called only on the other branch.
                if (inputBuffer.length() == 6) {
                    submitPassword();
                } else {
                    refreshCount();
                }
            }
        }
    };

    public LockKeypadFragment() {
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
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
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keypad;
    }

    @Override
    public void initData(Bundle bundle) {
        Bundle arguments = getArguments();
        // Expects the arguments to carry a "deviceId" string. If that id is not in the cache, the
        // fragment pops itself instead of showing the keypad.
        String id = arguments.getString("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(id);
        if (device == null) {
            popFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // The device is read again from the cache on every event. If it has been removed, device
        // becomes null and both event handlers return early from then on.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            return;
        }
        switch (event.action) {
            case 1:
                if (event.device != null) {
                    if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockOpenEvent event) {
        // Only results for this device with keyType 5 are shown. Events for other locks or other
        // key types are ignored.
        if (device == null || !TextUtils.equals(event.thingId, device.deviceId) || event.keyType != 5) {
            return;
        }
        UnlockResultDialog dialog;
        // State 1 shows the success dialog and state 0 shows the failure dialog. Any other state
        // shows nothing.
        switch (event.state) {
            case 1:
                dialog = new UnlockResultDialog(fragmentManager)
                        .setTitleRes(R.string.unlock_success)
                        .setContentText("")
                        .setIconRes(R.mipmap.icon_unlock_success);
                dialog.show();
                break;
            case 0:
                dialog = new UnlockResultDialog(fragmentManager)
                        .setTitleRes(R.string.unlock_failed)
                        .setContentText("")
                        .setIconRes(R.mipmap.icon_unlock_failed);
                dialog.show();
                break;
        }
    }

    /**
     * Sends the password while the device is still cached and clears it straight away; there is
     * no timeout here, unlike LockPasswordDialog.
     */
    private void submitPassword() {
        String password = inputBuffer.toString();
        if (device != null) {
            MqttRequests.sendRequest(LockCommands.buildOpenLockCommand(device.deviceId, password));
        }
        // The buffer is cleared even when the device is null, so the keypad resets after every
        // sixth digit.
        inputBuffer.setLength(0);
        refreshCount();
    }

    @Override
    public void initView() {
        // Emptied here so that a recreated view starts with no dots filled.
        inputBuffer.setLength(0);

        layoutTip = rootView.findViewById(R.id.layout_tip);
        layoutTip.setOnClickListener(this);
        layoutTip.setVisibility(View.GONE);
        tipHand = rootView.findViewById(R.id.iv_tip_hand);

        lockPasswordView = (LockPasswordView) rootView.findViewById(R.id.lockPasswordView);
        for (int i = 0; i < keypadItems.length; i++) {
            keypadItems[i] = rootView.findViewWithTag("keypad_item" + i);
            keypadItems[i].setOnClickListener(keypadListener);
        }
        deleteButton = (ImageView) rootView.findViewById(R.id.keypad_item_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputBuffer.length() > 0) {
                    // Removes only the last digit. When the buffer is empty, the tap does nothing.
                    inputBuffer.setLength(inputBuffer.length() - 1);
                    refreshCount();
                }
            }
        });
        unlockButton = (TextView) rootView.findViewById(R.id.keypad_item_unlock);
        unlockButton.setOnClickListener(this);
        // The unlock button stays invisible because the password is sent automatically on the
        // sixth digit.
        unlockButton.setVisibility(View.INVISIBLE);

        refreshCount();
    }

    @Override
    public void onClickView(View view) {

    }

    private void refreshCount() {
        int count = inputBuffer.length();
        // LockPasswordView shows this number as filled positions, so three typed digits fill
        // three.
        lockPasswordView.setCount(count);
    }
}
