/*
 * Shows one dimmer switch, taken from the app's device cache by the "deviceId" extra, and closes
 * at once when the lookup fails. The view is first drawn from the thing data the cached device
 * already holds. It is drawn again after fetchLatestThingData returns and after each relevant
 * DeviceEvent from EventBus. refreshView parses the power state and brightness from the reported
 * JSON into powerStates and brightness, then copies them onto the button, status text, seek bar
 * and percentage label. Tapping the button or releasing the seek bar sends an MQTT command built
 * from the device and these values.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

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
import com.elralio.smarthome.ui.device.smartswitch.data.SwitchData;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSON;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 调光开关详情
 */

public class DimmerSwitchDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    /**
     * Arrays of size one so the per-key loops work the same way as on the multi-key switch
     * screens; index i maps to endpoint i + 1.
     */
    private ImageView[] switchButtons = new ImageView[1]; // 开关按钮
    private TextView[] statusTexts = new TextView[1];
    private TextView progressText;
    /**
     * Last known brightness, kept unchanged when a report has neither a Brightness value nor a
     * switch state of 0 or 1.
     */
    private int brightness;

    /**
     * Last reported power state per key, where 0 means off; it starts at 0, so the first draw
     * shows off until a report arrives.
     */
    private int[] powerStates = {0};//开关之前的状态

    private AppCompatSeekBar brightnessSeekBar; //亮度

    private Device device;  //当前设备

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dimmerswitch_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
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
                        Intent intent = new Intent(DimmerSwitchDetailActivity.this, DeviceMoreActivity.class);
                        // device is non-null here because initView finishes the activity when the
                        // cache lookup fails.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // 按钮
        switchButtons[0] = findViewById(R.id.btn_switch);
        switchButtons[0].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status);
        progressText = findViewById(R.id.tv_progress);

        //亮度
        brightnessSeekBar = findViewById(R.id.seekBar);
        // Only releasing the thumb sends a command, so one drag produces a single request with the
        // final value rather than one request per progress step.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's own progress is sent, not the brightness field; the field changes
                // only when the device reports back and refreshView runs.
                MqttRequests.sendRequest(DeviceCommands.buildSetBrightnessCommand(device.deviceId, seekBar.getProgress()));
            }
        });

        // 从缓存中查找设备
        String deviceId = getIntent().getStringExtra("deviceId");
        // A null or unknown id gives null, which closes the screen before any view is filled.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // 没找到自动退出
        if (device == null) {
            finish();
            return;
        }

        //更新视图
        refreshView();

        //加载设备数据
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // Back first pops a top fragment that can be popped, and leaves the activity only when
        // there is none.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < switchButtons.length; i++) {
            if (v != switchButtons[i]) continue;
            // A state of -1 sends nothing, 0 requests on (1), and any other value requests off
            // (0). For example, a state of 1 at index 0 sends value 0 for endpoint 1.
            if (powerStates[i] != -1) {
                MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, i + 1, powerStates[i] == 0 ? 1 : 0));
            }
            break;
        }
    }

    @Override
    public void onClickView(View v) {

    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // Skips the update if onEvent cleared device while the request was pending.
                if (device == null) return;
                device.thingData = data;
                refreshView();
            }

            // A failed fetch leaves the screen showing the last drawn state.
            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) return;
        // The device is looked up again on every event, before the action is checked, so removing
        // it from the cache closes the screen even when the event concerns another device.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            //设备不存在，关闭
            finish();
            return;
        }
        // Action 0 redraws for any device, action 1 redraws only when the event carries this
        // device's id, and every other action is ignored.
        switch (event.action) {
            case 0:
                break;
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    //不是本设备，退出
                    return;
                }
                break;
            default:
                return;
        }
        refreshView();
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
        // With nothing reported, powerStates and brightness keep their previous values, and only
        // the title and online state are updated.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            SwitchData data = JSON.parseObject(reported, SwitchData.class);
            // The report may hold three switch channels, but the loop reads only as many as
            // powerStates holds, so here only PowerSwitch_1 is used.
            IntegerValueBean[] ievs = new IntegerValueBean[]{data.PowerSwitch_1, data.PowerSwitch_2, data.PowerSwitch_3};
            for (int i = 0; i < powerStates.length; i++) {
                if (ievs[i] != null) powerStates[i] = ievs[i].value;
            }
            IntegerValueBean iev = data.Brightness;
            // An explicit Brightness value wins. Without one, a switch state of 1 gives 100, a
            // state of 0 gives 0, and any other state keeps the previous brightness.
            if (iev != null){
                brightness = iev.value;
            }else{
                if (powerStates[0] == 1)
                    brightness = 100;
                else if (powerStates[0] == 0)
                    brightness = 0;
            }
        }
        for (int i = 0; i < powerStates.length; i++) {
            // Only 0 draws the off image; every other value, including -1, draws the on image.
            if (powerStates[i] == 0) {
                switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
                statusTexts[i].setText(R.string.status_off);
            } else {
                switchButtons[i].setImageResource(R.mipmap.image_switch_button);
                statusTexts[i].setText(R.string.status_open);
            }
        }
        brightnessSeekBar.setProgress(brightness);
        // "%%" prints a literal percent sign, so a brightness of 42 shows "42%".
        progressText.setText(String.format(Locale.getDefault(),"%d%%",brightness));
    }
}
