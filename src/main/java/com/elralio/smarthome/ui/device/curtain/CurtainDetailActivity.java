/*
 * Shows one curtain device, taken from the device cache by the intent's deviceId extra, and lets
 * the user open, close or pause it or set its position. Each action is sent as an MQTT request
 * built by CurtainCommands. refreshUi is the single render path: it parses the reported metadata
 * JSON into CurtainData, updates operationMode and position, and pushes position to the animation
 * view, seek bar and percent text. It runs once with cached data, again when fetchLatestThingData
 * succeeds, and on matching DeviceEvent bus events; sending a request does not itself change the
 * display.
 */
package com.elralio.smarthome.ui.device.curtain;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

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

public class CurtainDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;

    protected Device device;

    private CurtainAnimationView curtainView;
    private TextView progressText;
    private View openButton;
    private View closeButton;
    private View pauseButton;
    protected AppCompatSeekBar seekBar;

    /**
     * Last reported mode, kept across refreshes when a report omits it. It starts at 0, and the
     * buttons send nothing while it is -1.
     */
    private int operationMode;
    private int position;

    private boolean firstLoad = true;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_curtain;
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
                        Intent i = new Intent(CurtainDetailActivity.this, DeviceMoreActivity.class);
                        i.putExtra("deviceId", device.deviceId);
                        startActivity(i);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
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
                // Sends only when the drag ends, so there is one request per gesture; setProgress
                // calls from refreshUi never reach here.
                String request = CurtainCommands.setPosition(device.deviceId, seekBar.getProgress());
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

        // Exactly one of the online device layout and the offline layout is visible.
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        String metaData = device.getThingData().getProperties().getMetadata().getReported();
        // Without reported metadata, mode, position and all three views keep their previous
        // values.
        if(metaData != null) {
            CurtainData curtainData = JSON.parseObject(metaData, CurtainData.class);
            if (curtainData.OperationMode != null) {
                operationMode = curtainData.OperationMode.value;
            }
            // 无位置上报时按运行模式推算
            if (curtainData.Position != null) {
                // A reported Position wins. Without one, mode 1 gives 0, mode 0 gives 100, and
                // mode 2 or any other value keeps the previous position.
                position = curtainData.Position.value;
            } else if(operationMode == 1) {
                position = 0;
            } else if (operationMode == 0) {
                position = 100;
            }
            // The first render places the curtain directly; later ones animate from wherever it
            // currently is.
            if (firstLoad) {
                firstLoad = false;
                curtainView.setProgress(position);
            } else {
                curtainView.animateTo(position);
            }
            seekBar.setProgress(position);
            // Shows the position as a percentage, so 45 becomes "45%".
            progressText.setText(String.format(Locale.getDefault(), "%d%%", position));
        }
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
            // Ignored while the stored mode is -1.
            if (operationMode == -1) {
                return;
            }
            String request = CurtainCommands.setOperationMode(device.deviceId, 1);
            MqttRequests.sendRequest(request);
        } else if (view == closeButton) {
            if (operationMode == -1) {
                return;
            }
            String request = CurtainCommands.setOperationMode(device.deviceId, 0);
            MqttRequests.sendRequest(request);
        } else if (view == pauseButton) {
            if (operationMode == -1) {
                return;
            }
            String request = CurtainCommands.setOperationMode(device.deviceId, 2);
            MqttRequests.sendRequest(request);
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
