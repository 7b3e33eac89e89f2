/*
 * Shows a camera-equipped lock with its name, online state and battery level from the device cache
 * and reported thing data, plus a live video panel and an unlock button that opens a password
 * dialog. Video starts from the play button: SIP details are fetched, the SIP stack is set up and
 * an account registered when needed, and an MQTT power command switches the camera on. A
 * CameraRegisterEvent for this device then places the call. CallStateEvents move the panel between
 * idle (0), connecting (1) and playing (2), with speed polling, a two-minute cutoff and limited
 * reconnects. Because panelState is shared by all these callbacks, camera events are ignored while
 * it is 0.
 */
package com.elralio.smarthome.ui.device.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.LockApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.lock.ICamGetSipInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.BackLockEvent;
import com.elralio.smarthome.support.event.lock.CameraRegisterEvent;
import com.elralio.smarthome.support.event.lock.CameraStatusEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.lock.data.WLLockData;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.talletro.sdk.android.ipc.rtcv2.RtcResultCallback;
import com.talletro.sdk.android.ipc.rtcv2.BellHeartbeat;
import com.talletro.sdk.android.ipc.rtcv2.RtcClient;
import com.talletro.sdk.android.ipc.rtcv2.event.RtcEvent;
import com.talletro.sdk.android.ipc.rtcv2.event.CallStateEvent;
import com.talletro.sdk.android.ipc.rtcv2.event.RtcStatus;
import com.talletro.sdk.android.ipc.rtcv2.event.code.RtcHandleType;
import com.talletro.sdk.android.ipc.rtcv2.event.code.CallState;
import com.talletro.sdk.android.ipc.rtcv2.frame.FrameType;
import com.talletro.webrtc.ViEAndroidGLES20;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSON;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WLCameraLockDetailActivity extends BaseStackActivity {
    private TitleView titleView;
    
    private View offlinePanel;
    private View devicePanel;
    private TextView batteryText;
    private TextView speedText;
    
    private View unlockButton;
    
    private View playPanel;
    private View playButton;
    private View statusPanel;
    private TextView statusText;
    
    private FrameLayout videoContainer;
    private ViEAndroidGLES20 videoView;
    
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private String deviceId;
    private Device device;
    
    /**
     * 0 shows the play panel and hides the status panel, 1 hides play and shows status text, and 2
     * hides both while video plays.
     */
    private int panelState;
    
    /**
     * Holds the last getSipInfo reply even when it is incomplete. registerSip, setupRenderer and
     * startVideoCall read it, so they must run only after a successful request.
     */
    private ICamGetSipInfoBean sipInfo;
    private String cameraId = null;
    /**
     * Makes the renderer attach only once until it is detached again.
     */
    private boolean rendererPending = true;
    private long lastTimestamp = 0;
    /**
     * Each STATE_TERMINATED that arrives while the panel is not idle uses one reconnect. Starting
     * at 3, the fourth termination falls back to idle.
     */
    private int retryCount = 3;
    
    /**
     * These flags are static, so all instances of this screen share them. When they are true,
     * connectCamera and initSip skip SIP setup and registration.
     */
    private static boolean sipInitialized;
    private static boolean sipRegistered;
    
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // Polls the call speed and reschedules itself every 3 seconds until the handler's
            // callbacks are cleared on termination, a new call or destroy.
            RtcClient.getCallSpeed();
            WLCameraLockDetailActivity.this.handler.postDelayed(this, 3000L);
        }
    };
    
    private Runnable startCallTask = new Runnable() {
        @Override
        public void run() {
            // Posted on the main handler from the camera registration event, after all earlier
            // handler work has been dropped.
            startVideoCall();
        }
    };
    
    // 观看2分钟后自动停止播放
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stops the streams asynchronously and detaches the renderer. Setting panelState to 0
            // means a later STATE_TERMINATED does not count as a reconnect case.
            RtcClient.closeAllVideoAsync(new RtcResultCallback() {
                @Override
                public void onResult(int i) {
                    Logger2.info("倒计时结束,关闭视频流:"+i);
                }
            });
            
            RtcClient.setRender("", null);
            // Marking the renderer pending again lets the next startVideoCall attach videoView
            // anew.
            rendererPending = true;
            setPanelState(0);
            // 关闭视频
            postCameraState(0);
            
            DialogManager.showConfirmDialog(WLCameraLockDetailActivity.this, null, "已观看视频2分钟，为您自动停止播放", getString(R.string.ok));
        }
    };
    
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_lc_ks;
    }
    
    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }
    
    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                })
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WLCameraLockDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
    
        offlinePanel = findViewById(R.id.layout_offline);
        devicePanel = findViewById(R.id.layout_device);
        batteryText = (TextView) findViewById(R.id.tv_battery);
        speedText = (TextView) findViewById(R.id.tv_speed);
        
        unlockButton = findViewById(R.id.btn_unlock);
        unlockButton.setOnClickListener(this);
        
        playPanel = findViewById(R.id.layout_play);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        statusPanel = findViewById(R.id.layout_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        
        videoContainer = (FrameLayout) findViewById(R.id.layout_video_container);
        videoView = new ViEAndroidGLES20(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 makes the GL view the first child, so any views already in the container draw
        // above it.
        videoContainer.addView(videoView, 0, params);
        videoView.setKeepScreenOn(true);
    
        deviceId = getIntent().getStringExtra("deviceId");

        // The device must already be in the application cache. Without it the screen closes before
        // any view is refreshed or any data is requested.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // The panel is set to idle before the thing data and cover image load, so the play button
        // is available straight away.
        refreshDeviceView();
        setPanelState(0);
        loadThingData();
        loadCoverImage();
    }
    
    @Override
    public void onBackPressedSupport() {
        // A top fragment that can pop consumes the back press. Otherwise the activity's default
        // back handling runs.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) {
            fragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }
    
    @Override
    public void onClickView(View v) {
        // Play only fetches SIP info. The rest of the connection chain continues from that
        // request's callback.
        if (v == playButton) {
            requestSipInfo();
        } else if (v == unlockButton) {
            showControlDialog();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Pending handler work is removed first so keep-alive, timeout or reconnect tasks cannot
        // run after teardown. The camera is then powered off and the streams closed, and the
        // renderer is detached before its view leaves the container.
        handler.removeCallbacksAndMessages(null);
        // 关闭摄像头
        postCameraState(0);
        RtcClient.closeAllVideoAsync(new RtcResultCallback() {
            @Override
            public void onResult(int i) {
                Logger2.info("关闭视频流:"+i);
            }
        });
        
        RtcClient.setRender("", null);
        videoContainer.removeView(videoView);
        super.onDestroy();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is re-read from the cache on every event. If it is gone, the screen finishes
        // whatever the action was.
        Device newDevice = MainApplication.getInstance().getDeviceCache().get(deviceId);
        device = newDevice;
        if (newDevice == null) {
            finish();
            return;
        }
    
        // Action 0 always refreshes the view. Action 1 refreshes only when the event carries this
        // same device, and any other action is ignored, although the cached device is still
        // stored.
        switch (event.action) {
            case 0: {
                break;
            }
            case 1: {
                if (event.device == null) {
                    return;
                }
                if (!TextUtils.equals(newDevice.deviceId, event.device.deviceId)) {
                    return;
                }
                break;
            }
            default: {
                return;
            }
        }
        refreshDeviceView();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BackLockEvent event) {
        refreshDeviceView();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraRegisterEvent event) {
        // Registration events for other devices, or those arriving while idle (for example after a
        // timeout), are ignored.
        if (!TextUtils.equals(event.thingId, deviceId)) {
            return;
        }
        if (panelState == 0) {
            return;
        }
        // Clearing every queued task first means only this call attempt goes ahead.
        handler.removeCallbacksAndMessages(null);
        handler.post(startCallTask);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraStatusEvent event) {
        if (!TextUtils.equals(event.thingId, deviceId)) {
            return;
        }
        if (panelState == 0) {
            return;
        }
        
        // An open value of 0 keeps the status panel visible with a failure message rather than
        // returning to idle, so the user sees why video did not start.
        if (event.open == 0) {
            setPanelState(1);
            statusText.setText("打开摄像头失败");
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RtcEvent event) {
        switch (RtcHandleType.fromCode(event.getCode())) {
            case HANDLE_RTC_CALL_SPEED_TYPE: {
                break;
            }
            case HANDLE_RTC_CALL_DQ_TYPE: {
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CallStateEvent event) {
        CallState state = CallState.fromCode(event.getCode());
        
        switch (state) {
            case STATE_VIDEO_INCOMING: {
                // Entering state 2 hides both panels, and removing the background uncovers the
                // live frames.
                setPanelState(2);
                Logger2.info("##视频流来了");
                videoView.setBackground(null);
                // Any queued tasks are replaced by a keep-alive first run after 3 seconds and a
                // 120000 ms cutoff, which equals two minutes.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(keepAliveTask, 3000L);
                handler.postDelayed(timeoutTask, 120000L);
                break;
            }
            case STATE_ESTABLISHED: {
                Logger2.info("##建立连接了");
                Logger2.info("remove awakeAndCall");
                break;
            }
            case STATE_TERMINATED: {
                Logger2.info("##挂断了");
                speedText.setText("0KB/s");
                handler.removeCallbacksAndMessages(null);
                
                // A reconnect happens only while the user is still waiting or watching. With
                // retries left, the streams are closed, the renderer is reset and connectCamera
                // runs again after 1 second. Otherwise the panel goes idle.
                if (retryCount > 0 && panelState != 0) {
                    Logger2.info("##尝试重连:"+retryCount);
                    retryCount--;
                    RtcClient.closeAllVideoAsync(new RtcResultCallback() {
                        @Override
                        public void onResult(int i) {
                            Logger2.info("关闭视频流:"+i);
                        }
                    });
                    
                    RtcClient.setRender("", null);
                    // Without this reset, setupRenderer would skip reattaching videoView on the
                    // next call.
                    rendererPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectCamera();
                        }
                    }, 1000L);
                    
                } else {
                    setPanelState(0);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RtcStatus event) {
        Logger2.debug("PML", "End time is:" + System.currentTimeMillis());
        // The SpeedRate value is divided by 8 with integer division before display, so 2048
        // becomes 256KB/s and 15 becomes 1KB/s.
        if (event.event != null && event.event.containsKey("SpeedRate")) {
            int speed = (int)event.event.get("SpeedRate");
            int kb = speed/8;
            speedText.setText(kb+"KB/s");
        }
    }
    
    @Override
    protected void onPause() {
        if (panelState == 2) {
            // Only while video is playing, a main thumbnail frame is requested from RtcClient
            // before the screen pauses.
            RtcClient.getRenderFrame("hello",FrameType.FRAME_MAIN_THUNBNAIL);
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        speedText.setText("0KB/S");
        super.onStop();
    }
    
    private void connectCamera() {
        // When already registered, the camera is powered on at once and the call starts from the
        // resulting registration event. Otherwise SIP setup runs first.
        if (sipRegistered) {
            // 打开摄像头
            postCameraState(1);
        } else {
            initSip();
        }
    }
    
    private void initSip() {
        if (!sipInitialized) {
            // After the init result, whatever its code, registration is scheduled 500 ms later on
            // the main handler.
            RtcClient.initRtcAsync(new RtcResultCallback() {
                @Override
                public void onResult(int code) {
                    Logger2.info("初始化sip:" + code);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerSip();
                        }
                    }, 500L);
                }
            });
        } else {
            // When already initialised, registration runs at once.
            registerSip();
        }
    }
    
    private void setPanelState(int state) {
        panelState = state;
        // For example, state 1 returns early with the status panel shown, while states 0 and 2
        // fall through to hide it. An unknown state only updates panelState and leaves visibility
        // unchanged.
        switch (state) {
            case 0: {
                playPanel.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                playPanel.setVisibility(View.GONE);
                statusPanel.setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                playPanel.setVisibility(View.GONE);
                break;
            }
            default: {
                return;
            }
        }
        statusPanel.setVisibility(View.GONE);
    }
    
    private void setupRenderer() {
        // The renderer is attached to videoView, and tagged with the device domain when one is
        // present.
        if (rendererPending) {
            rendererPending = false;
            Logger2.info("设置渲染器");
            RtcClient.setRender("", videoView);
            if (!TextUtils.isEmpty(sipInfo.deviceDomain)) {
                RtcClient.setRenderFlag(sipInfo.deviceDomain);
            }
        }
    }
    
    private void refreshDeviceView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlinePanel.setVisibility(View.GONE);
            devicePanel.setVisibility(View.VISIBLE);
        } else {
            offlinePanel.setVisibility(View.VISIBLE);
            devicePanel.setVisibility(View.GONE);
        }
        
        // Without reported data, only the title and the online and offline panels are updated.
        String reported = device.getThingData().getProperties().getMetadata().getReported();
        if (reported == null) {
            return;
        }
        WLLockData lockData = JSON.parseObject(reported, WLLockData.class);
        IntegerValueBean lockState = lockData.LockState;
        IntegerValueBean battery = lockData.ElectricitLevel;
        if (battery != null) {
            // A value of 0 reads as low and 1 or 2 as medium. Any other value, such as 3 or a
            // negative number, reads as high.
            if (battery.value == 0) {
                batteryText.setText("低");
            } else if (battery.value == 1 || battery.value == 2) {
                batteryText.setText("中");
            } else {
                batteryText.setText("高");
            }
        }
    }
    
    private void showControlDialog() {
        new LockPasswordDialog(this, device).show();
    }
    
    private void registerSip() {
        RtcResultCallback callback = new RtcResultCallback() {
            @Override
            public void onResult(int i) {
                // Only result code 0 counts as success. On failure nothing further is sent, so the
                // panel stays in its connecting state.
                boolean success = i == 0;
                Logger2.info("注册Sip账号结果: "+success);
                if (success) {
                    // 成功后打开摄像头
                    postCameraState(1);
                    Logger2.info("注册成功sip后发起呼叫");
                }
            }
        };
        // The account is registered with the user id, password and SIP domain from sipInfo, so
        // sipInfo must already hold a complete reply.
        RtcClient.addAccountAsync(callback, sipInfo.suid, sipInfo.spassword, sipInfo.sipDomain);
    }
    
    private void postCameraState(int state) {
        // The power switch command goes out over MQTT. State 1 turns the camera on and 0 turns it
        // off.
        MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchCommand(deviceId, state));
    }
    
    private void loadThingData() {
        // On success the fetched data replaces the device's thing data and the view is refreshed.
        // Failures are ignored, so the cached data stays on screen.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData thingData) {
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshDeviceView();
            }
            
            @Override
            public void onFailure(int code, String message) {
            
            }
        });
        // Runs as soon as the request is issued, before its callback arrives.
        onThingDataLoaded();
    }
    
    private void onThingDataLoaded() {}
    
    private void requestSipInfo() {
        LockApi.getInstance().getSipInfo(AppPrefs.getInstance().getUserId(), device.deviceId, new ResultCallback<ICamGetSipInfoBean>() {
            @Override
            public void onSuccess(ICamGetSipInfoBean icamSipBean) {
                sipInfo = icamSipBean;
                // Any missing field, including an empty deviceDomain, returns the panel to idle
                // with a notice that the camera has no Wi‑Fi configured yet.
                if (icamSipBean == null
                        || TextUtils.isEmpty(icamSipBean.cameraId)
                        || TextUtils.isEmpty(icamSipBean.suid)
                        || TextUtils.isEmpty(icamSipBean.spassword)
                        || TextUtils.isEmpty(icamSipBean.sipDomain)
                        || TextUtils.isEmpty(icamSipBean.deviceDomain)) {
                    setPanelState(0);
                    ToastUtil.showToast("摄像机暂未配置WIFI");
                    return;
                }
                cameraId = icamSipBean.cameraId;
                // The status panel shows a connecting message while the SIP and power steps run.
                setPanelState(1);
                statusText.setText("正在连接视频，请稍候");
                connectCamera();
            }
            
            @Override
            public void onFailure(int code, String message) {
                setPanelState(0);
                ToastUtil.showToast(message);
            }
        });
    }
    
    
    private void startVideoCall() {
        setupRenderer();
        // Open video is closed before the bell heartbeat and the call, which use the stored
        // cameraId and device domain.
        RtcClient.closeAllVideoRefreshAsync(null);
        BellHeartbeat.sendBellHeartbeat(cameraId, sipInfo.deviceDomain, 30);
        RtcClient.makeCallAsync(new RtcResultCallback() {
            @Override
            public void onResult(int i) {
                Logger2.info("发起视频呼叫: " + i);
                // A non-zero call result is taken to mean the account needs registering again.
                // That is done on the main thread, and a successful registration powers the camera
                // on once more.
                if (i != 0) {
                    Logger2.info("账号注册异常需要重新注册");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerSip();
                        }
                    });
                }
            }
        }, cameraId, sipInfo.deviceDomain);
    }
    
    private void loadCoverImage() {
        String pictureDir = StoragePaths.getTempFrameDir();
    
        // A cached frame named after the device id, if present in the temp frame directory,
        // becomes the video background. Otherwise the bundled default image is used.
        String fileName = deviceId + ".jpg";
        String path = pictureDir + "/" + fileName;
    
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            videoView.setBackground(new BitmapDrawable(getResources(),bitmap));
        } else {
            videoView.setBackgroundResource(R.mipmap.image_lc_ks_video_bg);
        }
    }
}
