/*
 * Shows and controls a three-endpoint switch where each endpoint works either as a plain on/off
 * switch or as a scene trigger. initView looks the device up in the application device cache by
 * the "deviceId" extra, draws it from cached data and then asks DeviceRepository for the latest
 * thing data. Every redraw goes through refreshUi, which copies reported properties and endpoint
 * bindings into the per-slot arrays before painting. Taps send MQTT commands or open the scene
 * picker, rename dialog or mode dialog, but never write the arrays, so the screen changes only
 * when fresh thing data arrives or a DeviceEvent triggers refreshUi.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

/**
 * 金属开关
 */
public class WLMetalSwitch3DetailActivity extends BaseStackActivity {
    /**
     * Cached device for this screen; it is replaced with the cache's current instance on every
     * DeviceEvent, and the screen finishes once the cache no longer holds it.
     */
    private Device device;

    private TitleView titleView;
    private View layoutOffline, layoutDevice;
    /**
     * Every per-endpoint array in this class has three slots, and slot i stands for endpoint
     * number i + 1 on the device.
     */
    private ImageView[] switchButtons = new ImageView[3];
    private TextView[] statusViews = new TextView[3];

    private View[] modeButtons = new View[3];
    private TextView[] modeTexts = new TextView[3];

    private View[] nameLayouts = new View[3];
    private View[] nameEditIcons = new View[3];

    /**
     * Icon drawn in scene mode when slot i has a bound scene; a slot keeps the same icon whichever
     * scene is bound.
     */
    private int[] switchIcons = new int[]{R.mipmap.icon_scene_switch6, R.mipmap.icon_scene_switch3, R.mipmap.icon_scene_switch5};

