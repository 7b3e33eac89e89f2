/*
 * Shows a two-channel switch device, with a toggle and a name row per channel plus the online
 * state. It sends power commands over MQTT and rename requests through the repository. The device
 * is read from the application cache by the "deviceId" extra, drawn from cached data, then redrawn
 * once the latest thing data is fetched. refreshView copies reported switch values into
 * powerStates and endpoint names into endpointAliases, then paints buttons and labels from them.
 * Toggles and renames change nothing locally; their effect appears when a fetch or a device event
 * calls refreshView again.
 */
package com.elralio.smarthome.ui.device.smartswitch;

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
import com.elralio.smarthome.support.device.bean.Endpoint;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.smartswitch.data.SwitchData;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TwoKeysSwitchDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private Device device;
    private View layoutOffline, layoutDevice;
    /**
     * Parallel arrays indexed 0..1 for channels 1..2; commands and renames use index + 1 as the
     * endpoint number.
     */
    private ImageView[] switchButtons = new ImageView[2];
    private TextView[] statusTexts = new TextView[2];
    private View[] nameLayouts = new View[2];

    /**
     * Last known on/off value per channel, 0 until a report supplies one; a stored -1 stops
     * onClick from sending a toggle.
     */
    private int[] powerStates = new int[]{0, 0};
    /**
     * Per-channel names from the endpoint list; null means no name seen yet, and entries are
     * overwritten but never cleared.
     */
    private String[] endpointAliases = new String[2];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_twokeysswitch_detail;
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
                }).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TwoKeysSwitchDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);
        // Switch buttons are handled in onClick, name rows in onClickView.
        switchButtons[0] = findViewById(R.id.btn_switch1);
        switchButtons[0].setOnClickListener(this);
        switchButtons[1] = findViewById(R.id.btn_switch2);
        switchButtons[1].setOnClickListener(this);
        nameLayouts[0] = findViewById(R.id.layout_name1);
        nameLayouts[0].setOnClickListener(this);
        nameLayouts[1] = findViewById(R.id.layout_name2);
        nameLayouts[1].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status1);
        statusTexts[1] = findViewById(R.id.tv_status2);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // A device missing from the cache closes the screen before refreshView or the more button
        // can dereference it.
        if(device == null){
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
        // failure leaves the cached data shown.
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
        String jsonString = device.getThingData().getProperties().getMetadata().getReported();
        // With no reported JSON, both channels keep their earlier states.
        if(jsonString != null){
            SwitchData switchData = JSON.parseObject(jsonString, SwitchData.class);
            IntegerValueBean[] buttons = new IntegerValueBean[]{switchData.PowerSwitch_1, switchData.PowerSwitch_2, switchData.PowerSwitch_3};
            // The loop stops at powerStates.length (2), so PowerSwitch_3 is gathered but never
            // read; a null field leaves that channel's state unchanged.
            for(int i=0; i<powerStates.length; i++){
                if(buttons[i] != null){
                    powerStates[i] = buttons[i].value;
                }
            }
        }
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if(endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // epNum is a one-based string: "1" lands in index 0, while "0" or "3" is
                    // skipped, and a non-number is logged and skipped.
                    int pos = Integer.parseInt(endpoint.epNum) - 1;
                    if(pos >= 0 && pos < endpointAliases.length) {
                        endpointAliases[pos] = endpoint.alias;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        for(int i=0; i<2; i++) {
            // Any non-zero state, including -1, shows the on image.
            if (powerStates[i] == 0) {
                switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
            } else {
                switchButtons[i].setImageResource(R.mipmap.image_switch_button);
            }
            // Without an alias the label is a numbered default, e.g. index 0 formats the number 1
            // into the text.
            if(endpointAliases[i] != null){
                statusTexts[i].setText(endpointAliases[i]);
            }else{
                statusTexts[i].setText(String.format("开关%s", String.valueOf(i+1)));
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
        for(int i=0; i<nameLayouts.length; i++) {
            // channel is copied to a final local so the dialog listener can use it after the loop
            // has moved on.
            final int channel = i;
            if (view == nameLayouts[i]) {
                // The dialog is prefilled with the channel's current alias, which is null when
                // none has been reported; returning after showing it ends the search.
                DialogManager.showEditDialog(TwoKeysSwitchDetailActivity.this, getString(R.string.rename), endpointAliases[i],"", new EditDialog.OnEditConfirmListener() {
                    @Override
                    public void onConfirm(String alias) {
                        renameChannel(channel, alias);
                    }
                }).show();
                return;
            }
        }
    }

    private void renameChannel(int channel, String alias){
        // An empty name is rejected with a toast and no request is sent.
        if(TextUtils.isEmpty(alias)){
            ToastUtil.showToast("名称不能为空");
            return;
        }
        // The endpoint is addressed by its one-based number as a string, e.g. channel 1 becomes
        // "2"; success refetches thing data so the new alias reaches the label through
        // refreshView.
        DeviceRepository.getInstance().renameEndpoint(device.deviceId, String.valueOf(channel+1), alias, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                loadDeviceInfo();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only switch buttons match here; the loop ends at the first match.
        for(int i=0; i<switchButtons.length; i++){
            if(v != switchButtons[i]){
                continue;
            }
            if(powerStates[i] != -1){
                // Sends the opposite of the last known state to endpoint i+1, e.g. powerStates[1]
                // == 1 sends 0 to endpoint 2. powerStates is not changed here, so the image flips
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
