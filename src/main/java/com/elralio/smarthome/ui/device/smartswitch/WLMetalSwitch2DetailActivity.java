/*
 * Shows the detail screen of a two-gang switch device. It draws each endpoint's reported state,
 * sends MQTT commands on taps, and lets the user rename endpoints and bind scenes. refreshUi turns
 * the device's thing data into per-endpoint arrays (switch state, mode, bound scene, alias) and
 * redraws both endpoints from them. Taps on buttons and mode layouts go through onClick, while
 * taps on the name layouts go through onClickView. Every change sent to the server, whether a
 * scene binding or a rename, is followed by loadThingData, so the screen shows the server's view
 * rather than a local guess.
 */
package com.elralio.smarthome.ui.device.smartswitch;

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
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.alibaba.fastjson.JSON;

public class WLMetalSwitch2DetailActivity extends BaseStackActivity {

    private View offlineLayout;
    private View deviceLayout;
    private TitleView titleView;

    /**
     * Each per-endpoint array has two slots, indexed by endpoint number minus one, so endpoint "2"
     * is index 1.
     */
    private ImageView[] switchButtons = new ImageView[2];
    private TextView[] statusViews = new TextView[2];
    private View[] modeLayouts = new View[2];
    private TextView[] modeTexts = new TextView[2];
    /**
     * Tapping a name layout opens the rename dialog. The edit icon is shown only in switch mode.
     */
    private View[] nameLayouts = new View[2];
    private View[] nameEditIcons = new View[2];

    /**
     * One scene icon per endpoint, chosen by index when a scene is bound.
     */
    private int[] sceneIcons = new int[]{R.mipmap.icon_scene_switch3,
            R.mipmap.icon_scene_switch5};

    /**
     * Switch and mode states start at 0 and are changed only by refreshUi from reported data. A
     * field missing from a report keeps its previous value.
     */
    private int[] switchStates = new int[]{0, 0};
    private int[] modeStates = new int[]{0, 0};
    /**
     * A null scene id is drawn as no scene bound for that endpoint.
     */
    private String[] sceneIds = new String[]{null, null};
    private String[] sceneNames = new String[]{null, null};
    /**
     * Endpoint names from the endpoint list. A null alias is drawn as a numbered default label.
     */
    private String[] endpointAliases = new String[2];

    /**
     * Replaced by the cache's current instance on each DeviceEvent.
     */
    private Device device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wlmetalswitch2_detail;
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
                        Intent intent = new Intent(WLMetalSwitch2DetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // Button and mode layout listeners point at this activity, whose onClick compares the
        // clicked view with these arrays.
        switchButtons[0] = findViewById(R.id.btn_switch1);
        switchButtons[0].setOnClickListener(this);
        switchButtons[1] = findViewById(R.id.btn_switch2);
        switchButtons[1].setOnClickListener(this);

        nameLayouts[0] = findViewById(R.id.layout_name1);
        nameLayouts[0].setOnClickListener(this);
        nameLayouts[1] = findViewById(R.id.layout_name2);
        nameLayouts[1].setOnClickListener(this);

        nameEditIcons[0] = findViewById(R.id.iv_name_edit1);
        nameEditIcons[1] = findViewById(R.id.iv_name_edit2);

        statusViews[0] = findViewById(R.id.tv_status1);
        statusViews[1] = findViewById(R.id.tv_status2);
        modeLayouts[0] = findViewById(R.id.btn_mode1);
        modeLayouts[0].setOnClickListener(this);
        modeLayouts[1] = findViewById(R.id.btn_mode2);
        modeLayouts[1].setOnClickListener(this);
        modeTexts[0] = findViewById(R.id.tv_mode1);
        modeTexts[1] = findViewById(R.id.tv_mode2);

        // The lookup happens after the views are bound so refreshUi can fill them. An unknown id
        // closes the screen before any request is sent.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // The first draw uses the thing data the cached device already holds, and the fetch then
        // redraws with the latest data.
        refreshUi();

        loadThingData();
    }

