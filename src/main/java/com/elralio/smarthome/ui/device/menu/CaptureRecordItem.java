/*
 * Adds a row that opens the capture and video record list for a camera or lock-camera device. The
 * tap looks the device up by the inherited deviceId and checks its type against a fixed list. Only
 * for a listed type does it start CaptureVideoRecordActivity with the type and deviceId as extras.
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
import com.elralio.smarthome.ui.device.lorreno.record.CaptureVideoRecordActivity;
import com.xinqihome.smarthome.R;

public class CaptureRecordItem extends DeviceItemView {

    private View configItem;

    public CaptureRecordItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_wifi_config, this, true);
        configItem = findViewById(R.id.item_wifi_config);
        configItem.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText("抓拍/录像记录");
    }

    @Override
    public void onItemClick(View view) {
        if (view == this.configItem) {
            // A null lookup, for example before setDeviceId, skips the launch.
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Five types qualify, CM_HK among them. Any other type makes the tap silent, with
                // no message shown.
                if (TextUtils.equals("CM_DH", device.type) || TextUtils.equals("CM_DH7", device.type) || TextUtils.equals("CM_HK", device.type) || TextUtils.equals("LC_DH", device.type) || TextUtils.equals("CA_LC3", device.type)) {
                    getContext().startActivity(new Intent(getContext(), CaptureVideoRecordActivity.class)
                            .putExtra("type", device.type)
                            .putExtra("deviceId", deviceId));
                }
            }
        }
    }
}
