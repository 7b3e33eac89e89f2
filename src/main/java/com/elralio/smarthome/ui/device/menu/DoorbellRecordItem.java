/*
 * Adds a row that opens the doorbell-call history. Tapping it starts DeviceRecordActivity with the
 * cached device's type, the inherited deviceId and the fixed alarmCode Dev0211. Unlike the other
 * record rows, there is no type check here.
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

public class DoorbellRecordItem extends DeviceItemView {

    private View configItem;

    public DoorbellRecordItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText("门铃来电");
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // The lookup only gates the launch: any cached device opens the list, and a null
            // result does nothing.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // The alarmCode extra is fixed for every device type, so DeviceRecordActivity
                // always receives Dev0211 from this row.
                getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                        .putExtra("type", device.type)
                        .putExtra("deviceId", deviceId)
                        .putExtra("alarmCode", "Dev0211"));
            }
        }
    }
}
