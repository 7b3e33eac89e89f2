/*
 * Shows a curtain switch with two channels, chosen by two tabs. It sends open, close, pause and
 * position requests for the selected channel through the tab methods of CurtainCommands, where tab
 * 0 maps to the plain keys and tab 1 to the _2 keys. refreshUi styles the tabs, reads the selected
 * channel's mode and position from the reported metadata, then draws the curtain, seek bar and
 * percent text. It runs at setup with cached data, after fetchLatestThingData succeeds, on each
 * tab click and on matching DeviceEvent bus events. operationMode and position are shared by both
 * tabs rather than kept per channel.
 */
package com.elralio.smarthome.ui.device.curtain;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;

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
import com.elralio.smarthome.ui.device.curtain.data.CurtainData;
import com.xinqihome.smarthome.R;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TwoWayCurtainSwitchDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;

    protected Device device;
    private TextView tabOne;
    private TextView tabTwo;

    private CurtainAnimationView curtainView;
    private TextView progressText;
    private View openButton;
    private View closeButton;
    private View pauseButton;
    protected AppCompatSeekBar seekBar;

    /**
     * One value serves both channels, so switching to a tab whose mode is not reported keeps the
     * other tab's mode.
     */
    private int operationMode;
    private int position;

    private boolean firstLoad = true;
    /**
     * 0 for the first channel, 1 for the second; it picks both the metadata keys read and the
     * command keys sent.
     */
    private int selectedTab = 0;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_curtain_switch_two_way;
    }
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(TwoWayCurtainSwitchDetailActivity.this, DeviceMoreActivity.class);
                        i.putExtra("deviceId", device.deviceId);
                        startActivity(i);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        tabOne = findViewById(R.id.tab_way1);
        tabTwo = findViewById(R.id.tab_way2);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        curtainView = findViewById(R.id.curtainAnimationView);
        progressText = findViewById(R.id.tv_progress);
        openButton = findViewById(R.id.btn_open);
        closeButton = findViewById(R.id.btn_close);
        pauseButton = findViewById(R.id.btn_pause);
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends on release for the selected tab, so on tab 1 the key is Position_2.
                String request = CurtainCommands.setTabPosition(device.deviceId, selectedTab, seekBar.getProgress());
                MqttRequests.sendRequest(request);
            }
        });

        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);

        // Without a cached device the screen closes and skips the rest of setup, including the
        // fetch.
        if (device == null) {
            finish();
            return;
        }

        // Cached data is drawn first so the screen is filled before the fetch returns.
        refreshUi();
        loadThingData();
    }

    private void loadThingData() {
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            // Failures are ignored, and the cached data stays on screen.
            @Override
            public void onFailure(int code, String message) {

            }
            @Override
            public void onSuccess(ThingData info) {
                device.thingData = info;
                refreshUi();
            }
        });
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

        // The selected tab gets a solid background with white text, and the other a hollow
        // background in the primary color.
        if (selectedTab == 0) {
            tabOne.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabOne.setBackgroundResource(R.drawable.shape_roundrect_left_solid);
            tabTwo.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tabTwo.setBackgroundResource(R.drawable.shape_roundrect_right_hollow);
        } else {
            tabOne.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tabOne.setBackgroundResource(R.drawable.shape_roundrect_left_hollow);
            tabTwo.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabTwo.setBackgroundResource(R.drawable.shape_roundrect_right_solid);
        }

        String metaData = device.getThingData().getProperties().getMetadata().getReported();
        // Without reported metadata the parse is skipped, but the fixed display below still runs.
        if(metaData != null) {
            CurtainData curtainData = JSON.parseObject(metaData, CurtainData.class);
            // 无位置上报时按运行模式推算
            if (selectedTab == 0) {
                // Tab 0 reads OperationMode and Position, and the else branch reads the _2 keys
                // with the same fallback. With no position reported, mode 1 gives 0 and mode 0
                // gives 100.
                if (curtainData.OperationMode != null) {
                    operationMode = curtainData.OperationMode.value;
                }
                if (curtainData.Position != null) {
                    position = curtainData.Position.value;
                } else if(operationMode == 1) {
                    position = 0;
                } else if (operationMode == 0) {
                    position = 100;
                }
            } else {
                if (curtainData.OperationMode_2 != null) {
                    operationMode = curtainData.OperationMode_2.value;
                }
                if (curtainData.Position_2 != null) {
                    position = curtainData.Position_2.value;
                } else if(operationMode == 1) {
                    position = 0;
                } else if (operationMode == 0) {
                    position = 100;
                }
            }
        }
        // 进度固定显示为100
        position = 100;
        // Because the value is always 100, the first render places the curtain at 100. Later
        // animateTo calls then cover zero distance and finish on the next frame.
        if (firstLoad) {
            firstLoad = false;
            curtainView.setProgress(100);
        } else {
            curtainView.animateTo(100);
        }
        // The seek bar and text show 100 whatever was parsed, while a drag still sends the dragged
        // value.
        seekBar.setProgress(position);
        progressText.setText(String.format(Locale.getDefault(), "%d%%", position));
    }

    @Override
    public void onBackPressedSupport() {
        // Back first pops the top fragment when it can pop, and only otherwise leaves the screen.
        BaseStackFragment f = (BaseStackFragment) getTopFragment();
        if (f != null && f.canPop()) {
            f.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == openButton) {
            // Each button is ignored while the stored mode is -1; otherwise it sends mode 1, 0 or
            // 2 under the selected tab's key.
            if (operationMode == -1) {
                return;
            }
            String request = CurtainCommands.setTabOperationMode(device.deviceId, selectedTab, 1);
            MqttRequests.sendRequest(request);
        } else if (view == closeButton) {
            if (operationMode == -1) {
                return;
            }
            String request = CurtainCommands.setTabOperationMode(device.deviceId, selectedTab, 0);
            MqttRequests.sendRequest(request);
        } else if (view == pauseButton) {
            if (operationMode == -1) {
                return;
            }
            String request = CurtainCommands.setTabOperationMode(device.deviceId, selectedTab, 2);
            MqttRequests.sendRequest(request);
        } else if (view == tabOne) {
            selectedTab = 0;
            refreshUi();
        } else if (view == tabTwo) {
            selectedTab = 1;
            refreshUi();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Re-reads the device from the cache on every event and closes the screen if the device
        // has been removed.
        Device cached = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (cached == null) {
            finish();
            return;
        }
        device = cached;
        // Action 0 refreshes for any device; action 1 refreshes only when the event names this
        // device.
        if (event.action == 0
                || (event.action == 1 && event.device != null
                        && TextUtils.equals(device.deviceId, event.device.deviceId))) {
            refreshUi();
        }
    }

    @Override
    protected void onPause() {
        // Stops frame callbacks while paused; onStart restarts a run from the current progress
        // toward the last target.
        curtainView.stopAnimation();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        curtainView.startAnimation();
    }
}
