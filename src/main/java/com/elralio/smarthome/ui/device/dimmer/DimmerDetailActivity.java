/*
 * Shows one dimmer device, chosen by the "deviceId" intent extra, with a power switch, brightness
 * and colour temperature bars, and three preset scenes. initView wires the views and loads the
 * device from the application's device cache, closing the screen if it is absent; otherwise it
 * draws the cached data and fetches newer data from DeviceRepository. refreshUi parses the
 * reported JSON into DimmerData and keeps powerState, brightness and colorTemp, which decide both
 * the display and the switch command. User actions become JSON commands from DimmerCommands or
 * DeviceCommands sent with MqttRequests. DeviceEvent posts re-read the cache and redraw.
 */
package com.elralio.smarthome.ui.device.dimmer;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.dimmer.data.DimmerData;
import com.elralio.smarthome.ui.device.dimmer.view.DimmerBrightnessSeekBar;
import com.elralio.smarthome.ui.device.dimmer.view.DimmerColorTemperatureSeekBar;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DimmerDetailActivity extends BaseStackActivity
{
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView switchButton;
    private TextView brightnessText;
    private DimmerBrightnessSeekBar brightnessSeekBar;
    private TextView colorTempText;
    private DimmerColorTemperatureSeekBar colorTempSeekBar;
    private View sceneView1;
    private View sceneView2;
    private View sceneView3;

    protected Device device;
    private int brightness = 50;
    private int colorTemp = 50;
    // 0 means switched off
    private int powerState = 1;

    /**
     * Asynchronous refresh: success stores the new thing data on device and redraws, while failure
     * leaves the cached data on screen.
     */
    private void loadThingData()
    {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                if(device == null)
                    return;
                device.thingData = result;
                refreshUi();
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void refreshUi() {
        titleView.setTitle(device.getAlias());
        if(device.isOnLine())
        {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        ThingData thingData = device.getThingData();
        // A null reported string skips parsing, and the fields keep their current values.
        String deviceDataString = thingData.getProperties().getMetadata().getReported();
        if(deviceDataString != null)
        {
            DimmerData data = JSON.parseObject(deviceDataString, DimmerData.class);
            // A missing PowerSwitch_1 keeps the previous power state, while a missing Brightness
            // or ColorTemp resets that value to 50.
            if(data.PowerSwitch_1 != null)
                powerState = data.PowerSwitch_1.value;
            brightness = data.Brightness != null ? data.Brightness.value : 50;
            colorTemp = data.ColorTemp != null ? data.ColorTemp.value : 50;
        }
        // When off, the bars are disabled and not moved, so they can lag behind the labels; e.g. a
        // report of 80 while off shows "80%" next to a bar still at its old position.
        if(powerState == 0)
        {
            brightnessSeekBar.setEnabled(false);
            colorTempSeekBar.setEnabled(false);
        }
        else
        {
            brightnessSeekBar.setEnabled(true);
            colorTempSeekBar.setEnabled(true);
            // Progress set from code updates the labels through onProgressChanged but does not
            // call onStopTrackingTouch, so no command is echoed back.
            brightnessSeekBar.setProgress(brightness, true);
            colorTempSeekBar.setProgress(colorTemp, true);
        }
        brightnessText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        colorTempText.setText(String.format(Locale.getDefault(), "%d%%", colorTemp));

        switchButton.setImageResource(powerState == 0 ? R.mipmap.icon_dimmer_switch_off : R.mipmap.icon_dimmer_switch_on);
        // The background is greyed while the device is off and white while it is on.
        deviceLayout.setBackgroundResource(powerState == 0 ? R.color.common_bg : R.color.white);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_device_detail_dimmer;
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
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).addRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DimmerDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        brightnessText = (TextView) findViewById(R.id.tv_brightness);
        colorTempText = (TextView) findViewById(R.id.tv_color_temp);
        sceneView1 = findViewById(R.id.item_scene1);
        sceneView1.setOnClickListener(this);
        sceneView2 = findViewById(R.id.item_scene2);
        sceneView2.setOnClickListener(this);
        sceneView3 = findViewById(R.id.item_scene3);
        sceneView3.setOnClickListener(this);

        switchButton = (ImageView) findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);

        brightnessSeekBar = (DimmerBrightnessSeekBar) findViewById(R.id.seekbar_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Labels follow the thumb live, and each bar sends its command only on release.
                brightnessText.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MqttRequests.sendRequest(DimmerCommands.brightnessCommand(device.deviceId, seekBar.getProgress()));
            }
        });

        colorTempSeekBar = (DimmerColorTemperatureSeekBar) findViewById(R.id.seekbar_color_temperature);
        colorTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorTempText.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MqttRequests.sendRequest(DimmerCommands.colorTempCommand(device.deviceId, seekBar.getProgress()));
            }
        });

        String deviceId = getIntent().getStringExtra("deviceId");
        // The listeners dereference device, so a missing cache entry closes the screen before
        // anything is drawn.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if(device == null)
        {
            finish();
        }
        else
        {
            // Cached data is drawn first, then newer data is requested.
            refreshUi();
            loadThingData();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Pops the top BaseStackFragment when it can be popped; otherwise falls back to the
        // default back handling.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if(fragment != null && fragment.canPop())
        {
            fragment.popFragment();
        }
        else
        {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View view)
    {
        String command = null;
        if(view == switchButton)
        {
            // Toggles from the last reported state: powerState 0 sends 1, and any other value
            // sends 0. The icon only changes after the device reports back.
            command = DeviceCommands.buildPowerSwitchCommand(device.deviceId, device.type,
                    powerState == 0 ? 1 : 0);
        }
        else if(view == sceneView1)
        {
            // Each scene sends the same number for temperature and brightness: 30, 50 or 70.
            command = DimmerCommands.colorTempAndBrightnessCommand(device.deviceId, 30, 30);
        }
        else if(view == sceneView2)
        {
            command = DimmerCommands.colorTempAndBrightnessCommand(device.deviceId, 50, 50);
        }
        else if(view == sceneView3)
        {
            command = DimmerCommands.colorTempAndBrightnessCommand(device.deviceId, 70, 70);
        }
        if(command != null)
            MqttRequests.sendRequest(command);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event)
    {
        if(device == null)
            return;
        // Reloads the device from the cache on every event; if it has been removed, the screen
        // closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if(device == null)
        {
            finish();
            return;
        }
        // Action 0 redraws for any device, and other action values besides 1 are ignored.
        switch (event.action)
        {
            case 1:
                // only events for this device fall through to the refresh
                if(event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId))
                    break;
            case 0:
                refreshUi();
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
