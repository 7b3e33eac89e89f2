/*
 * Shows a five-button scene remote, looked up in the device cache by the "deviceId" extra, and
 * closes when the lookup fails. Each button opens SelectSceneActivity with request code 1. The
 * chosen scene comes back through onActivityResult and is bound to endpoint index + 1 with
 * DeviceRepository.bindEndpoint. After a successful bind, the thing data is fetched again.
 * refreshView then reads each endpoint's bound scene id and name into per-button arrays, which
 * decide the button's icon and label. Each relevant DeviceEvent from EventBus triggers a redraw
 * from the cache.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.app.Activity;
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
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.Endpoint;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景遥控器详情
 */

public class LegrandRemoteControlDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    /**
     * In these arrays, index i is button i + 1, which is endpoint number i + 1.
     */
    private ImageView[] switchButtons = new ImageView[5]; // 开关按钮
    private TextView[] statusTexts = new TextView[5];
    /**
     * Null means no scene is bound. Entries are only overwritten from endpoint data and never
     * cleared.
     */
    private String[] sceneIds = new String[5];  //绑定场景id
    private String[] sceneNames = new String[5];   //绑定场景名称

    //对应的场景图标
    private int[] sceneIconResIds = new int[]{R.mipmap.icon_scene_switch_rc_lg4, R.mipmap.icon_scene_switch_rc_lg3, R.mipmap.icon_scene_switch_rc_lg2, R.mipmap.icon_scene_switch_rc_lg1, R.mipmap.icon_scene_switch_rc_lg5};

    private Device device;  //当前设备

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_legrand_rc_detail;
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
                        Intent intent = new Intent(LegrandRemoteControlDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // 5个按钮
        switchButtons[0] = findViewById(R.id.btn_switch1);
        switchButtons[0].setOnClickListener(this);
        switchButtons[1] = findViewById(R.id.btn_switch2);
        switchButtons[1].setOnClickListener(this);
        switchButtons[2] = findViewById(R.id.btn_switch3);
        switchButtons[2].setOnClickListener(this);
        switchButtons[3] = findViewById(R.id.btn_switch4);
        switchButtons[3].setOnClickListener(this);
        switchButtons[4] = findViewById(R.id.btn_switch5);
        switchButtons[4].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status1);
        statusTexts[1] = findViewById(R.id.tv_status2);
        statusTexts[2] = findViewById(R.id.tv_status3);
        statusTexts[3] = findViewById(R.id.tv_status4);
        statusTexts[4] = findViewById(R.id.tv_status5);
        // The shared layout has a sixth button slot, hidden so only five buttons show; INVISIBLE
        // still keeps its space in the layout.
        findViewById(R.id.layout_btn6).setVisibility(View.INVISIBLE);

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bind happens only for a confirmed result from the scene picker (request code 1) that
        // carries data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing "index" extra falls back to 0, which binds button 1.
            bindScene(data.getIntExtra("index", 0), data.getStringExtra("sceneId"), data.getStringExtra("name"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < switchButtons.length; i++) {
            // There is no break after a match, but a view can equal only one button, so at most
            // one picker opens.
            if (v == switchButtons[i]) {
                openSceneSelector(i);
            }
        }
    }

    @Override
    public void onClickView(View v) {
    }

    private void openSceneSelector(int index) {
        Intent intent = new Intent(LegrandRemoteControlDetailActivity.this, SelectSceneActivity.class);
        // onActivityResult reads the "index" extra back to know which button to bind.
        intent.putExtra("index", index);
        intent.putExtra("sceneId", sceneIds[index]);
        startActivityForResult(intent, 1);
    }

    private void bindScene(int index, String sceneId, final String sceneName) {
        // Endpoint numbers are 1-based strings, so button index 4 binds endpoint "5".
        String epNo = String.valueOf(index + 1);
        // The third argument is 1 for every bind made from this screen.
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNo, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The label and icon update only after this reload.
                loadThingData();
            }

            // A failed bind is silent and leaves the previous binding on screen.
            @Override
            public void onFailure(int code, String message) {
            }
        });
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

        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // epNum "1" to "5" maps to index 0 to 4. Other numbers are skipped, and a
                    // non-numeric epNum is logged so the loop goes on to the next endpoint.
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index < sceneNames.length) {
                        sceneIds[index] = endpoint.bindId;
                        sceneNames[index] = endpoint.bindName;
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The fixed bound of 5 matches the sizes of all three per-button arrays and the icon list.
        for (int i = 0; i < 5; i++) {
            // Whether a button counts as bound depends only on the scene id; the scene name is
            // shown as read.
            if (sceneIds[i] == null) {
                statusTexts[i].setText("未绑定场景");
                switchButtons[i].setImageResource(R.mipmap.icon_scene_blank);
            } else {
                switchButtons[i].setImageResource(sceneIconResIds[i]);
                statusTexts[i].setText(sceneNames[i]);
            }
        }
    }
}
