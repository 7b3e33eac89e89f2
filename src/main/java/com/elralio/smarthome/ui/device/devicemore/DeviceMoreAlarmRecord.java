/*
 * Provides an alarm-messages row on the device "more" screen that opens DeviceRecordActivity for
 * the current device. The device is looked up in the application's device cache by the inherited
 * deviceId, and nothing happens if it is not found. The listed camera types open the record screen
 * without an alarm code. Every other type also passes the alarmCode extra shown below.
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
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;

public class DeviceMoreAlarmRecord extends AbstractDeviceMoreView {
    private View item_wifi_config;

    public DeviceMoreAlarmRecord(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreAlarmRecord(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreAlarmRecord(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Camera types: CM_DH, CM_DH7, LC_DH and CA_LC3. Only type and deviceId are sent.
                if (TextUtils.equals("CM_DH", device.type) ||
                        TextUtils.equals("CM_DH7", device.type) ||
                        TextUtils.equals("LC_DH", device.type) ||
                        TextUtils.equals("CA_LC3", device.type)
                ) {
                    // 摄像机
                    getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", deviceId));
                } else {
                    // Non-camera types get the same screen plus a fixed alarmCode extra. The
                    // deviceId passed is this view's field, not the cached device's own id.
                    getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", deviceId)
                            .putExtra("alarmCode", "Dev0701"));
                }
            }
        }
    }

    /**
     * Reuses the shared single-row layout and gives it the alarm-messages label.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config .setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText("报警消息");
    }
}
