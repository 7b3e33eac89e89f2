/*
 * Adds a curtain-menu row with one button that reverses the motor direction. Pressing it builds a
 * command with CurtainCommands.setWorkOn for the inherited deviceId and sends it through
 * MqttRequests. A toast then reports success or failure based only on the boolean that sendRequest
 * returns.
 */
package com.elralio.smarthome.ui.device.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.ui.device.DeviceItemView;
import com.elralio.smarthome.ui.device.curtain.CurtainCommands;
import com.xinqihome.smarthome.R;

public class CurtainDirectionItem extends DeviceItemView {
    private TextView actionButton;

    public CurtainDirectionItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_device_more_button, this, true);
        actionButton = findViewById(R.id.btn_action);
        actionButton.setText("换向");
        actionButton.setOnClickListener(this);

        TextView titleView = findViewById(R.id.tv_name);
        titleView.setText("换向设置");
    }

    @Override
    public void onItemClick(View view) {
        // The listener is set on the button, not on the whole row, so only the button triggers the
        // command.
        if (view == this.actionButton) {
            boolean result = MqttRequests.sendRequest(CurtainCommands.setWorkOn(deviceId));
            // The toast reflects the sendRequest result, not any reply from the curtain.
            ToastUtil.showToast(result ? "设置已完成" : "设置失败");
        }
    }

    /**
     * This only delegates, so setting the id has no side effect here.
     */
    @Override
    public void setDeviceId(String deviceId) {
        super.setDeviceId(deviceId);
    }
}
