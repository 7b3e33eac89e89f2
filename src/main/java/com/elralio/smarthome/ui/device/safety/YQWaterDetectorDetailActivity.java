/*
 * Shows one water detector's state. initView looks the device up in the application's device cache
 * by the "deviceId" extra, draws it from the cached thing data, then asks DeviceRepository for the
 * latest thing data and redraws on success. Each DeviceEvent posted on the main thread reloads the
 * device from the cache and redraws. refreshViews parses the reported JSON into operationMode,
 * sensorState and batteryPercentage, which keep their last value when a later report leaves a
 * property out. It maps them to the status icon and text, the monitor colour and the battery icon.
 */
package com.elralio.smarthome.ui.device.safety;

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
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.CombustibleGasDetectorData;
import com.elralio.smarthome.ui.record.all.DeviceRecordActivity;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YQWaterDetectorDetailActivity extends BaseStackActivity {
    private TitleView titleView;

    private Device device;

    // views
    private View offlineLayout;
    private View deviceLayout;

    private SafetyMonitorView monitorView;
    private View batteryLayout;
    private ImageView batteryIcon;
    private View recordButton;

    // 模式
    private TextView defendButton;
    private ImageView statusIcon;
    private TextView statusText;
    // data
    private int batteryPercentage = 80;
    /**
     * Stays 0 until a report sets it. The defend toggle in onClickView sends the opposite of this
     * value.
     */
    private int operationMode;
    /**
     * In refreshViews, 0 draws the normal state and any other value draws the water alert.
     */
    private int sensorState;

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
        // The more button reads device only when clicked. By then initView has either found the
        // device or finished the activity.
        titleView.setTitleText(getString(R.string.unknown_device)).enableBack(this).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(YQWaterDetectorDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        monitorView = findViewById(R.id.safetyMonitorView);
        batteryLayout = findViewById(R.id.layout_battery);
        recordButton = findViewById(R.id.layout_record);
        recordButton.setOnClickListener(this);

        batteryIcon = findViewById(R.id.iv_battery);
        statusIcon=findViewById(R.id.iv_status);
        statusText=findViewById(R.id.tv_status);
        defendButton=findViewById(R.id.btn_defend);
        defendButton.setOnClickListener(this);
        // The button starts hidden, so the operation-mode toggle in onClickView runs only if the
        // button is later made visible.
        defendButton.setVisibility(View.GONE);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An unknown id closes the screen before refreshViews or loadThingData can read device.
        if (device == null) {
            finish();
            return;
        }
        // Drawing from the cached data first fills the screen before the network reply arrives.
        refreshViews();
        loadThingData();
    }

    /**
     * A failure is ignored, which leaves the cached or default values on screen. On success the
     * fetched data replaces the device's thingData and the views are redrawn.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(ThingData thingData) {
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshViews();
            }
        });
    }

    private void refreshViews() {
        titleView.setTitleText(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        // If nothing has been reported, the three fields keep their previous values; on the first
        // draw those are the defaults.
        String json = device.getThingData().getProperties().getMetadata().getReported();
        if (json != null) {
            CombustibleGasDetectorData data = JSON.parseObject(json, CombustibleGasDetectorData.class);
            if (data.OperationMode != null) {
                operationMode = data.OperationMode.value;
            }
            if (data.SensorState != null) {
                sensorState = data.SensorState.value;
            }
            if (data.BatteryPercentage != null) {
                batteryPercentage = data.BatteryPercentage.value;
            }
        }

        // Only 0 counts as normal. For example, 0 gives the as-usual icon, text and colour
        // 0xFF52D279, while 1 or any other value gives the inundation icon, text and colour
        // 0xFFFF6400.
        if (sensorState == 0) {
            statusIcon.setImageResource(R.mipmap.image_safety_as_usual);
            statusText.setText(R.string.safety_as_usual);
            monitorView.setColor(0xFF52D279);
        } else {
            statusIcon.setImageResource(R.mipmap.image_safety_water_inundate);
            statusText.setText(R.string.water_inundate);
            monitorView.setColor(0xFFFF6400);
        }

        // Each check tests below a bound, so the bound itself falls into the next tier. For
        // example, 45 gives the normal icon, 19 gives empty and 95 gives full.
        if (batteryPercentage < 20) {
            batteryIcon.setImageResource(R.mipmap.icon_battery_empty);
        } else if(batteryPercentage<40){
            batteryIcon.setImageResource(R.mipmap.icon_battery_low);
        }else if(batteryPercentage<60){
            batteryIcon.setImageResource(R.mipmap.icon_battery_normal);
        }else if(batteryPercentage<95){
            batteryIcon.setImageResource(R.mipmap.icon_battery_high);
        }else{
            batteryIcon.setImageResource(R.mipmap.icon_battery_full);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Fragments on the stack get the back press first. The activity handles it only when there
        // is no top fragment or it cannot pop.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment!=null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == recordButton) {
            startActivity(new Intent(this, DeviceRecordActivity.class).putExtra("deviceId", device.deviceId));
        }else if(view== defendButton){
            // Sends 1 when the mode is 0 and 0 for any other value, so 2 becomes 0. operationMode
            // itself is not changed here; the new mode shows only after a later report is parsed
            // in refreshViews.
            if(operationMode!=-1){
                MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId,operationMode==0?1:0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Re-reading from the cache picks up the newest Device instance for the same id. If the
        // device was removed, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 1 redraws only when the event's device has the same id. Action 0 redraws for any
        // device, and every other action is ignored.
        switch (event.action) {
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    return;
                }
                break;
            case 0:
                break;
            default:
                return;
        }
        refreshViews();
    }

    @Override
    protected void onPause() {
        // The animation stops while the screen is paused and restarts in onResume, so it only runs
        // while the activity is in the foreground.
        monitorView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorView.startAnimation();
    }
}
