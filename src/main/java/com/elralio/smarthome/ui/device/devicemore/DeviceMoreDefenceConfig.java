/*
 * Adds one tappable row to the device-more screen that opens a defence configuration page for
 * camera devices. initView inflates the shared row layout and sets its label. A tap looks up the
 * device in the application's device cache by the inherited deviceId. It then picks the Lorreno or
 * Ezviz fragment from device.type, passes both ids in a Bundle and asks the hosting
 * DeviceMoreActivity to swap it into layout_container. A type outside the four listed, or a device
 * missing from the cache, makes the tap do nothing.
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
import com.elralio.smarthome.ui.device.ezviz.EzvizDefenceConfigFragment;
import com.elralio.smarthome.ui.device.lorreno.LorrenoDefenceConfigFragment;

public class DeviceMoreDefenceConfig extends AbstractDeviceMoreView {

    /**
     * Clickable row root found in initView; onClickView compares the tapped view against it by
     * identity.
     */
    private View item_wifi_config;

    public DeviceMoreDefenceConfig(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreDefenceConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreDefenceConfig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The device is read from the cache at tap time rather than stored, so a device dropped from
     * the cache after setup makes the tap a no-op. getContext() must be a DeviceMoreActivity or
     * the cast throws.
     */
    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if(device != null) {
                // These three types share the Lorreno page; the type is passed along so that page
                // can tell them apart.
                if(TextUtils.equals("CM_DH", device.type)||TextUtils.equals("CM_DH7", device.type)||TextUtils.equals("CA_LC3", device.type)){
                    DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                    // An instance the activity already knows is reused, otherwise a new one is
                    // made; either way it receives fresh arguments for the current device.
                    LorrenoDefenceConfigFragment fragment = activity.findFragment(LorrenoDefenceConfigFragment.class);
                    if (fragment == null) {
                        fragment = new LorrenoDefenceConfigFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", device.deviceId);
                    bundle.putString("type",device.type);
                    fragment.setArguments(bundle);
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                }
                // A plain if rather than else-if; the compared literals differ, so at most one of
                // the two branches runs for a given device.
                if(TextUtils.equals("CM_HK", device.type)){
                    DeviceMoreActivity activity = (DeviceMoreActivity) getContext();
                    EzvizDefenceConfigFragment fragment = activity.findFragment(EzvizDefenceConfigFragment.class);
                    if (fragment == null) {
                        fragment = new EzvizDefenceConfigFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", device.deviceId);
                    bundle.putString("type",device.type);
                    fragment.setArguments(bundle);
                    activity.replaceFragment(R.id.layout_container, fragment, true, true);
                }
            }
        }
    }

    /**
     * Called from every constructor so item_wifi_config is set before any tap can reach
     * onClickView; this view itself becomes the row's click listener.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        item_wifi_config.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(R.string.defence_config);
    }
}
