/*
 * Adds a settings-menu row titled as alarm messages that opens DeviceRecordActivity for the device
 * cached under the inherited deviceId. The device type decides whether the launch Intent also
 * carries an alarmCode extra. The row reuses the same single-row layout as the other menu items,
 * and only the title differs.
 */
package com.elralio.smarthome.ui.device.menu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

public class AlarmRecordItem extends DeviceItemView {

    private View configItem;

    public AlarmRecordItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText("报警消息");
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // A missing cache entry, for example before setDeviceId has been called, makes the tap
            // a no-op.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // The four listed types open the record screen with only type and deviceId. Every
                // other type also gets alarmCode Dev0701. For example, type LC_DH launches without
                // alarmCode, while a type outside the list, or a null type, launches with it.
                if (TextUtils.equals("CM_DH", device.type) || TextUtils.equals("CM_DH7", device.type) || TextUtils.equals("LC_DH", device.type) || TextUtils.equals("CA_LC3", device.type)) {
                    getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", deviceId));
                } else {
                    getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", deviceId)
                            .putExtra("alarmCode", "Dev0701"));
                }
            }
        }
    }
}
