/*
 * Adds an unlock-record row to the device-more screen; a tap opens DeviceRecordActivity for the
 * current device, passing its type, its deviceId and a fixed eventId of LockOpenNotification.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;

/**
 * 设备详情-门锁开锁数据
 */
public class DeviceMoreUnlockRecord extends AbstractDeviceMoreView {

    private View item_wifi_config;

    public DeviceMoreUnlockRecord(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreUnlockRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreUnlockRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        // The cached device only gates the launch and supplies the type; with no cache entry for
        // deviceId nothing opens. Unlike the doorbell row, the fixed value goes under the eventId
        // key, not alarmCode.
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                        .putExtra("type", device.type)
                        .putExtra("deviceId", deviceId)
                        .putExtra("eventId", "LockOpenNotification"));
            }
        }
    }

    /**
     * Inflates the shared row layout and makes this view the row's click listener; it runs in
     * every constructor, before any tap.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(R.string.unlock_record);
    }
}