    private void bindScene(int index, String sceneId, String sceneName) {
        // Endpoint numbers are 1-based strings; for example, index 1 becomes "2".
        String epNum = String.valueOf(index+1);
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNum, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The reload brings the new binding into the endpoint list for refreshUi. A failed
                // call leaves the screen unchanged.
                loadThingData();
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

            }
        });
    }

    private void renameEndpoint(final int index, String alias) {
        // An empty or null name shows a toast and sends no request.
        if (TextUtils.isEmpty(alias)) {
            ToastUtil.showToast("名称不能为空");
        } else {
            String epNum = String.valueOf(index+1);
            DeviceRepository.getInstance().renameEndpoint(device.deviceId, epNum, alias, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The new alias reaches the screen only through this reload, because
                    // endpointAliases is filled solely from the endpoint list.
                    loadThingData();
                }

                @Override
                public void onFailure(int errorCode, String errMsg) {

                }
            });
        }
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // refreshUi reads only from the device, so the result is stored on it before
                // redrawing.
                device.thingData = data;
                refreshUi();
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

            }
        });
    }

    private void showModeDialog(final int index) {
        SwitchModeDialog modeDialog = new SwitchModeDialog(this);
        modeDialog.setListener(new SwitchModeDialog.SwitchModeListener() {
            @Override
            public void onModeSelected(int mode) {
                // Picking the current mode sends nothing. modeStates stays as it is until reported
                // data is redrawn.
                if (modeStates[index] != mode) {
                    // The endpoint number sent is index + 1.
                    String command = DeviceCommands.buildSetEpModeCommand(device.deviceId, device.type, index+1, mode);
                    MqttRequests.sendRequest(command);
                }
            }
        });
        modeDialog.show();
    }

    private void openSceneSelector(int index) {
        Intent intent = new Intent(this, SelectSceneActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("sceneId", sceneIds[index]);
        // Request code 1 is the code onActivityResult checks. The index is returned with the
        // result so the binding goes to the right endpoint.
        startActivityForResult(intent, 1);
    }

    private void refreshUi() {
        titleView.setTitle(device.getAlias());

        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        // 读取上报数据更新开关状态
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            // Fields are placed into arrays so the loop can handle endpoint i uniformly. A null
            // field leaves that slot unchanged.
            SwitchData data = JSON.parseObject(reported, SwitchData.class);
            IntegerValueBean[] switchData = new IntegerValueBean[] {
                    data.PowerSwitch_1,
                    data.PowerSwitch_2
            };
            IntegerValueBean[] modeData = new IntegerValueBean[] {
                    data.EpMode_1,
                    data.EpMode_2
            };
            for (int i = 0; i< 2; i++) {
                if (switchData[i] != null) {
                    switchStates[i] = switchData[i].value;
                }
                if (modeData[i] != null) {
                    modeStates[i] = modeData[i].value;
                }
            }
        }
        // This step must follow the mode parsing, because clearing bindings depends on the new
        // modeStates.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // epNum "2" gives index 1. Numbers outside 1 to 2 are ignored, and non-numeric
                    // ones are logged and skipped.
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index< 2) {
                        // 如果不是场景模式，bindId和bindName应该清空
                        if (modeStates[index] == 0) {
                            // The clear changes the endpoint object inside the device's thing
                            // data, not just the local arrays.
                            endpoint.bindId = null;
                            endpoint.bindName = null;
                        }
                        sceneIds[index] = endpoint.bindId;
                        sceneNames[index] = endpoint.bindName;
                        // The alias is copied in both modes, but it is shown only in switch mode.
                        endpointAliases[index] = endpoint.alias;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Rendering reads only the arrays, so missing data shows the last known values.
        for (int i = 0; i< 2; i++) {
            if (modeStates[i] == 0) {  // 开关模式
                modeTexts[i].setText("开关模式");
                nameEditIcons[i].setVisibility(View.VISIBLE);
                if (switchStates[i] == 0) {
                    switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
                } else {
                    switchButtons[i].setImageResource(R.mipmap.image_switch_button);
                }
                // Without an alias the label falls back to a number; for example, index 1 gives
                // "开关2".
                if (endpointAliases[i] != null) {
                    statusViews[i].setText(endpointAliases[i]);
                } else {
                    statusViews[i].setText(String.format("开关%s", String.valueOf(i+1)));
                }
            } else { // 场景模式
                modeTexts[i].setText("场景模式");
                // Renaming is only offered visually in switch mode. The name layout itself stays
                // clickable.
                nameEditIcons[i].setVisibility(View.GONE);
                if (sceneIds[i] == null) {
                    statusViews[i].setText("未绑定场景");
                    switchButtons[i].setImageResource(R.mipmap.icon_scene_blank);
                } else {
                    switchButtons[i].setImageResource(sceneIcons[i]);
                    statusViews[i].setText(sceneNames[i]);
                }
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back pops the top fragment when it can be popped, and otherwise falls back to the
        // default handling.
        BaseStackFragment fragment = (BaseStackFragment)getTopFragment();
        if (fragment == null) {
            super.onBackPressedSupport();
        } else {
            if (fragment.canPop()) {
                fragment.popFragment();
            } else {
                super.onBackPressedSupport();
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        // Enabling the event bus lets onEvent receive DeviceEvent posts.
        return true;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data == null) { return; }
                // A missing index extra defaults to 0, the first endpoint.
                int index = data.getIntExtra("index", 0);
                String sceneId = data.getStringExtra("sceneId");
                String sceneName = data.getStringExtra("name");
                // Only the scene id is sent. The name shown later comes from the reloaded endpoint
                // list.
                bindScene(index, sceneId, sceneName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The clicked view is compared with both endpoints' buttons and mode layouts.
        for (int i = 0; i< 2; i++) {
            if (view == switchButtons[i]) {
                if (modeStates[i] == 0) {   // 开关模式控制开关
                    // A state of -1 blocks the command. The value sent flips the current state: 0
                    // sends 1, and any other value sends 0. Nothing changes locally until the
                    // device reports back.
                    if (switchStates[i] != -1) {
                        String command = DeviceCommands.buildPowerSwitchEpCommand(
                                device.deviceId,
                                device.type,
                                i+1,
                                switchStates[i] == 0 ? 1 : 0);
                        MqttRequests.sendRequest(command);
                    }
                } else {
                    // 场景模式之下，点击打开场景选择
                    openSceneSelector(i);
                }
            } else if (view == modeLayouts[i]) {
                // A mode state of -1 keeps the mode dialog from opening.
                if (modeStates[i] != -1) {  // 不等于-1可能表示是有效状态
                    showModeDialog(i);
                }
            }
        }
    }

    @Override
    public void onClickView(View view) {
        // Name layout taps are matched here. The dialog is pre-filled with the current alias,
        // which may be null.
        for (int i = 0; i< 2; i++) {
            if (view == nameLayouts[i]) {
                final int index = i;
                DialogManager.showEditDialog(this, getString(R.string.rename), endpointAliases[i], "", new EditDialog.OnEditConfirmListener() {
                    @Override
                    public void onConfirm(String content) {
                        // index is a final copy of i so the listener keeps the endpoint it was
                        // opened for.
                        renameEndpoint(index, content);
                    }
                }).show();
                return;
            }
        }
    }

    /**
     * Runs on the main thread because it redraws views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is re-read from the cache on every event, even ones later ignored. A device
        // that is gone closes the screen.
        Device d = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (null == d) {
            finish();
            return;
        }
        device = d;
        // Action 1 redraws only for events about this device, action 0 always redraws, and other
        // actions are ignored.
        switch (event.action) {
            case 1: {
                if (event.device == null
                        || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    return;
                }
                break;
            }
            case 0: {
                break;
            }
            default: {
                return;
            }
        }
        refreshUi();
    }
}
