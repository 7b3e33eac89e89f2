/*
 * Adds a row to the device-more screen that opens LockAbnormalListFragment inside the hosting
 * DeviceMoreActivity. initView inflates the shared row layout and sets the abnormal-alarm label. A
 * tap fetches the device from the application cache by deviceId and, if present, puts its id and
 * type in a Bundle on the fragment. The activity then replaces layout_container with that
 * fragment.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.wozailock.service.LockAbnormalListFragment;

public class DeviceMoreLockAbnormal extends AbstractDeviceMoreView {

    private View item_wifi_config;

    public DeviceMoreLockAbnormal(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreLockAbnormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreLockAbnormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        // No type check is made, so any cached device reaches the fragment; a missing cache entry
        // silently ignores the tap. The cast requires the host context to be a DeviceMoreActivity.
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if(device != null) {
                DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                // Reuses a fragment instance the activity already holds, so its arguments are
                // overwritten with the current device on each tap.
                LockAbnormalListFragment fragment = activity.findFragment(LockAbnormalListFragment.class);
                if (fragment == null) {
                    fragment = new LockAbnormalListFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", device.deviceId);
                bundle.putString("type",device.type);
                fragment.setArguments(bundle);
                activity.replaceFragment(R.id.layout_container, fragment, true, true);
            }
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(R.string.abnormal_alarm);
    }
}
