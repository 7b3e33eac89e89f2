/*
 * Shows a smoke detector's state and links to the device's records, for a device taken from the
 * cache by its "deviceId" extra. It shares the human-body-monitor layout, hiding its safety layout
 * and arm button for every device at start. refreshUi parses the reported JSON into operationMode
 * and sensorState and draws smoke or normal visuals from sensorState. It is called at start, after
 * the thing-data fetch, and on matching device events, and it relies on device being non-null.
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

public class HWSmokeDetectorDetailActivity extends BaseStackActivity {
    private TitleView titleView;

    private View offlineLayout;
    private View deviceLayout;

    private SafetyMonitorView monitorView;
    private ImageView statusImage;
    private TextView statusText;

    private View safetyLayout;
    private TextView defendButton;
    private View recordLayout;

    private Device device;
    /**
     * Parsed from reports but read only by the arm toggle in onClickView, whose button stays
     * hidden.
     */
    private int operationMode;
    /**
     * 0 is drawn as normal and any non-zero value as smoke. The value carries over when a report
     * lacks SensorState.
     */
    private int sensorState;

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
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device)).setBackListener(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HWSmokeDetectorDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        monitorView = findViewById(R.id.safetyMonitorView);
        safetyLayout = findViewById(R.id.layout_safety);
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        statusImage = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);

        // Both are hidden for every device, so a tap on the arm toggle cannot occur on this
        // screen.
        safetyLayout.setVisibility(View.GONE);
        defendButton.setVisibility(View.GONE);

        // The device must be in the cache; otherwise the screen finishes before any redraw or
        // fetch.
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
        // Back pops the top fragment if it can pop; otherwise the default back handling runs.
        if (topFragment == null || !topFragment.canPop()) super.onBackPressedSupport();
        else topFragment.popFragment();
    }

    @Override
    public void onClickView(View view) {
        if (view == recordLayout) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        } else if (view == defendButton) {
            // Reported mode 0 sends 1 and any other mode sends 0. The screen is not redrawn from
            // this click.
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
        // Stop the animation when the activity leaves the foreground, and start it again on
        // resume.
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
        // Ignores events once device is null. A failed cache re-read below nulls it and finishes
        // the screen.
        if (device == null) return;
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 redraws unconditionally, and action 1 only when the event names this device.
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

        // Reports are parsed with the gas detector's data class. A null string leaves both fields
        // at their previous values (0 initially).
        String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
        if (reportedJson != null) {
            CombustibleGasDetectorData reported = JSON.parseObject(reportedJson, CombustibleGasDetectorData.class);
            if (reported.OperationMode != null) operationMode = reported.OperationMode.value;
            if (reported.SensorState != null) sensorState = reported.SensorState.value;
        }

        // Any non-zero state shows the smoke image and text. The monitor color value is the same
        // one the gas screens use for a leak.
        if (sensorState != 0) {
            statusImage.setImageResource(R.mipmap.image_safety_smoke);
            statusText.setText(R.string.safety_smoke);
            monitorView.setColor(-39936);
        } else {
            statusImage.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            monitorView.setColor(-11349383);
        }
    }

    private void loadThingData() {
        // The null check covers onEvent clearing device before the response arrives. On success
        // the data is attached and the screen redrawn, and failure leaves the current display.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                if (device == null) return;
                device.thingData = data;
                refreshUi();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }


}
