/*
 * Implements an on-screen keypad for unlocking a lock with a numeric password. Digit taps append
 * to a buffer capped at eight digits. The delete key removes the last digit, and the unlock key is
 * enabled only once six digits are entered. Pressing unlock publishes an openLock command and
 * clears the buffer; the result arrives later as a LockOpenEvent, which opens a success or failure
 * dialog. An offline tip is shown or hidden from the cached device's online state at startup and
 * on each matching DeviceEvent. initData relies on the views found in initView.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.lock.OpenLockTotalBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.support.view.LockPasswordView;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WozailockKeypadFragment extends BaseStackFragment {
    /**
     * Digit taps beyond this length are ignored by keypadOnClickListener.
     */
    private static final int MAX_PASSWORD_LENGTH = 8;
    /**
     * The unlock key is enabled from this length upward.
     */
    private static final int MIN_PASSWORD_LANGTH = 6;
    private Device device;
    private View layout_tip;
    private View iv_tip_hand;
    private Animation animation_tip;
    private LockPasswordView lockPasswordView;
    /**
     * Holds the ten digit keys, where index i is the key tagged "keypad_item" + i and so stands
     * for digit i.
     */
    private View[] keypad_item = new View[10];
    private TextView keypad_item_unlock;
    private ImageView keypad_item_delete;
    /**
     * Holds the typed digits as characters; the capacity of 10 covers the eight-digit maximum.
     */
    private StringBuilder stringBuilder = new StringBuilder(10);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_keypad;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    @Override
    public void initView() {
        // Clears the buffer so a re-created view starts with no digits.
        stringBuilder.setLength(0);
        animation_tip = AnimationUtils.loadAnimation(fragmentManager, R.anim.unlock_tip_hand);
        layout_tip = rootView.findViewById(R.id.layout_tip);
        layout_tip.setOnClickListener(this);
        iv_tip_hand = rootView.findViewById(R.id.iv_tip_hand);
        lockPasswordView = (LockPasswordView) rootView.findViewById(R.id.lockPasswordView);
        for (int i = 0; i < keypad_item.length; i++) {
            // Each of the ten tags must exist in the layout, or the next line has no view to
            // attach the listener to.
            keypad_item[i] = rootView.findViewWithTag("keypad_item" + i);
            keypad_item[i].setOnClickListener(keypadOnClickListener);
        }
        keypad_item_delete = (ImageView) rootView.findViewById(R.id.keypad_item_delete);
        keypad_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A delete on an empty buffer does nothing.
                if (stringBuilder.length() > 0) {
                    stringBuilder.setLength(stringBuilder.length() - 1);
                    updateInputStatus();
                }
            }
        });
        keypad_item_unlock = (TextView) rootView.findViewById(R.id.keypad_item_unlock);
        keypad_item_unlock.setOnClickListener(this);

        // The buffer is empty at this point, so the unlock key starts disabled and greyed.
        updateInputStatus();
    }

    private View.OnClickListener keypadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (stringBuilder.length() < MAX_PASSWORD_LENGTH) {
                // Removing the prefix leaves the digit, e.g. the tag "keypad_item7" appends "7".
                tag = tag.replace("keypad_item", "");
                stringBuilder.append(tag);
                updateInputStatus();
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String deviceId = arguments.getString("deviceId");
        // The device is looked up in the application's cache; if it is absent the page closes
        // before any tip is shown.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            popFragment();
            return;
        }
        showTip(!device.isOnLine());
    }

    private void showTip(boolean isShow) {
        if (isShow) {
            layout_tip.setVisibility(View.VISIBLE);
            // The hand animation runs only while the tip is visible and is cleared when it is
            // hidden.
            iv_tip_hand.startAnimation(animation_tip);
        } else {
            layout_tip.setVisibility(View.GONE);
            iv_tip_hand.clearAnimation();
        }
    }

    @Override
    public void onClickView(View view) {
        // layout_tip also routes here, but only the unlock key has an action.
        if (view == keypad_item_unlock) {
            // This step is reachable only with six to eight digits, because updateInputStatus
            // disables the key below six.
            String content = WozailockCmdHelper.createUnlockCmd(device.deviceId, device.type, stringBuilder.toString());
            PublishHelper.publishRequest(content);
            // The buffer is cleared right after publishing, so the digits are gone before the
            // lock's result arrives.
            stringBuilder.setLength(0);
            updateInputStatus();
        }
    }

    private void updateInputStatus() {
        int length = stringBuilder.length();
        lockPasswordView.setCount(length);
        // For example, five digits leave the key disabled with the light colour, while a sixth
        // digit enables it with the title colour.
        if (length >= MIN_PASSWORD_LANGTH) {
            keypad_item_unlock.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_title));
            keypad_item_unlock.setEnabled(true);
        } else {
            keypad_item_unlock.setTextColor(ContextCompat.getColor(fragmentManager, R.color.text_normal_light));
            keypad_item_unlock.setEnabled(false);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // The cache is read again because the Device object may have been replaced; if it is gone,
        // the last known device is kept and the event is ignored.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null)
            return;
        device = cached;

        // action 0: all devices refreshed, action 1: a single device refreshed
        if (deviceEvent.action == 0) {
            showTip(!device.isOnLine());
        } else if (deviceEvent.action == 1) {
            // A single-device event that names no device is dropped.
            if (deviceEvent.device == null)
                return;
            // Only a refresh of this lock changes the tip; refreshes of other devices are ignored.
            if (TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                showTip(!device.isOnLine());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockOpenEvent event) {
        // Events are handled only for this lock with keyType 5. A state of 1 shows success, 0
        // shows failure, and any other state shows nothing.
        if (TextUtils.equals(event.thingId, device.deviceId) && event.keyType == 5) {
            if (event.state == 1) {
                // The dialog opens at once with empty content; the unlock count is added later,
                // and if that request fails the content stays empty.
                UnlockResultDialog unlockResultDialog = new UnlockResultDialog(fragmentManager);
                unlockResultDialog.setTitleRes(R.string.unlock_success)
                        .setContentText("")
                        .setIconRes(R.mipmap.icon_unlock_success).show();
                DeviceApiUnit.getInstance().getOpenLockTotal(device.deviceId, new CommonApiListener<OpenLockTotalBean>() {
                    @Override
                    public void onSuccess(OpenLockTotalBean data) {
                        // The content combines the lock's alias with the returned openLockTotal.
                        // For example, a total of 12 fills in the count as 12.
                        unlockResultDialog.setContentText("这是" + device.getAlias() + "的第" + data.openLockTotal + "次开启");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {

                    }
                });
            } else if (event.state == 0) {
                // A failed unlock shows its dialog without requesting the count.
                new UnlockResultDialog(fragmentManager).setTitleRes(R.string.unlock_failed)
                        .setContentText("")
                        .setIconRes(R.mipmap.icon_unlock_failed).show();
            }
        }
    }
}
