/*
 * A bottom sheet dialog with a six-digit keypad that sends an unlock password to one lock and
 * shows progress and the result in its title. It registers with EventBus when it is built and
 * unregisters when it is dismissed. When the sixth digit is typed, the title switches to an
 * in-progress message, an openLock command is published and a 30-second timeout starts. A matching
 * LockOpenEvent or the timeout, whichever comes first, clears the input and shows the outcome. The
 * digits stay in the buffer while the request is pending.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.view.LockPasswordView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnlockPanelDialog extends Dialog {

    private static final int MAX_PASSWORD_LENGTH = 6;
    /**
     * 30 × 1000 = 30,000 ms of waiting for a lock reply before the request counts as failed.
     */
    private static final long UNLOCK_TIMEOUT = 30*1000;
    private Activity activity;
    private Device device;
    private View btn_cancel;
    private TextView tv_title;
    private LockPasswordView lockPasswordView;
    /**
     * Bound to the main looper, so the timeout task changes views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private View[] keypad_item = new View[10];
    private ImageView keypad_item_delete;
    private TextView keypad_item_unlock;
    /**
     * Digits typed so far. It is full, and so blocks new input, from the sixth digit until a reply
     * or timeout clears it.
     */
    private StringBuilder stringBuilder = new StringBuilder(10);

    public UnlockPanelDialog(Activity activity, Device device) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.device = device;
        initDialog(true);
    }

    private void initDialog(boolean cancelAble){
        // The width is the screen width and the height is -1, which is MATCH_PARENT.
        setContentView(initContentView(),new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity),-1));
        setCancelable(cancelAble);
        Window dialogWindow = getWindow();
        // If there is no window, this returns before the gravity, EventBus registration and
        // dismiss listener are set up.
        if(dialogWindow==null){
            return;
        }
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Each registration is paired with the unregister in the dismiss listener below, so a
        // dismissed dialog no longer gets lock events.
        EventBus.getDefault().register(this);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().unregister(UnlockPanelDialog.this);
            }
        });
    }

    private View initContentView(){
        View rootView = View.inflate(activity, R.layout.dialog_unlock_panel, null);
        tv_title = rootView.findViewById(R.id.tv_title);
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        stringBuilder.setLength(0);

        lockPasswordView = rootView.findViewById(R.id.lockPasswordView);
        // Tells the password view how many dots make a full password.
        lockPasswordView.setMaxCount(MAX_PASSWORD_LENGTH);

        for (int i = 0; i < keypad_item.length; ++i) {
            keypad_item[i] = rootView.findViewWithTag("keypad_item" + i);
            keypad_item[i].setOnClickListener(keypadOnClickListener);
        }
        keypad_item_delete = rootView.findViewById(R.id.keypad_item_delete);
        keypad_item_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.setLength(stringBuilder.length() - 1);
                    updateInputStatus();
                }
            }
        });
        keypad_item_unlock = rootView.findViewById(R.id.keypad_item_unlock);
        keypad_item_unlock.setVisibility(View.INVISIBLE);

        updateInputStatus();
        return rootView;
    }

    private View.OnClickListener keypadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // Presses are ignored once six digits are in, which also blocks typing while a request
            // is pending.
            if (stringBuilder.length() < MAX_PASSWORD_LENGTH) {
                tag = tag.replace("keypad_item", "");
                stringBuilder.append(tag);
                // The count is updated before unlock() so the sixth dot appears.
                updateInputStatus();
                if (stringBuilder.length() == MAX_PASSWORD_LENGTH) {
                    unlock();
                }
            }
        }
    };

    private void unlock() {
        tv_title.setText("开锁中...");
        tv_title.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));
        String unlockCmd = LockCmdHelper.createUnlockCmd(device.deviceId, stringBuilder.toString());
        PublishHelper.publishRequest(unlockCmd);

        // Removing the task before posting keeps at most one timeout pending.
        handler.removeCallbacks(unlockTimeoutTask);
        handler.postDelayed(unlockTimeoutTask,UNLOCK_TIMEOUT);
    }

    /**
     * Runs only if no matching lock event cancelled it within 30 seconds. It clears the digits so
     * the user can try again and shows the timeout text in red.
     */
    private Runnable unlockTimeoutTask=new Runnable() {
        @Override
        public void run() {
            stringBuilder.setLength(0);
            updateInputStatus();
            tv_title.setText("开锁失败，请求超时");
            tv_title.setTextColor(ContextCompat.getColor(activity,R.color.red));
        }
    };

    private void updateInputStatus() {
        int length = stringBuilder.length();
        lockPasswordView.setCount(length);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockOpenEvent lockOpenEvent) {
        // Only events for this lock with keyType 5 are handled.
        if (TextUtils.equals(lockOpenEvent.thingId, device.deviceId)) {
            if (lockOpenEvent.keyType == 5) {
                // A matching reply stops the timeout and clears the input, whatever its state.
                handler.removeCallbacks(unlockTimeoutTask);
                stringBuilder.setLength(0);
                updateInputStatus();

                if (lockOpenEvent.state == 1) {
                    tv_title.setText(R.string.unlock_success);
                    tv_title.setTextColor(ContextCompat.getColor(activity,R.color.colorPrimary));

                } else if (lockOpenEvent.state == 0) {
                    // On failure, the event's reason is shown when it is not empty, and the
                    // generic failure string otherwise.
                    if(!TextUtils.isEmpty(lockOpenEvent.reason)){
                        tv_title.setText(lockOpenEvent.reason);
                    }else{
                        tv_title.setText(R.string.unlock_failed);
                    }
                    tv_title.setTextColor(ContextCompat.getColor(activity,R.color.red));

                }
            }
        }
    }
}
