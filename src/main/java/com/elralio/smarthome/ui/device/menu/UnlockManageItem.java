/*
 * Adds a lock-menu row that opens key management for the device, sometimes gated by an admin
 * password check. setDeviceId caches the Device and enables or greys out the row depending on
 * whether the lock is online. For LC_DT, LC_KS and LC_WL3 locks, the first click asks for a
 * password of up to 6 characters and sends a check command over MQTT. The reply comes back as a
 * PasswordCheckEvent on EventBus, and a success stores the token and opens DTLockKeysActivity.
 * LC_LS locks open LSLockKeysActivity directly without a token.
 */
package com.elralio.smarthome.ui.device.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.lock.PasswordCheckEvent;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.device.lock.LockCommands;
import com.elralio.smarthome.ui.device.lock.manage.DTLockKeysActivity;
import com.elralio.smarthome.ui.device.lock.manage.LSLockKeysActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnlockManageItem extends DeviceItemView {

    private TextView titleView;
    private View configItem;

    /**
     * Token from the last successful password check. Once set, later clicks skip the password
     * dialog for as long as this view lives.
     */
    private String token;
    /**
     * Snapshot taken from the device cache in setDeviceId. It is not refreshed afterwards, so the
     * online state shown is the one at that moment.
     */
    private Device device;

    public UnlockManageItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        titleView = findViewById(R.id.tv_name);
        titleView.setText(R.string.unlock_manage);

        // Registration happens once, at construction. It is undone in onDetachedFromWindow so
        // EventBus stops holding this view.
        EventBus.getDefault().register(this);
    }

    /**
     * The token is handed to DTLockKeysActivity, which the password-protected lock types use.
     */
    private void openKeysPage(String token) {
        getContext().startActivity(new Intent(getContext(), DTLockKeysActivity.class)
                .putExtra("token", token)
                .putExtra("deviceId", deviceId));
    }

    private void updateLockState() {
        // Before setDeviceId finds a device, the row keeps its default enabled state and colour.
        if (device != null) {
            if (device.isOnLine()) {
                // An offline lock disables the row and greys the title, so no password check or
                // page launch can start.
                configItem.setEnabled(true);
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_title));
            } else {
                configItem.setEnabled(false);
                titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal_light));
            }
        }
    }

    @Override
    public void onItemClick(View view) {
        // Clicks before a device is known, or from other views, are ignored.
        if (view == this.configItem && device != null) {
            if (TextUtils.equals("LC_DT", this.device.type) || TextUtils.equals("LC_KS", this.device.type) || TextUtils.equals("LC_WL3", this.device.type)) {
                // Without a token, the command is only sent here, and the page opens later in
                // onEvent when the reply arrives.
                if (TextUtils.isEmpty(token)) {
                    DialogManager.showEditDialog((Activity) getContext(), "请验证管理员密码", null, null, new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String value) {
                            // An empty entry sends nothing, and the dialog gives no feedback.
                            if (!TextUtils.isEmpty(value)) {
                                MqttRequests.sendRequest(LockCommands.buildCheckPasswordCommand(deviceId, value));
                            }
                        }
                    }).setMaxLength(6).show();
                } else {
                    openKeysPage(token);
                }
            } else if (TextUtils.equals("LC_LS", this.device.type)) {
                // LC_LS goes to its own keys screen without a password check. Any other type does
                // nothing.
                getContext().startActivity(new Intent(getContext(), LSLockKeysActivity.class)
                        .putExtra("deviceId", deviceId));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This unregisters before the superclass detach logic, so no PasswordCheckEvent is
        // delivered to a detached view.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PasswordCheckEvent event) {
        // Replies are only accepted for this deviceId and LC_DT, LC_KS or LC_WL3, the types
        // that ask for the password on click.
        if (this.device != null && TextUtils.equals(event.thingId, deviceId) && (TextUtils.equals("LC_DT", this.device.type) || TextUtils.equals("LC_KS", this.device.type) || TextUtils.equals("LC_WL3", this.device.type))) {
            // State 1 is treated as success. Any other state shows a toast saying the admin
            // password check failed and leaves token unchanged.
            if(event.state == 1) {
                token = event.token;
                openKeysPage(token);
            } else {
                ToastUtil.showToast("管理员密码校验失败");
            }
        }
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        // The lookup may return null, in which case clicks stay inert and updateLockState leaves
        // the row as it is.
        this.device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        updateLockState();
    }
}
