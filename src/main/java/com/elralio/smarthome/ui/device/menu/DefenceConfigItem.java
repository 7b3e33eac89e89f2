/*
 * Adds a defence (arming) configuration row that opens a type-specific fragment inside the hosting
 * DeviceMoreActivity. A tap reads the device from the application's device cache by the inherited
 * deviceId. CM_DH, CM_DH7 and CA_LC3 lead to DefenceConfigFragment, and CM_HK leads to
 * EzvizCameraSettingsFragment. Either fragment receives deviceId and type as arguments before it
 * replaces the content of layout_container.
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
import com.elralio.smarthome.ui.device.ezviz.EzvizCameraSettingsFragment;
import com.elralio.smarthome.ui.device.lorreno.DefenceConfigFragment;
import com.xinqihome.smarthome.R;

public class DefenceConfigItem extends DeviceItemView {

    private View configItem;

    public DefenceConfigItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText(R.string.defence_config);
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // A device missing from the cache makes the tap a no-op.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Types outside these four names fall through both branches, so nothing opens for
                // them.
                if (TextUtils.equals("CM_DH", device.type) || TextUtils.equals("CM_DH7", device.type) || TextUtils.equals("CA_LC3", device.type)) {
                    DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                    // The cast assumes a DeviceMoreActivity host. findFragment lets an existing
                    // instance be reused with fresh arguments instead of stacking a new one.
                    DefenceConfigFragment fragment = (DefenceConfigFragment) activity.findFragment(DefenceConfigFragment.class);
                    if (fragment == null) {
                        fragment = new DefenceConfigFragment();
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("deviceId", device.deviceId);
                    arguments.putString("type", device.type);
                    fragment.setArguments(arguments);
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                } else if (TextUtils.equals("CM_HK", device.type)) {
                    DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                    // This branch reuses an existing instance when the activity already holds one,
                    // the same as the first branch.
                    EzvizCameraSettingsFragment fragment = (EzvizCameraSettingsFragment) activity.findFragment(EzvizCameraSettingsFragment.class);
                    if (fragment == null) {
                        fragment = new EzvizCameraSettingsFragment();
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
}
