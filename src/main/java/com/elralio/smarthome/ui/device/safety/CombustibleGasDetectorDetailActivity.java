/*
 * Shows one gas detector's state and lets the user arm or disarm it. The device is looked up in
 * the application's device cache by the "deviceId" intent extra. initView binds the views and
 * quits if the cache has no such device. It then draws from cached data and requests the latest
 * thing data, which redraws again when it arrives. refreshUi is the one redraw path, used by
 * initView, the fetch callback and device events; it parses the reported JSON into operationMode
 * and sensorState, which keep their values between calls. The arm button sends an MQTT command and
 * does not redraw by itself.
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
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CombustibleGasDetectorDetailActivity extends BaseStackActivity {
    private TitleView titleView;

    private View offlineLayout;
    private View deviceLayout;

    private SafetyMonitorView monitorView;
    private ImageView statusImage;
    private TextView defendStatusText;
    private TextView statusText;
    private TextView defendButton;
    private View recordLayout;

    private Device device;
    /**
     * Last reported operation mode. It starts at 0 and keeps its old value whenever a report lacks
     * the field; 0 is drawn as disarmed and any other value as armed.
     */
    private int operationMode;
    /**
     * Last reported sensor state. 0 is drawn as normal and any non-zero value as a gas leak; it
     * survives reports that omit the field.
     */
    private int sensorState;

    @Override
    protected int getLayoutId() {
        // Same layout as the other gas and smoke screens in this package, so every id looked up in
        // initView must exist in it.
        return R.layout.activity_device_detail_human_body_monitor;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // The title starts as the unknown-device text and is replaced by the alias in refreshUi.
        // The more icon reads device when tapped, so it relies on the cache lookup below having
        // succeeded.
        titleView.setTitle(getString(R.string.unknown_device)).setBackListener(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CombustibleGasDetectorDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        monitorView = findViewById(R.id.safetyMonitorView);
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        statusImage = findViewById(R.id.iv_status);
        defendStatusText = findViewById(R.id.tv_defend);
        statusText = findViewById(R.id.tv_status);
        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);

        // The device comes from the in-memory cache, not the network. With no matching entry the
        // screen finishes before refreshUi, which would otherwise dereference a null device.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Only type "GM_WL" shows the safety layout and the arm button. For every other type both
        // stay GONE, so the toggle cannot be tapped.
        int visibility = View.GONE;
        if ("GM_WL".equals(device.type)) {
            visibility = View.VISIBLE;
        }
        findViewById(R.id.layout_safety).setVisibility(visibility);
        defendButton.setVisibility(visibility);
        // Draw at once from cached data, then fetch fresh thing data; the fetch callback redraws
        // again.
        refreshUi();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // Back pops the top fragment when there is one that can pop; otherwise the default back
        // handling runs.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment == null || !topFragment.canPop()) super.onBackPressedSupport();
        else topFragment.popFragment();
    }

    @Override
    public void onClickView(View view) {
        if (view == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        } else if (view == defendButton) {
            // Sends the opposite of the last reported mode: 0 becomes 1 and any other value
            // becomes 0, so a reported 2 sends 0. Nothing local changes here; the new mode shows
            // once refreshUi runs on a newer report.
            if (operationMode != -1) {
                String payload = DeviceCommands.buildOperationModeCommand(device.deviceId, operationMode == 0 ? 1 : 0);
                MqttRequests.sendRequest(payload);
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        // The animation runs only while the activity is in the foreground: it is stopped before
        // pausing and restarted after resuming.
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
        // The cached Device is re-read on every event so refreshUi sees current data. If the
        // device is gone from the cache, the screen closes.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        switch (event.action) {
            // Action 0 redraws whichever device the event names, while action 1 redraws only for
            // this device's id. Other actions still replace device but do not redraw.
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

        // 燃气
        String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
        if (reportedJson != null) {
            CombustibleGasDetectorData reported = JSON.parseObject(reportedJson, CombustibleGasDetectorData.class);
            // Each field is copied only when present, so a report with only SensorState keeps the
            // earlier operationMode.
            if (reported.OperationMode != null) operationMode = reported.OperationMode.value;
            if (reported.SensorState != null) sensorState = reported.SensorState.value;
        }

        // Mode 0 shows disarmed status with an arm button on the active background. Any other mode
        // shows armed status with a disarm button.
        if (operationMode == 0) {
            defendStatusText.setText(R.string.defend_status_off);
            defendButton.setText(R.string.defend_on);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
        } else {
            defendStatusText.setText(R.string.defend_status_on);
            defendButton.setText(R.string.defend_off);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        }

        // Any non-zero sensor state, not only 1, is drawn as a leak, and the monitor color follows
        // the same choice.
        if (sensorState != 0) {
            statusImage.setImageResource(R.mipmap.image_safety_gas_leak);
            statusText.setText(R.string.safety_gas_leak);
            monitorView.setColor(-39936);
        } else {
            statusImage.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            monitorView.setColor(-11349383);
        }
    }

    private void loadThingData() {
        // On success the data is stored on whatever Device the field holds when the callback runs,
        // then the screen redraws. Failure is ignored, leaving the cached data on screen.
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
