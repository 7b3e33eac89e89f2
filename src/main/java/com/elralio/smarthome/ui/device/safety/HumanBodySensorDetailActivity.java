/*
 * Shows the detail and settings screen for one cached sensor device: its status, a lux value, a
 * light switch, a sensitivity choice, a brightness-difference slider and a delay choice. initView
 * wires the views, looks up the device from the "deviceId" extra, renders through updateUi, and
 * then fetches the latest thing data and renders again. updateUi copies reported JSON fields into
 * the state fields and highlights the option views whose values match. User actions send MQTT
 * commands through DeviceCommands and never touch the state fields, so the screen follows only
 * reported data. updatingLightSwitch brackets every programmatic setChecked so that rendering
 * sends no command.
 */
package com.elralio.smarthome.ui.device.safety;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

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
import com.elralio.smarthome.ui.device.safety.data.HumanBodySensorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumanBodySensorDetailActivity extends BaseStackActivity {
    /**
     * Matched by index with sensitivityOptions: updateUi highlights option i when sensitivity
     * equals SENSITIVITY_LEVELS[i], and onClickView sends these same values.
     */
    private static final int[] SENSITIVITY_LEVELS = new int[]{0, 25, 50, 75, 100};
    /**
     * Matched by index with delayOptions. updateUi walks delayOptions, so only the first seven
     * entries, 30 to 1200, are ever compared.
     */
    private static final int[] DELAY_SECONDS = new int[]{30, 60, 120, 180, 300, 600, 1200, 1800};
    /**
     * A main-looper handler shared by all instances, used for the 5 s light switch reset.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private TitleView titleView;
    private View offlineLayout;

    private View deviceLayout;
    private View recordLayout;

    private ImageView statusIcon;
    private TextView statusText;
    private TextView brightnessText;
    private SwitchCompat lightSwitch;

    private TextView sensitivityOption0;
    private TextView sensitivityOption1;
    private TextView sensitivityOption2;
    private TextView sensitivityOption3;
    private TextView sensitivityOption4;
    /**
     * Order must match SENSITIVITY_LEVELS, because updateUi pairs them by index.
     */
    private TextView[] sensitivityOptions;

    private TextView brightnessDiffText;
    private AppCompatSeekBar brightnessDiffSeekBar;

    private TextView delayOption0;
    private TextView delayOption1;
    private TextView delayOption2;
    private TextView delayOption3;
    private TextView delayOption4;
    private TextView delayOption5;
    private TextView delayOption6;
    /**
     * Order must match DELAY_SECONDS, because updateUi pairs them by index.
     */
    private TextView[] delayOptions;


    protected Device device;
    /**
     * The fields below hold the last reported values. Each keeps its default until a report
     * carries that key, and it is not reset between renders.
     */
    private int statusType = 0;
    private int sensitivity = 50;
    /**
     * Lux value, shown as the brightness text and also mapped to the slider position.
     */
    private int brightnessOff = 10;
    private int delayTime = 30;
    private int lightSwitchOn = 0;
    /**
     * True only while code itself calls setChecked, so the change listener returns early.
     */
    private boolean updatingLightSwitch = false;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_human_body_sensor;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        this.titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
            .bindActivity(this)
            .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HumanBodySensorDetailActivity.this, DeviceMoreActivity.class);
                    intent.putExtra("deviceId", device.deviceId);
                    startActivity(intent);
                }
            });
        this.offlineLayout = findViewById(R.id.layout_offline);

        this.deviceLayout = findViewById(R.id.layout_device);
        this.recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);

        this.statusIcon = findViewById(R.id.iv_status);
        this.statusText = findViewById(R.id.tv_status);
        this.brightnessText = findViewById(R.id.tv_brightness);
        this.lightSwitch = findViewById(R.id.switch_light);
        this.lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for programmatic setChecked as well. updateUi and the 5 s reset set
                // updatingLightSwitch, so they send no command.
                if (updatingLightSwitch) {
                    return;
                }
                // Sends 1 for checked and 0 for unchecked. lightSwitchOn stays at the reported
                // value, which the delayed reset restores.
                MqttRequests.sendRequest(DeviceCommands.buildLightSwitchCommand(device.deviceId, isChecked ? 1 : 0));
                // after 5 s the switch shows the last reported state again
                MAIN_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatingLightSwitch = true;
                        lightSwitch.setChecked(lightSwitchOn != 0);
                        updatingLightSwitch = false;
                    }
                }, 5000);
            }
        });

        this.sensitivityOption0 = findViewById(R.id.item_sensitivity0);
        sensitivityOption0.setOnClickListener(this);
        this.sensitivityOption1 = findViewById(R.id.item_sensitivity1);
        sensitivityOption1.setOnClickListener(this);
        this.sensitivityOption2 = findViewById(R.id.item_sensitivity2);
        sensitivityOption2.setOnClickListener(this);
        this.sensitivityOption3 = findViewById(R.id.item_sensitivity3);
        sensitivityOption3.setOnClickListener(this);
        this.sensitivityOption4 = findViewById(R.id.item_sensitivity4);
        sensitivityOption4.setOnClickListener(this);
        this.sensitivityOptions = new TextView[]{sensitivityOption0, sensitivityOption1, sensitivityOption2, sensitivityOption3, sensitivityOption4};

        this.brightnessDiffText = findViewById(R.id.tv_brightness_diff);
        this.brightnessDiffSeekBar = findViewById(R.id.seekbar_brightness_diff);
        this.brightnessDiffSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to (p + 1) * 10 lux, so progress 0 shows 10 and progress 4 shows
                // 50. This also fires for setProgress in updateUi and writes the same text again.
                brightnessDiffText.setText(String.format(Locale.getDefault(), "照度差值（%dLux）", (progress + 1) * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when the touch is released, so a drag produces one command. It uses
                // the same (p + 1) * 10 mapping as the label.
                MqttRequests.sendRequest(DeviceCommands.buildBrightnessOffCommand(device.deviceId, (seekBar.getProgress() + 1) * 10));
            }
        });

        this.delayOption0 = findViewById(R.id.item_delay0);
        this.delayOption0.setOnClickListener(this);
        this.delayOption1 = findViewById(R.id.item_delay1);
        this.delayOption1.setOnClickListener(this);
        this.delayOption2 = findViewById(R.id.item_delay2);
        this.delayOption2.setOnClickListener(this);
        this.delayOption3 = findViewById(R.id.item_delay3);
        this.delayOption3.setOnClickListener(this);
        this.delayOption4 = findViewById(R.id.item_delay4);
        this.delayOption4.setOnClickListener(this);
        this.delayOption5 = findViewById(R.id.item_delay5);
        this.delayOption5.setOnClickListener(this);
        this.delayOption6 = findViewById(R.id.item_delay6);
        this.delayOption6.setOnClickListener(this);
        this.delayOptions = new TextView[] {delayOption0, delayOption1, delayOption2, delayOption3, delayOption4, delayOption5, delayOption6};

        String deviceId = getIntent().getStringExtra("deviceId");
        // A missing or unknown id gives null, and the activity finishes without rendering.
        this.device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
        } else {
            // Renders the cached state first, then replaces it with fetched data.
            updateUi();
            fetchThingData();
        }
    }

    private void fetchThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int errCode, String errMsg) {}

            @Override
            public void onSuccess(ThingData thingData) {
                // Stores the fetched data in the Device instance from the cache before
                // re-rendering.
                device.thingData = thingData;
                updateUi();
            }
        });
    }

    private void updateUi() {
        titleView.setTitle(device.getAlias());

        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        //解析reported
        String json = device.getThingData().getProperties().getMetadata().getReported();
        // A null reported string keeps every state field as it was. Each key is applied only when
        // it is present.
        if (json != null) {
            HumanBodySensorData data = JSON.parseObject(json, HumanBodySensorData.class);
            if (data.statusType != null) {
                this.statusType = data.statusType.value;
            }

            if (data.sensitivity != null) {
                this.sensitivity = data.sensitivity.value;
            }

            if (data.Brightness_off != null) {
                this.brightnessOff = data.Brightness_off.value;
            }

            if (data.delayTime != null) {
                this.delayTime = data.delayTime.value;
            }

            if (data.lightSwitch != null) {
                this.lightSwitchOn = data.lightSwitch.value;
            }
        }

        // 0, 1 and 2 select specific images and labels; any other value falls through to the last
        // branch.
        if (statusType == 0) {
            statusIcon.setImageResource(R.mipmap.image_human_body_sensor_none);
            statusText.setText("无人状态");
        } else if (statusType == 1) {
            statusIcon.setImageResource(R.mipmap.image_human_body_sensor_active);
            statusText.setText("活动状态");
        } else if (statusType == 2){
            statusIcon.setImageResource(R.mipmap.image_human_body_sensor_leisure);
            statusText.setText("休闲状态");
        } else {
            statusIcon.setImageResource(R.mipmap.image_human_body_sensor_exist);
            statusText.setText("存在状态");
        }

        this.brightnessText.setText(String.format(Locale.getDefault(), "%dLux", this.brightnessOff));
        // Sets the flag so the listener skips this programmatic change and sends no command.
        this.updatingLightSwitch = true;
        this.lightSwitch.setChecked(this.lightSwitchOn != 0);
        this.updatingLightSwitch = false;

        //灵敏度
        for (int i = 0; i < sensitivityOptions.length; ++i) {
            // Exact match only: a sensitivity outside the five levels leaves every option
            // unhighlighted.
            if (this.sensitivity == SENSITIVITY_LEVELS[i]) {
                sensitivityOptions[i].setBackgroundTintList(activeTint);
                sensitivityOptions[i].setTextColor(activeTextColor);
            } else {
                sensitivityOptions[i].setBackgroundTintList(inactiveTint);
                sensitivityOptions[i].setTextColor(inactiveTextColor);
            }
        }

        //照度差
        this.brightnessDiffText.setText(String.format(Locale.getDefault(),"照度差值（%dLux）", this.brightnessOff));
        // Inverse of the slider label mapping, brightnessOff / 10 - 1. For example, 50 gives
        // progress 4, and with integer division 55 also gives 4. The second argument animates the
        // move.
        this.brightnessDiffSeekBar.setProgress(this.brightnessOff / 10 - 1, true);

        //延时
        for (int i = 0; i < delayOptions.length; ++i) {
            // Same exact-match highlighting as sensitivity, limited to the seven delay views.
            if (this.delayTime == DELAY_SECONDS[i]) {
                delayOptions[i].setBackgroundTintList(activeTint);
                delayOptions[i].setTextColor(activeTextColor);
            } else {
                delayOptions[i].setBackgroundTintList(inactiveTint);
                delayOptions[i].setTextColor(inactiveTextColor);
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        } else {
            // command stays null for any view not matched below, and nothing is sent for it.
            String command = null;
            // The values sent match SENSITIVITY_LEVELS and the first seven DELAY_SECONDS, so a
            // reported echo highlights the tapped option.
            if (v == sensitivityOption0) {
                command = DeviceCommands.buildSensitivityCommand(device.deviceId, 0);
            } else if (v == sensitivityOption1) {
                command = DeviceCommands.buildSensitivityCommand(device.deviceId, 25);
            } else if (v == sensitivityOption2) {
                command = DeviceCommands.buildSensitivityCommand(device.deviceId, 50);
            } else if (v == sensitivityOption3) {
                command = DeviceCommands.buildSensitivityCommand(device.deviceId, 75);
            } else if (v == sensitivityOption4) {
                command = DeviceCommands.buildSensitivityCommand(device.deviceId, 100);
            } else if (v == delayOption0) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 30);
            } else if (v == delayOption1) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 60);
            } else if (v == delayOption2) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 120);
            } else if (v == delayOption3) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 180);
            } else if (v == delayOption4) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 300);
            } else if (v == delayOption5) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 600);
            } else if (v == delayOption6) {
                command = DeviceCommands.buildDelayTimeCommand(device.deviceId, 1200);
            }
            // Sends the command only; the highlight changes once the device reports the new value
            // and updateUi runs.
            if (command != null) {
                MqttRequests.sendRequest(command);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        switch (event.action) {
            // Action 1 re-renders only for an event about this device; action 0 re-renders always;
            // other actions only refresh the reference.
            case 1:
                if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    updateUi();
                }
                return;
            case 0:
                updateUi();
                return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Instance initializers run at construction, before initView. They resolve colors through the
     * application context, and updateUi uses them for option highlighting.
     */
    private final ColorStateList activeTint = ColorStateList.valueOf(ContextCompat.getColor(MainApplication.getInstance(),R.color.colorPrimary));
    private final ColorStateList inactiveTint = ColorStateList.valueOf(ContextCompat.getColor(MainApplication.getInstance(), R.color.bg_common));
    private final int activeTextColor = ContextCompat.getColor(MainApplication.getInstance(), R.color.white);
    private final int inactiveTextColor = ContextCompat.getColor(MainApplication.getInstance(), R.color.text_title);
}
