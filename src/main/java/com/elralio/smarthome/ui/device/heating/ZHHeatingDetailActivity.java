/*
 * Shows the detail screen for a heating device with power and target-temperature controls, an
 * animated ACMonitorView, and the current room temperature. initView looks up the device in the
 * app cache by the intent's "deviceId", closes the screen if it is not there, renders the cached
 * state and fetches the latest thing data. refreshUi parses the reported JSON into ACData, keeps
 * power, current and target temperature in fields, and sets button and text states from them.
 * Clicks send MQTT commands without changing those fields, so the display updates only after a
 * fetch or a DeviceEvent. The monitor animation runs only between onResume and onPause.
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

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZHHeatingDetailActivity extends BaseStackActivity
{
    private Device device;

    private TitleView titleView;
    private View layoutOffline;
    private View layoutDevice;
    private ACMonitorView monitorView;

    private ImageView btnPower;
    private ImageView btnMinus;
    private ImageView btnPlus;
    private TextView tvCurrentTemperature;
    private TextView tvTemperature;
    private TextView tvTip;
    private TextView tvPower;

    /**
     * These fields keep their last values when a later report leaves a property out; the defaults
     * show until the first report that includes it.
     */
    private int powerOn = 0;
    private int targetTemperature = 22;
    private int currentTemperature = 20;

    //----------------------------------------Lifecycle-----------------------------------------

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_device_detail_ac_zhfh;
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
        // The title bar is drawn over the device layout; refreshUi makes it transparent when
        // online and white when offline.
        titleView.setTransparentStyle(true);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back_white, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressedSupport();
                    }
                }).setRightButton(R.mipmap.icon_more_white, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(ZHHeatingDetailActivity.this, DeviceMoreActivity.class);
                it.putExtra("deviceId", device.deviceId);
                startActivity(it);
            }
        });

        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);

        monitorView = (ACMonitorView) findViewById(R.id.ac_monitor_view);
        // These colors are set before layout, so the monitor's onSizeChanged builds its gradient
        // from them.
        monitorView.setColor(0xFFFFBD7A);
        int[] gradientColors = {0x20FAD961, 0xFFF76B1C};
        monitorView.setGradientColors(gradientColors);

        btnMinus = (ImageView) findViewById(R.id.btn_minus);
        btnMinus.setOnClickListener(this);
        btnPlus = (ImageView) findViewById(R.id.btn_plus);
        btnPlus.setOnClickListener(this);
        btnPower = (ImageView) findViewById(R.id.btn_power);
        btnPower.setOnClickListener(this);


        tvCurrentTemperature = (TextView) findViewById(R.id.tv_current_temperature);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvPower = (TextView) findViewById(R.id.tv_power);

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

    @Override
    protected void onPause()
    {
        // Stopping here removes the frame callback, so the view does not redraw every frame while
        // the screen is paused.
        monitorView.stop();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarting also resets the monitor's clock, so the ring rotation begins again from 0
        // degrees.
        monitorView.start();
    }

    //----------------------------------------自定义函数-----------------------------------------

    private void loadThingData()
    {
        // The fetch runs asynchronously. On failure nothing changes, and the cached thing data
        // stays on screen.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>()
        {
            @Override
            public void onSuccess(ThingData thingData)
            {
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
        // Online or offline status chooses the visible layout and the title background; the
        // control states below are set either way.
        if (device.isOnLine())
        {
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
            titleView.setBackgroundResource(R.color.transparent);
        }
        else
        {
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
            titleView.setBackgroundResource(R.color.white);
        }

        // When there is no reported JSON, powerOn, currentTemperature and targetTemperature keep
        // their previous values.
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
            if (acData.CurrentTemperature != null)
            {
                currentTemperature = (int)acData.CurrentTemperature.value;
            }
            if (acData.TargetTemperature != null)
            {
                targetTemperature = (int)acData.TargetTemperature.value;
            }
        }

        // With power off, minus and plus are disabled and drawn at half alpha, and the texts turn
        // half-transparent white. The power button stays enabled in every state.
        if (powerOn == 0)
        {
            btnMinus.setAlpha(0.5f);
            btnPlus.setAlpha(0.5f);

            tvTemperature.setTextColor(0x80ffffff);
            tvTip.setTextColor(0x80ffffff);
            tvPower.setTextColor(0x80ffffff);

            btnMinus.setEnabled(false);
            btnPlus.setEnabled(false);
        }
        else
        {
            btnMinus.setAlpha(1.0f);
            btnPlus.setAlpha(1.0f);

            tvTemperature.setTextColor(0xFFffffff);
            tvTip.setTextColor(0xFFffffff);
            tvPower.setTextColor(0xFFffffff);

            btnMinus.setEnabled(true);
            btnPlus.setEnabled(true);
        }

        // %d prints the integer field. With currentTemperature 20 the label ends in "20℃".
        tvCurrentTemperature.setText(String.format(Locale.getDefault(), "当前室温：%d℃", currentTemperature));
        tvTemperature.setText(String.format(Locale.getDefault(), "%d℃", targetTemperature));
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
        else if (v == btnMinus)
        {
            // This guard repeats the disabled state from refreshUi, so a click that still arrives
            // while power is off sends nothing.
            if (powerOn == 0)
            {
                return;
            }
            // The new target is one step from the last reported value, so repeated taps before a
            // new report all send the same value, for example 21 when the report says 22.
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature - 1);
        }
        else if (v == btnPlus)
        {
            if (powerOn == 0)
            {
                return;
            }
            command = com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands.buildSetPropertyRequest(device.deviceId, "TargetTemperature", targetTemperature + 1);
        }
        else
        {
            return;
        }

        MqttRequests.sendRequest(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent ev)
    {
        // The device is reloaded from the cache on every event. If it has been removed, the screen
        // closes before any refresh.
        Device newDevice = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (newDevice == null)
        {
            finish();
            return;
        }
        this.device = newDevice;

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
