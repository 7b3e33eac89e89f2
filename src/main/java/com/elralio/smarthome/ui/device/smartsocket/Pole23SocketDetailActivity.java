/*
 * Shows one switchable socket found in the app-wide device cache by the intent's deviceId. It
 * draws the online or offline layout and the on/off state from the device's reported JSON, and
 * sends a power request when the socket image is tapped. The screen is redrawn at three points: on
 * start from cached data, when the latest thing data arrives from the repository, and on each
 * matching device event from the event bus. Subclasses reuse this flow through the protected
 * fields, refreshView and the showValues hook, which receives every parsed report.
 */
package com.elralio.smarthome.ui.device.smartsocket;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.smartswitch.DeviceCommands;
import com.elralio.smarthome.ui.device.smartswitch.data.SwitchData;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Detail screen for a one-outlet socket (SC_ZJ01, SC_LG, SC_OR, SC_WL): power on and off.
 */
public class Pole23SocketDetailActivity extends BaseStackActivity {
    protected TitleView titleView;
    protected Device device;
    private View layoutOffline, layoutDevice;
    private ImageView switchButton;
    private TextView statusText;
    /**
     * Readings area; it is hidden here, and a subclass that shows readings makes it visible after
     * calling super.initView.
     */
    protected View layoutValue;
    protected TextView tvActivePower, tvConsumption;
    /**
     * Last reported state of the outlet; 0 is off.
     */
    private int powerState = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_socket_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public boolean isEventBusEnabled() {
        // Returns true so that onEvent receives DeviceEvent posts.
        return true;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // Starts with a placeholder title; refreshView replaces it with the device alias.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).addRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pole23SocketDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });
        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);
        switchButton = findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(this);
        statusText = findViewById(R.id.tv_status);
        layoutValue = findViewById(R.id.layout_value);
        tvActivePower = findViewById(R.id.tv_active_power);
        tvConsumption = findViewById(R.id.tv_consumption);
        layoutValue.setVisibility(View.GONE);

        device = MainApplication.getInstance().getDeviceCache().get(getIntent().getStringExtra("deviceId"));
        // An unknown id closes the screen at once. refreshView and onClickView both read device
        // without a null check, so nothing after this point may run without it.
        if (device == null) {
            finish();
            return;
        }
        // Draws from cached data first so the screen is filled before the network answer arrives.
        refreshView();
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // onEvent sets device to null when the id leaves the cache, so an answer that
                // arrives after that is ignored.
                if (device == null) {
                    return;
                }
                // Stores the answer on device before redrawing, because refreshView reads the
                // report from there.
                device.thingData = data;
                refreshView();
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }

    /**
     * Reads the reported property string and parses it into SwitchData. If there is no report,
     * powerState keeps its earlier value and showValues is not called. If a report lacks
     * PowerSwitch_1, for example one carrying only a power reading, the on/off image stays as it
     * was and showValues still runs.
     */
    protected void refreshView() {
        titleView.setTitle(device.getAlias());
        layoutOffline.setVisibility(device.isOnLine() ? View.GONE : View.VISIBLE);
        layoutDevice.setVisibility(device.isOnLine() ? View.VISIBLE : View.GONE);
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported != null) {
            SwitchData data = JSON.parseObject(reported, SwitchData.class);
            if (data.PowerSwitch_1 != null) {
                powerState = data.PowerSwitch_1.value;
            }
            showValues(data);
        }
        // Any nonzero state counts as on: 0 shows the off image and text, while 1 or any other
        // value shows the on image.
        switchButton.setImageResource(powerState == 0 ? R.mipmap.image_socket_23_off : R.mipmap.image_socket_23_on);
        statusText.setText(powerState == 0 ? R.string.status_off : R.string.status_open);
    }

    /**
     * Readings of a measuring socket; this socket has none.
     */
    protected void showValues(SwitchData data) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Re-reads the device from the cache on every event so later redraws use the current
        // entry. If the id is no longer cached, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // A full update always redraws; any other event redraws only when its device has this
        // device's id.
        if (event.action == DeviceEvent.ACTION_UPDATE_ALL
                || (event.device != null && TextUtils.equals(device.deviceId, event.device.deviceId))) {
            refreshView();
        }
    }

    /**
     * Asks for the opposite of the last reported state; the screen changes when the device reports.
     */
    @Override
    public void onClickView(View v) {
        if (v == switchButton) {
            // The requested value is the inverse of powerState: with powerState 1 the request
            // carries 0, and with 0 it carries 1.
            MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchEpCommand(device.deviceId, device.type, 1, powerState == 0 ? 1 : 0));
        }
    }
}
