/*
 * Provides a snapshot and recording history row on the device "more" screen. A tap looks up the
 * current device in the application's device cache. For the supported camera types it opens
 * CaptureVideoRecordActivity with the device type and the inherited deviceId. A missing device or
 * any other type makes the tap do nothing.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.device.lorreno.record.CaptureVideoRecordActivity;

public class DeviceMoreCaptureVideoRecord extends AbstractDeviceMoreView {
    private View item_wifi_config;

    public DeviceMoreCaptureVideoRecord(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreCaptureVideoRecord(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreCaptureVideoRecord(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Five camera types are accepted, CM_HK among them. A type missing from this list
                // gets no screen at all.
                if (TextUtils.equals("CM_DH", device.type) ||
                        TextUtils.equals("CM_DH7", device.type) ||
                        TextUtils.equals("CM_HK", device.type) ||
                        TextUtils.equals("LC_DH", device.type) ||
                        TextUtils.equals("CA_LC3", device.type)
                ) {
                    // Sends this view's deviceId field, not the cached device's own id.
                    getContext().startActivity(new Intent(getContext(), CaptureVideoRecordActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", deviceId)
                    );
                }
            }
        }
    }

    /**
     * Uses the shared single-row layout with a snapshot/recording history label.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config .setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText("抓拍/录像记录");
    }
}
