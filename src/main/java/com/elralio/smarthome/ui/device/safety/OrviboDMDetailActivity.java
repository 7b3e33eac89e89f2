/*
 * Shows a battery-powered door or window sensor's detail screen. It reads the device from the
 * application cache and renders it from cached thing data. It renders again after DeviceRepository
 * returns the latest data and on matching DeviceEvent messages. Each render parses the reported
 * JSON into MagneticDetectorData and keeps the last operation mode, sensor state and battery
 * percentage. Sensor state drives the door image, status text and monitor colour. Battery
 * percentage drives the percentage text and a five-step battery icon. The record row opens the
 * device's record history.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.MagneticDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboDMDetailActivity extends BaseStackActivity {

    private Device device;
    /**
     * These keep their last reported values across renders; the battery starts at 80 until a
     * report supplies BatteryPercentage.
     */
    private int defendMode;
    private int sensorState;
    private int batteryPercentage = 80;

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView doorImage;
    private SafetyMonitorView monitorView;
    private ImageView batteryIcon;
    private TextView batteryText;
    private TextView statusText;
    private TextView defendButton;
    private View batteryLayout;
    private View recordLayout;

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
        // The placeholder title becomes the device alias in refreshView. The more button
        // dereferences device on click, so it depends on the lookup below.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrviboDMDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        monitorView = findViewById(R.id.safetyMonitorView);
        batteryLayout = findViewById(R.id.layout_battery);
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        doorImage = findViewById(R.id.iv_status);
        batteryIcon = findViewById(R.id.iv_battery);
        batteryText = findViewById(R.id.tv_battery);
        statusText = findViewById(R.id.tv_status);
        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);
        // The defend button starts hidden and nothing in this class makes it visible, so its click
        // branch is only reachable if the view is shown elsewhere.
        defendButton.setVisibility(View.GONE);
        //交互逻辑
        String deviceId = getIntent().getStringExtra("deviceId");
        // Missing device means the activity finishes and returns before refreshView, which needs a
        // non-null device.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshView();
        loadThingData();
    }


    private void loadThingData() {
        // A successful fetch replaces thingData on the shared cached Device and re-renders. A
        // failure keeps the first rendering.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                if (device == null) {
                    return;
                }
                device.thingData = result;
                refreshView();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        //设置数值
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            MagneticDetectorData magneticDetectorData = JSON.parseObject(reported, MagneticDetectorData.class);
            if (magneticDetectorData.OperationMode != null) this.defendMode = magneticDetectorData.OperationMode.value;
            if (magneticDetectorData.SensorState != null) this.sensorState = magneticDetectorData.SensorState.value;
            if (magneticDetectorData.BatteryPercentage != null) this.batteryPercentage = magneticDetectorData.BatteryPercentage.value;
        }
        //根据 sensorState 设置UI
        if (this.sensorState == 0) {
            doorImage.setImageResource(R.mipmap.image_safety_door_close);
            statusText.setText(R.string.status_off);
            monitorView.setColor(0xFF52D279);
        } else {
            doorImage.setImageResource(R.mipmap.image_safety_door_open);
            statusText.setText(R.string.status_open);
            monitorView.setColor(0xFFFFAA00);
        }
        //电池
        batteryText.setText(String.format(Locale.getDefault(), "%d%%", this.batteryPercentage));
        // Thresholds are exclusive upper bounds. For example 19 gives the empty icon, 35 the low
        // icon, 59 normal and the default 80 high, while 95 or more gives full. The text shows the
        // number with a percent sign, for example "80%".
        if (this.batteryPercentage < 20) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
        } else if (this.batteryPercentage < 40) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_low);
        } else if (this.batteryPercentage < 60) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_normal);
        } else if (this.batteryPercentage < 95) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_high);
        } else {
            batteryIcon.setImageResource(R.mipmap.icon_battery_full);
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == recordLayout) {
            Intent intent = new Intent(this, DeviceRecordActivity.class)
                    .putExtra("deviceId", device.deviceId);
            startActivity(intent);
        } else if (view == defendButton) {
            // Skips sending when the last reported mode was -1. Otherwise mode 0 sends 1 and any
            // other mode sends 0.
            if (this.defendMode == -1) return;
            MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, this.defendMode==0?1:0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        if (device == null) return;
        // Re-reads the cached device so renders use the current object, and closes the screen if
        // it was removed.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Action 0 always re-renders. Action 1 re-renders only when the event names this device.
        // Other actions are ignored.
        switch (deviceEvent.action) {
            case 0:
                refreshView();
                break;
            case 1:
                if (deviceEvent.device != null) {
                    if (TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                        refreshView();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // A poppable top fragment handles back first; otherwise the default behaviour runs.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onPause() {
        // Stops the monitor animation while in the background; onResume restarts it after the base
        // resume runs.
        monitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorView.startAnimation();
    }
}
