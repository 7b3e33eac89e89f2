/*
 * Shows a four-button scene switch where each button can only trigger a bound scene. initView
 * looks the device up in the application device cache by the "deviceId" extra, draws it from
 * cached data and then fetches the latest thing data. refreshUi copies each endpoint's binding
 * into bindIds and bindNames and paints every button. Tapping a button opens the scene picker; its
 * result is bound through DeviceRepository before the data is fetched again, and DeviceEvent posts
 * keep the device reference and the screen current.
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
 * Every button acts only as a scene trigger; there is no on/off state or mode to track.
 */
public class WLSceneSw4DetailActivity extends BaseStackActivity {
    /**
     * Cached device for this screen, replaced with the cache's current instance on each
     * DeviceEvent.
     */
    private Device device;

    private TitleView titleView;
    private View layoutOffline;

    private View layoutDevice;
    private ImageView[] switchButtons = new ImageView[4];

    private TextView[] statusViews = new TextView[4];

    /**
     * Per-button icon shown when a scene is bound; slot i stands for endpoint i + 1.
     */
    private int[] switchIcons = new int[]{R.mipmap.icon_scene_sw_lg1_1, R.mipmap.icon_scene_rest, R.mipmap.icon_scene_sw_lg1_2, R.mipmap.icon_scene_media};

    /**
     * Bound scene id and name per button; a null id draws the blank icon and the unbound label.
     */
    private String bindIds[] = new String[]{null, null, null, null};
    private String bindNames[] = new String[]{null, null, null, null};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ztsceneswitch_detail;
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
                        Intent intent = new Intent(WLSceneSw4DetailActivity.this, DeviceMoreActivity.class);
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
        switchButtons[3] = findViewById(R.id.btn_switch4);
        switchButtons[3].setOnClickListener(this);


        statusViews[0] = findViewById(R.id.tv_status1);
        statusViews[1] = findViewById(R.id.tv_status2);
        statusViews[2] = findViewById(R.id.tv_status3);
        statusViews[3] = findViewById(R.id.tv_status4);


        // The title and panels must already be found because refreshUi writes to them; if the
        // device is not in the cache the activity closes.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Draws cached data first, then redraws when the fetch returns.
        refreshUi();
        refreshThingData();
    }

    @Override
    public void onBackPressedSupport() {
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
        // Request code 1 matches openSceneSelector; a result without an index binds to button 0.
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
        // Each of the four buttons opens the picker for its own slot.
        for (int i = 0; i < 4; i++) {
            if (v == switchButtons[i]) {
                openSceneSelector(i);
            }
        }
    }

    /**
     * Left empty; every handled tap goes through onClick.
     */
    @Override
    public void onClickView(View v) {

    }

    /**
     * Binds the scene to endpoint index + 1 and reloads thing data on success so the new binding
     * shows.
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

    /**
     * Stores fetched thing data on the device and redraws; a failure leaves the screen as it was.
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

    /**
     * Passes the current scene id, null when unbound, so the picker can preselect it.
     */
    private void openSceneSelector(int index) {
        Intent intent = new Intent(WLSceneSw4DetailActivity.this, SelectSceneActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("sceneId", bindIds[index]);
        startActivityForResult(intent, 1);
    }

    private void refreshUi() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
        } else {
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
        }

        // An epNum of "4" fills slot 3; numbers outside 1 to 4 are skipped, non-numeric ones are
        // logged and skipped, and slots with no endpoint keep their earlier values.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    int index = Integer.parseInt(endpoint.epNum) - 1;
                    if (index >= 0 && index < bindNames.length) {
                        // 4个ep
                        bindIds[index] = endpoint.bindId;
                        bindNames[index] = endpoint.bindName;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Bound buttons get their fixed slot icon and the scene name.
        for (int i = 0; i < 4; i++) {
            if (bindIds[i] != null) {
                switchButtons[i].setImageResource(switchIcons[i]);
                statusViews[i].setText(bindNames[i]);
            } else {
                statusViews[i].setText("未绑定场景");
                switchButtons[i].setImageResource(R.mipmap.icon_scene_blank);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Reloads the device from the cache before any redraw; if it is gone the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always redraws, and action 1 redraws only when the event is about this device.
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
