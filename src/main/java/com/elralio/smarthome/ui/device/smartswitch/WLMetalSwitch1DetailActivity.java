/*
 * Shows the detail screen of a one-gang switch device. The screen looks the device up in the
 * application's device cache, draws its reported state, and sends MQTT commands when the user
 * taps. Data moves one way: refreshUi parses the device's thing data into the per-endpoint arrays
 * (switch state, mode, bound scene) and redraws from them. Taps only send commands or open the
 * scene picker and never change those arrays directly. Scene binding goes out through
 * SelectSceneActivity, back through onActivityResult, then bindScene and a reload.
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
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.Endpoint;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.smartswitch.data.SwitchData;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.alibaba.fastjson.JSON;

public class WLMetalSwitch1DetailActivity extends BaseStackActivity {

    private View offlineLayout;
    private View deviceLayout;
    private TitleView titleView;

    /**
     * Per-endpoint view and state arrays are indexed by endpoint number minus one, so endpoint "1"
     * is index 0. This screen has a single endpoint, which matches the loop bound of 1 used
     * throughout.
     */
    private ImageView[] switchButtons = new ImageView[1];
    private TextView[] statusViews = new TextView[1];
    private View[] modeLayouts = new View[1];
    private TextView[] modeTexts = new TextView[1];

    private int[] sceneIcons = new int[]{R.mipmap.icon_scene_switch3};

    /**
     * Switch and mode states start at 0 and are overwritten only by refreshUi from reported data.
     * A field missing from a report keeps the previous value.
     */
    private int[] switchStates = new int[]{0};
    private int[] modeStates = new int[]{0};
    /**
     * Scene id and name for each endpoint, copied from the endpoint list in refreshUi. A null id
     * is drawn as no scene bound.
     */
    private String[] sceneIds = new String[]{null};
    private String[] sceneNames = new String[]{null};

    /**
     * Replaced by the cache's current instance on every DeviceEvent.
     */
    private Device device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wlmetalswitch1_detail;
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
                        Intent intent = new Intent(WLMetalSwitch1DetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // The listeners point at this activity, whose onClick matches the clicked view against
        // these arrays.
        switchButtons[0] = findViewById(R.id.btn_switch1);
        switchButtons[0].setOnClickListener(this);
        statusViews[0] = findViewById(R.id.tv_status1);
        modeLayouts[0] = findViewById(R.id.btn_mode1);
        modeLayouts[0].setOnClickListener(this);
        modeTexts[0] = findViewById(R.id.tv_mode1);

        // The lookup happens after the views are bound so refreshUi can fill them. An unknown id
        // closes the screen before any request starts.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // The first draw uses whatever thing data the cached device already holds, and the fetch
        // then redraws with the latest data.
        refreshUi();

        loadThingData();
    }

    private void bindScene(int index, String sceneId, String sceneName) {
        // Endpoint numbers sent to the server are 1-based strings; for example, index 0 becomes
        // "1".
        String epNum = String.valueOf(index+1);
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNum, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Reloading pulls the new binding back into the endpoint list so refreshUi can
                // show the scene. On failure the screen stays as it was.
                loadThingData();
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

            }
        });
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // The callback can arrive after onEvent has cleared the device, so it returns
                // before touching it.
                if (device == null) {
                    return;
                }
                // refreshUi reads thing data only from the device, so the result is stored there
                // before redrawing.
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
                // Picking the current mode sends nothing. modeStates is not changed here, so the
                // mode label updates only after new reported data is drawn.
                if (modeStates[index] != mode) {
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
        // Request code 1 is the code onActivityResult checks. The index travels with the intent so
        // the result can name the endpoint.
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
            // Fields are gathered into arrays so the loop can treat endpoint i uniformly. A null
            // field leaves that slot unchanged.
            SwitchData data = JSON.parseObject(reported, SwitchData.class);
            IntegerValueBean[] switchData = new IntegerValueBean[] {
                    data.PowerSwitch_1
            };
            IntegerValueBean[] modeData = new IntegerValueBean[] {
                    data.EpMode_1
            };
            for (int i = 0; i< 1; i++) {
                if (switchData[i] != null) {
                    switchStates[i] = switchData[i].value;
                }
                if (modeData[i] != null) {
                    modeStates[i] = modeData[i].value;
                }
            }
        }
        // This step must follow the mode parsing, because clearing bindings depends on the freshly
        // read modeStates.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // For example, epNum "1" gives index 0. An out-of-range number is ignored, and
                    // a non-numeric one is logged and skipped.
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index< 1) {
                        // 如果不是场景模式，bindId和bindName应该清空
                        if (modeStates[index] == 0) {
                            // The clear writes into the endpoint object held by the device's thing
                            // data, not only into the local arrays.
                            endpoint.bindId = null;
                            endpoint.bindName = null;
                        }
                        sceneIds[index] = endpoint.bindId;
                        sceneNames[index] = endpoint.bindName;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Rendering reads only the arrays, so it shows the last known value for anything the
        // current data lacked.
        for (int i = 0; i< 1; i++) {
            if (modeStates[i] == 0) {  // 开关模式
                modeTexts[i].setText("开关模式");
                if (switchStates[i] == 0) {
                    switchButtons[i].setImageResource(R.mipmap.image_switch_button_off);
                    statusViews[i].setText(R.string.status_off);
                } else {
                    switchButtons[i].setImageResource(R.mipmap.image_switch_button);
                    statusViews[i].setText(R.string.status_open);
                }
            } else { // 场景模式
                modeTexts[i].setText("场景模式");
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
        // Back first pops the top fragment when that fragment allows popping, and only otherwise
        // uses the default handling.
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
        // Enabling the event bus is what lets onEvent receive DeviceEvent posts.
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
                // Only the scene id reaches the server. The displayed name comes back with the
                // reloaded endpoint list.
                bindScene(index, sceneId, sceneName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The tapped view is compared with each endpoint's button and mode layout.
        for (int i = 0; i< 1; i++) {
            if (view == switchButtons[i]) {
                if (modeStates[i] == 0) {   // 开关模式控制开关
                    // A state of -1 blocks the command. The new value is the opposite of the
                    // current one: 0 sends 1, and any other value sends 0. Local state is left
                    // alone, so the image changes only after the device reports back.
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
                // Like the switch button, a mode state of -1 keeps the mode dialog closed.
                if (modeStates[i] != -1) {  // 不等于-1可能表示是有效状态
                    showModeDialog(i);
                }
            }
        }
    }

    @Override
    public void onClickView(View view) {

    }

    /**
     * Runs on the main thread because it redraws views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Every event swaps in the cache's current instance, even events that are then ignored. A
        // device no longer in the cache closes the screen.
        Device d = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        device = d;
        if (null == device) {
            finish();
            return;
        }
        // Action 1 redraws only when the event names this device, action 0 always redraws, and any
        // other action is ignored.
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
