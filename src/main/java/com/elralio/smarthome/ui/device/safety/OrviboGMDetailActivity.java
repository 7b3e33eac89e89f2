/*
 * Shows a detail screen for one cached gas detector: its title, online state, an animated monitor
 * whose colour and status image follow the reported sensor state, a defend button and a battery
 * icon. initView looks the device up by the "deviceId" intent extra and draws from the cache. It
 * then fetches the latest thing data, and that callback redraws. Each DeviceEvent re-reads the
 * device from the cache. The monitor animation is started on resume and stopped on pause.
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
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboGMDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private SafetyMonitorView monitorView;
    private View batteryLayout;
    private View recordLayout;
    private ImageView batteryIcon;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView statusTipText;
    private TextView defendButton;

    private Device device;
    /**
     * operationMode, sensorState and batteryPercent keep their last parsed value when later
     * metadata omits the field. The first two start at 0, so until data arrives the screen shows
     * the as-usual and defend-on state.
     */
    private int operationMode;
    private int sensorState;
    private int batteryPercent = 80;

    /**
     * Stores the latest snapshot on device and redraws. Failures are ignored, which leaves the
     * cached display in place.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(ThingData thingData) {
                // onEvent sets device to null when it leaves the cache, so a late response has
                // nothing to update.
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshUi();
            }
        });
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

        String metadata = device.getThingData().getProperties().getMetadata().getReported();
        if (metadata != null) {
            CombustibleGasDetectorData thingData = JSON.parseObject(metadata, CombustibleGasDetectorData.class);
            IntegerValueBean bean;
            if ((bean = thingData.OperationMode) != null) {
                operationMode = bean.value;
            }
            if ((bean = thingData.SensorState) != null) {
                sensorState = bean.value;
            }
            if ((bean = thingData.BatteryPercentage) != null) {
                batteryPercent = bean.value;
            }
        }

        // Mode 0 shows the defend-on label on the active background; any other mode shows
        // defend-off on the negative background.
        if (operationMode == 0) {
            defendButton.setText(R.string.defend_on);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
        } else {
            defendButton.setText(R.string.defend_off);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        }

        // Any non-zero sensor state, not just one particular code, switches the image, text and
        // monitor colour to the gas-leak set.
        if (sensorState == 0) {
            statusIcon.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            monitorView.setColor(0xff52d279);
        } else {
            statusIcon.setImageResource(R.mipmap.image_safety_gas_leak);
            statusText.setText(R.string.safety_gas_leak);
            monitorView.setColor(0xffff6400);
        }

        // Each threshold is an exclusive upper bound: under 20 gives empty, under 40 low, under 60
        // normal, under 95 high, and anything else full. For example, 45 gives normal.
        if (batteryPercent < 20) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
        } else if (batteryPercent < 40) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_low);
        } else if (batteryPercent < 60) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_normal);
        } else if (batteryPercent < 95) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_high);
        } else {
            batteryIcon.setImageResource(R.mipmap.icon_battery_full);
        }
    }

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
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this);
        titleView.setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrviboGMDetailActivity.this, DeviceMoreActivity.class);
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
        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        statusTipText = findViewById(R.id.tv_status_tip);
        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);

        // The battery row and the defend button start hidden. refreshUi still updates their
        // content but never changes their visibility.
        batteryLayout.setVisibility(View.GONE);
        defendButton.setVisibility(View.GONE);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Draws the cached data first, then asks for the latest snapshot.
        refreshUi();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * The defend button always sends operation mode 0 over MQTT, whichever label it currently
     * shows. The screen is not redrawn here.
     */
    @Override
    public void onClickView(View v) {
        if (v == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class)
                    .putExtra("deviceId", device.deviceId));
        } else if (v == defendButton) {
            MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, 0));
        }
    }

    /**
     * Re-reads the device from the cache on each main-thread event and closes the screen if it is
     * gone. Action 0 redraws for any device, and action 1 redraws only when the event carries this
     * device's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        Device _device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        device = _device;
        if (device == null) {
            finish();
            return;
        }
        if (event.action == 0) {
            refreshUi();
        } else if (event.action == 1) {
            if (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                refreshUi();
            }
        }
    }

    /**
     * The animation stops before the superclass pause and starts after the superclass resume, so
     * it runs from each resume until the following pause.
     */
    @Override
    protected void onPause() {
        monitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorView.startAnimation();
    }
}
