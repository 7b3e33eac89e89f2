/*
 * Shows one device's single power switch and whether the device is online, and toggles the switch
 * over MQTT. For type SW_DS01 it also shows active power and consumption readings. initView looks
 * the device up in the application cache by the "deviceId" extra and draws it once from cached
 * data, then asks the repository for the latest thing data and draws again. refreshView is where
 * drawing happens: it parses the reported JSON into SwitchData, copies the switch value into
 * powerStates, and paints the button and status text from that array. Device events and the fetch
 * callback both end in refreshView, while a tap only sends a command.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import com.alibaba.fastjson.JSON;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.StringValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.smartswitch.data.SwitchData;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartSwitchDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private Device device;
    private View layoutOffline, layoutDevice;
    /**
     * Index i of these parallel arrays is channel i+1 in commands; with one slot, only channel 1
     * exists here.
     */
    private ImageView[] switchButtons = new ImageView[1];
    private TextView[] statusTexts = new TextView[1];
    /**
     * Last known state per channel, 0 (off) until a report supplies a value; a stored -1 stops
     * onClick from sending a toggle.
     */
    private int[] powerStates = new int[]{0};
    private LinearLayout layoutValue;
    private TextView tvActivePower, tvConsumption;

    private String deviceType;
    /**
     * Kept across refreshes, so a report that lacks one of these readings keeps showing the
     * previous value.
     */
    private String activePowerValue, consumptionValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smartswitch_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // Placeholder title, replaced by the device alias in refreshView.
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                }).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartSwitchDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);
        switchButtons[0] = findViewById(R.id.btn_switch);
        switchButtons[0].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status);


        layoutValue = findViewById(R.id.layout_value);
        tvActivePower = findViewById(R.id.tv_active_power);
        tvConsumption = findViewById(R.id.tv_consumption);

        String deviceId = getIntent().getStringExtra("deviceId");
        deviceType = getIntent().getStringExtra("type");
        // Only the type extra SW_DS01 shows the readings panel; a missing or other type hides it,
        // and refreshView repeats the same test before filling it.
        if (!TextUtils.isEmpty(deviceType) && deviceType.equals("SW_DS01")) {
            layoutValue.setVisibility(View.VISIBLE);
        } else {
            layoutValue.setVisibility(View.GONE);
        }

        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // A device missing from the cache closes the screen before refreshView or the more button
        // can dereference it.
        if (device == null) {
            finish();
            return;
        }
        // Cached data is drawn first so the screen is filled before the network fetch returns.
        refreshView();
        loadDeviceInfo();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    private void loadDeviceInfo(){
        // On success the fetched ThingData replaces the device's copy and the screen is redrawn; a
        // failure leaves the cached data on screen.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // The callback may arrive after device has been cleared, so there is nothing to
                // update then.
                if(device == null){
                    return;
                }
                device.thingData = data;
                refreshView();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    private void refreshView(){
        titleView.setTitle(device.getAlias());
        if(device.isOnLine()){
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
        }else{
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
        }
        // With no reported JSON, powerStates and the readings keep their earlier values and only
        // the title and online layout change.
        String jsonString = device.getThingData().getProperties().getMetadata().getReported();
        if(jsonString != null){
            SwitchData switchData = JSON.parseObject(jsonString, SwitchData.class);
            IntegerValueBean[] buttons = new IntegerValueBean[]{switchData.PowerSwitch_1, switchData.PowerSwitch_2, switchData.PowerSwitch_3};
            // All three switch fields are gathered, but the loop stops at powerStates.length (1),
            // so only PowerSwitch_1 is read; a null field leaves the stored state unchanged.
            for(int i=0; i<powerStates.length; i++){
                if(buttons[i] != null){
                    powerStates[i] = buttons[i].value;
                }
            }

            if (!TextUtils.isEmpty(deviceType) && deviceType.equals("SW_DS01")) {
                StringValueBean activePower = switchData.activePower; //有功功率（W）
                if (activePower != null) {
                    activePowerValue = activePower.value;
                }
                StringValueBean consumptionPower = switchData.consumption; //耗电量（KW.H）
                if (consumptionPower != null) {
                    consumptionValue = consumptionPower.value;
                }

                // Empty readings show "--"; otherwise a unit is appended, e.g. activePower "12.5"
                // gives "12.5W" and consumption "3" gives "3KW.h".
                if (TextUtils.isEmpty(activePowerValue)) {
                    tvActivePower.setText("--");
                } else {
                    tvActivePower.setText(String.format("%sW", activePowerValue));
                }
                if (TextUtils.isEmpty(consumptionValue)) {
                    tvConsumption.setText("--");
                } else {
                    tvConsumption.setText(String.format("%sKW.h", consumptionValue));
                }
            }
        }
        for(int i=0; i<switchButtons.length; i++){
            // Any non-zero state, including -1, paints the on image and the open status text.
            if(powerStates[i] == 0){
                switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
                statusTexts[i].setText(R.string.status_off);
            }else{
                switchButtons[i].setImageResource(R.mipmap.image_switch_button);
                statusTexts[i].setText(R.string.status_open);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event){
        if(device == null){
            return;
        }
        // The device is re-read from the cache so the screen draws whatever object the cache now
        // holds; if it has been removed, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if(device == null){
            finish();
            return;
        }
        // Action 0 redraws regardless of which device the event names; action 1 redraws only when
        // the event carries this device's id.
        switch (event.action){
            case 0:
                refreshView();
                break;
            case 1:
                if(event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId)){
                    refreshView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for(int i=0; i<switchButtons.length; i++){
            if(v != switchButtons[i]){
                continue;
            }
            if(powerStates[i] != -1){
                // Sends the opposite of the last known state to endpoint i+1, e.g. powerStates[0]
                // == 1 sends 0 to endpoint 1. powerStates is not changed here, so the image flips
                // only when a later report reaches refreshView.
                MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, i+1, powerStates[i]==0? 1:0));
            }
            break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        // Back first pops the top stacked fragment when it can pop; only otherwise does the
        // activity's default back handling run.
        if(topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        }else{
            super.onBackPressedSupport();
        }
    }
}
