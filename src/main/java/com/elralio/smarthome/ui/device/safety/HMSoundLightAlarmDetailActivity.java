/*
 * Shows a sound-and-light alarm device from the device cache and lets the user start a common
 * alarm, start a fire alarm or stop the alarm. Each button sends an MQTT sensor-state command (1
 * common, 2 fire, 0 stop). It then sets the local alarmState and redraws at once, without waiting
 * for the device. refreshUi draws the online and offline layouts from the device, and the alarm
 * visuals only from alarmState. alarmState is set only by the buttons, so fetched thing data and
 * device events feed the title and the online layouts.
 */
package com.elralio.smarthome.ui.device.safety;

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
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HMSoundLightAlarmDetailActivity extends BaseStackActivity {
    private TitleView titleView;

    private View offlineLayout;
    private View deviceLayout;

    private SafetyMonitorView monitorView;
    private ImageView statusImage;
    private TextView statusText;

    private ImageView commonAlarmButton;
    private ImageView fireAlarmButton;
    private TextView stopAlarmButton;

    /**
     * Controls the stop button's skin. refreshUi marks it active while an alarm is sounding and
     * inactive at state 0.
     */
    private ButtonSkinWrapper alarmController;

    private Device device;
    /**
     * 0 means no alarm, 1 a common alarm and 2 a fire alarm, matching the values the buttons send.
     * It starts at 0, so the first draw shows no alarm.
     */
    private int alarmState;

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
        titleView.setTitle(getString(R.string.unknown_device)).setBackListener(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HMSoundLightAlarmDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        monitorView = findViewById(R.id.safetyMonitorView);
        statusImage = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);

        commonAlarmButton = findViewById(R.id.iv_alarm_common);
        commonAlarmButton.setOnClickListener(this);
        fireAlarmButton = findViewById(R.id.iv_alarm_fire);
        fireAlarmButton.setOnClickListener(this);
        stopAlarmButton = findViewById(R.id.btn_stop_alarm);
        stopAlarmButton.setOnClickListener(this);
        // Built with a default SkinConfig here, before the first refreshUi call uses it through
        // setActive.
        alarmController = new ButtonSkinWrapper(stopAlarmButton, new ButtonSkinWrapper.SkinConfig());

        // A missing cache entry finishes the screen before refreshUi, which needs a non-null
        // device.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshUi();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        // Back pops the top fragment when one can pop; otherwise the default back handling runs.
        if (topFragment == null || !topFragment.canPop()) super.onBackPressedSupport();
        else topFragment.popFragment();
    }

    @Override
    public void onClickView(View view) {
        // Each branch sends the command, then updates alarmState and redraws. The screen reflects
        // the request even without any reply from the device.
        if (view == stopAlarmButton) {
            MqttRequests.sendRequest(DeviceCommands.buildSensorStateCommand(device.deviceId, 0));
            alarmState = 0;
            refreshUi();
        } else if (view == commonAlarmButton) {
            MqttRequests.sendRequest(DeviceCommands.buildSensorStateCommand(device.deviceId, 1));
            alarmState = 1;
            refreshUi();
        } else if (view == fireAlarmButton) {
            MqttRequests.sendRequest(DeviceCommands.buildSensorStateCommand(device.deviceId, 2));
            alarmState = 2;
            refreshUi();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        // The animation is stopped before pausing and restarted after resuming, so it runs only in
        // the foreground.
        monitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorView.startAnimation();
    }

    /**
     * @param event 设备状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is re-read from the cache on each event, and the screen closes when it has
        // been removed.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        // Action 0 always redraws. Action 1 redraws only when the event's device id matches this
        // one.
        switch (event.action) {
            case 0:
                refreshUi();
                break;
            case 1:
                if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshUi();
                }
                break;
        }
    }

    private void refreshUi() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        // State 0 dims both alarm buttons to half opacity and deactivates the stop button.
        // Otherwise the stop button is active and the sounding alarm's button is fully opaque: 1
        // lights common, and any other non-zero value, such as 2, lights fire.
        if (alarmState == 0) {
            alarmController.setActive(false);
            statusImage.setImageResource(R.mipmap.image_alarm_safe);
            statusText.setText(R.string.safety_no_alarm);
            monitorView.setColor(-9650392);
            commonAlarmButton.setAlpha(0.5f);
            fireAlarmButton.setAlpha(0.5f);
        } else {
            alarmController.setActive(true);
            statusImage.setImageResource(R.mipmap.image_alarm_warning);
            statusText.setText(R.string.alarm);
            monitorView.setColor(-65536);
            if (alarmState == 1) {
                fireAlarmButton.setAlpha(0.5f);
                commonAlarmButton.setAlpha(1f);
            } else {
                commonAlarmButton.setAlpha(0.5f);
                fireAlarmButton.setAlpha(1f);
            }
        }
    }

    private void loadThingData() {
        // Stores the fetched data on the device and redraws. refreshUi reads no thing-data fields
        // directly, so only the title and online layouts can change from this; failures are
        // ignored.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                device.thingData = data;
                refreshUi();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }
}
