/*
 * Shows and controls one air conditioner taken from the application's device cache by the
 * "deviceId" intent extra, closing at once if no such device is cached. The screen first renders
 * the thing data the cached device already holds, then redraws with the latest data fetched from
 * the repository. refreshDeviceView parses the reported JSON into ACData, copies power,
 * temperature, mode, wind speed and vertical swing into fields and updates icons and layouts.
 * Control buttons build commands from those fields and send them over MQTT, and device events
 * re-read the cached device and redraw.
 */
package com.elralio.smarthome.ui.device.airconditioner;

import com.alibaba.fastjson.JSON;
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
import com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands;
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapAc;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.xinqihome.smarthome.R;

import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SamsungCACChildDetailActivity extends BaseStackActivity {

    private Device device;
    private View offlineLayout;
    private View deviceLayout;
    private View panelLayout;
    private View powerOffLayout;
    private TitleView titleView;

    private View powerOnButton;
    private TextView temperatureText;
    private ImageView windsweeperIcon;
    private ImageView modeIcon;
    private ImageView windSpeedIcon;

    /**
     * These int fields mirror the last reported state and are the base for every command; only
     * refreshDeviceView changes them, never a command send.
     */
    private int powerState = 0;  // 0-关机 1-开机
    private int workMode = 0; //0-自动（默认）  1-制冷  2-制热  3-送风  4-除湿
    /**
     * Ranges 0 to 3 in commands.
     */
    private int windSpeed = 0;
    /**
     * 0 or 1; commands toggle between them.
     */
    private int verticalSwitch = 0;
    /**
     * Used until a report supplies TargetTemperature.
     */
    private int targetTemperature = 26;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // strip the "btn_" tag prefix
            String name = ((String) v.getTag()).substring(4);
            // A name sendControlCommand does not know returns false and shows the same failure
            // toast as a failed send.
            if (sendControlCommand(name)) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    };

    private ImageView findControlButton(String name) {
        // Searches only inside deviceLayout, so a button outside that subtree is never wired.
        return deviceLayout.findViewWithTag("btn_" + name);
    }

    @Override
    public void onBackPressedSupport() {
        // Pops a fragment shown over this screen when it allows popping; otherwise back is handled
        // by the activity as usual.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_ac_su;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitleText(getString(R.string.unknown_device)).setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        panelLayout = findViewById(R.id.layout_panel);
        powerOffLayout = findViewById(R.id.layout_power_off);

        powerOnButton = findViewById(R.id.btn_power_on);
        powerOnButton.setOnClickListener(this);

        temperatureText = findViewById(R.id.tv_temperature);
        windsweeperIcon = findViewById(R.id.iv_windsweeper);
        modeIcon = findViewById(R.id.iv_mode);
        windSpeedIcon = findViewById(R.id.iv_wind_speed);

        // Wires clickListener to each RCDataMapAc key that has a matching "btn_"-tagged view; keys
        // without a view are skipped.
        Iterator<String> it = RCDataMapAc.dataMap.keySet().iterator();
        while (it.hasNext()) {
            View view = findControlButton(it.next());
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }

        // The device is looked up only after all views are found, because refreshDeviceView writes
        // to them.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            // With no cached device the screen closes before any view update or fetch.
            finish();
            return;
        }
        // Renders cached state first so the screen is filled while loadThingData waits for the
        // network.
        refreshDeviceView();
        loadThingData();
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData thingData) {
                // The fetched data replaces the device's thing data before redrawing; on failure
                // the earlier render stays.
                device.thingData = thingData;
                refreshDeviceView();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }


    @Override
    public void onClickView(View view) {
        // Sends the same toggle as the "power" tag, so from powerState 0 it requests 1.
        if (view == powerOnButton) {
            if (sendControlCommand("power")) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    }

    /**
     * Returns false for an unknown type without sending; otherwise returns the result of
     * MqttRequests.sendRequest.
     */
    private boolean sendControlCommand(String type) {
        String command;
        if (TextUtils.equals("power", type)) {
            // powerState 0 requests 1; any other value requests 0.
            command = DeviceCommands.buildPowerSwitchRequest(device.deviceId, powerState == 0 ? 1 : 0);
        } else if (TextUtils.equals("increase", type)) {
            // One above the cached value, e.g. 26 sends 27; pressing twice before a new report
            // sends 27 both times, since targetTemperature is not changed here.
            command = DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature + 1);
        } else if (TextUtils.equals("decrease", type)) {
            command = DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature - 1);
        } else if (TextUtils.equals("mode", type)) {
            // Wraps around: workMode 4 sends (4 + 1) % 5 = 0.
            command = DeviceCommands.buildSetPropertyRequest(device.deviceId, "WorkMode", (workMode + 1) % 5);
        } else if (TextUtils.equals("wind_speed", type)) {
            // windSpeed 3 sends (3 + 1) % 4 = 0.
            command = DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", (windSpeed + 1) % 4);
        } else if (TextUtils.equals("windsweeper", type)) {
            // Toggles 0 and 1.
            command = DeviceCommands.buildSetPropertyRequest(device.deviceId, "VerticalSwitch", (verticalSwitch + 1) % 2);
        } else {
            return false;
        }
        return MqttRequests.sendRequest(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Re-read on each event, so a device removed from the cache closes the screen.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        // Action 0 redraws for any device, action 1 only for this device; other actions only swap
        // in the cached instance.
        switch (event.action) {
            case 0:
                refreshDeviceView();
                break;
            case 1:
                if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshDeviceView();
                }
                break;
        }
    }

    private void refreshDeviceView() {
        titleView.setTitleText(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        ThingData thingData = device.getThingData();
        // A null reported string skips parsing; the fields keep their previous values and the
        // power check below still runs.
        String reported = thingData.getProperties().getMetadata().getReported();
        if (reported != null) {
            ACData acData = JSON.parseObject(reported, ACData.class);
            // Each property is applied only when present, so a partial report leaves the other
            // fields and icons unchanged.
            if (acData.PowerSwitch != null) {
                powerState = acData.PowerSwitch.value;
            }
            if (acData.TargetTemperature != null) {
                // The value is cast to int before it is shown and before it becomes the base for
                // temperature commands.
                targetTemperature = (int) acData.TargetTemperature.value;
                temperatureText.setText(String.valueOf(targetTemperature));
            }
            if (acData.WorkMode != null) {
                workMode = acData.WorkMode.value;
                // Modes 1 to 4 pick their own icons; 0 and any other value show the auto icon.
                if (workMode == 1) {
                    modeIcon.setImageResource(R.mipmap.icon_rc_ac_cooling);
                } else if (workMode == 2) {
                    modeIcon.setImageResource(R.mipmap.icon_rc_ac_heating);
                } else if (workMode == 3) {
                    modeIcon.setImageResource(R.mipmap.icon_rc_ac_ventilate);
                } else if (workMode == 4) {
                    modeIcon.setImageResource(R.mipmap.icon_rc_ac_dehumidification);
                } else {
                    modeIcon.setImageResource(R.mipmap.icon_rc_ac_auto);
                }
            }
            if (acData.WindSpeed != null) {
                windSpeed = acData.WindSpeed.value;
                // Speeds 1 to 3 pick their own icons; 0 and any other value show wind0.
                if (windSpeed == 1) {
                    windSpeedIcon.setImageResource(R.mipmap.icon_rc_ac_wind1);
                } else if (windSpeed == 2) {
                    windSpeedIcon.setImageResource(R.mipmap.icon_rc_ac_wind2);
                } else if (windSpeed == 3) {
                    windSpeedIcon.setImageResource(R.mipmap.icon_rc_ac_wind3);
                } else {
                    windSpeedIcon.setImageResource(R.mipmap.icon_rc_ac_wind0);
                }
            }
            if (acData.VerticalSwitch != null) {
                verticalSwitch = acData.VerticalSwitch.value;
                // 0 shows direction1; any other value shows direction2.
                if (verticalSwitch == 0) {
                    windsweeperIcon.setImageResource(R.mipmap.icon_rc_ac_direction1);
                } else {
                    windsweeperIcon.setImageResource(R.mipmap.icon_rc_ac_direction2);
                }
            }
        }

        // Runs even without a report, so with the default powerState 0 the power-off layout is
        // shown.
        if (powerState == 0) {
            panelLayout.setVisibility(View.GONE);
            powerOffLayout.setVisibility(View.VISIBLE);
        } else {
            panelLayout.setVisibility(View.VISIBLE);
            powerOffLayout.setVisibility(View.GONE);
        }
    }

}
