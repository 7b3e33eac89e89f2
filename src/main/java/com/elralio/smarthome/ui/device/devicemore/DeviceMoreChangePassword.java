/*
 * Provides a change-password row on the device "more" screen for gateways. A tap looks up the
 * current device in the application's device cache. For the three listed gateway types it shows
 * GatewayChangePasswordFragment in the hosting DeviceMoreActivity's layout_container. The host
 * context is cast to DeviceMoreActivity. A missing device or any other type leaves the tap with no
 * effect.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.gateway.GatewayChangePasswordFragment;

public class DeviceMoreChangePassword extends AbstractDeviceMoreView {
    private View item_wifi_config;

    public DeviceMoreChangePassword(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreChangePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreChangePassword(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Gateway types accepted: GW_WL02, GW_WL04 and GW_LG.
                if (TextUtils.equals("GW_WL02", device.type) ||
                        TextUtils.equals("GW_WL04", device.type) ||
                        TextUtils.equals("GW_LG", device.type)
                ) {
                    // 网关
                    DeviceMoreActivity activity = ((DeviceMoreActivity)getContext());
                    // Reuses a fragment already held by the activity; otherwise a new one is
                    // created.
                    GatewayChangePasswordFragment fragment = activity.findFragment(GatewayChangePasswordFragment.class);
                    if (fragment == null) {
                        fragment = new GatewayChangePasswordFragment();
                    }
                    // A new Bundle replaces any earlier arguments on a reused fragment, so it
                    // always sees the device that was just tapped.
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", device.deviceId);
                    bundle.putString("type", device.type);
                    fragment.setArguments(bundle);
                    // Shown in layout_container with the same two flags the other settings rows
                    // pass.
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                }
            }
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        // The label comes from a string resource, not a literal as in the sibling rows.
        tv_name.setText(R.string.change_password);
    }
}
