/*
 * Shows a live camera stream for one cached device, with snapshot, recording, audio, two-way talk,
 * definition switching, pan-tilt control and full screen built on top of it. Each onResume runs
 * initLorreno, which initialises the SDK and fetches an openid and sub-account token when either
 * is empty. It then loads device info and calls startPlay once the device reports online, and
 * onPause tears playback down again. The SDK's event listener updates playing and connectState,
 * and connectState gates most buttons, so those controls only act after onPlayBegan. The speed and
 * recording-timer readouts are Runnables that reschedule themselves on one main-looper handler
 * until they are removed.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.AccessTokenBean;
import com.lorreno.api.entity.DeviceInfoBean;
import com.lorreno.api.entity.PTZOperation;
import com.lorreno.api.entity.SubAccountBean;
import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;
import com.lorreno.opensdk.media.LCOpenSDK_ParamTalk;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LCOpenSDK_Talk;
import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LorrenoDetailActivity extends BaseActivity {
    /**
     * Bound to playContent in initView and released in onDestroy. Every stream, snapshot, audio
     * and record call in this class goes through this one window.
     */
    protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();
    private FrameLayout playContent;

    private View recordingLayout;
    private View bottomButtons;
    private View bottomControl;
    private PTZView ptzView;
    private TextView timerText;
    private View captureButton;
    private View recordButton;
    private View stopRecordButton;
    private View fullScreenButton;
    private View speakButton;
    private View voiceButton;
    private View definitionButton;
    private View exitFullScreenButton;
    private TextView definitionText;
    private ImageView voiceIcon;
    private ImageView speakIcon;

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private View connectInfoLayout;
    private TextView speedText;
    private TextView statusText;

    private Device device;
    private String deviceId;
    private DeviceInfoBean deviceInfo;
    /**
     * Parsed from the checked channel in loadDeviceInfo and passed to both playback and PTZ calls.
     * It keeps its previous value, 0 at first, when the device has no channels or the channel id
     * is empty.
     */
    private int channelId;
    /**
     * Holds 0 while connecting, 1 while playing and 2 after a failure, as set by setConnectState.
     * The definition, voice, speak and capture buttons return early unless it is 1.
     */
    private int connectState;
    /**
     * Main-looper handler used both to move SDK callback work onto the UI thread and to drive
     * speedUpdater and timerUpdater.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true in onPlayBegan and false at the end of stopPlay. startRecord, startTalk and the
     * voice button refuse to act while it is false.
     */
    private boolean playing = false;
    private boolean audioOn = false;
    private boolean recording = false;
    private int definition = 0; //0显示高清，1显示标清
    private TalkState talkState = TalkState.talk_close;
    /**
     * Time of the previous speed sample. The time elapsed since it is the divisor in speedUpdater.
     */
    private long speedSampleTime;
    /**
     * Bytes counted by onReceiveData since the last sample. speedUpdater resets it after each
     * read, and stopSpeedMonitor resets it too.
     */
    private long receivedBytes = 0;
    private long recordStartTime;
    /**
     * Direction currently held on the PTZ pad, or null when released. sendPtzControl re-sends it
     * after each successful call, so clearing it ends that loop.
     */
    private PTZOperation pendingPtzOperation = null;

    /**
     * Receives playback callbacks from playWindow. Only onPlayBegan, onPlayerResult and
     * onReceiveData change state; the gesture, zoom and stream hooks do nothing.
     */
    protected LCOpenSDK_EventListener eventListener = new LCOpenSDK_EventListener() {
        @Override
        public void onPlayBegan(final int windowIndex) {
            // Sets playing and starts the speed sampler directly, but posts the state change so
            // the connect overlay is hidden from the main thread.
            Logger2.debug(className, "index : " + windowIndex + "onPlayBegan --------");
            playing = true;
            startSpeedMonitor();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setConnectState(1);
                }
            });

        }

        @Override
        public void onPlayerResult(final int windowIndex, final String result, final int type) {
            // Three result shapes end the stream and show the failure overlay: type 99 with any
            // result, type 5 with any result other than "1000" or "0", and type 0 with result "0",
            // "1", "3" or "7". Every other combination is ignored, so type 5 with "1000" leaves
            // playback running.
            Logger2.debug(className, "index : " + windowIndex + "  code : " + result + " type : " + type);
            if (type == 99) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopPlay runs before state 2 so that any recording or open audio is
                        // closed before the failure text shows.
                        stopPlay(-1);
                        setConnectState(2);
                    }
                });
            } else if (type == 5) {
                if (result.equals("1000") || result.equals("0"))
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay(-1);
                        setConnectState(2);
                    }
                });
            } else if (type == 0 && (result.equals("0") || result.equals("1") || result.equals("3") || result.equals("7"))) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay(-1);
                        setConnectState(2);
                    }
                });
            }
        }

        @Override
        public void onReceiveData(final int windowIndex, int dataSize) {
            // Only accumulates here; speedUpdater turns the running total into a rate once a
            // second.
            receivedBytes += dataSize;
        }

        @Override
        public boolean onSlipBegin(int windowIndex, Direction direction, float width, float height) {
            // Returning true accepts the slip gesture, though the slip callbacks that follow do
            // nothing.
            return true;
        }

        @Override
        public void onZooming(int windowIndex, float scale) {
        }

        @Override
        public void onSlipping(int windowIndex, Direction direction, float width, float height, float scrollDeltaX,
                               float scrollDeltaY) {
        }

        @Override
        public void onSlipEnd(int windowIndex, Direction direction, float width, float height) {
        }

        @Override
        public void onZoomEnd(int windowIndex, ZoomType zoomType) {
        }

        @Override
        public void onStreamCallback(int index, byte[] buffer, int length) {

        }

        @Override
        public void onWindowLongPressBegin(int windowIndex, Direction direction, float width, float height) {
        }

        @Override
        public void onWindowLongPressEnd(int windowIndex) {
        }

        @Override
        public void onWindowDBClick(int windowIndex, float width, float height) {
        }
    };
    /**
     * Shared by captureSnapshot and startRecord to name output files after the current time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault());
    /**
     * Path of the current recording. startRecord sets it, and stopRecord reads it for the toast
     * and the media scan.
     */
    String recordPath = null;

    /**
     * Converts the bytes received since the last run into a rate and reschedules itself every
     * second until stopSpeedMonitor removes it.
     */
    private Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long elapsed = now - speedSampleTime;
            // Worked example: 16000 bytes over 1000 ms gives 16000 * 1000 / 1000 / 8 = 2000, so x
            // = 20 and y = 0, and the label reads 20.0KB/S.
            int speed = (int) (receivedBytes * 1000 / elapsed / 8);
            receivedBytes = 0;
            speedSampleTime = now;

            int x = speed / 100;
            int y = speed % 100;
            speedText.setText(String.format(Locale.getDefault(), "%d.%dKB/S", x, y));
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Reused by timerUpdater and cleared with setLength(0) on each tick instead of allocating a
     * new builder.
     */
    private StringBuilder timeBuilder = new StringBuilder();
    /**
     * Recomputes elapsed recording time from recordStartTime on every run rather than counting
     * ticks, so a late post does not shift the displayed time.
     */
    private Runnable timerUpdater = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - recordStartTime;
            int totalSeconds = (int) (elapsed / 1000);
            // Splits the seconds into hours, minutes and seconds. For 3725 s, hour is 1 and leaves
            // 125, minute is 2 and second is 5, shown as 01:02:05 after zero-padding each part
            // below 10.
            int hour = totalSeconds / 3600;
            totalSeconds -= hour * 3600;
            int minute = totalSeconds / 60;
            int second = totalSeconds - minute * 60;

            timeBuilder.setLength(0);
            if (hour < 10)
                timeBuilder.append("0");
            timeBuilder.append(hour);
            timeBuilder.append(":");
            if (minute < 10)
                timeBuilder.append("0");
            timeBuilder.append(minute);
            timeBuilder.append(":");
            if (second < 10)
                timeBuilder.append("0");
            timeBuilder.append(second);
            timerText.setText(timeBuilder.toString());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public boolean isEventBusEnabled() {
        // Opts in to the event bus so that onEvent receives DeviceEvent posts.
        return true;
    }

    private void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_lorreno_play;
    }

    @Override
    protected View getStatusBarPaddingView() {
        // Status-bar padding is applied to the title bar found in initView.
        return titleView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // Wires views and listeners and sizes and binds the player, then looks the device up in
        // the app cache. The play window is bound before the lookup, so it is already bound if the
        // lookup fails and finish is called.
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .enableBack(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens LorrenoMoreActivity for the cached device's id.
                        Intent intent = new Intent(LorrenoDetailActivity.this, LorrenoMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        connectInfoLayout = findViewById(R.id.layout_connect_info);
        connectInfoLayout.setOnClickListener(this);

        speedText = findViewById(R.id.tv_speed);
        statusText = findViewById(R.id.tv_status);

        playContent = findViewById(R.id.layout_play_content);
        recordingLayout = findViewById(R.id.layout_recording_video);
        bottomButtons = findViewById(R.id.layout_bottom_buttons);
        bottomControl = findViewById(R.id.layout_bottom_control);

        captureButton = findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        recordButton = findViewById(R.id.btn_record_video);
        recordButton.setOnClickListener(this);
        stopRecordButton = findViewById(R.id.btn_stop_record_video);
        stopRecordButton.setOnClickListener(this);

        definitionButton = findViewById(R.id.btn_definition);
        definitionButton.setOnClickListener(this);
        voiceButton = findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);
        speakButton = findViewById(R.id.btn_speak);
        speakButton.setOnClickListener(this);

        fullScreenButton = findViewById(R.id.btn_full_screen);
        fullScreenButton.setOnClickListener(this);
        exitFullScreenButton = findViewById(R.id.btn_exit_fullscreen);
        exitFullScreenButton.setOnClickListener(this);

        definitionText = findViewById(R.id.tv_definition);
        voiceIcon = findViewById(R.id.iv_voice);
        speakIcon = findViewById(R.id.iv_speak);

        timerText = findViewById(R.id.tv_timer);

        ptzView = findViewById(R.id.panTiltZoomView);
        // Each direction follows the same pattern. A press stores the operation and sends it once;
        // a release clears it, so the resend chain in sendPtzControl stops after the call in
        // flight returns.
        ptzView.setListener(new PTZView.PTZListener() {
            @Override
            public void onLeft(boolean pressed) {
                Logger2.info("onLeft:" + pressed);
                if (pressed) {
                    pendingPtzOperation = PTZOperation.left;
                    sendPtzControl(pendingPtzOperation);
                } else {
                    pendingPtzOperation = null;
                }
            }

            @Override
            public void onUp(boolean pressed) {
                Logger2.info("onUp:" + pressed);
                if (pressed) {
                    pendingPtzOperation = PTZOperation.up;
                    sendPtzControl(pendingPtzOperation);
                } else {
                    pendingPtzOperation = null;
                }
            }

            @Override
            public void onRight(boolean pressed) {
                Logger2.info("onRight:" + pressed);
                if (pressed) {
                    pendingPtzOperation = PTZOperation.right;
                    sendPtzControl(pendingPtzOperation);
                } else {
                    pendingPtzOperation = null;
                }
            }

            @Override
            public void onDown(boolean pressed) {
                Logger2.info("onDown:" + pressed);
                if (pressed) {
                    pendingPtzOperation = PTZOperation.down;
                    sendPtzControl(pendingPtzOperation);
                } else {
                    pendingPtzOperation = null;
                }
            }
        });

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playContent.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.width = metrics.widthPixels;
        // Portrait player height is 9/16 of the screen width in integer math; for example, 1080 px
        // wide gives 1080 * 9 / 16 = 607 px high. onConfigurationChanged repeats this on return to
        // portrait.
        params.height = params.width * 9 / 16;
        playContent.setLayoutParams(params);
        playWindow.initPlayWindow(this, playContent, 0, true);
        // Without this listener, playing and connectState would never leave their initial values.
        playWindow.setWindowListener(eventListener);

        deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An id absent from the cache ends the activity before any permission or status work runs.
        if (device == null) {
            finish();
            return;
        }
        // Asks for the microphone, which two-way talk uses, with request code 1 when it is not yet
        // granted.
        requestRecordPermission();

        // Starts in the connecting state; playback itself begins only from onResume through
        // initLorreno.
        setConnectState(0);
        refreshDeviceStatus();
    }

    @Override
    public void onBackPressed() {
        // In landscape the back key returns to portrait instead of leaving, and
        // onConfigurationChanged then restores the normal layout.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPortrait();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickView(View view) {
        // Acts only while connected. A talk that is still opening is stopped, definition flips
        // between 0 and 1 with its label, and the stream restarts so startPlay passes the new
        // value in LCOpenSDK_ParamReal.
        if (view == definitionButton) {
            if (connectState != 1)
                return;

            if (talkState == TalkState.talk_opening) {
                stopTalk();
            }
            if (definition == 0) {
                definition = 1;
                definitionText.setText("标清");
            } else if (definition == 1) {
                definition = 0;
                definitionText.setText("高清");
            } else {
                return; //不响应
            }
            setConnectState(0);
            startPlay();
        } else if (view == voiceButton) {
            if (connectState != 1)
                return;

            // Sound is refused while talk is in any state other than closed, or before
            // onPlayBegan.
            if (talkState != TalkState.talk_close || !playing) { //对讲打开时，禁用扬声器
                ToastUtil.showToast("缓冲或对讲中，无法开启声音");
                return;
            }

            // audioOn and the icon change only when the SDK call returns 0, so a failed toggle
            // leaves the UI as it was.
            if (audioOn) {
                if (stopAudio()) {
                    voiceIcon.setImageResource(R.mipmap.icon_eques_play_mute);
                    audioOn = false;
                }
            } else {
                if (playAudio()) {
                    voiceIcon.setImageResource(R.mipmap.icon_eques_play_voice);
                    audioOn = true;
                }
            }
        } else if (view == speakButton) {
            if (connectState != 1)
                return;

            // A press while talk is opening or open closes it; a press while it is closed starts
            // it.
            switch (talkState) {
                case talk_close:
                    startTalk();
                    break;
                case talk_opening:
                case talk_open:
                    stopTalk();
                    break;
            }
        } else if (view == fullScreenButton) {
            setLandscape();
        } else if (view == exitFullScreenButton) {
            setPortrait();
        } else if (view == captureButton) {
            if (connectState != 1)
                return;

            captureSnapshot();
        } else if (view == recordButton) {
            // The record button toggles, and a second press stops recording like stopRecordButton.
            // The recording overlay and timer start only when startRecord returns true.
            if (recording) {
                // pressing record again while recording stops it
                stopRecord();
                return;
            }
            if (startRecord()) {
                recording = true;
                bottomButtons.setVisibility(View.GONE);
                bottomControl.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.VISIBLE);
                startRecordTimer();
            }
        } else if (view == stopRecordButton) {
            if (!recording)
                return;

            stopRecord();
        }
    }

    private void setLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape makes the window full screen, keeps the screen on, hides the title and bottom
        // bars and lets the player fill its parent. Portrait clears each of those flags, shows the
        // bars again and returns to the width-based 16:9 size.
        super.onConfigurationChanged(newConfig);

        FrameLayout.LayoutParams params;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            titleView.setVisibility(View.GONE);
            exitFullScreenButton.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.GONE);
            bottomControl.setVisibility(View.GONE);

            params = (FrameLayout.LayoutParams) playContent.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            titleView.setVisibility(View.VISIBLE);
            exitFullScreenButton.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);
            bottomControl.setVisibility(View.VISIBLE);

            params = (FrameLayout.LayoutParams) playContent.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params.width = metrics.widthPixels;
            params.height = params.width * 9 / 16;
        }
        playContent.setLayoutParams(params);
    }

    private void initLorreno() {
        // Chains asynchronous steps, each started from the previous step's onSuccess. SDK init
        // runs first. When openid or subAccessToken is empty, an openid lookup by the current
        // account and a sub-account token request follow. loadDeviceInfo runs last, and any failed
        // step toasts its message and sets state 2.
        setConnectState(0);
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(error);

                setConnectState(2);
            }

            @Override
            public void onSuccess() {
                // When both values are non-empty, the two account calls are skipped and device
                // info is loaded at once.
                if (TextUtils.isEmpty(LorrenoBusiness.getInstance().openid) || TextUtils.isEmpty(LorrenoBusiness.getInstance().subAccessToken)) {
                    String account = AppPrefs.getInstance().getCurrentAccountId();
                    LorrenoBusiness.getInstance().getOpenIdByAccount(account, new LorrenoApiListener<SubAccountBean>() {
                        @Override
                        public void onSuccess(SubAccountBean bean) {
                            LorrenoBusiness.getInstance().subAccountToken(new LorrenoApiListener<AccessTokenBean>() {
                                @Override
                                public void onSuccess(AccessTokenBean bean) {
                                    loadDeviceInfo();
                                }

                                @Override
                                public void onFail(String code, String msg) {
                                    ToastUtil.showToast(msg);
                                    setConnectState(2);
                                }
                            });
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            ToastUtil.showToast(msg);
                            setConnectState(2);
                        }
                    });
                } else {
                    loadDeviceInfo();
                }
            }
        });
    }

    private void loadDeviceInfo() {
        // Stores the result in deviceInfo, which startPlay and startTalk read without a null
        // check. Playback starts only when status equals "online"; a null bean or any other status
        // shows the failure state.
        LorrenoBusiness.getInstance().subAccountDeviceInfo(deviceId, new LorrenoApiListener<DeviceInfoBean>() {
            @Override
            public void onSuccess(DeviceInfoBean bean) {
                deviceInfo = bean;
                if (deviceInfo != null) {
                    if (deviceInfo.channels.size() > 0) {
                        // checkedChannel indexes the channel list to choose which channel id to
                        // play and steer.
                        String channel = deviceInfo.channels.get(deviceInfo.checkedChannel).channelId;
                        if (!TextUtils.isEmpty(channel)) {
                            channelId = Integer.parseInt(channel);
                        }
                    }

                    if ("online".equals(deviceInfo.status)) {
                        startPlay();
                        return;
                    }
                }

                setConnectState(2);
            }

            @Override
            public void onFail(String code, String msg) {
                ToastUtil.showToast(msg);
                setConnectState(2);
            }
        });
    }

    private void sendPtzControl(PTZOperation op) {
        // Sends one move of op's duration. On success it sends whatever pendingPtzOperation holds
        // at that moment, so movement continues in steps while a direction is held and each new
        // step uses the latest held direction.
        LorrenoBusiness.getInstance().controlMovePTZ(deviceId, String.valueOf(channelId),
                String.valueOf(op.getOperation()), op.getDuration(), new LorrenoApiListener<Object>() {
                    @Override
                    public void onFail(String code, String error) {
                        ToastUtil.showToast(error);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // keep moving while the direction is still held
                        if (null != pendingPtzOperation) {
                            sendPtzControl(pendingPtzOperation);
                        }
                    }
                });
    }

    private void setConnectState(int state) {
        // Records the state and updates the overlay: 0 shows the connecting text, 1 hides the
        // overlay and 2 shows the failure text. Any other value only updates connectState.
        connectState = state;
        switch (state) {
            case 0:
                connectInfoLayout.setVisibility(View.VISIBLE);
                statusText.setText("正在连接视频，请稍后…");
                break;
            case 1:
                connectInfoLayout.setVisibility(View.GONE);
                break;
            case 2:
                connectInfoLayout.setVisibility(View.VISIBLE);
                statusText.setText("连接失败，请重试");
                break;
        }
    }

    private void captureSnapshot() {
        // Writes a JPEG into a per-device folder under the pictures directory, creating the folder
        // first. A return of 0 from snapShot counts as success, and any other code shows the
        // failure toast.
        String path = StoragePaths.getPicturesDir() + "/" + deviceId;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                ToastUtil.showToast("存储空间不足，抓拍失败");
                return;
            }
        }
        path += "/" + dateFormat.format(System.currentTimeMillis()) + ".jpg";
        int ret = playWindow.snapShot(path);
        if (ret == 0) {
            ToastUtil.showToast("已保存到抓拍记录 " + path);
        } else {
            ToastUtil.showToast("抓拍失败");
        }
    }

    private void startSpeedMonitor() {
        // Measures from now, so the first rate appears one second after playback begins.
        speedSampleTime = System.currentTimeMillis();
        handler.postDelayed(speedUpdater, 1000);
    }

    private void startRecordTimer() {
        recordStartTime = System.currentTimeMillis();
        // Posts immediately so 00:00:00 appears at once, then updates every second.
        handler.post(timerUpdater);
    }

    private void stopSpeedMonitor() {
        // Resetting the counter keeps bytes from a stopped stream out of the next first sample.
        receivedBytes = 0;
        handler.removeCallbacks(speedUpdater);
    }

    private void stopRecordTimer() {
        handler.removeCallbacks(timerUpdater);
    }

    private void refreshDeviceStatus() {
        // Only swaps the offline and device layouts and sets the title; it does not start or stop
        // playback.
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the play window bound in initView.
        playWindow.uninitPlayWindow();
    }

    private void requestRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    public boolean playAudio() {
        // A return of 0 from the SDK counts as success, here and in stopAudio.
        return playWindow.playAudio() == 0;
    }

    public void startPlay() {
        // Stops any current stream first, so this is also the restart path for definition changes.
        // deviceInfo must already be set; callers reach here after loadDeviceInfo stored an online
        // device, or via the definition button once playback has begun.
        this.stopPlay(-1);
        final LCOpenSDK_ParamReal paramReal
                = new LCOpenSDK_ParamReal(LorrenoBusiness.getInstance().subAccessToken, deviceInfo.deviceId, channelId, deviceId, deviceInfo.playToken, definition, true, true);
        playWindow.playRtspReal(paramReal);
    }

    public boolean startRecord() {
        // Refuses unless a stream is playing. It then builds an mp4 path in a per-device movies
        // folder and stores it in recordPath before asking the window to record.
        if (!playing)
            return false;

        String path = StoragePaths.getMoviesDir() + "/" + deviceId;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                ToastUtil.showToast("存储空间不足，录像失败");
                return false;
            }
        }
        path += "/" + dateFormat.format(System.currentTimeMillis()) + ".mp4";
        recordPath = path;
        int ret = playWindow.startRecord(path, 1, Integer.MAX_VALUE);
        if (ret == 0) {
            return true;
        } else {
            ToastUtil.showToast("录像失败");
            return false;
        }
    }

    public void startTalk() {
        // Marks talk as opening and disables the voice button before calling the SDK, so sound
        // cannot be toggled while the result is pending. LorrenoTalkerListener moves the state on
        // from there.
        if (!playing) {
            ToastUtil.showToast("对讲打开失败");
            return;
        }

        speakIcon.setImageResource(R.mipmap.icon_lorreno_play_speak_on);
        talkState = TalkState.talk_opening;
        voiceButton.setEnabled(false);

        LCOpenSDK_Talk.setListener(new LorrenoTalkerListener());
        // ret doubles as the talk channel. It stays -1 unless the device is an NVR with channels,
        // in which case the checked channel's id is parsed; for example, "2" gives channel 2.
        int ret = -1;
        if (deviceInfo.channels.size() >= 1 && "NVR".equals(deviceInfo.catalog)) {
            if (deviceInfo.channels.get(deviceInfo.checkedChannel).channelId == null
                    || "".equals(deviceInfo.channels.get(deviceInfo.checkedChannel).channelId)) {
                stopTalk();
                Logger.e(className, "server returned NVR device channelId is null or empty charators");
                return;
            }
            ret = Integer.parseInt(deviceInfo.channels.get(deviceInfo.checkedChannel).channelId);
            Logger.d(className, "deviceCatalog = " + deviceInfo.catalog + ", routing device talk...");
        }
        Logger.d(className, "playTalk, channelId = " + ret);
        LCOpenSDK_Talk.playTalk(new LCOpenSDK_ParamTalk(LorrenoBusiness.getInstance().subAccessToken, deviceInfo.deviceId, ret, deviceInfo.deviceId, deviceInfo.playToken, true));
    }

    /**
     * Treats responseCode 99, or a result of "-1000", "0", "1" or "3", as failure and posts a
     * toast and stopTalk to the main thread. Result "4" marks talk open, and any other result
     * leaves the state unchanged.
     */
    class LorrenoTalkerListener extends LCOpenSDK_TalkerListener {
        @Override
        public void onTalkResult(final String result, int responseCode) {
            if (responseCode == 99 || result.equals("-1000") || result.equals("0") || result.equals("1") || result.equals("3")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("对讲打开失败");
                        stopTalk();
                    }
                });
            } else if (result.equals("4")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("已开启对讲");
                    }
                });
                talkState = TalkState.talk_open;
            }
        }

        @Override
        public void onTalkPlayReady() {
        }

        @Override
        public void onAudioReceive(byte[] audioData, int typeCode, int size, int k, int m) {
            super.onAudioReceive(audioData, typeCode, size, k, m);
        }

        @Override
        public void onAudioRecord(byte[] audioData, int typeCode, int size, int k, int m) {
        }
    }

    public void stopPlay(int windowIndex) {
        // Tears down in order: speed sampler, any recording, any open audio, then the stream.
        // Recording and audio are therefore closed before the stream they depend on is stopped.
        stopSpeedMonitor();
        if (recording) {
            stopRecord();
        }

        if (audioOn) {
            stopAudio();
            audioOn = false;
            voiceIcon.setImageResource(R.mipmap.icon_eques_play_mute);
        }
        playWindow.stopRtspReal(true);
        playing = false;
    }

    public boolean stopAudio() {
        return playWindow.stopAudio() == 0;
    }

    public void stopRecord() {
        // Stops recording, restores the bottom bars, hides the recording overlay, then asks the
        // media scanner to index recordPath so other apps can list the file.
        playWindow.stopRecord();
        recording = false;
        ToastUtil.showToast("已保存到录像记录 " + recordPath);
        stopRecordTimer();
        bottomButtons.setVisibility(View.VISIBLE);
        bottomControl.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.GONE);
        MediaScannerConnection.scanFile(LorrenoDetailActivity.this, new String[]{
                recordPath}, null, null);
    }

    public void stopTalk() {
        // Resets the speak icon, stops the SDK talk, detaches the listener and re-enables the
        // voice button, running the same steps whatever the current state.
        speakIcon.setImageResource(R.mipmap.icon_lorreno_play_speak_off);
        LCOpenSDK_Talk.stopTalk();
        LCOpenSDK_Talk.setListener(null);
        talkState = TalkState.talk_close;
        voiceButton.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null)
            return;
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }

        switch (event.action) {
            case 0:
                break;
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId))
                    return;
                break;
            default:
                return;
        }
        refreshDeviceStatus();
    }

    @Override
    protected void onPause() {
        // Playback stops on every pause and is rebuilt by initLorreno in onResume; stopTalk here
        // runs only when talkState is talk_open.
        stopPlay(-1);
        if (talkState == TalkState.talk_open) {
            stopTalk();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the full init chain on each resume, so returning from LorrenoMoreActivity
        // reconnects from the start.
        initLorreno();
    }

    /**
     * Moves from talk_close to talk_opening in startTalk and to talk_open on result "4", and
     * stopTalk returns it to talk_close.
     */
    private enum TalkState {talk_close, talk_opening, talk_open}
}
