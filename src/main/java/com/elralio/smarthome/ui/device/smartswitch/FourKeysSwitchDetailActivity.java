/*
 * Shows a four-key wall switch, looked up in the device cache by the "deviceId" extra, and closes
 * when the lookup fails. Each key has a switch button and a name area. The switch button sends an
 * MQTT power toggle for endpoint i + 1. The name area opens an edit dialog and renames that
 * endpoint through DeviceRepository. refreshView reads the key states from the reported JSON and
 * the key names from the thing data's endpoint list, then copies both onto the buttons and labels.
 * Thing data is fetched when the screen opens and after each successful rename, and each relevant
 * DeviceEvent triggers a redraw from the cache.
 */
package com.elralio.smarthome.ui.device.smartswitch;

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

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 四键开关详情
 */

public class FourKeysSwitchDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    /**
     * In all four per-key arrays, index i stands for key i + 1, which is endpoint number i + 1 on
     * the device.
     */
    private ImageView[] switchButtons = new ImageView[4]; // 开关按钮
    private TextView[] statusTexts = new TextView[4];
    private View[] nameLayouts = new View[4];
    /**
     * Last reported state per key, where 0 is off; onClick sends the opposite state.
     */
    private int[] powerStates = {0, 0, 0, 0};//开关之前的状态
    /**
     * Filled from endpoint data by epNum. An entry stays null until an alias for that endpoint is
     * read, and it is never reset, so an alias read once stays across refreshes.
     */
    private String[] endpointAliases = new String[4];   //键名称

    private Device device;  //当前设备

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fourkesswitch_detail;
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
                        Intent intent = new Intent(FourKeysSwitchDetailActivity.this, DeviceMoreActivity.class);
                        // device is non-null here because initView finishes the activity before
                        // the title buttons can be used when the lookup fails.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // 4个按钮
        switchButtons[0] = findViewById(R.id.btn_switch1);
        switchButtons[0].setOnClickListener(this);
        switchButtons[1] = findViewById(R.id.btn_switch2);
        switchButtons[1].setOnClickListener(this);
        switchButtons[2] = findViewById(R.id.btn_switch3);
        switchButtons[2].setOnClickListener(this);
        switchButtons[3] = findViewById(R.id.btn_switch4);
        switchButtons[3].setOnClickListener(this);
        // 4个按钮名称
        nameLayouts[0] = findViewById(R.id.layout_name1);
        nameLayouts[0].setOnClickListener(this);
        nameLayouts[1] = findViewById(R.id.layout_name2);
        nameLayouts[1].setOnClickListener(this);
        nameLayouts[2] = findViewById(R.id.layout_name3);
        nameLayouts[2].setOnClickListener(this);
        nameLayouts[3] = findViewById(R.id.layout_name4);
        nameLayouts[3].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status1);
        statusTexts[1] = findViewById(R.id.tv_status2);
        statusTexts[2] = findViewById(R.id.tv_status3);
        statusTexts[3] = findViewById(R.id.tv_status4);

        // 从缓存中查找设备
        String deviceId = getIntent().getStringExtra("deviceId");
        // A null or unknown id gives null and closes the screen before any view is filled.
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
            // A state of -1 sends nothing, 0 requests 1, and any other value requests 0. For
            // example, tapping key 3 while powerStates[2] is 0 sends value 1 for endpoint 3.
            if (powerStates[i] != -1) {
                MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, i + 1, powerStates[i] == 0 ? 1 : 0));
            }
            break;
        }
    }

    @Override
    public void onClickView(View v) {
        // The name layouts are matched here; onClick only checks the switch buttons.
        for (int i = 0; i < nameLayouts.length; i++) {
            if (v != nameLayouts[i]) continue;
            final int index = i;
            // The dialog is prefilled with the current alias, which is still null for a key whose
            // name has not been loaded.
            DialogManager.showEditDialog(this, getString(R.string.rename), endpointAliases[i], "", new EditDialog.OnEditConfirmListener() {
                @Override
                public void onConfirm(String value) {
                    renameEndpoint(index, value);
                }
            }).show();
            break;
        }
    }

    private void renameEndpoint(int index, String alias) {
        // Empty or null input only shows a toast and sends no request.
        if (TextUtils.isEmpty(alias)) {
            ToastUtil.showToast("名称不能为空");
        } else {
            // The endpoint id is the 1-based key number as a string, so index 0 renames endpoint
            // "1".
            DeviceRepository.getInstance().renameEndpoint(device.deviceId, String.valueOf(index + 1), alias, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The new name appears only after this fresh fetch, because the local alias
                    // array is not changed here.
                    loadThingData();
                }

                // On failure nothing changes and no message is shown.
                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // Skips the update if onEvent cleared device while the request was pending.
                if (device == null) {
                    return;
                }
                device.thingData = data;
                refreshView();
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // The device is fetched again from the cache on each event, before the action is checked,
        // so a removed device closes the screen whatever the event is about.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            //设备不存在，关闭
            finish();
            return;
        }
        // Action 0 redraws for any device, action 1 redraws only when the event carries this
        // device's id, and all other actions are ignored.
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
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        // With no report, the key states keep their previous values.
        if (reported != null) {
            SwitchData data = JSON.parseObject(reported, SwitchData.class);
            // The four switch channels map one-to-one onto powerStates; a channel missing from the
            // report leaves that key's state unchanged.
            IntegerValueBean[] ievs = new IntegerValueBean[]{data.PowerSwitch_1, data.PowerSwitch_2, data.PowerSwitch_3, data.PowerSwitch_4};
            for (int i = 0; i < ievs.length; i++) {
                if (ievs[i] != null) powerStates[i] = ievs[i].value;
            }
        }
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // epNum "1" to "4" becomes index 0 to 3. Other numbers are skipped, and a
                    // non-numeric epNum is logged and skipped, so one bad endpoint does not stop
                    // the rest.
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index < endpointAliases.length) {
                        endpointAliases[index] = endpoint.alias;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        for (int i = 0; i < powerStates.length; i++) {
            // Only 0 draws the off image; every other value draws the on image.
            if (powerStates[i] == 0) {
                switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
            } else {
                switchButtons[i].setImageResource(R.mipmap.image_switch_button);
            }
            if (endpointAliases[i] != null) {
                statusTexts[i].setText(endpointAliases[i]);
            } else {
                //为空时显示开关默认别名
                statusTexts[i].setText(String.format("开关%s", String.valueOf(i + 1)));
            }
        }
    }
}
