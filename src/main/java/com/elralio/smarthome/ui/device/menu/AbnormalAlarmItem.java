/*
 * Adds a row to a device's settings menu that opens the abnormal-alarm fragment inside the hosting
 * DeviceMoreActivity. The constructor inflates a one-row layout and makes the row the click
 * target. On a tap, onItemClick reads the inherited deviceId and looks the device up in the
 * application's device cache. It then hands the device's id and type to the fragment as arguments.
 */
package com.elralio.smarthome.ui.device.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.wozailock.alarm.AbnormalAlarmFragment;
import com.xinqihome.smarthome.R;

public class AbnormalAlarmItem extends DeviceItemView {

    private View configItem;

    public AbnormalAlarmItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText(R.string.abnormal_alarm);
    }

    @Override
    public void onItemClick(View view) {
        // Only the inflated row reacts, so any other view routed to this handler is ignored.
        if (view == this.configItem) {
            // If setDeviceId has not run yet or the device has left the cache, the lookup gives
            // null and the tap does nothing.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // The cast requires this row to be hosted by a DeviceMoreActivity. If findFragment
                // returns an existing instance, that instance is reused rather than a second one
                // being created.
                DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                AbnormalAlarmFragment fragment = (AbnormalAlarmFragment) activity.findFragment(AbnormalAlarmFragment.class);
                if (fragment == null) {
                    fragment = new AbnormalAlarmFragment();
                }
                Bundle arguments = new Bundle();
                arguments.putString("deviceId", device.deviceId);
                arguments.putString("type", device.type);
                fragment.setArguments(arguments);
                activity.replaceFragment(R.id.layout_container, fragment, true, true);
            }
        }
    }

}
