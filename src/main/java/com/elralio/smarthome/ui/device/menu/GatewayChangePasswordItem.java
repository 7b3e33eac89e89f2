/*
 * Adds a change-password row for gateways. A tap looks up the cached device by the inherited
 * deviceId. For GW_WL02, GW_WL04 or GW_LG gateways it shows ChangePasswordFragment in the hosting
 * DeviceMoreActivity, with deviceId and type as arguments. Other gateway types get no response.
 */
package com.elralio.smarthome.ui.device.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.gateway.ChangePasswordFragment;
import com.xinqihome.smarthome.R;

public class GatewayChangePasswordItem extends DeviceItemView {

    private View configItem;

    public GatewayChangePasswordItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText(R.string.change_password);
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // A null lookup, for example when setDeviceId has not been called, leaves the tap
            // without effect.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Exactly three gateway types are handled here. TextUtils.equals tolerates a null
                // type, which simply fails all three checks.
                if (TextUtils.equals("GW_WL02", device.type) || TextUtils.equals("GW_WL04", device.type) || TextUtils.equals("GW_LG", device.type)) {
                    // Casting the context requires that this row be hosted by DeviceMoreActivity,
                    // otherwise the cast throws.
                    DeviceMoreActivity parent = (DeviceMoreActivity) getContext();
                    // Reusing a fragment already known to the activity avoids adding a duplicate
                    // ChangePasswordFragment. Its arguments are then replaced for this device.
                    ChangePasswordFragment fragment = (ChangePasswordFragment) parent.findFragment(ChangePasswordFragment.class);
                    if (fragment == null) {
                        fragment = new ChangePasswordFragment();
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("deviceId", device.deviceId);
                    arguments.putString("type", device.type);
                    fragment.setArguments(arguments);
                    parent.replaceFragment(R.id.layout_container, fragment, true, true);
                }
            }
        }
    }
}
