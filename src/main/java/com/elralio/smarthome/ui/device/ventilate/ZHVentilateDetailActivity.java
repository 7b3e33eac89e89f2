/*
 * Shows the detail screen for one ventilation device with a power button, three wind levels and a
 * room temperature reading. initView looks the device up in the application's device cache by the
 * "deviceId" extra, renders it, then fetches the latest thing data from DeviceRepository and
 * renders again on success. refreshView parses the reported JSON into ACData, stores power,
 * current temperature and wind speed in fields, and uses them to set level backgrounds, text
 * colours and enabled flags. Clicks only send an MQTT request built from those fields. The device
 * field is re-read from the cache on each DeviceEvent; once it becomes null, the fetch callback
 * and later events do nothing.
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

public class ZHVentilateDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;

    private ImageView levelOneButton;
    private ImageView levelTwoButton;
    private ImageView levelThreeButton;
    private ImageView powerButton;
    private TextView powerText;
    private TextView tipText;
    private TextView temperatureText;
    private TextView levelOneText;
    private TextView levelTwoText;
    private TextView levelThreeText;

    private Device device;

    /**
     * Last rendered values, kept from the previous refresh, or these defaults, when a report omits
     * the property. onClickView toggles power from powerState.
     */
    private int powerState = 0;
    private int currentTemperature = 27;
    private int windSpeed = 1;

    private void loadDeviceData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId,
                new ResultCallback<ThingData>() {
                    @Override
                    public void onFailure(int code, String message) {
                        // 忽略错误
                    }

                    @Override
                    public void onSuccess(ThingData data) {
                        // device is set to null by onEvent when the device leaves the cache, so a
                        // late response is dropped instead of being written onto a missing device.
                        if (device == null) {
                            return;
                        }
                        device.thingData = data;
                        // 更新界面
                        refreshView();
                    }
                });
    }

    /**
     * Redraws the title, the online or offline layout, the properties and the controls. Offline
     * switches the title bar from a transparent background to white.
     */
    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
            titleView.setBackgroundResource(R.color.transparent);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
            titleView.setBackgroundResource(R.color.white);
        }

        // 从设备实体获取信息
        String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
        if (reportedJson != null) {
            // Properties missing from the JSON leave their beans null, so those fields keep their
            // earlier values.
            ACData acData = JSON.parseObject(reportedJson, ACData.class);
            IntegerValueBean powerStateBean= acData.PowerSwitch;
            if (powerStateBean != null) {
                powerState = powerStateBean.value;
            }

            FloatValueBean currentTemperatureBean = acData.CurrentTemperature;
            if (currentTemperatureBean != null) {
                // Truncated toward zero, so 26.7 is shown as 26.
                currentTemperature = (int) currentTemperatureBean.value;
            }

            IntegerValueBean windSpeedBean = acData.WindSpeed;
            if (windSpeedBean != null) {
                windSpeed = windSpeedBean.value;
            }
        }

        // Every level starts hollow with white text at about half opacity, so only the selected
        // level is drawn solid afterwards.
        levelOneButton.setImageResource(R.drawable.bg_round_rect_btn_hollow);
        levelTwoButton.setImageResource(R.drawable.bg_round_rect_btn_hollow);
        levelThreeButton.setImageResource(R.drawable.bg_round_rect_btn_hollow);
        levelOneText.setTextColor(0x80FFFFFF);
        levelTwoText.setTextColor(0x80FFFFFF);
        levelThreeText.setTextColor(0x80FFFFFF);
        // Off: all labels are dimmed, the levels are disabled and none is highlighted. The power
        // button itself stays clickable.
        if (powerState == 0) {
            temperatureText.setTextColor(0x80FFFFFF);
            tipText.setTextColor(0x80FFFFFF);
            powerText.setTextColor(0x80FFFFFF);

            levelOneButton.setEnabled(false);
            levelTwoButton.setEnabled(false);
            levelThreeButton.setEnabled(false);
        } else {
            temperatureText.setTextColor(0xFFFFFFFF);
            tipText.setTextColor(0xFFFFFFFF);
            powerText.setTextColor(0xFFFFFFFF);

            levelOneButton.setEnabled(true);
            levelTwoButton.setEnabled(true);
            levelThreeButton.setEnabled(true);

            ImageView windSpeedButton;
            TextView windSpeedText;
            // Any speed other than 1 or 2, such as 0 or 4, selects level three.
            if (windSpeed == 1) {
                windSpeedButton = levelOneButton;
                windSpeedText = levelOneText;
            } else if (windSpeed == 2) {
                windSpeedButton = levelTwoButton;
                windSpeedText = levelTwoText;
            } else {
                windSpeedButton = levelThreeButton;
                windSpeedText = levelThreeText;
            }
            windSpeedText.setTextColor(0xFFFFFFFF);
            windSpeedButton.setImageResource(R.drawable.bg_round_rect_btn_solid);
        }

        // Shows the reported CurrentTemperature as whole degrees.
        temperatureText.setText(String.format(Locale.getDefault(), "当前室温：%d℃", currentTemperature));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_ac_zhfa;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // The immersive title and white icons are drawn over the device layout; refreshView later
        // gives the bar a white background when the device is offline.
        titleView.setImmersive(true);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }})
                .setRightButton(R.mipmap.icon_more_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ZHVentilateDetailActivity.this,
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
        levelOneButton.setOnClickListener(this);
        levelTwoButton.setOnClickListener(this);
        levelThreeButton.setOnClickListener(this);
        levelOneText = findViewById(R.id.tv_level_1);
        levelTwoText = findViewById(R.id.tv_level_2);
        levelThreeText = findViewById(R.id.tv_level_3);

        powerButton = findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);
        temperatureText = findViewById(R.id.tv_temperature);
        tipText = findViewById(R.id.tv_tip);
        powerText = findViewById(R.id.tv_power);

        // 获取设备ID
        Intent intent = getIntent();
        // The device must be resolved before refreshView, which dereferences it, so the views are
        // bound first and the lookup follows.
        final String deviceId = intent.getStringExtra("deviceId");

        // 查询设备
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An id that is not in the cache closes the screen. The return keeps refreshView and the
        // fetch from running on a null device.
        if (device == null) {
            finish();
            return;
        }

        // Renders cached data at once, then fetches fresh data, which redraws the screen when it
        // arrives.
        refreshView();

        loadDeviceData();
    }

    // 重写返回键，删除Fragment
    @Override
    public void onBackPressedSupport() {
        // Pops the top fragment if it allows it; otherwise the default back handling runs.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Power sends the opposite of powerState (0 sends 1, anything else sends 0) on endpoint 1.
     * Each level sends its own speed and is ignored while powered off, matching the disabled
     * levels in refreshView. Local state is left as is until the device reports back.
     */
    @Override
    public void onClickView(View view) {
        String command = null;
        if (view == powerButton) {
            command = DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, 1,
                    powerState == 0 ? 1 : 0);
        } else if (view == levelOneButton) {
            if (powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", 1);
        } else if (view == levelTwoButton) {
            if (powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", 2);
        } else if (view == levelThreeButton) {
            if (powerState == 0) {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", 3);
        } else {
            // Any other view returns, so a null command is never sent.
            return;
        }

        MqttRequests.sendRequest(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // A null device means the screen is already closing, so the event is ignored.
        if (device == null) {
            return;
        }
        // The field is overwritten with the cached entry, and it becomes null if the device is
        // gone. That null is what the guards here and in the fetch callback check.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }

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
