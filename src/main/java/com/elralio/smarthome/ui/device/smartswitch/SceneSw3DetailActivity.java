/*
 * Same flow as the two-slot screen, but for a switch with three scene slots. The device comes from
 * the application's device cache by the "deviceId" extra, is drawn from cache at once, and is then
 * refreshed with thing data fetched through DeviceRepository. Tapping a slot opens
 * SelectSceneActivity with request code 1. The returned scene is bound to endpoint slot + 1, and a
 * successful bind fetches the thing data again. All per-slot arrays share the same index 0..2, and
 * DeviceEvent posts re-read the device and redraw.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.DeviceRepository;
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

public class SceneSw3DetailActivity extends BaseStackActivity {

    private View offlineLayout;
    private View deviceLayout;
    private TitleView titleView;
    private ImageView[] switchImages = new ImageView[3];
    private TextView[] statusTexts = new TextView[3];
    /**
     * One icon per slot, in slot order: entry i is shown on slot i once it has a scene, so
     * reordering entries changes which slot shows which picture.
     */
    private int[] sceneIcons = new int[] {R.mipmap.icon_scene_switch2, R.mipmap.icon_scene_switch1, R.mipmap.icon_scene_switch3};
    /**
     * Bound scene id and name per slot as read from the endpoints; a null id means the slot is
     * drawn as unbound.
     */
    private String[] sceneIds = new String[3];
    private String[] sceneNames = new String[3];

    /**
     * Device currently shown, taken from the cache; it is null only after a failed lookup, which
     * finishes the activity.
     */
    private Device device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_sw3_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressedSupport();
                    }
                })
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SceneSw3DetailActivity.this, DeviceMoreActivity.class);
                        // The more-options screen acts on this same device id.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        switchImages[0] = findViewById(R.id.btn_switch1);
        switchImages[0].setOnClickListener(this);
        switchImages[1] = findViewById(R.id.btn_switch2);
        switchImages[1].setOnClickListener(this);
        switchImages[2] = findViewById(R.id.btn_switch3);
        switchImages[2].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status1);
        statusTexts[1] = findViewById(R.id.tv_status2);
        statusTexts[2] = findViewById(R.id.tv_status3);

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An id missing from the cache closes the screen before any method that dereferences
        // device runs.
        if(device == null) {
            finish();
        } else {
            // The cached state is drawn right away; the fetched thing data redraws it once the
            // reply arrives.
            refreshView();
            fetchThingData();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * 底层Activity也可以处理返回事件，当顶层Fragment不能处理返回时，会执行此逻辑
     */
    @Override
    public void onBackPressedSupport() {
        BaseStackFragment f = (BaseStackFragment)getTopFragment();
        if(f != null && f.canPop()) {
            f.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 from openSceneSelector are handled, and only when the
        // selector returned RESULT_OK with data. The "index" extra comes back from the launching
        // intent, so it names the slot that was tapped.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("index", 0);
            String sceneId = data.getStringExtra("sceneId");
            String name = data.getStringExtra("name");
            bindScene(index, sceneId, name);
        }
    }

    private void bindScene(int index, String sceneId, String name) {
        // endpoints are numbered from 1
        String epNum = String.valueOf(index + 1);
        // Slot index 2 becomes endpoint "3". A null sceneId, from the no-binding entry, is sent as
        // is. Success refetches the thing data so the new binding appears; failure leaves the
        // screen unchanged.
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNum, 1, sceneId, new ResultCallback<Object>() {
            @Override
            public void onFailure(int status, @Nullable String msg) {
            }

            @Override
            public void onSuccess(@Nullable Object data) {
                fetchThingData();
            }
        });
    }

    private void fetchThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int status, @Nullable String msg) {
            }

            @Override
            public void onSuccess(@Nullable ThingData data) {
                // If onEvent cleared the device while the request was pending, the reply is
                // dropped instead of being stored.
                if(device == null) {
                    return;
                }
                device.thingData = data;
                refreshView();
            }
        });
    }

    /**
     *  绑定场景
      */
    private void openSceneSelector(int index) {
        Intent intent = new Intent(this, SelectSceneActivity.class);
        intent.putExtra("index", index);
        // The slot's current scene id, or null when unbound, lets the selector check the matching
        // row.
        intent.putExtra("sceneId", sceneIds[index]);
        startActivityForResult(intent, 1);
    }

    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if(device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        // Each endpoint's epNum minus one picks the slot, e.g. "3" gives index 2 and "4" gives 3,
        // which the bounds check skips. A non-numeric epNum is logged and the loop moves on to the
        // next endpoint.
        List<Endpoint> endpoints = device.getThingData().getEndpointData().endpoints;
        if(endpoints != null) {
            for(Endpoint ep : endpoints) {
                try {
                    int index = Integer.parseInt(ep.epNum) - 1;
                    if(index >= 0 && index < sceneNames.length) {
                        sceneIds[index] = ep.bindId;
                        sceneNames[index] = ep.bindName;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unbound slots get the unbound text and blank icon; bound slots get their slot icon and
        // scene name.
        for(int index = 0; index < 3; index++) {
            if(sceneIds[index] == null) {
                statusTexts[index].setText("未绑定场景");
                switchImages[index].setImageResource(R.mipmap.icon_scene_blank);
            } else {
                switchImages[index].setImageResource(sceneIcons[index]);
                statusTexts[index].setText(sceneNames[index]);
            }
        }
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Identity comparison with each slot's image finds the slot whose scene should change.
        for(int i = 0; i < 3; i++) {
            if (v == switchImages[i]) {
                openSceneSelector(i);
            }
        }
    }

    /*
     * --- EventBus ---
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if(device == null) {
            return;
        }
        // A fresh lookup keeps the shown device in step with the cache; a removed device closes
        // the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if(device == null) {
            finish();
            return;
        }
        // Action 0 always redraws, action 1 redraws only for an event about this device, and any
        // other action leaves the screen as it is.
        switch (event.action){
            case 0:
                break;
            case 1:
                if(event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId))
                    return;
                break;
            default:
                return;
        }
        refreshView();
    }
}
