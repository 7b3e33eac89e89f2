/*
 * Detail screen for a six-button scene switch: it shows the cached device's name and online state,
 * and for each button the scene bound to it. initView looks the device up in the application cache
 * and draws it, then fetches the latest thing data, whose callback stores the data on the device
 * and redraws. Tapping a button opens SelectSceneActivity; its result binds the chosen scene to
 * endpoint index + 1 and, on success, fetches the data again. The sceneIds and sceneNames arrays
 * hold the per-button state that refreshView fills from the endpoints and then draws, and device
 * events swap in the cached device and redraw.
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

public class WLSceneSwitchDetailActivity extends BaseStackActivity {

    private TitleView titleView;

    /**
     * Held from the cache and replaced on every DeviceEvent; it becomes null when the device
     * leaves the cache, which the fetch callback checks.
     */
    private Device device;

    private View offlineLayout;
    private View onlineLayout;

    /**
     * Slot i across sceneButtons, sceneStatusViews, sceneIconIds, sceneIds and sceneNames
     * describes the button for endpoint i + 1, so all five arrays must keep length 6.
     */
    private ImageView[] sceneButtons = new ImageView[6];
    private TextView[] sceneStatusViews = new TextView[6];

    // 场景按钮图标id
    private int[] sceneIconIds = new int[]{
            R.mipmap.icon_scene_switch1,
            R.mipmap.icon_scene_switch2,
            R.mipmap.icon_scene_switch3,
            R.mipmap.icon_scene_switch4,
            R.mipmap.icon_scene_switch5,
            R.mipmap.icon_scene_switch6,

    };
    // 绑定的场景Id
    private String[] sceneIds = new String[6];
    // 绑定的场景名称
    private String[] sceneNames = new String[6];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wlsceneswitch_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.title_view);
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
                        // device is read at click time, so the extra names whichever device the
                        // latest event placed in the field.
                        Intent intent = new Intent(WLSceneSwitchDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        onlineLayout = findViewById(R.id.layout_device);

        // Clicks go to this activity's onClick, which maps the view back to its slot by identity.
        sceneButtons[0] = findViewById(R.id.btn_switch1);
        sceneButtons[0].setOnClickListener(this);
        sceneButtons[1] = findViewById(R.id.btn_switch2);
        sceneButtons[1].setOnClickListener(this);
        sceneButtons[2] = findViewById(R.id.btn_switch3);
        sceneButtons[2].setOnClickListener(this);
        sceneButtons[3] = findViewById(R.id.btn_switch4);
        sceneButtons[3].setOnClickListener(this);
        sceneButtons[4] = findViewById(R.id.btn_switch5);
        sceneButtons[4].setOnClickListener(this);
        sceneButtons[5] = findViewById(R.id.btn_switch6);
        sceneButtons[5].setOnClickListener(this);

        sceneStatusViews[0] = (TextView) findViewById(R.id.tv_status1);
        sceneStatusViews[1] = (TextView) findViewById(R.id.tv_status2);
        sceneStatusViews[2] = (TextView) findViewById(R.id.tv_status3);
        sceneStatusViews[3] = (TextView) findViewById(R.id.tv_status4);
        sceneStatusViews[4] = (TextView) findViewById(R.id.tv_status5);
        sceneStatusViews[5] = (TextView) findViewById(R.id.tv_status6);

        // A missing or unknown id leaves nothing to show, so the screen closes before refreshView,
        // which would dereference device.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if(device == null){
            finish();
            return;
        }
        // Drawing from the cached data first gives an immediate view; loadThingData then replaces
        // it when the fetch returns.
        refreshView();
        loadThingData();
    }

    private void bindScene(final int index, final String sceneId, String sceneName) {
        // Endpoints are numbered from 1, so button index 2 binds endpoint "3".
        String epNum = String.valueOf(index + 1);
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNum, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The binding is not applied locally; reloading the thing data lets refreshView
                // pick it up from the endpoints.
                loadThingData();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });

    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {

            @Override
            public void onSuccess(ThingData thingData) {
                // An event may have cleared device before this callback runs, as onEvent does
                // before finishing.
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshView();
            }

            @Override
            public void onFailure(int responseCode, String responseMessage) {

            }
        });
    }

    private void openSceneSelector(int index) {
        Intent intent = new Intent(WLSceneSwitchDetailActivity.this, SelectSceneActivity.class);
        intent.putExtra("index", index);
        // An unbound slot passes null here.
        intent.putExtra("sceneId", sceneIds[index]);
        // Request code 1 is what onActivityResult checks before binding.
        startActivityForResult(intent, 1);
    }

    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            onlineLayout.setVisibility(View.GONE);
        }
        // Slots are only written, never cleared, so a slot absent from the endpoint list keeps its
        // earlier id and name.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // epNum "4" lands in slot 3; "0" gives -1 and "7" gives 6, both skipped by the
                    // range check; a null or non-numeric epNum throws NumberFormatException, which
                    // is logged and that endpoint skipped.
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index < sceneNames.length) {
                        sceneIds[index] = endpoint.bindId;
                        sceneNames[index] = endpoint.bindName;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }

        // 更新场景按钮
        for (int i = 0; i < sceneIds.length; i++) {
            // A null id marks the slot unbound and shows the blank icon with the unbound text;
            // otherwise the slot's own icon and the bound scene name are shown.
            if (sceneIds[i] == null) {
                sceneStatusViews[i].setText("未绑定场景");
                sceneButtons[i].setImageResource(R.mipmap.icon_scene_blank);
            } else {
                sceneButtons[i].setImageResource(sceneIconIds[i]);
                sceneStatusViews[i].setText(sceneNames[i]);
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // The cached instance is re-read on each event so later redraws see its current state.
        Device target = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        device = target;
        if (device == null) {
            finish();
            return;
        }
        switch (event.action) {
            // Action 0 redraws regardless of which device the event is about; action 1 redraws
            // only when the event names this device, and a null event device is ignored.
            case 0:
                refreshView();
                break;

            case 1:
                // only refresh when the event concerns this device
                if (event.device == null) {
                    break;
                }
                if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshView();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onBackPressedSupport() {
        // A poppable top fragment takes the back press; otherwise the base handling runs.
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
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A result without an index falls back to slot 0, endpoint 1.
            int index = data.getIntExtra("index", 0);
            String sceneId = data.getStringExtra("sceneId");
            String sceneName = data.getStringExtra("name");
            bindScene(index, sceneId, sceneName);
        }
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onClick(View view) {
        // The base handling runs first; then the clicked view is compared by identity with each
        // scene button.
        super.onClick(view);
        for (int i = 0; i < sceneButtons.length; i++) {
            if (view == sceneButtons[i]) {
                openSceneSelector(i);
            }
        }
    }


}
