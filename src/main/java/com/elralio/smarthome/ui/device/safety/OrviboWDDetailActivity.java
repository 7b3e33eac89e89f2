/*
 * Shows a water sensor's detail screen: its alias, whether it is online, a normal or inundation
 * status with a coloured monitor view, and, for some device types, its battery level. initView
 * binds the views, looks the device up in the application's device cache by the "deviceId" extra,
 * and closes the screen if the device is absent. Otherwise it sets fixed visibility, draws from
 * cached data and fetches the latest thing data. refreshView parses reported metadata into fields
 * that persist between refreshes, and the stored operation mode drives the toggle command sent
 * over MQTT. DeviceEvent updates redraw the screen, and the monitor animation follows onResume and
 * onPause.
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
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboWDDetailActivity extends BaseStackActivity {

    private Device device;

    private TitleView titleView;

    /**
     * Animated status indicator whose colour follows the sensor state.
     */
    private SafetyMonitorView monitorView;

    private View offlineLayout;
    private View deviceLayout;
    private View recordLayout;
    private View batteryLayout;

    private ImageView batteryIcon;
    private TextView batteryText;

    private ImageView statusIcon;
    private TextView statusText;

    private TextView defendButton;

    /**
     * These hold the last reported values, and each keeps its previous value when a refresh lacks
     * that property. operationMode and sensorState start at 0, and battery starts at 80.
     */
    private int operationMode;
    private int sensorState;
    private int battery = 80;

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
        // The placeholder title is replaced by the alias in refreshView. The more icon reads the
        // device field at tap time, so it uses the latest instance stored by onEvent.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrviboWDDetailActivity.this, DeviceMoreActivity.class);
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

        batteryIcon = findViewById(R.id.iv_battery);
        batteryText = findViewById(R.id.tv_battery);

        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);

        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);

        String deviceId = getIntent().getStringExtra("deviceId");
        // A device missing from the cache closes the screen before the visibility rules below run
        // or any fetch starts.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // The defend button stays hidden in this class, although onClickView still handles it.
        defendButton.setVisibility(View.GONE);

        // only these device types report a battery level
        batteryLayout.setVisibility("WD_OR".equals(device.type) || "WD_WL".equals(device.type) ?
                View.VISIBLE : View.GONE);

        refreshView();
        // The screen is first drawn from cached data, then redrawn when the asynchronous fetch
        // succeeds. A failed fetch leaves it unchanged.
        loadThingData();
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId,
                new ResultCallback<ThingData>() {
                    @Override
                    public void onSuccess(ThingData result) {
                        // The fetched data is written into the device object taken from the cache,
                        // and refreshView reads it from there.
                        device.thingData = result;
                        refreshView();
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }

    @Override
    public void onBackPressedSupport() {
        // Back goes to the top fragment when it can pop; otherwise the base activity's back
        // handling runs.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.onBackPressedSupport();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Redraws the title, online state, status and battery from the current device, parsing the
     * reported metadata JSON with fastjson. Each property updates its field only when present.
     */
    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        ThingData thingData = device.getThingData();
        String metadataStr = thingData.getProperties().getMetadata().getReported();
        // A null reported string skips parsing, and the stored values are drawn again.
        if (metadataStr != null) {
            CombustibleGasDetectorData metadata = JSON.parseObject(metadataStr, CombustibleGasDetectorData.class);
            IntegerValueBean mode = metadata.OperationMode;
            if (mode != null) {
                operationMode = mode.value;
            }
            IntegerValueBean status = metadata.SensorState;
            if (status != null) {
                sensorState = status.value;
            }
            IntegerValueBean batteryBean = metadata.BatteryPercentage;
            if (batteryBean != null) {
                battery = batteryBean.value;
            }
        }
        // Sensor state 0 shows the usual icon, text and colour. Any other value, for example 1,
        // shows the water inundation icon and text with the alarm colour.
        if (sensorState == 0) {
            statusIcon.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            monitorView.setColor(0xFF52D279);
        } else {
            statusIcon.setImageResource(R.mipmap.image_safety_water_inundate);
            statusText.setText(R.string.water_inundate);
            monitorView.setColor(0xFFFF6400);
        }
        // Icon bands: below 20 is empty, 20 to 39 low, 40 to 59 normal, 60 to 94 high, and 95 or
        // more full. For example, 59 gives the normal icon and 60 gives the high icon.
        batteryText.setText(String.format(Locale.getDefault(), "%d%%", battery));
        if (battery < 20) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
        } else if (battery < 40) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_low);
        } else if (battery < 60) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_normal);
        } else if (battery < 95) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_high);
        } else {
            batteryIcon.setImageResource(R.mipmap.icon_battery_full);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        } else if (v == defendButton) {
            // A mode of -1 sends nothing. Mode 0 sends 1, and any other value, such as 1 or 3,
            // sends 0.
            if (operationMode != -1) {
                // toggle the operation mode between 0 and 1
                MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, operationMode == 0 ? 1 : 0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is read again by the current field's id because the cached instance may have
        // been replaced; a device removed from the cache closes the screen.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        // Action 0 redraws for any device event, while action 1 redraws only when the event names
        // this device.
        if (event.action == 0) {
            refreshView();
        } else if (event.action == 1) {
            if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                refreshView();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The monitor animation runs only while the screen is in the foreground.
        monitorView.startAnimation();
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so the animation does not continue while the activity is
        // paused.
        monitorView.stopAnimation();
        super.onPause();
    }
}
