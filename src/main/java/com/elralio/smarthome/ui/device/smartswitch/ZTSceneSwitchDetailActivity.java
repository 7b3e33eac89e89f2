/*
 * Detail screen for a four-button scene switch. The device comes from the application cache by the
 * intent's deviceId. refreshView draws the name, the online state and each button's bound scene
 * from the sceneIds and sceneNames slots, and loadThingData fetches fresh thing data and redraws.
 * A button tap starts SelectSceneActivity, the returned choice is bound to endpoint index + 1, and
 * a successful bind triggers another fetch. DeviceEvents re-read the device from the cache and
 * either redraw or close the screen.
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

public class ZTSceneSwitchDetailActivity extends BaseStackActivity {

    private TitleView titleView;

    /**
     * Swapped for the cache's instance on each event, and set to null, followed by finish, when
     * the cache no longer has it.
     */
    private Device device;

    private View offlineLayout;
    private View onlineLayout;

    /**
     * All five per-slot arrays share index i for endpoint i + 1 and must stay length 4 to match
     * the four buttons.
     */
    private ImageView[] sceneButtons = new ImageView[4];
    private TextView[] sceneStatusViews = new TextView[4];

    // 场景按钮图标id
    private int[] sceneIconIds = new int[]{
            R.mipmap.icon_scene_sw_lg1_1,
            R.mipmap.icon_scene_sw_lg1_2,
            R.mipmap.icon_scene_rest,
            R.mipmap.icon_scene_media,
    };
    // 绑定的场景Id
    private String[] sceneIds = new String[4];
    // 绑定的场景名称
    private String[] sceneNames = new String[4];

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
                        Intent intent = new Intent(ZTSceneSwitchDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        onlineLayout = findViewById(R.id.layout_device);

        // Each button's clicks route to onClick below, which finds its slot by comparing
        // references.
        sceneButtons[0] = findViewById(R.id.btn_switch1);
        sceneButtons[0].setOnClickListener(this);
        sceneButtons[1] = findViewById(R.id.btn_switch2);
        sceneButtons[1].setOnClickListener(this);
        sceneButtons[2] = findViewById(R.id.btn_switch3);
        sceneButtons[2].setOnClickListener(this);
        sceneButtons[3] = findViewById(R.id.btn_switch4);
        sceneButtons[3].setOnClickListener(this);

        sceneStatusViews[0] = (TextView) findViewById(R.id.tv_status1);
        sceneStatusViews[1] = (TextView) findViewById(R.id.tv_status2);
        sceneStatusViews[2] = (TextView) findViewById(R.id.tv_status3);
        sceneStatusViews[3] = (TextView) findViewById(R.id.tv_status4);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // Without a cached device there is nothing to draw, and refreshView would fail on it, so
        // the activity finishes early.
        if(device == null){
            finish();
            return;
        }
        // The cached thing data is drawn at once, and the fetch that follows redraws when newer
        // data arrives.
        refreshView();
        loadThingData();
    }

    private void bindScene(final int index, final String sceneId, String sceneName) {
        // Slot 0 binds endpoint "1" and slot 3 binds endpoint "4".
        String epNum = String.valueOf(index + 1);
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNum, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Success refetches rather than writing the scene into the slot, so the display
                // comes from the device's reported endpoints.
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
                // Guards against onEvent having dropped the device while the fetch was in flight.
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
        Intent intent = new Intent(ZTSceneSwitchDetailActivity.this, SelectSceneActivity.class);
        intent.putExtra("index", index);
        // Passes the current binding, or null for an unbound slot, along with the slot index;
        // onActivityResult reads an index from the result to pick the endpoint.
        intent.putExtra("sceneId", sceneIds[index]);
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
        // Existing slot values persist when the list omits an endpoint or is null, since slots are
        // only overwritten here.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if (endpoints != null) {
            for (Endpoint endpoint : endpoints) {
                try {
                    // epNum "2" maps to slot 1; "5" maps to 4 and "0" to -1, both outside 0..3 and
                    // skipped; unparsable or null values are logged and skipped.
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
            // Unbound slots get the shared blank icon and the unbound label; bound ones get their
            // slot's icon and the scene name.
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
        // Re-reading the cache keeps the field on the current instance.
        Device target = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        device = target;
        if (device == null) {
            finish();
            return;
        }
        switch (event.action) {
            // Action 0 always redraws; action 1 redraws only for an event about this device; other
            // actions just update the field.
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
        // Pops the top fragment when it allows it, else falls back to the default back behaviour.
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
            // Defaults to slot 0, endpoint 1, when the result carries no index.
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
        // A view that matches none of the buttons opens nothing.
        super.onClick(view);
        for (int i = 0; i < sceneButtons.length; i++) {
            if (view == sceneButtons[i]) {
                openSceneSelector(i);
            }
        }
    }


}
