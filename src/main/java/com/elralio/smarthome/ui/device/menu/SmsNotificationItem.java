/*
 * Adds a switch row that turns SMS push on or off for one device, backed by PushRepository.
 * setDeviceId starts getPushInfo, which first loads the user's push settings per product type.
 * Only when the configured product type has a non-zero pushFlag does it mark pushConfigured and
 * then load this device's own flag into pushEnabled. A click either shows a hint (product push not
 * configured) or calls togglePush. pushEnabled holds the last confirmed server state, and the
 * switch is reset to it whenever a request fails or is refused.
 */
package com.elralio.smarthome.ui.device.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.elralio.smarthome.api.PushRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.Map;

public class SmsNotificationItem extends DeviceItemView {
    private SwitchCompat switchView;
    /**
     * Product key used to pick an entry from the user's push list. The constructor always
     * overwrites this default.
     */
    private String productType = "security";
    /**
     * Set only when the user's entry for productType has a non-zero pushFlag. It decides whether a
     * click toggles or shows the hint.
     */
    private boolean pushConfigured;
    /**
     * Last flag confirmed by the server for this device. The visible switch is rolled back to this
     * value on any failure.
     */
    private boolean pushEnabled;

    public SmsNotificationItem(Context context, String productType) {
        super(context);
        this.productType = productType;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_switch, this, true);
        switchView = findViewById(R.id.switch_notification);
        switchView.setOnClickListener(this);
        // Stays disabled until the product-level push list loads, so the user cannot toggle before
        // the state is known.
        switchView.setEnabled(false);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText(R.string.sms_notification);
    }

    private void getPushInfo() {
        // Both requests share the dialog tag get_push_data, so showing and dismissing must use the
        // same tag.
        DialogManager.showLoading((Activity) getContext(), "get_push_data");
        PushRepository.getInstance().loadPushInfo(2, new ResultCallback<UserPushInfo>() {
            @Override
            public void onFailure(int code, String message) {
                // The switch stays disabled after a failed load, so the row cannot be toggled
                // until the settings are reloaded.
                switchView.setChecked(pushEnabled);
                DialogManager.dismissDialog((Activity) getContext(), "get_push_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(UserPushInfo result) {
                switchView.setEnabled(true);
                DialogManager.dismissDialog((Activity) getContext(), "get_push_data");
                if (result.pushInfos != null && result.pushInfos.size() > 0) {
                    Map<String, UserPushInfo.UserPushInfoBean> productPushMap = new HashMap<>();
                    // Entries are keyed by productType. If two entries share a type, the later one
                    // in the list wins.
                    for (UserPushInfo.UserPushInfoBean bean : result.pushInfos) {
                        productPushMap.put(bean.productType, bean);
                    }
                    // 获取到产品对应的推送信息
                    if (productPushMap.containsKey(productType)) {
                        UserPushInfo.UserPushInfoBean productPushInfo = productPushMap.get(productType);
                        // A flag of zero, or a missing entry, leaves pushConfigured false, so
                        // clicks only show the hint.
                        if (productPushInfo != null && productPushInfo.pushFlag != 0) {
                            pushConfigured = true;
                            // This nested request fills pushEnabled. Its failure is ignored, which
                            // leaves pushEnabled false and the switch unchecked.
                            PushRepository.getInstance().loadThingPushInfo(deviceId,  2, new ResultCallback<UserPushInfo>() {
                                @Override
                                public void onFailure(int code, String message) {
                                    // do nothing
                                }

                                @Override
                                public void onSuccess(UserPushInfo result) {
                                    switchView.setEnabled(true);
                                    if (result.pushInfos != null && result.pushInfos.size() > 0) {
                                        // 取单个设备的短信推送
                                        UserPushInfo.UserPushInfoBean thingPushInfo = result.pushInfos.get(0);
                                        // Only the first entry of the per-device list is read. Any
                                        // non-zero flag counts as enabled.
                                        pushEnabled = thingPushInfo.pushFlag != 0;
                                        switchView.setChecked(pushEnabled);
                                    }
                                }
                            });
                            // Returning here skips the fallback below so it cannot overwrite the
                            // switch before the per-device reply arrives.
                            return;
                        }
                    }
                }
                // Reached when product push is not configured, which shows the unchanged
                // pushEnabled, false unless set earlier.
                switchView.setChecked(pushEnabled);
            }
        });
    }

    private void togglePush() {
        DialogManager.showLoading((Activity) getContext(), "get_push_data");
        // The request asks for the opposite of the confirmed state. SwitchCompat has already
        // flipped itself on the click, so the UI shows the requested value while waiting.
        PushRepository.getInstance().setThingPushFlag(deviceId, !pushEnabled, 2, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String message) {
                // On failure the switch is reset to the confirmed state. Example: with pushEnabled
                // false, a tap shows on, and a failure turns it back off.
                switchView.setChecked(pushEnabled);
                DialogManager.dismissDialog((Activity) getContext(), "get_push_data");
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(Object result) {
                // The confirmed state changes only after the server accepts. The switch already
                // shows the new value from the click.
                pushEnabled = !pushEnabled;
                DialogManager.dismissDialog((Activity) getContext(), "get_push_data");
            }
        });
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.switchView) {
            if (!this.pushConfigured) {
                // The click has already toggled the switch, so it is put back before the hint
                // explains that product SMS push must be enabled first.
                switchView.setChecked(pushEnabled);
                DialogManager.showConfirmDialog((Activity) getContext(), null, getContext().getString(R.string.enable_device_sms_push_tip), getContext().getString(R.string.i_know));
            } else {
                togglePush();
            }


        }
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        // Every new deviceId triggers a fresh load of both the product-level and the device-level
        // push state.
        getPushInfo();
    }
}
