/*
 * Adds a camera-settings row that picks a settings fragment by device type and shows it inside the
 * hosting DeviceMoreActivity. On a tap, the device is read from the application's device cache
 * using the inherited deviceId. Dahua-style and CA_LC3 types go to CameraConfigFragment, and CM_HK
 * goes to EzvizCameraFragment. Both branches pass deviceId and type as fragment arguments and swap
 * the fragment into layout_container.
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
import com.elralio.smarthome.ui.device.ezviz.EzvizCameraFragment;
import com.elralio.smarthome.ui.device.lorreno.CameraConfigFragment;
import com.xinqihome.smarthome.R;

public class CameraSettingsItem extends DeviceItemView {

    private View configItem;

    public CameraSettingsItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText("摄像机设置");
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // If nothing is cached for deviceId, nothing happens.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // CM_DH, CM_DH7 and CA_LC3 share one fragment. Any type not named in either
                // branch, including a null type, leaves the tap without effect.
                if (TextUtils.equals("CM_DH", device.type) || TextUtils.equals("CM_DH7", device.type) || TextUtils.equals("CA_LC3", device.type)) {
                    DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                    // The cast requires a DeviceMoreActivity host. An already registered
                    // CameraConfigFragment is reused, and its arguments are overwritten with the
                    // current device.
                    CameraConfigFragment fragment = (CameraConfigFragment) activity.findFragment(CameraConfigFragment.class);
                    if (fragment == null) {
                        fragment = new CameraConfigFragment();
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("deviceId", device.deviceId);
                    arguments.putString("type", device.type);
                    fragment.setArguments(arguments);
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                } else if (TextUtils.equals("CM_HK", device.type)) {
                    DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                    // As in the first branch, an existing instance found by class is reused
                    // instead of being duplicated.
                    EzvizCameraFragment fragment = (EzvizCameraFragment) activity.findFragment(EzvizCameraFragment.class);
                    if (fragment == null) {
                        fragment = new EzvizCameraFragment();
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
