/*
 * Shows a gas detector's online state and gas status and opens its record list from the record
 * row. When the device reports a nonzero operation mode, it also shows a cancel button. initView
 * renders from the cached device first, then fetchLatestThingData stores fresh data on the device
 * and renders again. Device events on the EventBus re-read the device from the cache and
 * re-render, or close the screen if the device is gone. The monitor animation runs only between
 * onResume and onPause.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YQGasDetectorDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private View batteryLayout;
    private ImageView batteryIcon;
    private View recordLayout;

    private Device device;
    private TextView cancelButton;
    /**
     * Last OperationMode read from reported data, initially 0. Any nonzero value switches
     * refreshView to the alert branch with the cancel button.
     */
    private int operationMode;
    /**
     * Last SensorState read from reported data, initially 0. It is used only while the operation
     * mode is 0.
     */
    private int sensorState;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView statusTipText;
    private SafetyMonitorView safetyMonitorView;


    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_safety_yq;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitleText(getString(R.string.unknown_device)).enableBack(this)
                .addRightIcon(R.mipmap.icon_more, v -> {
                    // The lambda reads device only when tapped, after initView has either set it
                    // or finished the activity.
                    Intent intent = new Intent(this, DeviceMoreActivity.class);
                    intent.putExtra("deviceId", device.deviceId);
                    startActivity(intent);
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        safetyMonitorView = findViewById(R.id.safetyMonitorView);
        batteryLayout = findViewById(R.id.layout_battery);
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        batteryIcon = findViewById(R.id.iv_battery);

        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        statusTipText = findViewById(R.id.tv_status_tip);
        cancelButton = findViewById(R.id.btn_defend);
        cancelButton.setOnClickListener(this);

        // The battery row is always hidden on this screen. The cancel button stays hidden until
        // refreshView sees a nonzero operation mode.
        batteryLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // With no cached device there is nothing to show, so the screen closes before refreshView
        // can dereference device.
        if (device == null) {
            finish();
            return;
        }
        refreshView();
        loadThingData();
    }


    @Override
    public void onBackPressedSupport() {
        // Back goes to the top fragment when it can pop its own stack, otherwise to the default
        // activity handling.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.onBackPressedSupport();
        } else {
            super.onBackPressedSupport();
        }
    }


    @Override
    public void onClickView(View v) {
        if (v == recordLayout) {
            Intent intent = new Intent(this, DeviceRecordActivity.class);
            intent.putExtra("deviceId", device.deviceId);
            startActivity(intent);
        } else if (v == cancelButton) {
            // Cancel always sends operation mode 0, the value under which refreshView hides the
            // button again once the device reports it.
            MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, 0));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // Events can still arrive after initView finished early without a device, so they are
        // ignored then.
        if (device == null) {
            return;
        }
        // Re-reading from the cache makes refreshView use the newest Device instance; a missing
        // device closes the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 1 refreshes only when the event carries this device: a match falls through into
        // case 0, which refreshes on every event. Other actions do nothing.
        switch (deviceEvent.action) {
            case 1:
                Device d = deviceEvent.device;
                if (d == null || !TextUtils.equals(device.deviceId, d.deviceId)) {
                    break;
                }
            case 0:
                refreshView();
                break;
        }
    }


    @Override
    protected void onPause() {
        // Removes the frame callback so the view stops redrawing every frame while the activity is
        // paused.
        safetyMonitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        safetyMonitorView.startAnimation();
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                if (device == null) {
                    return;
                }
                // Stored on the device object so that later refreshView calls, including those
                // from events, read this data.
                device.thingData = data;
                refreshView();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {}
        });
    }

    private void refreshView() {
        titleView.setTitleText(device.getAlias());

        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        // reported is a JSON string of reported properties; when it is null, both fields keep
        // their last values.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            CombustibleGasDetectorData data = JSON.parseObject(reported, CombustibleGasDetectorData.class);
            IntegerValueBean temp = data.OperationMode;
            if (temp != null) {
                operationMode = temp.value;
            }
            temp = data.SensorState;
            if (temp != null) {
                sensorState = temp.value;
            }
        }
        // A nonzero operation mode takes precedence over the sensor state. It shows the cancel
        // button, a fixed tip and status text, and the alert colour, whatever sensorState holds.
        if (operationMode != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.cancel_alarm);
            cancelButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
            statusTipText.setVisibility(View.VISIBLE);
            statusTipText.setText("设备响铃正常，点击消音关闭响铃");
            statusIcon.setImageResource(R.mipmap.image_safety_gas_leak);
            statusText.setText("正在自检");
            safetyMonitorView.setColor(0xffff6400);
        } else {
            cancelButton.setVisibility(View.GONE);
            statusTipText.setVisibility(View.GONE);
            // Only in mode 0 does the sensor state decide: 0 shows the usual state and any nonzero
            // value shows a gas leak.
            if (sensorState == 0) {
                statusIcon.setImageResource(R.mipmap.image_safety_as_usual);
                statusText.setText(R.string.safety_as_usual);
                safetyMonitorView.setColor(0xff52d279);
            } else {
                statusIcon.setImageResource(R.mipmap.image_safety_gas_leak);
                statusText.setText(R.string.safety_gas_leak);
                safetyMonitorView.setColor(0xffff6400);
            }
        }
    }
}
