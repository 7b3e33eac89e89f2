/*
 * Adds a settings row that restarts AP/Wi-Fi provisioning for a gateway. On a tap, the device is
 * looked up by the inherited deviceId. Only a GW_ZT gateway leads to ZTGatewayAddActivity,
 * launched with its type and id and with both isAPConfig and isWifiConfig set to true.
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
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddActivity;
import com.xinqihome.smarthome.R;

/**
 * 重新给网关设置AP信息的功能
 */

public class GatewayApConfigItem extends DeviceItemView {

    private View configItem;

    public GatewayApConfigItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText("设置网关AP");
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // If no device is cached for deviceId, the tap is ignored.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Any type other than GW_ZT, including a null type, makes the row do nothing when
                // tapped.
                if (TextUtils.equals("GW_ZT", device.type)) {
                    // Both flags are true here, which puts the add screen into reconfiguration of
                    // an existing gateway.
                    getContext().startActivity(new Intent(getContext(), ZTGatewayAddActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", device.deviceId)
                            .putExtra("isAPConfig", true)
                            .putExtra("isWifiConfig", true));
                }
            }
        }
    }
}
