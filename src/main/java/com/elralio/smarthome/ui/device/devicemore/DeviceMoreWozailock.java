/*
 * Shows a notification switch for the device and keeps it in step with the server's push setting.
 * setDeviceId stores the id and fetches the push info. Only a successful fetch enables the switch
 * and sets it from the first record's pushFlag. A tap sends the inverse of the last confirmed
 * value. Success flips isPush to match the switch, and failure puts the switch back to isPush and
 * shows the server message.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.PushApiUnit;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;

public class DeviceMoreWozailock extends AbstractDeviceMoreView {
    /**
     * Tag for the loading dialog, used for both showing and dismissing it.
     */
    private static final String GET_DATA = "get_push_data";
    private SwitchCompat switch_notification;
    /**
     * Last value confirmed by the server, not what the switch shows; it is false until a fetch
     * reports otherwise.
     */
    private boolean isPush;

    public DeviceMoreWozailock(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreWozailock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreWozailock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == switch_notification) {
            // The cast needs the view to sit in an Activity context; any other context type throws
            // ClassCastException.
            DialogUtil.showLoadingDialog((Activity) getContext(), GET_DATA);
            // Uses the same third argument, 1, as the read in getPushInfo.
            PushApiUnit.getInstance().setDevicePushInfo(deviceId, !isPush, 1, new CommonApiListener<Object>() {
                @Override
                public void onSuccess(Object bean) {
                    isPush = !isPush;
                    DialogUtil.dismissDialog((Activity) getContext(), GET_DATA);
                }

                @Override
                public void onFail(int code, String msg) {
                    // The tap has already flipped the switch on screen, so it is set back to the
                    // unchanged isPush.
                    switch_notification.setChecked(isPush);
                    DialogUtil.dismissDialog((Activity) getContext(), GET_DATA);
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_switch, this, true);
        switch_notification = findViewById(R.id.switch_notification);
        switch_notification.setOnClickListener(this);
        // Stays disabled until getPushInfo succeeds, so no toggle is sent before the current value
        // is known.
        switch_notification.setEnabled(false);
    }

    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
        // super runs first so the deviceId field is set before the fetch reads it; each call
        // fetches again.
        getPushInfo();
    }

    private void getPushInfo() {
        PushApiUnit.getInstance().getDevicePushInfo(deviceId, 1, new CommonApiListener<UserPushInfo>() {
            @Override
            public void onSuccess(UserPushInfo bean) {
                switch_notification.setEnabled(true);
                // A null or empty list enables the switch but leaves both it and isPush as they
                // were.
                if (bean.pushInfos != null && bean.pushInfos.size() > 0) {
                    UserPushInfo.UserPushInfoBean pushInfo = bean.pushInfos.get(0);
                    // Any nonzero pushFlag counts as on; for example, 2 reads as true.
                    isPush = pushInfo.pushFlag != 0;
                    switch_notification.setChecked(isPush);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
}
