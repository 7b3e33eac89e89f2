/*
 * Shows the detail screen for one ventilation device and lets the user switch it on or off, lock
 * it and pick one of three wind levels. initView takes the device from the application's device
 * cache by the "deviceId" extra, renders it at once, then asks DeviceRepository for the latest
 * thing data and renders again on success. refreshView parses the reported JSON into ACData,
 * copies power, lock, temperatures and wind speed into fields, and sets every button image, alpha
 * and enabled flag from them. Clicks only build and send an MQTT request; the fields change only
 * when new data is rendered, through the fetch callback or a DeviceEvent that re-reads the device
 * from the cache.
 */
package com.elralio.smarthome.ui.device.ventilate;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.FloatValueBean;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElsonicVentilateDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;

    private ImageView levelOneButton;
    private ImageView levelTwoButton;
    private ImageView levelThreeButton;
    private ImageView powerButton;
    private ImageView lockButton;
    private TextView roomTempText;
    private TextView outdoorTempText;

    private Device device;

    /**
     * Last rendered property values. Each one keeps its previous value, or these defaults, when a
     * report lacks that property, and onClickView reads them to decide what to send.
     */
    private int powerState = 0;
    private int lockState = 0;
    private int targetTemperature = 27;
    private int outdoorTemperature = 30;
    private int windSpeed = 1;

    /**
     * Failures are ignored, so the screen keeps showing what the cache held; on success the new
     * data replaces the device's thingData and the whole view is redrawn.
     */
    private void loadDeviceData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId,
                new ResultCallback<ThingData>() {
                    @Override
                    public void onFailure(int code, String message) {
                        // 忽略错误
                    }

                    @Override
                    public void onSuccess(ThingData data) {
                        device.thingData = data;
                        // 更新界面
                        refreshView();
                    }
                });
    }

    /**
     * Redraws everything from the current device in a fixed order: title, online or offline
     * layout, properties from the reported JSON, then control states. It is called from initView,
     * the fetch callback and onEvent.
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

        // 从设备实体获取信息
        String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
        if (reportedJson != null) {
            // A property missing from the JSON leaves its bean null, so the matching field keeps
            // its earlier value.
            ACData acData = JSON.parseObject(reportedJson, ACData.class);
            IntegerValueBean powerStateBean= acData.PowerSwitch;
            if (powerStateBean != null) {
                powerState = powerStateBean.value;
            }

            IntegerValueBean lockStateBean = acData.ThingLock;
            if (lockStateBean != null) {
                lockState = lockStateBean.value;
            }

            FloatValueBean targetTemperatureBean = acData.TargetTemperature;
            if (targetTemperatureBean != null) {
                // The float is truncated toward zero, so a reported 26.7 becomes 26.
                targetTemperature = (int) targetTemperatureBean.value;
            }

            // The reported CurrentTemperature feeds the outdoor label.
            FloatValueBean outdoorTemperatureBean = acData.CurrentTemperature;
            if (outdoorTemperatureBean != null) {
                outdoorTemperature = (int) outdoorTemperatureBean.value;
            }

            IntegerValueBean windSpeedBean = acData.WindSpeed;
            if (windSpeedBean != null) {
                windSpeed = windSpeedBean.value;
            }
        }

        // All three levels are reset to the unselected image first, so at most one ends up
        // highlighted.
        levelOneButton.setImageResource(R.mipmap.icon_ac_fa_wind_level_bg_n);
        levelTwoButton.setImageResource(R.mipmap.icon_ac_fa_wind_level_bg_n);
        levelThreeButton.setImageResource(R.mipmap.icon_ac_fa_wind_level_bg_n);
        // Off: only the power button stays usable. The lock is dimmed to 0.35 and disabled, and
        // the levels are disabled with none highlighted.
        if (powerState == 0) {
            powerButton.setImageResource(R.mipmap.icon_rc_power_n);
            powerButton.setAlpha(1.0F);
            lockButton.setImageResource(R.mipmap.icon_lock_device_s);
            lockButton.setAlpha(0.35F);

            powerButton.setEnabled(true);
            lockButton.setEnabled(false);
            levelOneButton.setEnabled(false);
            levelTwoButton.setEnabled(false);
            levelThreeButton.setEnabled(false);
        } else {
            // On: the lock stays enabled even when locked, so it can still be released. The power
            // alpha is set by the lock branch below.
            powerButton.setImageResource(R.mipmap.icon_rc_power_s);
            lockButton.setAlpha(1.0F);
            lockButton.setEnabled(true);
            ImageView windSpeedButton;
            // Any speed other than 1 or 2, such as 0 or 4, highlights level three.
            if (windSpeed == 1) {
                windSpeedButton = levelOneButton;
            } else if (windSpeed == 2) {
                windSpeedButton = levelTwoButton;
            } else {
                windSpeedButton = levelThreeButton;
            }
            windSpeedButton.setImageResource(R.mipmap.icon_ac_fa_wind_level_bg_s);

            // Unlocked: power and every level are enabled at full alpha. Locked: power and the
            // highlighted level are dimmed to 0.35, and power and all levels are disabled,
            // matching the guards in onClickView.
            if (lockState == 0) {
                powerButton.setAlpha(1.0F);
                lockButton.setImageResource(R.mipmap.icon_lock_device_n);
                windSpeedButton.setAlpha(1.0F);

                powerButton.setEnabled(true);
                levelOneButton.setEnabled(true);
                levelTwoButton.setEnabled(true);
                levelThreeButton.setEnabled(true);
            } else {
                powerButton.setAlpha(0.35F);
                lockButton.setImageResource(R.mipmap.icon_lock_device_s);
                windSpeedButton.setAlpha(0.35F);

                powerButton.setEnabled(false);
                levelOneButton.setEnabled(false);
                levelTwoButton.setEnabled(false);
                levelThreeButton.setEnabled(false);
            }
        }

        // The room label is filled from targetTemperature, and both labels show whole degrees
        // after the casts above.
        roomTempText.setText(String.format(Locale.getDefault(), "当前室温：%d℃", targetTemperature));
        outdoorTempText.setText(String.format(Locale.getDefault(), "室外温度：%d℃", outdoorTemperature));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_ac_fa;
    }

    @Override
    public boolean isEventBusEnabled() {
        // Returns true so this screen takes part in the base class's event-bus handling, which
        // onEvent needs in order to receive DeviceEvent posts.
        return true;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Views are bound before the first refreshView because it touches each of them. The device
     * lookup must also come first, since refreshView and the click handlers dereference device.
     */
    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }})
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ElsonicVentilateDetailActivity.this,
                                DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        levelOneButton = findViewById(R.id.btn_level_1);
        levelTwoButton = findViewById(R.id.btn_level_2);
        levelThreeButton = findViewById(R.id.btn_level_3);
        // The activity itself is the listener, and its clicks are handled in onClickView.
        levelOneButton.setOnClickListener(this);
        levelTwoButton.setOnClickListener(this);
        levelThreeButton.setOnClickListener(this);

        powerButton = findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);
        lockButton = findViewById(R.id.btn_lock);
        lockButton.setOnClickListener(this);

        roomTempText = findViewById(R.id.tv_temperature);
        outdoorTempText = findViewById(R.id.tv_temperature_out);

        // 获取设备ID
        Intent intent = getIntent();
        final String deviceId = intent.getStringExtra("deviceId");

        // 查询设备
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An id that is not in the cache closes the screen. The return keeps refreshView and the
        // fetch from running on a null device.
        if (device == null) {
            finish();
            return;
        }

        // Renders the cached data immediately, then fetches fresh data, which redraws the screen
        // when it arrives.
        refreshView();

        loadDeviceData();
    }

    // 重写返回键，删除Fragment
    @Override
    public void onBackPressedSupport() {
        // The top fragment is popped if it allows it; otherwise the default back handling runs.
        // Any top fragment is cast to BaseStackFragment.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Builds one request from the state last rendered. Power sends the opposite of powerState (0
     * sends 1, anything else sends 0), lock does the same with lockState, and each level sends its
     * own speed from 1 to 3. The guards repeat the disabled states from refreshView. Nothing is
     * updated locally; the screen changes only when the device reports back.
     */
    @Override
    public void onClickView(View view) {
        String command = null;
        if (view == powerButton) {
            // Power goes through the switch command builder with endpoint 1 and the device type;
            // the other controls use the property-request builder.
            command = DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, 1,
                    powerState == 0 ? 1 : 0);
        } else if (view == lockButton) {
            if (powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "ThingLock",
                    lockState == 0 ? 1 : 0);
        } else if (view == levelOneButton) {
            if (lockState != 0 || powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", 1);
        } else if (view == levelTwoButton) {
            if (lockState != 0 || powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", 2);
        } else if (view == levelThreeButton) {
            if (lockState != 0 || powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", 3);
        } else {
            // Any other view returns here, so a null command is never sent.
            return;
        }

        MqttRequests.sendRequest(command);
    }

    /**
     * Runs on the main thread. On every event the device is re-read from the cache and replaces
     * the field before the action is checked, and the screen closes if the device has left the
     * cache. Action 0 always redraws, action 1 redraws only when the event names this device, and
     * any other action does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;

        // 处理设备事件
        switch (event.action) {
            case 0:
                refreshView();
                break;
            case 1: {
                Device eventDevice = event.device;
                if (eventDevice != null && TextUtils.equals(device.deviceId, eventDevice.deviceId)) {
                    refreshView();
                }
                break;
            }
            default:
                break;
        }
    }
}
