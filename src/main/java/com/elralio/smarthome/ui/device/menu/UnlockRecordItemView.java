/*
 * Menu row that reuses the Wi-Fi configuration row layout, relabelled as unlock record. When
 * tapped, it looks the device up in the cache and opens the device record screen with the device's
 * type, its id and the event id "LockOpenNotification". If the device is not in the cache, the tap
 * does nothing.
 */
package com.elralio.smarthome.ui.device.menu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

public class UnlockRecordItemView extends DeviceItemView {
    private View wifiConfigView;

    public UnlockRecordItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        wifiConfigView = findViewById(R.id.item_wifi_config);
        wifiConfigView.setOnClickListener(this);
        // The shared layout's name label is overwritten so the row reads as the unlock record
        // entry.
        TextView name = (TextView) findViewById(R.id.tv_name);
        name.setText(R.string.unlock_record);
    }

    @Override
    public void onItemClick(View view) {
        if (view == wifiConfigView) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                getContext().startActivity(
                        new Intent(getContext(), DeviceRecordActivity.class)
                                .putExtra("type", device.type)
                                .putExtra("deviceId", deviceId)
                                .putExtra("eventId", "LockOpenNotification"));
            }
        }
    }
}
