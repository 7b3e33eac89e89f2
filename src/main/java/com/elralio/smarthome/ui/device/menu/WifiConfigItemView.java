/*
 * Menu row that restarts a device's network setup. When tapped, it looks the device up in the
 * cache, chooses an add screen from the device's type code, and launches it with "isWifiConfig"
 * set to true. If the device is not in the cache, the tap does nothing.
 */
package com.elralio.smarthome.ui.device.menu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddActivity;
import com.elralio.smarthome.ui.device.ezviz.add.EzvizAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddActivity;
import com.elralio.smarthome.ui.device.heating.add.ElsonicWifiAddActivity;
import com.elralio.smarthome.ui.device.lorreno.add.K5LockAddActivity;
import com.elralio.smarthome.ui.device.lorreno.add.LorrenoAddActivity;
import com.elralio.smarthome.ui.device.lock.add.WLCameraLockWifiActivity;
import com.elralio.smarthome.ui.device.remotecontrol.add.OrviboCubeAddActivity;
import com.elralio.smarthome.ui.device.sensor.add.AirRadioAddActivity;
import com.elralio.smarthome.ui.device.wozailock.add.WozailockAddActivity;
import com.xinqihome.smarthome.R;

public class WifiConfigItemView extends DeviceItemView {
    private View wifiConfigView;

    public WifiConfigItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        wifiConfigView = findViewById(R.id.item_wifi_config);
        wifiConfigView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        if (view == wifiConfigView) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                Intent intent;
                // Each branch pairs type codes with the add screen that knows how to provision
                // them. A type that is not listed falls through to the generic Elralio Wi-Fi flow.
                if (TextUtils.equals("CM_HK", device.type)) {
                    intent = new Intent(getContext(), EzvizAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("CM_DH", device.type) || TextUtils.equals("CM_DH7", device.type) || TextUtils.equals("CA_LC3", device.type)) {
                    intent = new Intent(getContext(), LorrenoAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("LC_DH", device.type)) {
                    intent = new Intent(getContext(), K5LockAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("GW_ZT", device.type)) {
                    intent = new Intent(getContext(), ZTGatewayAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("AC_HC", device.type) || TextUtils.equals("AC_FA", device.type)) {
                    intent = new Intent(getContext(), ElsonicWifiAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("EN_HW", device.type)) {
                    intent = new Intent(getContext(), AirRadioAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("GW_LG", device.type)) {
                    intent = new Intent(getContext(), LegrandGatewayAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("RC_OR", device.type) || TextUtils.equals("RC_OC", device.type)) {
                    // This branch passes only the type and no device id.
                    intent = new Intent(getContext(), OrviboCubeAddActivity.class)
                            .putExtra("type", device.type);
                } else if (TextUtils.equals("LC_KS", device.type)) {
                    intent = new Intent(getContext(), WLCameraLockWifiActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else if (TextUtils.equals("LC_AY", device.type) || TextUtils.equals("LC_AH", device.type)) {
                    intent = new Intent(getContext(), WozailockAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId);
                } else {
                    // The fallback also passes only the type, so the generic flow does not receive
                    // which device is being reconfigured.
                    intent = new Intent(getContext(), ElralioWifiAddActivity.class)
                            .putExtra("type", device.type);
                }
                // The isWifiConfig flag is added here once, so every branch's intent carries it.
                getContext().startActivity(intent.putExtra("isWifiConfig", true));
            }
        }
    }
}
