/*
 * Provides a camera-settings row on the device "more" screen. A tap looks up the current device
 * and, based on its type, shows a camera configuration fragment inside the hosting
 * DeviceMoreActivity's layout_container. The host context is cast to DeviceMoreActivity, so this
 * view must sit inside that activity. Before each display, the fragment's arguments are replaced
 * with the current device's id and type.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.os.Bundle;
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
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.ezviz.EzvizCameraConfigFragment;
import com.elralio.smarthome.ui.device.lorreno.LorrenoCameraConfigFragment;

public class DeviceMoreCameraConfig extends AbstractDeviceMoreView {
    private View item_wifi_config;

    public DeviceMoreCameraConfig(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreCameraConfig(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreCameraConfig(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // These types use the Lorreno fragment. CM_HK uses the Ezviz fragment. Any other
                // type makes the click do nothing.
                if (TextUtils.equals("CM_DH", device.type) ||
                        TextUtils.equals("CM_DH7", device.type) ||
                        TextUtils.equals("CA_LC3", device.type)
                ) {
                    // 乐橙云摄像机
                    DeviceMoreActivity activity = ((DeviceMoreActivity)getContext());
                    // Reuses an instance the activity already holds when there is one; otherwise a
                    // new one is created.
                    LorrenoCameraConfigFragment fragment = activity.findFragment(LorrenoCameraConfigFragment.class);
                    if (fragment == null) {
                        fragment = new LorrenoCameraConfigFragment();
                    }
                    // A fresh Bundle each time, so earlier arguments on a reused fragment are
                    // replaced, not merged.
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", device.deviceId);
                    bundle.putString("type", device.type);
                    fragment.setArguments(bundle);
                    // The two boolean flags are passed on to replaceFragment as they stand.
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                } else if (TextUtils.equals("CM_HK", device.type)){
                    // 萤石摄像机
                    DeviceMoreActivity activity = ((DeviceMoreActivity)getContext());
                    // Same reuse rule as the Lorreno branch.
                    EzvizCameraConfigFragment fragment = activity.findFragment(EzvizCameraConfigFragment.class);
                    // No existing Ezviz fragment was found, so a new one is created.
                    if (fragment == null) {
                        fragment = new EzvizCameraConfigFragment();
                    }
                    // Sends the same deviceId and type keys as the Lorreno branch.
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", device.deviceId);
                    bundle.putString("type", device.type);
                    fragment.setArguments(bundle);
                    // Shown in the same container with the same flags as the Lorreno branch.
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                }
            }
        }
    }

    /**
     * Reuses the shared single-row layout with a camera-settings label.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText("摄像机设置");
    }
}
