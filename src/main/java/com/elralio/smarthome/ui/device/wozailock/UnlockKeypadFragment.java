/*
 * Keypad screen that collects a numeric password and sends an open-lock command for one cached
 * lock. Digit and delete taps edit a shared StringBuilder, and updatePasswordState keeps the dot
 * view and the unlock button in step with its length. Pressing unlock builds the request with
 * LockRequests, sends it over MQTT and clears the input. The result arrives later as a
 * LockOpenEvent, which shows an UnlockResultDialog and then fetches the lock's total open count to
 * fill in its content line. DeviceEvent updates re-read the device from the cache and show the
 * offline tip while the device is not online.
 */
package com.elralio.smarthome.ui.device.wozailock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.api.bean.lock.OpenLockTotalBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.view.LockPasswordView;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnlockKeypadFragment extends BaseStackFragment {
    private ImageView deleteView;
    private TextView unlockButton;
    /**
     * Ten digit keys; key i is found by its view tag "keypad_item" + i, so the digit it types
     * equals its index.
     */
    private View[] keypadItems = new View[10];
    private View layoutTip;
    private View ivTipHand;
    private Animation tipAnimation;
    private LockPasswordView passwordView;

    private Device device;
    /**
     * Digits entered so far. Digit taps stop adding at 8 characters, so the capacity of 10 is
     * never reached.
     */
    private StringBuilder passwordInput = new StringBuilder(10);

    /**
     * Depends on layoutTip, ivTipHand and tipAnimation, which are only assigned in initView, so it
     * must not run before initView has.
     */
    private void setTipVisible(boolean visible) {
        if (visible) {
            layoutTip.setVisibility(View.VISIBLE);
            ivTipHand.startAnimation(tipAnimation);
        } else {
            layoutTip.setVisibility(View.GONE);
            ivTipHand.clearAnimation();
        }
    }

    private View.OnClickListener keypadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The digit comes from the tag with the prefix removed: a tag of "keypad_item7"
            // appends "7". Taps beyond 8 digits are ignored silently.
            String itemTag = (String) view.getTag();
            if (passwordInput.length() < 8) {
                String index = itemTag.replace("keypad_item", "");
                passwordInput.append(index);
                updatePasswordState();
            }
        }
    };

    /**
     * Called after every change to passwordInput. The dot count mirrors the length, and unlock is
     * enabled only from 6 digits up. For example, 5 digits gives a disabled button in the light
     * colour, and 6 digits enables it in the title colour.
     */
    private void updatePasswordState() {
        int length = passwordInput.length();
        passwordView.setCount(length);
        if (length >= 6) {
            unlockButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_title));
            unlockButton.setEnabled(true);
        } else {
            unlockButton.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light));
            unlockButton.setEnabled(false);
        }
    }

    @Override
    public me.yokeyword.fragmentation.anim.FragmentAnimator onCreateFragmentAnimator() {
        return new me.yokeyword.fragmentation.anim.DefaultVerticalAnimator();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keypad;
    }

    @Override
    public void initData(Bundle arguments) {
        // Reads the deviceId that the detail activity put in the arguments. If the device is no
        // longer cached, the fragment pops itself and device stays null.
        String deviceId = getArguments().getString("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            popFragment();
            return;
        }
        // The tip is shown whenever the cached device reports offline.
        setTipVisible(!device.isOnLine());
    }

    @Override
    public void initView() {
        // The detail activity may reuse an existing instance of this fragment, so leftover digits
        // are cleared each time the view is built.
        passwordInput.setLength(0);
        tipAnimation = AnimationUtils.loadAnimation(fragmentManager, R.anim.unlock_tip_hand);
        layoutTip = rootView.findViewById(R.id.layout_tip);
        layoutTip.setOnClickListener(this);
        ivTipHand = rootView.findViewById(R.id.iv_tip_hand);
        passwordView = rootView.findViewById(R.id.lockPasswordView);
        for (int i = 0; i < keypadItems.length; i++) {
            keypadItems[i] = rootView.findViewWithTag("keypad_item" + i);
            keypadItems[i].setOnClickListener(keypadClickListener);
        }
        deleteView = rootView.findViewById(R.id.keypad_item_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting with no digits is a no-op. Otherwise only the last digit is removed.
                if (passwordInput.length() > 0) {
                    passwordInput.setLength(passwordInput.length() - 1);
                    updatePasswordState();
                }
            }
        });
        unlockButton = rootView.findViewById(R.id.keypad_item_unlock);
        unlockButton.setOnClickListener(this);
        // Starts with zero dots and a disabled unlock button.
        updatePasswordState();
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
    public void onClickView(View view) {
        if (view == unlockButton) {
            // The button is only enabled at 6 to 8 digits, so that is the length sent. The input
            // is cleared right after sending, so the next attempt starts empty, whatever the lock
            // replies.
            String request = LockRequests.buildOpenLockRequest(device.deviceId, device.type, passwordInput.toString());
            MqttRequests.sendRequest(request);
            passwordInput.setLength(0);
            updatePasswordState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // If the device has left the cache, the old reference is kept and the event is ignored.
        // Otherwise the fresh cached object replaces it before the action is checked.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) return;
        device = cached;
        boolean online = false;
        // Action 0 refreshes the tip from this device's own state whatever the event carries.
        // Action 1 does so only when the event names this device. Every other action leaves the
        // tip as it is.
        switch (event.action) {
            case 0:
                online = device.isOnLine();
                break;
            case 1:
                if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    online = device.isOnLine();
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        setTipVisible(!online);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockOpenEvent event) {
        // Only open events for this lock with key type 5 are handled. Events from other locks or
        // other key types fall through with no dialog.
        if (!TextUtils.equals(event.thingId, device.deviceId) || event.keyType != 5) {
            return;
        }
        // State 1 shows the success dialog and state 0 the failure dialog. Any other state shows
        // nothing.
        if (event.state == 1) {
            // 开锁成功
            UnlockResultDialog dialog = new UnlockResultDialog(fragmentManager);
            dialog.setTitleRes(R.string.unlock_success)
                    .setContentText("")
                    .setIconRes(R.mipmap.icon_unlock_success)
                    .show();
            // The dialog is already showing with empty content. A failed count request leaves it
            // that way, and a successful one fills in the device alias and the returned open
            // count.
            DeviceRepository.getInstance().fetchOpenLockTotal(device.deviceId, new ResultCallback<OpenLockTotalBean>() {
                @Override
                public void onFailure(int code, String message) {

                }

                @Override
                public void onSuccess(OpenLockTotalBean result) {
                    dialog.setContentText("这是" + device.getAlias() + "的第" + result.openLockTotal + "次开启");
                }
            });
        } else if(event.state == 0) {
            new UnlockResultDialog(fragmentManager)
                    .setTitleRes(R.string.unlock_failed)
                    .setContentText("")
                    .setIconRes(R.mipmap.icon_unlock_failed)
                    .show();
        }
    }
}
