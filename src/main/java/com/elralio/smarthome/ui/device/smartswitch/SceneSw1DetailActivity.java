/*
 * Shows a one-button scene switch, whose single slot displays the scene bound to endpoint "1" and
 * lets the user rebind it. initView finds the device in the application device cache by the
 * "deviceId" extra. It draws from cached thing data, then fetches the latest thing data and
 * redraws. Tapping the button opens SelectSceneActivity, and the chosen scene goes to
 * DeviceRepository.bindEndpoint, which reloads thing data on success. DeviceEvent posts reload the
 * device from the cache and redraw.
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

public class SceneSw1DetailActivity extends BaseStackActivity {

    private TitleView titleView;

    private View offlineView;
    private View onlineView;

    /**
     * Single-slot arrays, kept as arrays so the slot index maps to endpoint number index + 1 the
     * same way as in multi-slot screens.
     */
    private ImageView[] switchImages = new ImageView[1];
    private TextView[] statusTexts = new TextView[1];
    /**
     * Icon shown once the slot has a bound scene.
     */
    private int[] sceneIcons = {
            R.mipmap.icon_scene_switch3,
    };
    /**
     * Bound scene id and name for the slot, copied from endpoint data in refreshViews; a null id
     * draws the slot as unbound.
     */
    private String[] sceneIds = new String[1];
    private String[] sceneNames = new String[1];

    /**
     * Device on screen; set in initView and reassigned from the cache on each DeviceEvent.
     */
    private Device device;

    /**
     * Returns true so DeviceEvent posts reach onEvent.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * One-slot layout that has to provide btn_switch1 and tv_status1 for initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_sw1_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // Placeholder title until refreshViews sets the alias. The right button reads the device
        // field when clicked, so it opens the current device's details.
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
                        Intent intent = new Intent(SceneSw1DetailActivity.this,
                                DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        offlineView = findViewById(R.id.layout_offline);
        onlineView = findViewById(R.id.layout_device);

        switchImages[0] = findViewById(R.id.btn_switch1);
        switchImages[0].setOnClickListener(this);
        statusTexts[0] = findViewById(R.id.tv_status1);

        // Views are wired first; if the id is not cached the activity finishes before any code
        // reads a null device.
        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        this.device = device;

        // Draws from cached thing data immediately, then again when the fetch returns.
        refreshViews();
        loadThingData();
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Compares the tapped view by identity with the single slot view, so a button tap calls
     * pickScene(0).
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        for (int i = 0; i < 1; i++) {
            if (view == switchImages[i]) {
                pickScene(i);
            }
        }
    }

    /**
     * Passes slot 0 and its current scene id, null when unbound, to the picker under request code
     * 1, which onActivityResult checks.
     */
    private void pickScene(int i) {
        Intent intent = new Intent(this, SelectSceneActivity.class);
        intent.putExtra("index", i);
        intent.putExtra("sceneId", sceneIds[i]);
        startActivityForResult(intent, 1);
    }

    /**
     * Pops the top fragment if it can be popped, otherwise uses the default back handling.
     */
    @Override
    public void onBackPressedSupport() {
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
        // Acts only on a successful picker result; a missing index extra means slot 0.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            int index = data.getIntExtra("index", 0);
            String sceneId = data.getStringExtra("sceneId");
            String name = data.getStringExtra("name");
            bindScene(index, sceneId, name);
        }
    }

    /**
     * Index 0 becomes endpoint "1". A successful bind reloads thing data so the bound name
     * appears; a failure changes nothing on screen.
     */
    private void bindScene(int index, String sceneId, String name) {
        String epNum = String.valueOf(index + 1);
        DeviceRepository.getInstance().bindEndpoint(device.deviceId, epNum, 1, sceneId,
                new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        loadThingData();
                    }
                });
    }

    /**
     * Stores fetched thing data on the device and redraws; a failed fetch keeps the current
     * display.
     */
    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onSuccess(ThingData data) {
                // Drops the response if the device field is null when it arrives.
                if (device == null) {
                    return;
                }
                device.thingData = data;
                refreshViews();
            }
        });
    }

    /**
     * Title and online/offline panels follow the device, then the endpoint binding fills the slot
     * arrays and is drawn.
     */
    private void refreshViews() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.VISIBLE);
        } else {
            offlineView.setVisibility(View.VISIBLE);
            onlineView.setVisibility(View.GONE);
        }
        // Only epNum "1" maps to a slot (index 0); "2" or higher is out of range and ignored, and
        // a non-numeric value is logged and skipped. Without a matching endpoint the slot keeps
        // its earlier values.
        List<Endpoint> epList = device.getThingData().getEndpointData().endpoints;
        if (epList != null) {
            for (Endpoint endpoint : epList) {
                try {
                    int num = Integer.parseInt(endpoint.epNum);
                    int index = num - 1;
                    if (index >= 0 && index < sceneNames.length) {
                        sceneIds[index] = endpoint.bindId;
                        sceneNames[index] = endpoint.bindName;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // An unbound slot shows the unbound text and blank icon; a bound one shows its scene icon
        // and name.
        for (int i = 0; i < 1; i++) {
            if (sceneIds[i] == null) {
                statusTexts[i].setText("未绑定场景");
                switchImages[i].setImageResource(R.mipmap.icon_scene_blank);
            } else {
                switchImages[i].setImageResource(sceneIcons[i]);
                statusTexts[i].setText(sceneNames[i]);
            }
        }
    }

    /**
     * Main-thread delivery because views change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device id is needed for the cache lookup, so a null device ends handling here.
        if (device == null) {
            return;
        }
        // A device no longer in the cache closes the screen; otherwise later redraws use the
        // cached instance.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        switch (event.action) {
            // refresh only when the event concerns this device
            case 1: {
                Device updatedDevice = event.device;
                if (updatedDevice == null) {
                    break;
                }
                if (!TextUtils.equals(device.deviceId, updatedDevice.deviceId)) {
                    break;
                }
                refreshViews();
                break;
            }
            // Action 0 redraws whichever device the event carries.
            case 0:
                refreshViews();
                break;
            default:
                break;
        }
    }
}
