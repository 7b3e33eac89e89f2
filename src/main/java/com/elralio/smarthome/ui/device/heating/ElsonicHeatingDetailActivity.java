/*
 * Shows the detail screen for a heating device that has power, child-lock and target-temperature
 * controls. initView looks up the device in the app cache by the intent's "deviceId", closes the
 * screen if the device is not there, then renders the cached state and fetches the latest thing
 * data. refreshUi parses the reported JSON into ACData and copies power, lock and target
 * temperature into fields. From those fields it sets the icons and which buttons are enabled.
 * Button clicks only send MQTT commands built from these fields and never change them, so the
 * screen changes only when new data arrives, either from the fetch or from a DeviceEvent that
 * reloads the device from the cache.
 */
package com.elralio.smarthome.ui.device.heating;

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
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElsonicHeatingDetailActivity extends BaseStackActivity
{
    private Device device;

    private TitleView titleView;
    private View layoutOffline;
    private View layoutDevice;
    private ImageView statusIcon;

    private ImageView btnPower;
    private ImageView btnMinus;
    private ImageView btnPlus;
    private ImageView btnLock;
    private TextView tvTemperature;
    private TextView tvUnit;

    /**
     * These fields keep their last values when a later report leaves a property out; the defaults
     * apply only until the first report that includes it.
     */
    private int powerOn = 0;
    private int lockOn = 0;
    private int targetTemperature = 22;

    //----------------------------------------Lifecycle-----------------------------------------

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_device_detail_ac_hc;
    }

    @Override
    public boolean isEventBusEnabled()
    {
        return true;
    }

    @Override
    protected View getStatusBarPaddingView()
    {
        return titleView;
    }

    @Override
    protected void initView()
    {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressedSupport();
                    }
                }).setRightButton(R.mipmap.icon_more, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(ElsonicHeatingDetailActivity.this, DeviceMoreActivity.class);
                // device is set further down in initView, before any click can reach this
                // listener.
                it.putExtra("deviceId", device.deviceId);
                startActivity(it);
            }
        });

        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);

        statusIcon = (ImageView) findViewById(R.id.iv_status);
        btnMinus = (ImageView) findViewById(R.id.btn_minus);
        btnMinus.setOnClickListener(this);
        btnPlus = (ImageView) findViewById(R.id.btn_plus);
        btnPlus.setOnClickListener(this);
        btnPower = (ImageView) findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);
        btnLock = (ImageView) findViewById(R.id.btn_lock);
        btnLock.setOnClickListener(this);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvUnit = (TextView) findViewById(R.id.tv_unit);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null)
        {
            finish();
            return;
        }

        refreshUi();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport()
    {
        // Back first pops a fragment from the activity's stack if the top one allows it, and only
        // then closes the activity.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop())
        {
            fragment.popFragment();
        }
        else
        {
            super.onBackPressedSupport();
        }
    }

    //----------------------------------------自定义函数-----------------------------------------

    private void loadThingData()
    {
        // The fetch runs asynchronously. On failure nothing changes, and the screen keeps showing
        // the cached thing data.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>()
        {
            @Override
            public void onSuccess(ThingData thingData)
            {
                if (device == null)
                {
                    return;
                }
                // Replaces the cached device's thing data so the refresh below reads the new
                // report.
                device.thingData = thingData;
                refreshUi();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg)
            {

            }
        });
    }

    private void refreshUi()
    {
        titleView.setTitle(device.getAlias());
        // Online or offline status chooses which of the two layouts is visible; the control states
        // below are set in either case.
        if (device.isOnLine())
        {
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
        }

        // When there is no reported JSON, powerOn, lockOn and targetTemperature keep their
        // previous values.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null)
        {
            ACData acData = JSON.parseObject(reported, ACData.class);
            // Each property is applied only if present, so a partial report updates just the
            // fields it carries.
            if (acData.PowerSwitch != null)
            {
                powerOn = acData.PowerSwitch.value;
            }
            if (acData.ThingLock != null)
            {
                lockOn = acData.ThingLock.value;
            }
            if (acData.TargetTemperature != null)
            {
                // The reported value is narrowed to int before it is shown and used for the plus
                // and minus steps.
                targetTemperature = (int)acData.TargetTemperature.value;
            }
        }

        // With power off, only the power button is enabled and the lock icon is dimmed to 0.35.
        if (powerOn == 0)
        {
            statusIcon.setImageResource(R.mipmap.image_heating_bg_disable);

            btnMinus.setImageResource(R.mipmap.icon_heating_minus_disable);
            btnPlus.setImageResource(R.mipmap.icon_heating_plus_disable);

            btnPower.setImageResource(R.mipmap.icon_rc_power_n);
            btnPower.setAlpha(1.0f);
            btnLock.setImageResource(R.mipmap.icon_lock_device_s);
            btnLock.setAlpha(0.35f);

            tvTemperature.setTextColor(0xFFCDCDCD);
            tvUnit.setTextColor(0xFFCDCDCD);

            btnMinus.setEnabled(false);
            btnPlus.setEnabled(false);
            btnPower.setEnabled(true);
            btnLock.setEnabled(false);
        }
        else
        {
            statusIcon.setImageResource(R.mipmap.image_heating_bg);

            btnMinus.setImageResource(R.mipmap.icon_heating_minus);
            btnPlus.setImageResource(R.mipmap.icon_heating_plus);

            btnPower.setImageResource(R.mipmap.icon_rc_power_s);
            btnLock.setAlpha(1.0f);

            tvTemperature.setTextColor(0xFF64ACFE);
            tvUnit.setTextColor(0xFF64ACFE);

            btnLock.setEnabled(true);

            // With power on, the lock state decides the rest. Unlocked enables power, minus and
            // plus. Locked enables only the lock button and dims power to 0.35.
            if (lockOn == 0)
            {
                btnPower.setAlpha(1.0f);
                btnLock.setImageResource(R.mipmap.icon_lock_device_n);

                btnMinus.setEnabled(true);
                btnPlus.setEnabled(true);
                btnPower.setEnabled(true);
            }
            else
            {
                btnPower.setAlpha(0.35f);
                btnLock.setImageResource(R.mipmap.icon_lock_device_s);

                btnMinus.setEnabled(false);
                btnPlus.setEnabled(false);
                btnPower.setEnabled(false);
            }
        }

        // Shown in every state, including power off, where the text is greyed.
        tvTemperature.setText(String.valueOf(targetTemperature));
    }

    //----------------------------------------Event--------------------------------------------

    @Override
    public void onClickView(View v)
    {
        String command;

        if (v == btnPower)
        {
            // Sends the opposite of the last reported power state: 1 when powerOn is 0, otherwise
            // 0. The third argument is the literal 1.
            command = DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, 1, powerOn == 0 ? 1 : 0);
        }
        else if (v == btnLock)
        {
            // The click guards repeat the enabled rules from refreshUi, so a click that arrives
            // anyway sends nothing.
            if (powerOn == 0)
            {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "ThingLock", lockOn == 0 ? 1 : 0);
        }
        else if (v == btnMinus)
        {
            if (lockOn != 0 || powerOn == 0)
            {
                return;
            }
            // The new target is one step from the last reported value. Two taps before a new
            // report both send targetTemperature - 1, for example 21 when the report says 22.
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature - 1);
        }
        else if (v == btnPlus)
        {
            if (lockOn != 0 || powerOn == 0)
            {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature + 1);
        }
        else
        {
            return;
        }

        // Reached only when one of the branches above has built a command.
        MqttRequests.sendRequest(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent ev)
    {
        // device can be null here if initView found no cached device and finished.
        if (device == null)
        {
            return;
        }
        // The device is reloaded from the cache on every event. If it is no longer cached, the
        // screen closes.
        Device newDevice = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        this.device = newDevice;
        if (device == null)
        {
            finish();
            return;
        }

        // Action 0 always refreshes. Action 1 refreshes only when the event names this device. Any
        // other action only updates the device reference.
        switch (ev.action)
        {
            case 0:
                refreshUi();
                break;
            case 1:
                // only events for this device
                if (ev.device != null && TextUtils.equals(device.deviceId, ev.device.deviceId))
                {
                    refreshUi();
                }
                break;
        }
    }
}
