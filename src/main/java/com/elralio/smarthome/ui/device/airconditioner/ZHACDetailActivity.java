/*
 * Shows and controls a single air conditioner taken from the shared device cache. initView binds
 * the views and resolves the device from the "deviceId" intent extra, closing the screen if it is
 * absent. It then renders the cached state and requests the latest ThingData. refreshUi parses the
 * device's reported JSON into ACData, copies each property that is present into the state fields,
 * and redraws mode, wind speed, dimming and temperatures from them. Button taps build MQTT
 * property requests from those fields, DeviceEvents on the bus trigger a fresh render, and the
 * monitor view runs only between onResume and onPause.
 */
package com.elralio.smarthome.ui.device.airconditioner;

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
import com.elralio.smarthome.ui.device.heating.ACMonitorView;
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZHACDetailActivity extends BaseStackActivity {
    private View ivBackground;
    private View layoutOffline;
    private View layoutDevice;
    private TitleView titleView;
    private ACMonitorView monitorView;
    private ImageView btnPower;
    private ImageView btnMinus;
    private ImageView btnPlus;
    private ImageView btnMode;
    private ImageView btnWindSpeed;
    private TextView tvCurrentTemperature;
    private TextView tvTemperature;
    private TextView tvTip;
    private TextView tvPowerStatus;
    private TextView tvPower;
    private TextView tvMode;
    private TextView tvWindSpeed;

    private Device device;

    /**
     * Last known device state, seeded with defaults. refreshUi overwrites a field only when its
     * property is present in the report, and the click handlers compute next values from these
     * fields.
     */
    private int powerState = 0;
    /**
     * 1 cooling, 2 heating, 3 ventilate, 4 dehumidification, as mapped in refreshWorkMode.
     */
    private int workMode = 1;
    /**
     * 1 low, 2 medium, 3 high; any other value is shown as auto.
     */
    private int windSpeed = 1;
    private int verticalSwing = 0;
    private int targetTemperature = 26;
    private int currentTemperature = 26;

    private void fetchThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(ThingData result) {
                // onEvent sets device to null when the cache drops it; a late reply is then
                // discarded.
                if (device == null) {
                    return;
                }
                // Stores the reply on the cached Device object itself, then renders again from it.
                device.thingData = result;
                refreshUi();
            }
        });
    }

    private void refreshUi() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
            // The title bar is transparent over the online controls and white over the offline
            // panel.
            titleView.setBackgroundResource(R.color.transparent);
        } else {
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
            titleView.setBackgroundResource(R.color.white);
        }

        // Without reported JSON every field keeps its previous value, which on the first render
        // are the defaults.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            // Each property is copied only if present, so a report holding only WindSpeed changes
            // only windSpeed. The (int) casts drop any fraction, so a reported 25.6 would show as
            // 25.
            ACData acData = JSON.parseObject(reported, ACData.class);
            if (acData.PowerSwitch != null) powerState = acData.PowerSwitch.value;
            if (acData.CurrentTemperature != null) currentTemperature = (int) acData.CurrentTemperature.value;
            if (acData.TargetTemperature != null) targetTemperature = (int) acData.TargetTemperature.value;
            if (acData.WorkMode != null) workMode = acData.WorkMode.value;
            if (acData.WindSpeed != null) windSpeed = acData.WindSpeed.value;
            if (acData.VerticalSwitch != null) verticalSwing = acData.VerticalSwitch.value;
        }

        refreshWorkMode();
        if (windSpeed == 1) {
            btnWindSpeed.setImageResource(R.mipmap.icon_rc_ac_wind1);
            tvWindSpeed.setText(R.string.wind_speed_low);
        } else if (windSpeed == 2) {
            btnWindSpeed.setImageResource(R.mipmap.icon_rc_ac_wind2);
            tvWindSpeed.setText(R.string.wind_speed_medium);
        } else if (windSpeed == 3) {
            btnWindSpeed.setImageResource(R.mipmap.icon_rc_ac_wind3);
            tvWindSpeed.setText(R.string.wind_speed_high);
        } else {
            btnWindSpeed.setImageResource(R.mipmap.icon_rc_ac_wind0);
            tvWindSpeed.setText(R.string.wind_speed_auto);
        }
        // When powered off, most controls and labels are dimmed to 0.7 alpha and the power-status
        // label is shown; powering on restores full alpha and hides it. The power button itself is
        // never dimmed.
        if (powerState == 0) {
            ivBackground.setAlpha(0.7f);
            btnMinus.setAlpha(0.7f);
            btnPlus.setAlpha(0.7f);
            tvTemperature.setAlpha(0.7f);
            tvCurrentTemperature.setAlpha(0.7f);
            tvTip.setAlpha(0.7f);
            tvPower.setAlpha(0.7f);
            btnMode.setAlpha(0.7f);
            btnWindSpeed.setAlpha(0.7f);
            tvMode.setAlpha(0.7f);
            tvWindSpeed.setAlpha(0.7f);
            tvPowerStatus.setVisibility(View.VISIBLE);
        } else {
            ivBackground.setAlpha(1.0f);
            btnMinus.setAlpha(1.0f);
            btnPlus.setAlpha(1.0f);
            tvTemperature.setAlpha(1.0f);
            tvCurrentTemperature.setAlpha(1.0f);
            tvTip.setAlpha(1.0f);
            tvPower.setAlpha(1.0f);
            btnMode.setAlpha(1.0f);
            btnWindSpeed.setAlpha(1.0f);
            tvMode.setAlpha(1.0f);
            tvWindSpeed.setAlpha(1.0f);
            tvPowerStatus.setVisibility(View.GONE);
        }
        // Both temperatures are shown as whole degrees, formatted with the default locale.
        tvCurrentTemperature.setText(String.format(Locale.getDefault(), "当前室温：%d℃", currentTemperature));
        tvTemperature.setText(String.format(Locale.getDefault(), "%d℃", targetTemperature));
    }

    /**
     * A workMode outside 1–4 matches no branch and leaves the current icon and label in place.
     */
    private void refreshWorkMode() {
        if (workMode == 1) {
            btnMode.setImageResource(R.mipmap.icon_rc_ac_cooling);
            tvMode.setText(R.string.mode_cooling);
        } else if (workMode == 2) {
            btnMode.setImageResource(R.mipmap.icon_rc_ac_heating);
            tvMode.setText(R.string.mode_heating);
        } else if (workMode == 3) {
            btnMode.setImageResource(R.mipmap.icon_rc_ac_ventilate);
            tvMode.setText(R.string.mode_ventilate);
        } else if (workMode == 4) {
            btnMode.setImageResource(R.mipmap.icon_rc_ac_dehumidification);
            tvMode.setText(R.string.mode_dehumidification);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_ac_zhac;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // Light style goes with the white back and more icons set below.
        titleView.setLightStyle(true);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZHACDetailActivity.this.onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ZHACDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        ivBackground = findViewById(R.id.iv_bg);
        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);
        monitorView = findViewById(R.id.ac_monitor_view);
        monitorView.setColor(0xFF76C0FF);
        int[] gradientColors = new int[2];
        gradientColors[0] = 0x2076C0FF;
        gradientColors[1] = 0xFF0063FF;
        monitorView.setGradientColors(gradientColors);
        btnMinus = findViewById(R.id.btn_minus);
        btnMinus.setOnClickListener(this);
        btnPlus = findViewById(R.id.btn_plus);
        btnPlus.setOnClickListener(this);
        btnPower = findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        tvCurrentTemperature = findViewById(R.id.tv_current_temperature);
        tvTemperature = findViewById(R.id.tv_temperature);
        tvTip = findViewById(R.id.tv_tip);
        tvPowerStatus = findViewById(R.id.tv_power_status);
        tvPower = findViewById(R.id.tv_power);
        btnMode = findViewById(R.id.btn_mode);
        btnMode.setOnClickListener(this);
        btnWindSpeed = findViewById(R.id.btn_windspeed);
        btnWindSpeed.setOnClickListener(this);
        tvMode = findViewById(R.id.tv_mode);
        tvWindSpeed = findViewById(R.id.tv_windspeed);
        // device stays null if the id is missing from the cache; the early return keeps refreshUi
        // and fetchThingData from dereferencing it.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Renders cached state at once, then requests the latest data, which renders again when it
        // arrives.
        refreshUi();
        fetchThingData();
    }

    @Override
    public void onBackPressedSupport() {
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) fragment.popFragment();
        else super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {
        // Each branch either sets payload for the shared send at the end or returns; views not
        // listed here return without sending.
        String payload = null;
        if (v == btnPower) {
            // Power uses the smart-switch DeviceCommands imported above and toggles powerState: 0
            // sends 1, and any other value sends 0. The third argument is passed as 1. The other
            // requests use the remote-control DeviceCommands by full name.
            payload = DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, 1, powerState == 0 ? 1 : 0);
        } else if (v == btnMinus) {
            // Sends one degree below the last known target (26 sends 25). targetTemperature itself
            // is not changed here, so the display waits for the device's next report.
            payload = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature - 1);
        } else if (v == btnPlus) {
            payload = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature + 1);
        } else if (v == btnMode) {
            // Mode cycles 1→2→3→4→1, with 4 giving 5, which wraps to 1. Only this branch updates
            // the local field and icon, and only when the send succeeds, so a quick second tap
            // advances from the new mode.
            int mode = workMode + 1;
            mode = mode <= 4 ? mode : 1;
            if (MqttRequests.sendRequest(com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WorkMode", mode))) {
                workMode = mode;
                refreshWorkMode();
            }
            return;
        } else if (v == btnWindSpeed) {
            // Speed cycles 1→2→3→1: from 3 the next value 4 wraps to 1, and from 0, shown as auto,
            // the next value is 1. The local field waits for the next report.
            int speed = windSpeed + 1;
            speed = speed <= 3 ? speed : 1;
            payload = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", speed);
        } else {
            return;
        }
        // The send result is ignored for these commands, so there is no vibration or toast.
        MqttRequests.sendRequest(payload);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent e) {
        // Nothing to refresh if no device was ever resolved.
        if (device == null) return;
        // Reads the device from the cache again so the screen follows replacement or removal;
        // removal closes the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 renders again for any device, and action 1 only when it concerns this device;
        // other actions only refresh the device reference.
        switch (e.action) {
            case 0:
                refreshUi();
                break;
            case 1:
                if (e.device != null && TextUtils.equals(device.deviceId, e.device.deviceId)) {
                    refreshUi();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Stopped while paused and restarted in onResume, so the monitor view runs only while the
        // screen is in front.
        monitorView.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorView.start();
    }
}
