/*
 * Opens the Wi-Fi configuration flow for the current device when its row is tapped. Each
 * constructor inflates the row layout into this view and registers the view as the row's click
 * listener. The click handler reads the device from the application-wide device cache using the
 * inherited deviceId. It then picks an add-device activity by the device's type code. Every
 * launched intent carries the type and an isWifiConfig flag of true, and most also pass the
 * deviceId; deviceId must be set before a tap, or the lookup finds nothing.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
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

/**
 * A single tappable row that keeps no state of its own beyond the row view and relies on the base
 * class for deviceId.
 */
public class DeviceMoreWifiConfig extends AbstractDeviceMoreView {
    /**
     * The row view found after inflation; clicks are matched against it by identity in
     * onClickView.
     */
    private View item_wifi_config;

    /**
     * All three constructors finish with initView, so the row exists and is wired for clicks
     * whichever constructor builds the view.
     */
    public DeviceMoreWifiConfig(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreWifiConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreWifiConfig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == item_wifi_config) {
            // When the cache has no device for deviceId, the tap does nothing and shows no
            // message.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Type codes are compared exactly and case-sensitively; a code not listed here
                // falls through to the generic Elralio Wifi flow at the end.
                if (TextUtils.equals("CM_HK", device.type)) {
                    getContext().startActivity(new Intent(getContext(), EzvizAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("CM_DH", device.type) || TextUtils.equals("CM_DH7", device.type) || TextUtils.equals("CA_LC3", device.type)) {
                    getContext().startActivity(new Intent(getContext(), LorrenoAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("LC_DH", device.type)) {
                    getContext().startActivity(new Intent(getContext(), K5LockAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("GW_ZT", device.type)) {
                    getContext().startActivity(new Intent(getContext(), ZTGatewayAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("AC_HC", device.type) || TextUtils.equals("AC_FA", device.type)) {
                    getContext().startActivity(new Intent(getContext(), ElsonicWifiAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("EN_HW", device.type)) {
                    getContext().startActivity(new Intent(getContext(), AirRadioAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("GW_LG", device.type)) {
                    getContext().startActivity(new Intent(getContext(), LegrandGatewayAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("RC_OR", device.type) || TextUtils.equals("RC_OC", device.type)) {
                    // Unlike most branches, this one passes no deviceId extra, so the launched
                    // screen gets only the type and the isWifiConfig flag.
                    getContext().startActivity(new Intent(getContext(), OrviboCubeAddActivity.class).putExtra("type", device.type).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("LC_KS", device.type)) {
                    getContext().startActivity(new Intent(getContext(), WLCameraLockWifiActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else if (TextUtils.equals("LC_AY", device.type) || TextUtils.equals("LC_AH", device.type)) {
                    getContext().startActivity(new Intent(getContext(), WozailockAddActivity.class).putExtra("type", device.type).putExtra("deviceId", device.deviceId).putExtra("isWifiConfig", true));
                } else {
                    // The fallback also omits deviceId, as does the RC_OR/RC_OC branch; every
                    // other branch sends it.
                    getContext().startActivity(new Intent(getContext(), ElralioWifiAddActivity.class).putExtra("type", device.type).putExtra("isWifiConfig", true));
                }
            }
        }
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated row becomes a child of this view and the following
        // findViewById on this view can find it.
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        item_wifi_config = findViewById(R.id.item_wifi_config);
        // Passing this as the listener routes the row's clicks to this view, where they are
        // matched in onClickView.
        item_wifi_config.setOnClickListener(this);
    }
}
