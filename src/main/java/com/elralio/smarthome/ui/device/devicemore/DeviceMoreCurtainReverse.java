/*
 * Provides a row on the device "more" screen with a button that reverses a curtain's direction. A
 * tap builds a WorkState=1 command for the inherited deviceId through CurtainCmdHelper and
 * publishes it with PublishHelper. The toast reports success or failure based only on the boolean
 * returned by publishRequest, not on any reply from the device.
 */
package com.elralio.smarthome.ui.device.devicemore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.ui.device.AbstractDeviceMoreView;
import com.elralio.smarthome.ui.device.curtain.CurtainCmdHelper;

public class DeviceMoreCurtainReverse extends AbstractDeviceMoreView {
    private TextView btn_action;

    public DeviceMoreCurtainReverse(Context context) {
        super(context);
        initView(context);
    }

    public DeviceMoreCurtainReverse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceMoreCurtainReverse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_action) {
            // The command has no direction argument, so each tap sends the same request.
            String request = CurtainCmdHelper.createCurtainWorkState(deviceId);
            // True shows a "settings done" toast; false shows a "settings failed" toast.
            if (PublishHelper.publishRequest(request)) {
                ToastUtil.showToast("设置已完成");
            } else {
                ToastUtil.showToast("设置失败");
            }
        }
    }

    /**
     * Uses the button-row layout: the button reads "reverse" and the row label reads "reverse
     * settings".
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_button, this, true);
        btn_action = findViewById(R.id.btn_action);
        btn_action.setText("换向");
        btn_action.setOnClickListener(this);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText("换向设置");
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
    }
}
