/*
 * Adds a row to the device-more screen that, when tapped, opens DeviceRecordActivity for the
 * current device, passing its type, deviceId and a fixed alarmCode extra.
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

public class DeviceMoreDoorbellRecord extends AbstractDeviceMoreView {

    private View item_wifi_config;

    public DeviceMoreDoorbellRecord(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreDoorbellRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreDoorbellRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        // The cache lookup only gates the launch and supplies the type; the id extra comes from
        // the inherited deviceId, which is also the cache key. If no device is cached for that id,
        // nothing opens.
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                getContext().startActivity(new Intent(getContext(), DeviceRecordActivity.class)
                        .putExtra("type", device.type)
                        .putExtra("deviceId", deviceId)
                        .putExtra("alarmCode", "Dev0211"));
            }
        }
    }

    /**
     * Reuses the shared row layout; unlike the other rows here, the label is a fixed literal
     * rather than a string resource.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText("门铃来电");
    }
}
