/*
 * Provides a row on the device "more" screen labelled as setting the gateway AP. Tapping it looks
 * up the current device by the inherited deviceId in the application's device cache. Only a GW_ZT
 * gateway opens ZTGatewayAddActivity, with flags for AP and Wi-Fi configuration. For a missing
 * device or any other type the tap does nothing.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddActivity;

public class DeviceMoreAPConfig extends AbstractDeviceMoreView {
    private View item_wifi_config;

    public DeviceMoreAPConfig(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreAPConfig(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreAPConfig(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        // The row view is the only source handled here.
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            // TextUtils.equals also handles a null type, which simply fails the match.
            if (device != null && TextUtils.equals("GW_ZT", device.type)) {
                // Passes the cached device's own id and type, with both configuration flags set to
                // true.
                getContext().startActivity(new Intent(getContext(), ZTGatewayAddActivity.class)
                        .putExtra("type", device.type)
                        .putExtra("deviceId", device.deviceId)
                        .putExtra("isAPConfig", true)
                        .putExtra("isWifiConfig", true));
            }
        }
    }

    /**
     * Every constructor calls this after super, so the row is built however the view is created.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        // Registers this view as the row's click listener, so onClickView can compare v with
        // item_wifi_config.
        item_wifi_config .setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText("设置网关AP");
    }
}
