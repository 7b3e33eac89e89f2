/*
 * Shows and controls one air purifier. initView finds the device in the application's device cache
 * by the deviceId intent extra, draws it from the cached data, then fetches the latest thing data
 * and redraws. refreshUi parses the reported JSON into the state fields, which persist between
 * refreshes, and renders them. Button taps turn that state into MQTT requests built by
 * AirPurifierCommands. The screen changes only when new reported data arrives, either through
 * loadDevice or through a DeviceEvent on the main thread, and not when a request is sent.
 */
package com.elralio.smarthome.ui.device.airpurifier;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.entity.KeyValueBean;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.ListSelectDialog;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.airpurifier.data.AirPurifierData;
import com.xinqihome.smarthome.R;

import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirPurifierDetailActivity extends BaseStackActivity {
    /**
     * Each option pairs a display name with a device value. Array order is the order shown in the
     * selection dialogs, while refreshUi and findOption search the arrays by value.
     */
    private final static KeyValueBean[] SWITCH_OPTIONS = {new KeyValueBean("开", 1), new KeyValueBean("关", 0)};
    private final static KeyValueBean[] WIND_SPEED_OPTIONS = {new KeyValueBean("低", 1), new KeyValueBean("高", 2), new KeyValueBean("睡眠", 0), new KeyValueBean("自动", 3)};
    /**
     * Values are codes matched by equality, not durations.
     */
    private final static KeyValueBean[] TIMER_OPTIONS = {new KeyValueBean("1小时", 1), new KeyValueBean("2小时", 2), new KeyValueBean("4小时", 3), new KeyValueBean("8小时", 4), new KeyValueBean("无", 0)};

    /**
     * Replaced with the cached instance on every DeviceEvent; it is resolved from the cache in
     * initView.
     */
    private Device device;

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView statusImage;
    private ImageView powerButton;
    private View windButton;
    private View ionButton;
    private View lightButton;
    private View timerButton;
    private TextView filterStatusText;
    private TextView windValueText;
    private TextView ionValueText;
    private TextView lightValueText;
    private TextView timerValueText;

    /**
     * Last known device state. Each field keeps its previous value when a refresh's reported JSON
     * lacks that property. filterRate starts at 100 so the filter text has a number before any
     * report arrives.
     */
    private int powerState = 0;
    private int filterRate = 100;
    private int airQuality = 0;
    private int windSpeed = 0;
    private int staticIon = 0;
    private int lightControl = 0;
    private int timer = 0;

    /**
     * Linear search that returns the first option whose value matches, or null when none does. The
     * dialogs receive the result as their preselected item.
     */
    private KeyValueBean findOption(KeyValueBean[] options, int value) {
        for (KeyValueBean item : options) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }

    private void loadDevice() {
        // Runs asynchronously. On success the fetched thing data replaces the device's data and
        // the screen is redrawn. On failure nothing happens, and the screen keeps what was drawn
        // from cached data.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData thingData) {
                device.thingData = thingData;
                refreshUi();
            }

            @Override
            public void onFailure(int errCode, String message) {
            }
        });
    }

    private void refreshUi() {
        titleView.setTitle(device.getAlias());
        // Offline hides the controls and shows the offline layout, but the state below is still
        // parsed and drawn into the hidden views.
        boolean online = device.isOnLine();
        if (online) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
        // Without reported JSON, the fields keep their current values, defaults included.
        if (reportedJson != null) {
            AirPurifierData data = JSON.parseObject(reportedJson, AirPurifierData.class);
            if (data.PowerSwitch != null) {
                powerState = data.PowerSwitch.value;
            }
            if (data.FilterRate != null) {
                filterRate = data.FilterRate.value;
            }
            if (data.AirQuality != null) {
                airQuality = data.AirQuality.value;
            }
            if (data.WindSpeed != null) {
                windSpeed = data.WindSpeed.value;
            }
            if (data.StaticIon != null) {
                staticIon = data.StaticIon.value;
            }
            if (data.LightControl != null) {
                lightControl = data.LightControl.value;
            }
            if (data.Timer != null) {
                timer = data.Timer.value;
            }
        }
        // Power 0 gets the plain power icon; any non-zero state gets the selected one.
        if (powerState == 0) {
            powerButton.setImageResource(R.mipmap.icon_rc_power);
        } else {
            powerButton.setImageResource(R.mipmap.icon_rc_power_s);
        }
        // %% prints a literal percent sign, so filterRate 80 renders as 80 followed by a percent
        // sign.
        filterStatusText.setText(String.format(Locale.getDefault(), "滤芯还剩%d%%", filterRate));

        // When off, the value labels use INVISIBLE rather than GONE, which keeps their layout
        // space, and the status image is set to the fifth air-quality image.
        if (powerState == 0) {
            filterStatusText.setVisibility(View.INVISIBLE);
            statusImage.setImageResource(R.mipmap.image_air_quality5);
            windValueText.setVisibility(View.INVISIBLE);
            ionValueText.setVisibility(View.INVISIBLE);
            lightValueText.setVisibility(View.INVISIBLE);
            timerValueText.setVisibility(View.INVISIBLE);
        } else {
            filterStatusText.setVisibility(View.VISIBLE);
            windValueText.setVisibility(View.VISIBLE);
            ionValueText.setVisibility(View.VISIBLE);
            lightValueText.setVisibility(View.VISIBLE);
            timerValueText.setVisibility(View.VISIBLE);

            // Each loop sets the label of the first option with a matching value; with no match,
            // the text keeps its previous content.
            for (KeyValueBean item : WIND_SPEED_OPTIONS) {
                if (item.value == windSpeed) {
                    windValueText.setText(item.name);
                    break;
                }
            }
            for (KeyValueBean item : SWITCH_OPTIONS) {
                if (item.value == staticIon) {
                    ionValueText.setText(item.name);
                    break;
                }
            }
            for (KeyValueBean item : SWITCH_OPTIONS) {
                if (item.value == lightControl) {
                    lightValueText.setText(item.name);
                    break;
                }
            }
            for (KeyValueBean item : TIMER_OPTIONS) {
                if (item.value == timer) {
                    timerValueText.setText(item.name);
                    break;
                }
            }
            // Air quality 0 to 3 maps to images 1 to 4; any other value leaves the current image
            // in place.
            if (airQuality == 0) {
                statusImage.setImageResource(R.mipmap.image_air_quality1);
            } else if (airQuality == 1) {
                statusImage.setImageResource(R.mipmap.image_air_quality2);
            } else if (airQuality == 2) {
                statusImage.setImageResource(R.mipmap.image_air_quality3);
            } else if (airQuality == 3) {
                statusImage.setImageResource(R.mipmap.image_air_quality4);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_en_ps;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // The title starts as the unknown-device string and is replaced with the device alias on
        // the first refreshUi.
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                }).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts DeviceMoreActivity with the same deviceId extra key that this activity
                // reads in initView.
                Intent intent = new Intent(AirPurifierDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        filterStatusText = findViewById(R.id.tv_filter_status);
        windValueText = findViewById(R.id.tv_wind_value);
        ionValueText = findViewById(R.id.tv_ion_value);
        lightValueText = findViewById(R.id.tv_light_value);
        timerValueText = findViewById(R.id.tv_timer_value);
        statusImage = findViewById(R.id.iv_status);
        powerButton = findViewById(R.id.btn_power);
        windButton = findViewById(R.id.btn_wind);
        ionButton = findViewById(R.id.btn_ion);
        lightButton = findViewById(R.id.btn_light);
        timerButton = findViewById(R.id.btn_timer);
        windButton.setOnClickListener(this);
        ionButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);

        // The device must already be in the application cache. A missing or unknown id finishes
        // the screen, and the early return skips refreshUi and loadDevice, which both dereference
        // device.
        String deviceId = getIntent().getStringExtra("deviceId");
        this.device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Drawing from cached data first gives immediate content; loadDevice then redraws when its
        // fetch succeeds.
        refreshUi();
        loadDevice();
    }

    @Override
    public void onBackPressedSupport() {
        // Back first pops an inner fragment when the top one allows it, and only otherwise falls
        // back to the default back handling.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        // Returning true opts this screen in to the event bus, so onEvent receives posted
        // DeviceEvents.
        return true;
    }

    @Override
    public void onClickView(View view) {
        // Power toggles from the last reported state: 0 sends 1 and any other value sends 0. The
        // power button works even when off, unlike the other buttons.
        if (view == powerButton) {
            String powerPropertyJson = AirPurifierCommands.powerSwitchCommand(device.deviceId, powerState == 0 ? 1 : 0);
            MqttRequests.sendRequest(powerPropertyJson);
        } else if (view == windButton) {
            // Setting changes are ignored while the last reported power state is off.
            if (powerState == 0) {
                return;
            }
            // The dialog preselects the option matching the current value. Choosing an item sends
            // a set request for WindSpeed with that option's value; for example, the last option
            // sends 3.
            ListSelectDialog<KeyValueBean> dialog = new ListSelectDialog<KeyValueBean>(this)
                    .setTitle(getString(R.string.wind_speed))
                    .setItems(Arrays.asList(WIND_SPEED_OPTIONS), findOption(WIND_SPEED_OPTIONS, windSpeed))
                    .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelected(int position, KeyValueBean item) {
                            String propertyJson = AirPurifierCommands.setPropertyCommand(device.deviceId, "WindSpeed", item.value);
                            MqttRequests.sendRequest(propertyJson);
                        }
                    });
            dialog.show();
        } else if (view == ionButton) {
            if (powerState == 0) {
                return;
            }
            // Same pattern as wind speed, using the on/off options for the StaticIon property.
            ListSelectDialog<KeyValueBean> dialog = new ListSelectDialog<KeyValueBean>(this)
                    .setTitle(getString(R.string.anion))
                    .setItems(Arrays.asList(SWITCH_OPTIONS), findOption(SWITCH_OPTIONS, staticIon))
                    .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelected(int position, KeyValueBean item) {
                            String propertyJson = AirPurifierCommands.setPropertyCommand(device.deviceId, "StaticIon", item.value);
                            MqttRequests.sendRequest(propertyJson);
                        }
                    });
            dialog.show();
        } else if (view == lightButton) {
            if (powerState == 0) {
                return;
            }
            // Same pattern, using the on/off options for the LightControl property.
            ListSelectDialog<KeyValueBean> dialog = new ListSelectDialog<KeyValueBean>(this)
                    .setTitle(getString(R.string.light))
                    .setItems(Arrays.asList(SWITCH_OPTIONS), findOption(SWITCH_OPTIONS, lightControl))
                    .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelected(int position, KeyValueBean item) {
                            String propertyJson = AirPurifierCommands.setPropertyCommand(device.deviceId, "LightControl", item.value);
                            MqttRequests.sendRequest(propertyJson);
                        }
                    });
            dialog.show();
        } else if (view == timerButton) {
            if (powerState == 0) {
                return;
            }
            // Same pattern, using the timer options for the Timer property.
            ListSelectDialog<KeyValueBean> dialog = new ListSelectDialog<KeyValueBean>(this)
                    .setTitle(getString(R.string.timing_closure))
                    .setItems(Arrays.asList(TIMER_OPTIONS), findOption(TIMER_OPTIONS, timer))
                    .setListener(new ListSelectDialog.OnItemSelectListener<KeyValueBean>() {
                        @Override
                        public void onItemSelected(int position, KeyValueBean item) {
                            String propertyJson = AirPurifierCommands.setPropertyCommand(device.deviceId, "Timer", item.value);
                            MqttRequests.sendRequest(propertyJson);
                        }
                    });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // The device is reloaded from the cache on every event, so a device that has left the
        // cache closes the screen whatever the action is.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        // Action 1 refreshes only when the event names this device. Action 0 refreshes
        // unconditionally. Any other action only updates the device reference.
        switch (deviceEvent.action) {
            case 1:
                if (deviceEvent.device == null || !TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                    return;
                }
                // falls through: event concerns this device
            case 0:
                // refreshUi reparses the cached device's reported JSON, so the screen shows
                // whatever state the cache now holds.
                refreshUi();
                break;
        }
    }
}
