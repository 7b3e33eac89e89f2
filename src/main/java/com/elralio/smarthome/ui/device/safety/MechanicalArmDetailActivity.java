/*
 * Shows a mechanical arm device's detail screen and sends open or close commands to it. The device
 * comes from the application cache and is drawn from cached thing data. It is redrawn after
 * DeviceRepository returns fresh data and whenever a matching DeviceEvent arrives on the main
 * thread. Each redraw parses the reported JSON into MechanicalArmData and keeps the last operation
 * mode and position. The mode alone picks the arm image, status text and button label. Tapping the
 * button publishes an MQTT operation-mode command.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSON;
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
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.safety.data.MechanicalArmData;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MechanicalArmDetailActivity extends BaseStackActivity {

    private Device device;

    /**
     * Both fields start at 0 and keep their last reported value when a report omits them; position
     * is parsed but does not affect the UI.
     */
    private int armMode;
    private int position;

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private ImageView armImage;
    private TextView statusText;
    private TextView openButton;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_mechanical_arm;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // The placeholder title is overwritten with the alias in refreshView. The more button
        // reads device on click, so it relies on the successful lookup below.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MechanicalArmDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        armImage = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        openButton = findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        //交互逻辑
        String deviceId = getIntent().getStringExtra("deviceId");
        // A missing cache entry finishes the activity and returns before any refresh, avoiding a
        // null device in refreshView.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }

        refreshView();
        loadThingData();
    }

    private void loadThingData() {
        // On success the result is stored on the shared cached Device and the view redrawn;
        // failures are silently dropped.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData result) {
                if (device == null) {
                    return;
                }
                device.thingData = result;
                refreshView();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    private void refreshView() {
        titleView.setTitle(device.getAlias());
        // Going offline only swaps the visible panel; parsing and the arm UI below still run.
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        //设置数值
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            MechanicalArmData mechanicalArmData = JSON.parseObject(reported, MechanicalArmData.class);
            if (mechanicalArmData.OperationMode != null) this.armMode = mechanicalArmData.OperationMode.value;
            if (mechanicalArmData.Position != null) this.position = mechanicalArmData.Position.value;
        }
        //根据 armMode 设置UI
        if (this.armMode == 0) {
            armImage.setImageResource(R.mipmap.image_safety_arm_close);
            statusText.setText(R.string.status_off);
            openButton.setText(R.string.open);
            openButton.setBackgroundResource(R.drawable.shape_btn_bg_active);
        } else if (this.armMode == 1) {
            armImage.setImageResource(R.mipmap.image_safety_arm_open);
            statusText.setText(R.string.status_open);
            openButton.setText(R.string.close);
            openButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        } else if (this.armMode == 2) {
            armImage.setImageResource(R.mipmap.image_safety_arm_open);
            statusText.setText(R.string.status_pause);
            openButton.setText(R.string.close);
            openButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        } else {
            armImage.setImageResource(R.mipmap.image_safety_arm_unknown);
            statusText.setText(R.string.status_unknown_tip);
            openButton.setText(R.string.close);
            openButton.setBackgroundResource(R.drawable.shape_btn_bg_ripple_negactive);
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == openButton) {
            // Returns without sending when the last mode was -1. Otherwise mode 0 sends 1, and
            // every other mode, including paused, sends 0. The UI only changes after new data or
            // an event triggers a redraw.
            if (this.armMode == -1) return;
            MqttRequests.sendRequest(DeviceCommands.buildOperationModeCommand(device.deviceId, this.armMode==0?1:0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        if (device == null) return;
        // Refreshes the reference from the cache so redraws use the latest object; a removed
        // device closes the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }

        // Action 0 always redraws. Action 1 redraws only for an event carrying this device's id.
        // Other actions are ignored.
        switch (deviceEvent.action) {
            case 0:
                refreshView();
                break;
            case 1:
                if (deviceEvent.device != null) {
                    if (TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                        refreshView();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Pops a poppable top fragment first; otherwise defers to the default back handling.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }
}
