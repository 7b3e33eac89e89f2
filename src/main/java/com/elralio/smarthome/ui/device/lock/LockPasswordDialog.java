/*
 * Shows a bottom-sheet dialog with a numeric keypad that sends a six-digit password as an openLock
 * request and reports the result in its title. When the sixth digit is typed, startUnlock sends
 * the request through MqttRequests and schedules a 30-second timeout on a main-thread handler. If
 * a matching LockOpenEvent arrives, it cancels the timeout, clears the input and shows success or
 * failure. If no event arrives first, the timeout clears the input and shows a timed-out message.
 * The dialog registers with EventBus during setup and unregisters when dismissed.
 */
package com.elralio.smarthome.ui.device.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.view.LockPasswordView;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.command.MqttRequests;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockPasswordDialog extends Dialog {
    private TextView titleText;

    private View cancelButton;

    private LockPasswordView passwordView;
    private View[] keypadItems = new View[10];
    private ImageView deleteButton;
    private TextView unlockText;

    private Activity activity;
    private Device device;

    private StringBuilder inputBuffer = new StringBuilder(10);
    /**
     * Bound to the main looper so that the timeout runs on the UI thread and can update views
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (inputBuffer.length() < 6) {
                tag = tag.replace("keypad_item", "");
                inputBuffer.append(tag);
                // The count is refreshed before sending, so all six dots stay filled while the
                // request is pending.
                refreshCount();
                if (inputBuffer.length() == 6) {
                    startUnlock();
                }
            }
        }
    };

    public LockPasswordDialog(Activity activity, Device device) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.device = device;
        // setupDialog builds the view before any key can be pressed, so titleText and passwordView
        // are set before startUnlock or onEvent use them. The dialog is always cancelable.
        setupDialog(true);
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // When the timeout fires, the input is cleared so the user can enter the password
            // again, and the title turns red with the timed-out text.
            inputBuffer.setLength(0);
            refreshCount();

            titleText.setText("开锁失败，请求超时");
            titleText.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
    };

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_unlock_panel, null);

        titleText = (TextView) view.findViewById(R.id.tv_title);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        inputBuffer.setLength(0);
        passwordView = (LockPasswordView) view.findViewById(R.id.lockPasswordView);
        // Limits the indicator to six positions, matching the six-digit limit in keypadListener.
        passwordView.setMaxCount(6);
        for (int i = 0; i < keypadItems.length; i++) {
            keypadItems[i] = view.findViewWithTag("keypad_item" + i);
            keypadItems[i].setOnClickListener(keypadListener);
        }

        deleteButton = (ImageView) view.findViewById(R.id.keypad_item_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputBuffer.length() > 0) {
                    inputBuffer.setLength(inputBuffer.length() - 1);
                    refreshCount();
                }
            }
        });
        unlockText = (TextView) view.findViewById(R.id.keypad_item_unlock);
        unlockText.setVisibility(View.INVISIBLE);
        refreshCount();

        return view;
    }

    private void setupDialog(boolean cancelable) {
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(cancelable);
        Window window = getWindow();
        // If there is no window, the method returns before registering with EventBus, and the
        // dialog then receives no LockOpenEvent results.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);

        EventBus.getDefault().register(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pairs with the register call above, so the dialog stops receiving events once it
                // is dismissed.
                EventBus.getDefault().unregister(LockPasswordDialog.this);
            }
        });
    }

    private void startUnlock() {
        titleText.setText("开锁中...");
        titleText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        String password = inputBuffer.toString();
        MqttRequests.sendRequest(LockCommands.buildOpenLockCommand(device.deviceId, password));

        // Removing the old callback first keeps only one timeout pending. A repeated submission
        // restarts the 30-second window instead of adding a second timer (30 * 1000 = 30000 ms).
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 30 * 1000l);
    }

    private void refreshCount() {
        int count = inputBuffer.length();
        passwordView.setCount(count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockOpenEvent event) {
        // Only events for this device's id with keyType 5 are handled. The device comes from the
        // constructor and is never reassigned.
        if (!TextUtils.equals(event.thingId, device.deviceId) || event.keyType != 5) {
            return;
        }
        // A reply that arrives in time cancels the timeout, so the timeout message cannot
        // overwrite the result shown below.
        handler.removeCallbacks(timeoutRunnable);

        inputBuffer.setLength(0);
        refreshCount();

        switch (event.state) {
            case 1:
                titleText.setText(R.string.unlock_success);
                titleText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                break;
            case 0:
                // A non-empty reason from the event replaces the generic failure text. State 1
                // turns the title to the primary color and state 0 turns it red.
                if (!TextUtils.isEmpty(event.reason)) {
                    titleText.setText(event.reason);
                } else {
                    titleText.setText(R.string.unlock_failed);
                }
                titleText.setTextColor(ContextCompat.getColor(activity, R.color.red));
                break;
        }
    }
}
