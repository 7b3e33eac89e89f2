/*
 * Shows the detail screen for one cached device whose id arrives in the "deviceId" intent extra,
 * and finishes at once if the cache has no such entry. initView wires the views, renders from the
 * cached device through updateUi, then fetchThingData replaces the device's thing data with the
 * latest from DeviceRepository and renders again. updateUi parses the reported JSON into
 * operationMode and sensorState, which drive the defend text and button and the status icon, text
 * and monitor color. The defend button only sends an MQTT command; the screen changes only when
 * fetched data or a DeviceEvent makes updateUi run again.
 */
package com.elralio.smarthome.ui.device.safety;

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
import com.elralio.smarthome.ui.device.safety.data.HumanBodyMonitorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumanBodyMonitorDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;

    private View deviceLayout;
    private SafetyMonitorView safetyMonitorView;
    private View recordButton;

    private ImageView statusIcon;
    private TextView defendStatusText;
    private TextView statusText;
    private TextView defendButton;

    private Device device;
    /**
     * Last reported operation mode. It keeps its previous value when a report omits the key, and
     * it starts at 0, which updateUi renders as defend off.
     */
    private int operationMode;
    /**
     * Last reported sensor state, kept across renders in the same way as operationMode and also
     * starting at 0.
     */
    private int sensorState;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_human_body_monitor;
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
                    Intent intent = new Intent(HumanBodyMonitorDetailActivity.this, DeviceMoreActivity.class);
                    intent.putExtra("deviceId", device.deviceId);
                    startActivity(intent);
                }
            });
        this.offlineLayout = findViewById(R.id.layout_offline);

        this.deviceLayout = findViewById(R.id.layout_device);
        this.safetyMonitorView = findViewById(R.id.safetyMonitorView);
        this.recordButton = findViewById(R.id.layout_record);
        recordButton.setOnClickListener(this);

        this.statusIcon = findViewById(R.id.iv_status);
        this.defendStatusText = findViewById(R.id.tv_defend);
        this.statusText = findViewById(R.id.tv_status);
        this.defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);

        String deviceId = getIntent().getStringExtra("deviceId");
        // A missing extra or an id unknown to the cache gives null here, and the activity finishes
        // without rendering.
        this.device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
        } else {
            View safetyView = findViewById(R.id.layout_safety);
            // Only devices of type "HM_WL" show the safety panel and the defend button; for any
            // other type the button is gone, so onClickView is never reached through it.
            if ("HM_WL".equals(device.type)) {
                safetyView.setVisibility(View.VISIBLE);
                defendButton.setVisibility(View.VISIBLE);
            } else {
                safetyView.setVisibility(View.GONE);
                defendButton.setVisibility(View.GONE);
            }
            // Renders the cached state first so the screen is filled while the fetch is still
            // running.
            updateUi();
            fetchThingData();
        }
    }

    private void fetchThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            // Failures are ignored, and the screen keeps showing the cached data.
            @Override
            public void onFailure(int errCode, String errMsg) {}

            @Override
            public void onSuccess(ThingData thingData) {
                if (device == null) {
                    return;
                }
                // Writes into the Device instance taken from the cache, then re-renders from it.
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
        // A null reported string leaves operationMode and sensorState as they were. Each key below
        // is optional, so a partial report updates only the fields it carries.
        if (json != null) {
            HumanBodyMonitorData data = JSON.parseObject(json, HumanBodyMonitorData.class);
            if (data.OperationMode != null) {
                this.operationMode = data.OperationMode.value;
            }
            if (data.SensorState != null) {
                this.sensorState = data.SensorState.value;
            }
        }

        // Only 0 counts as off; any other mode renders as defend on, with the button offering to
        // turn it off.
        if (operationMode == 0) {
            defendStatusText.setText(R.string.defend_status_off);
            defendButton.setText(R.string.defend_on);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
        } else {
            defendStatusText.setText(R.string.defend_status_on);
            defendButton.setText(R.string.defend_off);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        }

        // Only 0 shows the as-usual state. setColor receives ARGB values with full alpha.
        if (sensorState == 0) {
            statusIcon.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            safetyMonitorView.setColor(0xFF52D279);
        } else {
            statusIcon.setImageResource(R.mipmap.image_safety_someone_pass);
            statusText.setText(R.string.safety_someone_pass);
            safetyMonitorView.setColor(0xFFFFAA00);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Pops the top fragment when it allows that, and otherwise falls back to the default back
        // handling.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == recordButton) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        } else if (v == defendButton) {
            // A mode of -1 sends nothing. Otherwise the command requests the opposite mode: 0
            // sends 1, and any other value sends 0. Local state is not changed here.
            if (operationMode != -1) {
                if (operationMode == 0) {
                    MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, 1));
                } else {
                    MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, 0));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        switch (event.action) {
            // Action 1 re-renders only when the event's device id matches this screen's device.
            // Action 0 re-renders in every case, and any other action only refreshes the device
            // reference.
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
    protected void onPause() {
        // The monitor animation runs only between onResume and onPause.
        safetyMonitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        safetyMonitorView.startAnimation();
    }
}
