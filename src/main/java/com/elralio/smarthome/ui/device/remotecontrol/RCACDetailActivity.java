/*
 * Shows and controls an air-conditioner remote device chosen by the "deviceId" intent extra.
 * initView finds the status views and binds every button whose tag is "btn_" plus a key of
 * RCDataMapAc.dataMap to one click listener. It then draws the cached state and requests the
 * latest thing data from the repository. Each tap turns the tag into a data type, sendCommand
 * derives the next value from five state fields, and the request goes out over MQTT, with a
 * vibration on success and a toast on failure. The state fields change only in updateUi, which
 * parses the reported JSON of the device's thing data, so the screen follows the device's reports
 * rather than the taps.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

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
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.FloatValueBean;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapAc;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RCACDetailActivity extends BaseStackActivity {


    /**
     * 数据项
     */
    private int powerState = 0;
    /**
     * Starting values apply until the reported JSON supplies real ones: this one starts at 26, and
     * powerState, workMode, windSpeed and verticalSwitch start at 0.
     */
    private int targetTemperature = 26;
    private int workMode = 0;
    private int windSpeed = 0;
    private int verticalSwitch = 0;

    /**
     * 视图
     */
    private View offlineLayout;
    private View deviceLayout;
    private TitleView titleView;

    private View statusLayout;
    private TextView temperatureView;
    private ImageView windsweeperImage;
    private ImageView modeImage;
    private ImageView windSpeedImage;

    /**
     * Searches only inside deviceLayout, so deviceLayout must be assigned before any lookup;
     * returns null when no view carries the tag.
     */
    private ImageView findButton(String key) {
        return deviceLayout.findViewWithTag("btn_" + key);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every bound button's tag is "btn_" followed by its key, so dropping the first four
            // characters yields the key, e.g. "btn_mode" becomes "mode".
            String dataType = ((String) v.getTag()).substring(4);
            // 发送控制命令
            if (sendCommand(dataType)) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    };


    /**
     * 设备和数据
     */
    private Device device;

    /**
     * 加载数据
     */
    private void loadThingData() {
        // Asynchronous; until it answers, updateUi shows whatever thing data the cached device
        // already held.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData response) {
                // onEvent sets the device field to null when the device leaves the cache, so a
                // late reply is then discarded.
                if (device == null) {
                    return;
                }
                device.thingData = response;
                updateUi();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * 发送控制命令
     *
     * @param dataType 数据类型
     * @return 是否发送成功
     */
    private boolean sendCommand(String dataType) {
        // Each branch computes the target value from the current state fields without changing
        // them; only a later report read by updateUi moves the state.
        String request;
        if (TextUtils.equals("power", dataType)) {
            // Toggle: a state of 0 sends 1, and any other value sends 0.
            int modPower = powerState == 0 ? 1 : 0;
            request = DeviceCommands.buildPowerSwitchRequest(device.deviceId, modPower);
        } else if (TextUtils.equals("increase", dataType)) {
            // Sends one degree above the last reported target, e.g. 26 sends 27; two taps before a
            // new report both send 27.
            request = DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature + 1);
        } else if (TextUtils.equals("decrease", dataType)) {
            request = DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature - 1);
        } else if (TextUtils.equals("mode", dataType)) {
            // Cycles 0 to 4 and wraps, e.g. mode 4 sends 0; wind speed below wraps over 0 to 3,
            // and the vertical switch flips between 0 and 1.
            int modMode = (workMode + 1) % 5;
            request = DeviceCommands.buildSetPropertyRequest(device.deviceId, "WorkMode", modMode);
        } else if (TextUtils.equals("wind_speed", dataType)) {
            int modWindSpeed = (windSpeed + 1) % 4;
            request = DeviceCommands.buildSetPropertyRequest(device.deviceId, "WindSpeed", modWindSpeed);
        } else if (TextUtils.equals("windsweeper", dataType)) {
            int modVerticalSwitch = (verticalSwitch + 1) % 2;
            request = DeviceCommands.buildSetPropertyRequest(device.deviceId, "VerticalSwitch", modVerticalSwitch);
        } else {
            // A key in the data map with no branch here ends as a failure toast in the click
            // listener.
            return false;
        }
        // The result of MqttRequests.sendRequest alone decides between the vibration and the
        // failure toast.
        return MqttRequests.sendRequest(request);
    }

    /**
     * 刷新视图
     */
    private void updateUi() {
        titleView.setTitle(device.getAlias());

        // 设置在线离线
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        // 刷新
        ThingData thingData = device.getThingData();
        // The reported metadata is a JSON string; when it is null the fields keep their previous
        // values and the views are redrawn from those.
        String reported = thingData.getProperties().getMetadata().getReported();
        if (reported != null) {
            ACData rcDataAC = JSON.parseObject(reported, ACData.class);
            IntegerValueBean booleanValueBean = rcDataAC.PowerSwitch;
            // Each value is copied only when the report contains it, so a partial report updates
            // just the fields it carries.
            if (booleanValueBean != null)
                powerState = booleanValueBean.value;
            FloatValueBean floatValueBean = rcDataAC.TargetTemperature;
            if (floatValueBean != null)
                targetTemperature = (int) floatValueBean.value;
            IntegerValueBean integerValueBean = rcDataAC.WorkMode;
            if (integerValueBean != null)
                workMode = integerValueBean.value;
            integerValueBean = rcDataAC.WindSpeed;
            if (integerValueBean != null)
                windSpeed = integerValueBean.value;
            integerValueBean = rcDataAC.VerticalSwitch;
            if (integerValueBean != null)
                verticalSwitch = integerValueBean.value;
        }
        // INVISIBLE rather than GONE keeps the status area's space in the layout while the power
        // is off.
        statusLayout.setVisibility(powerState == 0 ? View.INVISIBLE : View.VISIBLE);
        temperatureView.setText(String.valueOf(targetTemperature));
        // Values outside 1 to 4, including the default 0, show the auto icon.
        if (workMode == 1)
            modeImage.setImageResource(R.mipmap.icon_rc_ac_cooling);
        else if (workMode == 2)
            modeImage.setImageResource(R.mipmap.icon_rc_ac_heating);
        else if (workMode == 3)
            modeImage.setImageResource(R.mipmap.icon_rc_ac_ventilate);
        else if (workMode == 4)
            modeImage.setImageResource(R.mipmap.icon_rc_ac_dehumidification);
        else
            modeImage.setImageResource(R.mipmap.icon_rc_ac_auto);
        // Speeds outside 1 to 3, including 0, show the wind0 icon.
        if (windSpeed == 1)
            windSpeedImage.setImageResource(R.mipmap.icon_rc_ac_wind1);
        else if (windSpeed == 2)
            windSpeedImage.setImageResource(R.mipmap.icon_rc_ac_wind2);
        else if (windSpeed == 3)
            windSpeedImage.setImageResource(R.mipmap.icon_rc_ac_wind3);
        else
            windSpeedImage.setImageResource(R.mipmap.icon_rc_ac_wind0);
        // Any value other than 0 shows the second direction icon.
        if (verticalSwitch == 0)
            windsweeperImage.setImageResource(R.mipmap.icon_rc_ac_direction1);
        else
            windsweeperImage.setImageResource(R.mipmap.icon_rc_ac_direction2);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_rc_ac;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        // title view
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RCACDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        // 在线和离线
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // 数据视图
        statusLayout = findViewById(R.id.layout_status);
        temperatureView = findViewById(R.id.tv_temperature);
        windsweeperImage = findViewById(R.id.iv_windsweeper);
        modeImage = findViewById(R.id.iv_mode);
        windSpeedImage = findViewById(R.id.iv_wind_speed);

        // 控制按钮
        for (String key : RCDataMapAc.dataMap.keySet()) {
            ImageView button = findButton(key);
            if (button != null)
                button.setOnClickListener(buttonClickListener);
        }

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An unknown id closes the screen before updateUi or loadThingData can touch a null
        // device.
        if (device == null) {
            finish();
            return;
        }
        // Draws the cached data first; loadThingData redraws when fresh data arrives.
        updateUi();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // Pops a pushed fragment when it allows; otherwise the default back handling applies.
        BaseStackFragment f = (BaseStackFragment) getTopFragment();
        if (f != null && f.canPop())
            f.popFragment();
        else
            super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View view) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // No device means the screen already finished in initView.
        if (device == null) {
            return;
        }
        // Re-reads the device so later redraws use the current cache entry; removal from the cache
        // closes the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always redraws, and action 1 redraws only when the event is about this device;
        // other actions only leave the re-read device in place.
        switch (event.action) {
            case 0:
                updateUi();
                break;
            case 1:
                Device deviceStatus = event.device;
                if (deviceStatus != null && TextUtils.equals(device.deviceId, deviceStatus.deviceId)) {
                    updateUi();
                }
                break;
        }
    }
}
