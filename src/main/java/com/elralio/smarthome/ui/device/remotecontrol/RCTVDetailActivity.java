/*
 * Shows a TV remote device chosen by the "deviceId" intent extra and sends its key presses as MQTT
 * requests. initView binds a shared listener to every button tagged "btn_" plus a key of
 * RCDataMapTv.dataMap. A separate button opens the number panel fragment in layout_container. Taps
 * map power and mute to their own requests and pass every other key name to a common action
 * request, vibrating on success or showing a toast on failure. The screen shows only the alias and
 * online state; it is redrawn after the thing-data fetch and on device events, and it finishes
 * once the device leaves the cache.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.remotecontrol.data.RCDataMapTv;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RCTVDetailActivity extends BaseStackActivity {

    /**
     * 视图
     */
    private View offlineLayout;
    private View deviceLayout;
    private TitleView titleView;

    private View numberShowButton;

    /**
     * Looks only inside deviceLayout, so that field must be set before initView binds buttons; a
     * tag with no matching view gives null.
     */
    private ImageView findButton(String key) {
        return deviceLayout.findViewWithTag("btn_" + key);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Strips the four-character "btn_" prefix, e.g. "btn_power" becomes "power".
            String dataType = ((String) v.getTag()).substring(4);
            // 发送控制命令
            if (sendCommand(dataType)) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    };


    /**
     * 设备和数据
     */
    private Device device;

    /**
     * 加载数据
     */
    private void loadThingData() {
        // Stores the fetched data on the device and redraws; a null device field means onEvent has
        // already found the device gone, and the reply is dropped.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData response) {
                if (device == null) {
                    return;
                }
                device.thingData = response;
                updateUi();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * 发送控制命令
     *
     * @param dataType 数据类型
     * @return 是否发送成功
     */
    private boolean sendCommand(String dataType) {
        // No branch returns false, so the failure toast appears only when MqttRequests.sendRequest
        // reports failure.
        String request;
        if (TextUtils.equals("power", dataType)) {
            // Always sends 1; no power state is tracked here, so this is not a toggle computed
            // from the last report.
            request = DeviceCommands.buildPowerSwitchRequest(device.deviceId, 1);
        } else if (TextUtils.equals("mute", dataType)) {
            // Passes null for volume and channel, with a mute value of 1.
            request = DeviceCommands.buildTvSetVolumeChannelMuteRequest(device.deviceId, null, null, 1);
        } else {
            // Every other key is sent as an action with its own name, e.g. a button tagged "btn_x"
            // sends "x".
            request = DeviceCommands.buildTvCommonActionRequest(device.deviceId, dataType);
        }
        return MqttRequests.sendRequest(request);
    }

    /**
     * 刷新视图
     */
    private void updateUi() {
        // Draws only the title and online state; the thing data stored by loadThingData is not
        // read in this method.
        titleView.setTitle(device.getAlias());

        // 设置在线离线
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_rc_tv;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        // title view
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
                        Intent intent = new Intent(RCTVDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        // 在线和离线
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // 进入数字键盘
        numberShowButton = findViewById(R.id.btn_number_show);
        // onClickView below matches clicks against this field to open the number panel.
        numberShowButton.setOnClickListener(this);

        // 控制按钮
        for (String key : RCDataMapTv.dataMap.keySet()) {
            ImageView button = findButton(key);
            if (button != null)
                button.setOnClickListener(buttonClickListener);
        }

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An unknown id closes the screen before updateUi or loadThingData dereference device.
        if (device == null) {
            finish();
            return;
        }
        updateUi();
        loadThingData();
    }

    @Override
    public void onBackPressedSupport() {
        // Lets an open number panel or another pushed fragment be popped first, before the default
        // back handling.
        BaseStackFragment f = (BaseStackFragment) getTopFragment();
        if (f != null && f.canPop())
            f.popFragment();
        else
            super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View view) {
        if (view == numberShowButton) {
            // Reuses an instance found by findFragment, else creates one; either way it receives
            // fresh arguments with the device id and type.
            RcTvNumberPanelFragment numberPanelFragment = findFragment(RcTvNumberPanelFragment.class);
            if (numberPanelFragment == null) {
                numberPanelFragment = new RcTvNumberPanelFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", device.deviceId);
            bundle.putString("type", device.type);

            numberPanelFragment.setArguments(bundle);
            replaceFragment(R.id.layout_container, numberPanelFragment, true, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // No device means initView already finished the screen, so the event is ignored.
        if (device == null) {
            return;
        }
        // Re-reads the device so redraws use the current cache entry; removal from the cache
        // closes the screen.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always redraws, and action 1 redraws only for an event about this device; other
        // actions draw nothing.
        switch (event.action) {
            case 0:
                updateUi();
                break;
            case 1:
                Device deviceStatus = event.device;
                if (deviceStatus != null && TextUtils.equals(device.deviceId, deviceStatus.deviceId)) {
                    updateUi();
                }
                break;
        }
    }
}
