/*
 * Shows a smoke detector's online state, arm status and smoke status, and opens its record list
 * from the record row. Only devices of type "SD_WL" get the safety section and an arm/disarm
 * toggle. initView renders from the cached device first, then fetchLatestThingData stores fresh
 * data on the device and renders again. Device events on the EventBus re-read the device from the
 * cache and re-render, or close the screen if the device is gone. The monitor animation runs only
 * between onResume and onPause.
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

public class WLSmokeDetectorDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private View recordLayout;
    private Device device;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView defendButton;
    /**
     * Last OperationMode read from reported data, initially 0. refreshView treats 0 as disarmed
     * and any other value as armed.
     */
    private int operationMode;
    /**
     * Last SensorState read from reported data, initially 0. It keeps its value when a report does
     * not contain it.
     */
    private int sensorState;
    private TextView defendStatusText;
    private SafetyMonitorView safetyMonitorView;


    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_human_body_monitor;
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
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        statusIcon = findViewById(R.id.iv_status);
        defendStatusText = findViewById(R.id.tv_defend);
        statusText = findViewById(R.id.tv_status);
        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // With no cached device there is nothing to show, so the screen closes before any code
        // dereferences device.
        if (device == null) {
            finish();
            return;
        }
        int visibility = View.GONE;
        // Only the "SD_WL" type shows the safety section and the toggle button; for every other
        // type both stay hidden.
        if ("SD_WL".equals(device.type)) {
            visibility = View.VISIBLE;
        }
        findViewById(R.id.layout_safety).setVisibility(visibility);
        defendButton.setVisibility(visibility);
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
        } else if (v == defendButton) {
            // Toggles the mode: 0 sends 1 and any other value sends 0; for example, mode 1 sends
            // 0. Nothing is sent while the mode is -1. The label changes only after the device
            // reports back.
            if (operationMode != -1) {
                MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, operationMode == 0 ? 1 : 0));
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // The device field is replaced only when the cache still holds the device; a missing
        // device closes the screen instead.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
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
        // When disarmed (mode 0) the button offers to arm with the active background; otherwise it
        // offers to disarm with the other background.
        if (operationMode == 0) {
            defendStatusText.setText(R.string.defend_status_off);
            defendButton.setText(R.string.defend_on);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
        } else {
            defendStatusText.setText(R.string.defend_status_on);
            defendButton.setText(R.string.defend_off);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        }

        // Sensor state 0 shows the usual state in the view's default colour; any nonzero value
        // shows the smoke state and recolours the monitor.
        if (sensorState == 0) {
            statusIcon.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            safetyMonitorView.setColor(0xff52d279);
        } else {
            statusIcon.setImageResource(R.mipmap.image_safety_smoke);
            statusText.setText(R.string.safety_smoke);
            safetyMonitorView.setColor(0xffff6400);
        }
    }
}
