/*
 * Adds an SMS push switch to the device-more screen and keeps it in step with the server through
 * PushApiUnit. setDeviceId starts the load: the type-level setting for productType is fetched
 * first. Only if that type's push flag is on is the per-device flag fetched and shown. A tap
 * either reverts the switch and shows a notice, when type-level push is off, or sends the inverted
 * per-device flag and keeps isPush in line with the result. Both loading dialogs share the
 * GET_DATA tag, so each dismiss closes the dialog that was shown.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.PushApiUnit;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;

import java.util.HashMap;

/**
 * 设备详情-短信推送
 */
public class DeviceMoreSmsPush extends AbstractDeviceMoreView {

    private static final String GET_DATA = "get_push_data";

    /**
     * Key looked up in the type-level push list; the (Context, String) constructor overwrites this
     * default before initView runs.
     */
    private String productType = "security";
    private SwitchCompat switch_notification;
    private boolean isTypePushOpen;//type service 是否开着
    /**
     * Last per-device flag confirmed by the server; the switch is reset to it whenever a change is
     * refused or not allowed.
     */
    private boolean isPush;//新modify推送属性

    public DeviceMoreSmsPush(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreSmsPush(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreSmsPush(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DeviceMoreSmsPush(Context context, String productType) {
        super(context);
        this.productType = productType;
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        // By the time this runs the switch has already toggled itself, so setChecked(isPush)
        // undoes the user's tap.
        if (v == switch_notification) {
            if(!isTypePushOpen){
                switch_notification.setChecked(isPush);
                DialogUtil.showNoticeDialog((Activity) getContext(), null, getContext().getString(R.string.enable_device_sms_push_tip), getContext().getString(R.string.i_know));
            }else{
                // Example: isPush is false and the tap shows the switch on; the request sends
                // true, success makes isPush true, and failure puts the switch back off.
                modifyPushInfo();
            }
        }
    }

    private void modifyPushInfo() {
        DialogUtil.showLoadingDialog((Activity) getContext(), GET_DATA);
        // The code 2 is the same value passed to both fetch calls in getPushInfo.
        PushApiUnit.getInstance().setDevicePushInfo(deviceId, !isPush, 2, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                isPush = !isPush;
                DialogUtil.dismissDialog((Activity) getContext(), GET_DATA);
            }

            @Override
            public void onFail(int code, String msg) {
                switch_notification.setChecked(isPush);
                DialogUtil.dismissDialog((Activity) getContext(), GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_switch, this, true);
        switch_notification = findViewById(R.id.switch_notification);
        switch_notification.setOnClickListener(this);
        // Kept disabled until the type-level fetch succeeds, so no tap can act on state that has
        // not loaded.
        switch_notification.setEnabled(false);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(R.string.sms_notification);
    }


    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        getPushInfo();
    }

    private void getPushInfo() {
        DialogUtil.showLoadingDialog((Activity) getContext(), GET_DATA);
        PushApiUnit.getInstance().getTypePushInfo(2, new CommonApiListener<UserPushInfo>() {
            @Override
            public void onSuccess(UserPushInfo bean) {
                switch_notification.setEnabled(true);
                DialogUtil.dismissDialog((Activity) getContext(), GET_DATA);
                // Entries are keyed by productType; if two share a key, the later one in the list
                // wins.
                if (bean.pushInfos != null && bean.pushInfos.size() > 0) {
                    HashMap<String, UserPushInfo.UserPushInfoBean> infoMap = new HashMap<>();
                    for (UserPushInfo.UserPushInfoBean infoBean : bean.pushInfos) {
                        infoMap.put(infoBean.productType, infoBean);
                    }
                    if (infoMap.containsKey(productType)) {
                        UserPushInfo.UserPushInfoBean infoBean = infoMap.get(productType);
                        // A pushFlag of 0 leaves isTypePushOpen false and falls through to show
                        // isPush, so taps then only bring up the notice.
                        if(infoBean != null && infoBean.pushFlag != 0){
                            isTypePushOpen = true;
                            PushApiUnit.getInstance().getDevicePushInfo(deviceId, 2, new CommonApiListener<UserPushInfo>() {
                                @Override
                                public void onSuccess(UserPushInfo bean) {
                                    switch_notification.setEnabled(true);
                                    if (bean.pushInfos != null && bean.pushInfos.size() > 0) {
                                        UserPushInfo.UserPushInfoBean infoBean = bean.pushInfos.get(0);
                                        isPush = infoBean.pushFlag != 0;
                                        switch_notification.setChecked(isPush);
                                    }
                                }
                                // A failed device fetch is ignored: the switch was already enabled
                                // above and keeps its current checked state.
                                @Override
                                public void onFail(int code, String msg) {
                                }
                            });
                            // Returns early so the fallback below does not overwrite the switch
                            // before the device flag arrives.
                            return;
                        }
                    }
                }
                switch_notification.setChecked(isPush);
            }

            @Override
            public void onFail(int code, String msg) {
                switch_notification.setChecked(isPush);
                DialogUtil.dismissDialog((Activity) getContext(), GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }
}
