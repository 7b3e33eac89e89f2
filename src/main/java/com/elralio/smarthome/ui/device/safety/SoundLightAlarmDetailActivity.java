/*
 * Shows a sound-and-light alarm device: it finds the device in the application cache by the
 * "deviceId" extra, shows whether it is online and its alarm state, and lets the user trigger or
 * stop the alarm. initView renders from the cached data first, then fetchLatestThingData stores
 * fresh data on the device and renders again. Device events on the EventBus are delivered on the
 * main thread; each one re-reads the device from the cache and re-renders, or closes the screen if
 * the device is gone. Each click sends one MQTT sensor-state command, and the UI changes only when
 * new data arrives.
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
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoundLightAlarmDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private Device device;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * Last SensorState read from reported data. It keeps its previous value, initially 0, when a
     * report does not contain it.
     */
    private int alarmState;
    private SafetyMonitorView safetyMonitorView;
    private TextView stopAlarmButton;
    private ButtonSkinWrapper stopAlarmButtonHelper;
    private ImageView alarmCommonIcon;
    private ImageView alarmFireIcon;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_sound_light_alarm;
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
                    Intent intent = new Intent(this, DeviceMoreActivity.class);
                    intent.putExtra("deviceId", device.deviceId);
                    startActivity(intent);
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        safetyMonitorView = findViewById(R.id.safetyMonitorView);
        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        alarmCommonIcon = findViewById(R.id.iv_alarm_common);
        alarmCommonIcon.setOnClickListener(this);
        alarmFireIcon = findViewById(R.id.iv_alarm_fire);
        alarmFireIcon.setOnClickListener(this);
        stopAlarmButton = findViewById(R.id.btn_stop_alarm);
        stopAlarmButton.setOnClickListener(this);
        // Wraps the stop button so that refreshView can switch its skin with setActive.
        stopAlarmButtonHelper = new ButtonSkinWrapper(stopAlarmButton, new ButtonSkinWrapper.SkinConfig());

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
        if (v == stopAlarmButton) {
            // The stop button sends SensorState 0, the common icon 1 and the fire icon 2;
            // refreshView maps the same values back onto the icons.
            MqttRequests.sendRequest(DeviceCommands.buildSensorStateCommand(device.deviceId, 0));
        } else if (v == alarmCommonIcon) {
            MqttRequests.sendRequest(DeviceCommands.buildSensorStateCommand(device.deviceId, 1));
        } else if (v == alarmFireIcon) {
            MqttRequests.sendRequest(DeviceCommands.buildSensorStateCommand(device.deviceId, 2));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // Events can still arrive after initView finished early without a device, so they are
        // ignored then.
        if (device == null) {
            return;
        }
        // Re-reading from the cache makes refreshView use the newest Device instance.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        switch (deviceEvent.action) {
            // Action 1 refreshes only when the event carries this device: a match falls through
            // into case 0, which refreshes on every event. Other actions do nothing.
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

        // reported is a JSON string of the device's reported properties; when it is null,
        // alarmState keeps its last value.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            CombustibleGasDetectorData data = JSON.parseObject(reported, CombustibleGasDetectorData.class);
            IntegerValueBean temp = data.SensorState;
            if (temp != null) {
                alarmState = temp.value;
            }
        }

        // State 0 shows the safe state, deactivates the stop button and dims both trigger icons.
        // State 1 highlights the common icon. Any other nonzero value, such as 2, highlights the
        // fire icon.
        if (alarmState == 0) {
            stopAlarmButtonHelper.setActive(false);
            statusIcon.setImageResource(R.mipmap.image_alarm_safe);
            statusText.setText(R.string.safety_no_alarm);
            safetyMonitorView.setColor(0xff6cbf28);
            alarmCommonIcon.setAlpha(0.5f);
            alarmFireIcon.setAlpha(0.5f);
        } else {
            stopAlarmButtonHelper.setActive(true);
            statusIcon.setImageResource(R.mipmap.image_alarm_warning);
            statusText.setText(R.string.alarm);
            safetyMonitorView.setColor(0xffff0000);
            if (alarmState == 1) {
                alarmCommonIcon.setAlpha(1f);
                alarmFireIcon.setAlpha(0.5f);
            } else {
                alarmCommonIcon.setAlpha(0.5f);
                alarmFireIcon.setAlpha(1f);
            }
        }
    }
}
