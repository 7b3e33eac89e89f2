/*
 * Shows a door or window magnetic sensor's detail screen and can toggle its arming mode. The
 * device comes from the application cache and is drawn from cached thing data, then redrawn after
 * DeviceRepository returns the latest data. DeviceEvent messages redraw it again. Each redraw
 * parses the reported JSON into MagneticDetectorData and keeps the last operation mode and sensor
 * state. Those set the armed text and button, and the door image, status text and monitor view
 * colour. Tapping the defend button sends an MQTT command that flips the mode. Tapping the record
 * row opens the device's record history.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSON;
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
import com.elralio.smarthome.ui.device.safety.data.MagneticDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagneticDetectorDetailActivity extends BaseStackActivity {

    private Device device;
    /**
     * Both values start at 0, meaning disarmed and closed, and keep their last reported value when
     * a later report omits the field.
     */
    private int defendMode;
    private int sensorState;

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView doorImage;
    private SafetyMonitorView monitorView;
    private TextView defendStatusText;
    private TextView doorStatusText;
    private TextView defendButton;
    private View recordLayout;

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
        titleView = findViewById(R.id.title_view);
        // The generic title is replaced with the device alias in refreshView. The more button uses
        // device when tapped, so it depends on the lookup below having succeeded.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MagneticDetectorDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        monitorView = findViewById(R.id.safetyMonitorView);
        recordLayout = findViewById(R.id.layout_record);
        recordLayout.setOnClickListener(this);
        doorImage = findViewById(R.id.iv_status);
        defendStatusText = findViewById(R.id.tv_defend);
        doorStatusText = findViewById(R.id.tv_status);
        defendButton = findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);
        //交互逻辑
        String deviceId = getIntent().getStringExtra("deviceId");
        // If the cached device is missing, the activity finishes and returns early, so refreshView
        // never sees a null device.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        //只有 DM_WL 类型显示布防控件
        if ("DM_WL".equals(device.type)) {
            findViewById(R.id.layout_safety).setVisibility(View.VISIBLE);
            defendButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_safety).setVisibility(View.GONE);
            defendButton.setVisibility(View.GONE);
        }
        refreshView();
        loadThingData();
    }


    private void loadThingData() {
        // A successful fetch replaces thingData on the shared cached Device and redraws. A failure
        // leaves the earlier rendering as it is.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                if (device == null) {
                    return;
                }
                device.thingData = result;
                refreshView();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        //设置数值
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            MagneticDetectorData magneticDetectorData = JSON.parseObject(reported, MagneticDetectorData.class);
            if (magneticDetectorData.OperationMode != null) this.defendMode = magneticDetectorData.OperationMode.value;
            if (magneticDetectorData.SensorState != null) this.sensorState = magneticDetectorData.SensorState.value;
        }
        //根据 defendMode sensorState 设置UI
        if (this.defendMode == 0) {
            defendStatusText.setText(R.string.defend_status_off);
            defendButton.setText(R.string.defend_on);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
        } else {
            defendStatusText.setText(R.string.defend_status_on);
            defendButton.setText(R.string.defend_off);
            defendButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        }
        // Sensor state 0 shows the closed door with one monitor colour. Any other state shows the
        // open door with the second colour.
        if (this.sensorState == 0) {
            doorImage.setImageResource(R.mipmap.image_safety_door_close);
            doorStatusText.setText(R.string.status_off);
            monitorView.setColor(0xFF52D279);
        } else {
            doorImage.setImageResource(R.mipmap.image_safety_door_open);
            doorStatusText.setText(R.string.status_open);
            monitorView.setColor(0xFFFFAA00);
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == recordLayout) {
            Intent intent = new Intent(this, DeviceRecordActivity.class)
                    .putExtra("deviceId", device.deviceId);
            startActivity(intent);
        } else if (view == defendButton) {
            // Nothing is sent when the last reported mode was -1. Otherwise mode 0 sends 1, and
            // any other mode, for example 2, sends 0. The screen only changes after later data or
            // an event triggers refreshView.
            if (this.defendMode == -1) return;
            MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, this.defendMode==0?1:0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        if (device == null) {
            return;
        }
        // Swaps in the current cached object for this id so refreshView reads the latest thing
        // data; if the device is gone, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Action 0 always redraws. Action 1 redraws only when the event names this device. Other
        // actions do nothing.
        switch (deviceEvent.action) {
            case 0:
                refreshView();
                break;
            case 1:
                if (deviceEvent.device != null) {
                    if (TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                        refreshView();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Lets a poppable top fragment handle back first, else uses the default behaviour.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onPause() {
        // The monitor animation runs only while the screen is in the foreground; it is stopped
        // here and restarted in onResume.
        monitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorView.startAnimation();
    }
}
