/*
 * Adds an unlock-management row to the device-more screen whose tap leads to a lock's key
 * management, with an admin password check for some lock types. setDeviceId caches the Device and
 * greys out the row when the device is offline. For LC_DT, LC_KS and LC_WL3, a tap with no stored
 * token opens a six-character edit dialog whose input is published as a verify request. The reply
 * arrives later on the main thread as a PasswordCheckEvent through EventBus, and a success stores
 * its token and opens DTLockKeysActivity; LC_LS goes straight to LSLockKeysActivity. The view
 * registers with EventBus in initView and unregisters when detached.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.lock.PasswordCheckEvent;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.device.lock.LockCmdHelper;
import com.elralio.smarthome.ui.device.lock.manage.DTLockKeysActivity;
import com.elralio.smarthome.ui.device.lock.manage.LSLockKeysActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceMoreLockKeyManage extends AbstractDeviceMoreView {

    private View item_wifi_config;
    private TextView tv_name;
    /**
     * Set only in setDeviceId and null until then; every tap and every event is ignored while it
     * is null.
     */
    private Device device;
    /**
     * Filled from a successful PasswordCheckEvent; once set, later taps skip the dialog for the
     * rest of this view's life, since nothing here clears it.
     */
    private String token;//密码验证通过的管理员token

    public DeviceMoreLockKeyManage(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreLockKeyManage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreLockKeyManage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config && device != null) {
            if(TextUtils.equals("LC_DT", device.type)
                    || TextUtils.equals("LC_KS", device.type)
                    || TextUtils.equals("LC_WL3", device.type)){
                if(TextUtils.isEmpty(token)) {
                    DialogUtil.getEditDialog((Activity) getContext(), "请验证管理员密码", null, null, new EditDialog.OnEditConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            // Empty input publishes nothing, so no PasswordCheckEvent follows and
                            // no page opens; on non-empty input, navigation happens in onEvent,
                            // not here.
                            if(!TextUtils.isEmpty(content)){
                                PublishHelper.publishRequest(LockCmdHelper.createVerifyAdminPasswordCmd(deviceId, content));
                            }
                        }
                    }).setMaxLength(6).show();
                }else{
                    toKeysManage(token);
                }
            }else if(TextUtils.equals("LC_LS", device.type)){
                getContext().startActivity(new Intent(getContext(), LSLockKeysActivity.class)
                    .putExtra("deviceId", deviceId));
            }
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(R.string.unlock_manage);
        // Subscribes as soon as the view is built, so a verify reply can arrive before
        // setDeviceId; the null check on device in onEvent covers that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        // The device is captured once here and its online state is not re-read, so the row's
        // enabled state reflects the moment the id was set.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        updateView();
    }

    private void toKeysManage(String token){
        getContext().startActivity(new Intent(getContext(), DTLockKeysActivity.class)
                .putExtra("token", token)
                .putExtra("deviceId", deviceId));
    }

    /**
     * A null device leaves the row as inflated. Offline disables the row, and a disabled view does
     * not dispatch taps to its click listener.
     */
    private void updateView(){
        if(device != null){
            if(device.isOnLine()){
                item_wifi_config.setEnabled(true);
                tv_name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_title));
            }else{
                item_wifi_config.setEnabled(false);
                tv_name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal_light));
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
    /**
     * Replies for other devices or other lock types are dropped by the filter. A state of 1 counts
     * as success; any other value shows a failure toast and leaves token unset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PasswordCheckEvent event) {
        // Covers the same lock types whose click sends the verify request.
        if(device != null && TextUtils.equals(event.thingId, deviceId)
                && (TextUtils.equals("LC_DT", device.type) || TextUtils.equals("LC_KS", device.type)
                || TextUtils.equals("LC_WL3", device.type))){
            if(event.state == 1){
                // The assignment inside the call both caches the token for later taps and hands it
                // to the key page.
                toKeysManage(token = event.token);
            }else{
                ToastUtil.showToast("管理员密码校验失败");
            }
        }

    }
}