    /**
     * Last reported PowerSwitch value per slot; the default 0 draws the off image, and -1 blocks
     * toggling in onClick.
     */
    private int[] switchStates = new int[3];
    /**
     * Last reported EpMode per slot, 0 until a report arrives; 0 draws switch mode and any other
     * value draws scene mode, while -1 also disables the mode button.
     */
    private int[] epModes = new int[3];
    /**
     * Bound scene id and name per slot, copied from endpoint data; a non-null id marks the slot as
     * bound, and the id is handed to the scene picker as the current choice.
     */
    private String bindIds[] = new String[]{null, null, null};
    private String bindNames[] = new String[]{null, null, null};
    /**
     * Endpoint aliases, used as the switch-mode label and as the starting text of the rename
     * dialog.
     */
    private String aliases[] = new String[3];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wlmetalswitch3_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device)).
                setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads device at click time; by then initView has either set it or
                        // finished the activity.
                        Intent intent = new Intent(WLMetalSwitch3DetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);

        switchButtons[0] = findViewById(R.id.btn_switch1);
        switchButtons[0].setOnClickListener(this);
        switchButtons[1] = findViewById(R.id.btn_switch2);
        switchButtons[1].setOnClickListener(this);
        switchButtons[2] = findViewById(R.id.btn_switch3);
        switchButtons[2].setOnClickListener(this);

        nameLayouts[0] = findViewById(R.id.layout_name1);
        nameLayouts[0].setOnClickListener(this);
        nameLayouts[1] = findViewById(R.id.layout_name2);
        nameLayouts[1].setOnClickListener(this);
        nameLayouts[2] = findViewById(R.id.layout_name3);
        nameLayouts[2].setOnClickListener(this);
        nameEditIcons[0] = findViewById(R.id.iv_name_edit1);
        nameEditIcons[1] = findViewById(R.id.iv_name_edit2);
        nameEditIcons[2] = findViewById(R.id.iv_name_edit3);

        statusViews[0] = findViewById(R.id.tv_status1);
        statusViews[1] = findViewById(R.id.tv_status2);
        statusViews[2] = findViewById(R.id.tv_status3);

        modeButtons[0] = findViewById(R.id.btn_mode1);
        modeButtons[0].setOnClickListener(this);
        modeButtons[1] = findViewById(R.id.btn_mode2);
        modeButtons[1].setOnClickListener(this);
        modeButtons[2] = findViewById(R.id.btn_mode3);
        modeButtons[2].setOnClickListener(this);
        modeTexts[0] = findViewById(R.id.tv_mode1);
        modeTexts[1] = findViewById(R.id.tv_mode2);
        modeTexts[2] = findViewById(R.id.tv_mode3);

        // The title view and panels must already be found because refreshUi writes to them; if the
        // id is not in the cache the activity closes before anything reads device.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Draws whatever thing data the cached device already holds, then refreshThingData redraws
        // when the server answers.
        refreshUi();
        refreshThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // An inner fragment that can pop is popped first, so back leaves the activity only when no
        // such fragment is stacked.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openSceneSelector uses; the picker returns the slot index (0
        // if absent) with the chosen scene id and name.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("index", 0);
            String sceneId = data.getStringExtra("sceneId");
            String name = data.getStringExtra("name");
            bindScene(index, sceneId, name);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tapped view is compared against every slot's switch button and mode button.
        for (int i = 0; i < 3; i++) {
            if (v == switchButtons[i]) {
                // In switch mode a tap sends the opposite of the last reported state: state 1 on
                // slot 0 sends value 0 for endpoint 1, and state 0 sends 1. The local state is not
                // flipped here; it waits for new data.
                if (epModes[i] == 0) {
                    if (switchStates[i] != -1) {
                        String body = DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, i + 1, switchStates[i] == 0 ? 1 : 0);
                        MqttRequests.sendRequest(body);
                    }
                } else {
                    openSceneSelector(i);
                }
            } else if (v == modeButtons[i]) {
                // Mode -1 marks a slot without a usable mode, so no dialog opens for it.
                if (epModes[i] != -1) {
                    showModeDialog(i);
                }
            }
        }
    }

    @Override
    public void onClickView(View v) {
        for (int i = 0; i < 3; i++) {
            // A name row opens the rename dialog pre-filled with the current alias; the index is
            // copied into a final local so the listener can use it.
            if (v == nameLayouts[i]) {
                final int index = i;
                DialogManager.showEditDialog(WLMetalSwitch3DetailActivity.this, getString(R.string.rename), aliases[i], "", new EditDialog.OnEditConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        renameEndpoint(index, text);
                    }
                }).show();
                return;
            }
        }
    }

    /**
     * Binds the chosen scene to endpoint index + 1 and, on success, reloads thing data so the new
     * binding appears; on failure the screen is left as it was.
     */
    private void bindScene(int index, String sceneId, String sceneName) {
        String ep = String.valueOf(index + 1);
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, ep, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                refreshThingData();
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }

    private void renameEndpoint(int index, String name) {
        // Empty or null names stop here with a toast, and no request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("名称不能为空");
        } else {
            String ep = String.valueOf(index + 1);
            DeviceRepository.getInstance().renameEndpoint(device.deviceId, ep, name, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    refreshThingData();
                }

                @Override
                public void onFailure(int code, String error) {

                }
            });
        }
    }

    /**
     * Fetches the latest thing data, stores it on the device object and redraws; nothing happens
     * on failure. The device check covers a reply that arrives after device was cleared.
     */
    private void refreshThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                if (device == null) {
                    return;
                }
                device.thingData = data;
                refreshUi();
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    private void showModeDialog(final int index) {
        SwitchModeDialog dialog = new SwitchModeDialog(this);
        dialog.setListener(new SwitchModeDialog.SwitchModeListener() {
            @Override
            public void onModeSelected(int mode) {
                // Picking the current mode sends nothing; a new mode goes out as a command, and
                // epModes changes only when a later refresh reads it back.
                if (epModes[index] != mode) {
                    String body = DeviceCommands.buildSetEpModeCommand(device.deviceId, device.type, index + 1, mode);
                    MqttRequests.sendRequest(body);
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the scene picker for one slot and passes the bound scene id, or null, so the picker
     * can mark it.
     */
    private void openSceneSelector(int index) {
        Intent intent = new Intent(WLMetalSwitch3DetailActivity.this, SelectSceneActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("sceneId", bindIds[index]);
        startActivityForResult(intent, 1);
    }

    private void refreshUi() {
        // Online state decides whether the offline panel or the control panel is visible.
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
        } else {
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
        }

        // Reported is a JSON string of properties; a field missing from it keeps the slot's
        // previous value instead of resetting it.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            SwitchData data = JSON.parseObject(reported, SwitchData.class);
            IntegerValueBean[] switchArgs = new IntegerValueBean[]{data.PowerSwitch_1, data.PowerSwitch_2, data.PowerSwitch_3};
            IntegerValueBean[] epModeData = new IntegerValueBean[]{data.EpMode_1, data.EpMode_2, data.EpMode_3};
            for (int i = 0; i < 3; i++) {
                if (switchArgs[i] != null) {
                    switchStates[i] = switchArgs[i].value;
                }
                if (epModeData[i] != null) {
                    epModes[i] = epModeData[i].value;
                }
            }
        }

        // Endpoint data is read after the modes above because the current mode decides whether a
        // binding is kept. An epNum of "2" gives slot 1; numbers outside 1 to 3 are skipped, and
        // non-numeric ones are logged and skipped.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index <= 2) {
                        if (epModes[index] == 0) {
                            // 切换到单控模式，场景信息删除
                            endpoint.bindId = null;
                            endpoint.bindName = null;
                        }

                        // Slots with no matching endpoint in this data keep their values from an
                        // earlier refresh.
                        bindIds[index] = endpoint.bindId;
                        bindNames[index] = endpoint.bindName;
                        aliases[index] = endpoint.alias;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            // Switch mode shows the on/off image and either the alias or a default label such as
            // 开关2 for slot 1. Scene mode hides the edit icon and shows either the bound scene or a
            // blank icon.
            if (epModes[i] == 0) {
                modeTexts[i].setText("开关模式");
                nameEditIcons[i].setVisibility(View.VISIBLE);
                if (switchStates[i] == 0) {
                    switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
                } else {
                    switchButtons[i].setImageResource(R.mipmap.image_switch_button);
                }
                if (aliases[i] != null) {
                    statusViews[i].setText(aliases[i]);
                } else {
                    statusViews[i].setText(String.format("开关%s", String.valueOf(i + 1)));
                }
            } else {
                modeTexts[i].setText("场景模式");
                nameEditIcons[i].setVisibility(View.GONE);
                if (bindIds[i] != null) {
                    switchButtons[i].setImageResource(switchIcons[i]);
                    statusViews[i].setText(bindNames[i]);
                } else {
                    statusViews[i].setText("未绑定场景");
                    switchButtons[i].setImageResource(R.mipmap.icon_scene_blank);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // The device is always reloaded from the cache first, so refreshUi works with the current
        // instance; a removed device closes the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 redraws unconditionally, and action 1 redraws only when the event is about this
        // device; other actions only update the device reference.
        switch (event.action) {
            case 0:
                refreshUi();
                break;
            case 1:
                Device e = event.device;
                if (e != null) {
                    if (TextUtils.equals(device.deviceId, e.deviceId)) {
                        refreshUi();
                    }
                }
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
