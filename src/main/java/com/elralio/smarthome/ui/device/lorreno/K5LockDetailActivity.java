/*
 * Shows live video from a cached device and lets the user switch definition, toggle sound, take
 * snapshots, record video, talk back and go full screen. Each onResume runs initLorreno, which
 * initialises LorrenoBusiness and fetches an open id and sub-account token when either is missing.
 * It then runs loadDeviceInfo, and startPlay opens the real-time stream in playWindow; onPause
 * stops the stream and any talk. SDK callbacks in eventListener and TalkListener post view work to
 * mainHandler and move playState (0 connecting, 1 playing, 2 failed) and talkState. Most buttons
 * act only while playState is 1, and stopPlay is the shared teardown that startPlay calls before
 * every restart.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import androidx.core.content.PermissionChecker;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.entity.AccessTokenBean;
import com.lorreno.api.entity.DeviceInfoBean;
import com.lorreno.api.entity.SubAccountBean;
import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;
import com.lorreno.opensdk.media.LCOpenSDK_ParamTalk;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LCOpenSDK_Talk;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.StoragePaths;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class K5LockDetailActivity extends BaseActivity {
    /**
     * Talk lifecycle: startTalk sets talk_opening before the SDK answers, TalkListener moves it to
     * talk_open when the open succeeds, and stopTalk returns it to talk_close from either state.
     */
    private enum TalkState {
        talk_close,
        talk_opening,
        talk_open
    }

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private View connectInfoLayout;
    private TextView speedText;
    private TextView statusText;
    private FrameLayout playContainer;
    /**
     * Shown in place of bottomButtons while a recording runs; startRecording's caller and
     * stopRecording swap the two.
     */
    private View recordingLayout;
    private View bottomButtons;
    private View definitionButton;
    private View voiceButton;
    private View captureButton;
    private View recordButton;
    private View stopRecordButton;
    private View speakButton;
    private View fullScreenButton;
    private View exitFullScreenButton;
    private ImageView voiceIcon;
    private ImageView speakIcon;
    private TextView timerView;

    /**
     * Looked up in the application device cache by deviceId; onEvent re-reads it on every device
     * event and finishes the activity once it is gone from the cache.
     */
    private Device device;
    private String deviceId;

    /**
     * Owns the video surface inside playContainer; it is initialised in initView and released in
     * onDestroy, and the stream, audio, snapshot and record calls all go through it.
     */
    protected LCOpenSDK_PlayWindow playWindow = new LCOpenSDK_PlayWindow();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by loadDeviceInfo; startPlay and startTalk read its deviceId, playToken, channels and
     * catalog, so both run only after a device-info load has stored it.
     */
    private DeviceInfoBean deviceInfo;    //设备信息
    /**
     * Parsed from the checked channel's channelId string in loadDeviceInfo and passed to the
     * real-time stream parameters; it keeps its previous value when that string is empty.
     */
    private int channelId;

    /**
     * True from onPlayBegan until stopPlay; recording, talking and sound all require it.
     */
    private boolean isPlaying = false;
    /**
     * Mirrors whether the SDK audio is on; it changes only when playAudio or stopAudio returns
     * success, and stopPlay turns audio off before stopping the stream.
     */
    private boolean audioOn = false;
    private boolean isRecording = false;
    private int definitionMode = 0;    // 0: 高清；1：标清。
    /**
     * Last value given to updateStatusView: 0 connecting, 1 playing, 2 failed. Definition, sound,
     * talk and capture clicks are ignored unless it is 1.
     */
    private int playState;
    private TalkState talkState = TalkState.talk_close;

    /**
     * Byte count added up by onReceiveData and read and reset to zero by speedUpdater each second,
     * so it holds only the data received since the last speed update.
     */
    private long receivedBytes = 0;

    /**
     * Receives player events from playWindow. Play start and failures are turned into view changes
     * through mainHandler, so views are only touched on the main looper whichever thread calls in.
     */
    protected LCOpenSDK_EventListener eventListener = new LCOpenSDK_EventListener() {
        @Override
        public void onPlayBegan(int i) {
            Logger2.debug(className, "index : " + i + "onPlayBegan --------");
            // Set before the timer and the posted view update so that clicks handled after this
            // point already see the stream as playing.
            isPlaying = true;
            startSpeedTimer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatusView(1); //正常播放
                }
            });
        }

        // Only the result type in i1 and the code in s decide what happens. Type 99 always fails.
        // Type 5 fails for any code except "1000" and "0". Type 0 fails for codes "1", "3" and
        // "7". Every failure stops playback and shows the failed state; all other combinations are
        // ignored.
        @Override
        public void onPlayerResult(int i, String s, int i1) {
            Logger2.debug(className, "index : " + i + "  code : " + s + " type : " + i1);
            if (i1 == 99) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay(-1);
                        updateStatusView(2); //连接失败
                    }
                });
            } else if (i1 == 5) {
                if (!s.equals("1000") && !s.equals("0")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlay(-1);
                            updateStatusView(2); //连接失败
                        }
                    });
                }
            } else if (i1 == 0) {
                if (s.equals("1")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlay(-1);
                            updateStatusView(2); //连接失败
                        }
                    });
                } else if (s.equals("3")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlay(-1);
                            updateStatusView(2); //连接失败
                        }
                    });
                } else if (s.equals("7")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlay(-1);
                            updateStatusView(2); //连接失败
                        }
                    });
                }
            }
        }

        // Adds the byte count of each received chunk to receivedBytes, which feeds the speed
        // label.
        @Override
        public void onReceiveData(int i, int i1) {
            receivedBytes += i1;
        }

        @Override
        public void onStreamCallback(int i, byte[] bytes, int len) {
        }

        @Override
        public boolean onSlipBegin(int i, Direction direction, float v, float v1) {
            return true;
        }

        @Override
        public void onSlipEnd(int i, Direction direction, float v, float v1) {

        }

        @Override
        public void onSlipping(int i, Direction direction, float v, float v1, float v2, float v3) {

        }

        @Override
        public void onWindowDBClick(int i, float v, float v1) {

        }

        @Override
        public void onWindowLongPressBegin(int i, Direction direction, float v, float v1) {

        }

        @Override
        public void onWindowLongPressEnd(int i) {

        }

        @Override
        public void onZoomEnd(int i, ZoomType zoomType) {

        }

        @Override
        public void onZooming(int i, float v) {

        }
    };
    /**
     * Time pattern used for snapshot and recording file names, so each file in a device folder is
     * named after the moment it was taken.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault());
    /**
     * Set by startRecording and later read by stopRecording for the saved-path toast and the media
     * scan.
     */
    String recordPath = null;

    @SuppressLint("SourceLockedOrientationActivity")
    private void setPortrait() {
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setLandscape() {
        //强制为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Applies the full-screen layout in landscape and the normal layout otherwise. Landscape sets
     * FLAG_FULLSCREEN, no-limits layout and keep-screen-on, hides the title and bottom buttons,
     * shows the exit button and stretches the player. Portrait clears these flags, restores the
     * controls and sizes the player from the screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            titleView.setVisibility(View.GONE);
            exitFullScreenButton.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.GONE);

            // The player container must sit in a FrameLayout for this cast to work; both branches
            // resize it through the same params object.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playContainer.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playContainer.setLayoutParams(params);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            titleView.setVisibility(View.VISIBLE);
            exitFullScreenButton.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playContainer.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int w = dm.widthPixels;
            params.width = w;
            // Keeps a 16:9 player in portrait; for example a 1080-pixel-wide screen gives 1080 * 9
            // / 16 = 607 pixels of height after integer division.
            params.height = w * 9 / 16;
            playContainer.setLayoutParams(params);
        }
    }

    /**
     * In landscape, Back only returns to portrait and the activity stays open; a second Back in
     * portrait leaves through the normal path.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPortrait();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_k5_lock;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .enableBack(this)
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(K5LockDetailActivity.this, LorrenoMoreActivity.class);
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
        playContainer = findViewById(R.id.layout_play_content);
        recordingLayout = findViewById(R.id.layout_recording_video);
        bottomButtons = findViewById(R.id.layout_bottom_buttons);
        definitionButton = findViewById(R.id.btn_definition);
        definitionButton.setOnClickListener(this);
        voiceButton = findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);
        captureButton = findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        recordButton = findViewById(R.id.btn_record_video);
        recordButton.setOnClickListener(this);
        stopRecordButton = findViewById(R.id.btn_stop_record_video);
        stopRecordButton.setOnClickListener(this);
        speakButton = findViewById(R.id.btn_speak);
        speakButton.setOnClickListener(this);
        fullScreenButton = findViewById(R.id.btn_full_screen);
        fullScreenButton.setOnClickListener(this);
        exitFullScreenButton = findViewById(R.id.btn_exit_fullscreen);
        exitFullScreenButton.setOnClickListener(this);
        definitionText = this.findViewById(R.id.tv_definition);
        voiceIcon = this.findViewById(R.id.iv_voice);
        speakIcon = this.findViewById(R.id.iv_speak);
        timerView = this.findViewById(R.id.tv_timer);

        // The play window and its listener are set up before the device lookup, so they exist even
        // when the activity finishes at once; onDestroy uninitialises them in that case too.
        playWindow.initPlayWindow(this, playContainer, 0, true);
        playWindow.setWindowListener(eventListener);

        // deviceId must be present in the device cache. If it is missing, the activity finishes
        // before any player or permission work starts. onResume still runs initLorreno, though.
        deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
        } else {
            // RECORD_AUDIO is asked for up front because the talk feature later sends microphone
            // audio through LCOpenSDK_Talk.
            requestAudioPermission();
            updateStatusView(0);
            refreshDeviceStatus();
        }
    }

    /**
     * Reused by timerUpdater each second to build the elapsed-time text without allocating a new
     * builder.
     */
    private final StringBuilder timerBuilder = new StringBuilder();

    /**
     * Records the state in playState and sets the overlay: 0 shows the overlay with the connecting
     * text, 1 hides it, 2 shows it with the failure text. Any other value still updates playState
     * but leaves the views as they are.
     */
    private void updateStatusView(int state) {
        playState = state;
        if (state == 0) {
            connectInfoLayout.setVisibility(View.VISIBLE);
            statusText.setText("正在连接视频，请稍后…");
        } else if (state == 1) {
            connectInfoLayout.setVisibility(View.GONE);
        } else if (state == 2) {
            connectInfoLayout.setVisibility(View.VISIBLE);
            statusText.setText("连接失败，请重试");
        }
    }

    /**
     * Saves a JPEG of the current frame into a per-device folder under the pictures directory,
     * creating the folder first; if the folder cannot be created a toast is shown and nothing is
     * captured.
     */
    private void capturePicture() {
        String picPath = StoragePaths.getPicturesDir() + "/" + deviceId;
        File folder = new File(picPath);
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) {
                ToastUtil.showToast("存储空间不足，抓拍失败");
                return;
            }
        }
        String fileName = dateFormat.format(System.currentTimeMillis()) + ".jpg";
        String path = picPath + "/" + fileName;

        // The SDK signals success with a return value of 0; any other value is reported as a
        // failed capture.
        int ret = playWindow.snapShot(path);
        if (ret == 0) {
            ToastUtil.showToast("已保存到抓拍记录 " + path);
        } else {
            ToastUtil.showToast("抓拍失败");
        }
    }

    private void requestAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    /**
     * The first speed update runs one second later, so the first measured interval is about 1000
     * ms of data counted since onPlayBegan.
     */
    private void startSpeedTimer() {
        speedTimestamp = System.currentTimeMillis();
        mainHandler.postDelayed(speedUpdater, 1000);
    }

    private void startTimer() {
        // Posted with no delay, so the label shows 00:00:00 at once and timerUpdater then
        // reschedules itself each second.
        timerStart = System.currentTimeMillis();
        mainHandler.post(timerUpdater);
    }

    private void stopSpeedTimer() {
        // Resetting the count here means a restarted stream does not carry over bytes from the
        // previous one.
        receivedBytes = 0;
        mainHandler.removeCallbacks(speedUpdater);
    }

    private void stopTimer() {
        mainHandler.removeCallbacks(timerUpdater);
    }

    private long speedTimestamp;
    /**
     * Runs every second on the main looper while playing. It turns the bytes received since the
     * last run and the elapsed milliseconds into a rate, resets both counters and reschedules
     * itself until stopSpeedTimer removes it.
     */
    private Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long time = now - speedTimestamp;
            //计算kb/s
            int rate = (int) (receivedBytes * 1000 / time / 8);
            receivedBytes = 0;
            speedTimestamp = now;
            // The rate is split into hundreds and remainder for the label; for example 80000 bytes
            // over 1000 ms gives 80000 * 1000 / 1000 / 8 = 10000, shown as "100.0KB/S".
            int i1 = rate / 100;
            int i2 = rate % 100;
            speedText.setText(String.format(Locale.getDefault(), "%d.%dKB/S", i1, i2));
            mainHandler.postDelayed(this, 1000);
        }
    };

    private long timerStart;
    /**
     * Shows the time elapsed since timerStart as hh:mm:ss and reschedules itself every second
     * until stopTimer removes it.
     */
    private Runnable timerUpdater = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long time = now - timerStart;
            // Worked example: 3725000 ms gives 3725 seconds, 1 hour, leaving 125 seconds, 2
            // minutes, leaving 5 seconds, shown as "01:02:05". Each part below 10 gets a leading
            // zero.
            int secs = (int) (time / 1000);
            int hours = secs / (60 * 60);
            secs = secs - hours * 60 * 60;
            int minutes = secs / 60;
            secs = secs - minutes * 60;
            timerBuilder.setLength(0);
            if (hours < 10) {
                timerBuilder.append("0");
            }
            timerBuilder.append(hours);
            timerBuilder.append(":");
            if (minutes < 10) {
                timerBuilder.append("0");
            }
            timerBuilder.append(minutes);
            timerBuilder.append(":");
            if (secs < 10) {
                timerBuilder.append("0");
            }
            timerBuilder.append(secs);
            timerView.setText(timerBuilder.toString());
            mainHandler.postDelayed(this, 1000);
        }
    };

    private TextView definitionText;
    @Override
    public void onClickView(View v) {
        if (v == definitionButton) {
            if (playState == 1) {
                // A talk that is still opening is stopped before the stream is restarted with the
                // new definition; a talk already in talk_open is not touched here.
                if (talkState == TalkState.talk_opening) {
                    stopTalk();
                }
                if (definitionMode == 0) {
                    definitionMode = 1;
                    definitionText.setText("标清");
                } else if (definitionMode == 1) {
                    definitionMode = 0;
                    definitionText.setText("高清");
                } else {
                    return;
                }
                // Changing definition restarts the stream: the overlay returns to connecting and
                // startPlay tears down the old stream before opening one with the new
                // definitionMode.
                updateStatusView(0);
                startPlay();
            }
        } else if (v == voiceButton) {
            if (playState == 1) {
                // Sound may only change while no talk is open or opening and the stream is
                // playing; startTalk also disables voiceButton for the same reason.
                if (talkState == TalkState.talk_close && isPlaying) {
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
                } else {
                    ToastUtil.showToast("缓冲或对讲中，无法开启声音");
                }
            }
        } else if (v == speakButton) {
            if (playState == 1) {
                //通话
                if (talkState == TalkState.talk_open || talkState == TalkState.talk_opening) {
                    stopTalk();
                } else if (talkState == TalkState.talk_close) {
                    startTalk();
                }
            }
        } else if (v == fullScreenButton) {
            setLandscape();
        } else if (v == exitFullScreenButton) {
            setPortrait();
        } else if (v == captureButton) {
            //抓拍
            if (playState == 1) {
                capturePicture();
            }
        } else if (v == recordButton) {
            // The record button toggles: a successful startRecording swaps the bottom buttons for
            // the recording layout and starts the elapsed-time label.
            if (isRecording) {
                stopRecording();
            } else {
                if (startRecording()) {
                    isRecording = true;
                    bottomButtons.setVisibility(View.GONE);
                    recordingLayout.setVisibility(View.VISIBLE);
                    startTimer();
                }
            }
        } else if (v == stopRecordButton) {
            // The stop button in the recording layout only ends an active recording and does
            // nothing otherwise.
            if (!isRecording) {
                return;
            }
            stopRecording();
        }
    }

    /**
     * Shows the device alias as the title and picks the offline or device layout from the cached
     * device's online flag.
     */
    private void refreshDeviceStatus() {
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
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // No device means initView already finished the activity, so events are ignored.
        if (device == null)
            return;
        // The cached Device instance can be replaced, so it is fetched again by id before use.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 1 refreshes only when the event names this same device and falls through to the
        // refresh of action 0; action 0 always refreshes. Other actions do nothing beyond the
        // re-read above.
        switch (event.action) {
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    break;
                }
            case 0:
                refreshDeviceStatus();
                break;
        }
    }

    private void initLorreno() {
        // Runs on every onResume. The chain goes SDK init, then, when the open id or sub token is
        // empty, getOpenIdByAccount followed by subAccountToken, and finally loadDeviceInfo. A
        // failure at any step shows the message and the failed state.
        updateStatusView(0);
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onFailed(String msg) {
                ToastUtil.showToast(msg);
                updateStatusView(2);
            }

            @Override
            public void onSuccess() {
                // Both values are needed for the stream and talk parameters; when both are already
                // set the account lookup is skipped and device info is loaded at once.
                if (TextUtils.isEmpty(LorrenoBusiness.getInstance().openid) || TextUtils.isEmpty(LorrenoBusiness.getInstance().subAccessToken)) {
                    String accountId = AppPrefs.getInstance().getCurrentAccountId();
                    LorrenoBusiness.getInstance().getOpenIdByAccount(accountId, new LorrenoApiListener<SubAccountBean>() {
                        @Override
                        public void onSuccess(SubAccountBean data) {
                            LorrenoBusiness.getInstance().subAccountToken(new LorrenoApiListener<AccessTokenBean>() {
                                @Override
                                public void onSuccess(AccessTokenBean data) {
                                    loadDeviceInfo();
                                }

                                @Override
                                public void onFail(String errorNo, String msg) {
                                    ToastUtil.showToast(msg);
                                    updateStatusView(2);
                                }
                            });
                        }

                        @Override
                        public void onFail(String errorNo, String msg) {
                            ToastUtil.showToast(msg);
                            updateStatusView(2);
                        }
                    });
                } else {
                    loadDeviceInfo();
                }
            }
        });
    }

    /**
     * 加载设备信息
     */
    private void loadDeviceInfo() {
        // Fetches device info for deviceId and stores it in deviceInfo. It takes the channel id
        // from the checked channel and starts playing only when the status is "online". Null data,
        // any other status or a failed request end in the failed state.
        LorrenoBusiness.getInstance().subAccountDeviceInfo(deviceId, new LorrenoApiListener<DeviceInfoBean>() {
            @Override
            public void onSuccess(DeviceInfoBean data) {
                deviceInfo = data;
                if (data != null) {
                    if (deviceInfo.channels.size() > 0) {
                        // checkedChannel indexes the channel list; an empty channelId string
                        // leaves channelId unchanged.
                        String channelIdStr = deviceInfo.channels.get(deviceInfo.checkedChannel).channelId;
                        if (!TextUtils.isEmpty(channelIdStr)) {
                            channelId = Integer.parseInt(channelIdStr);
                        }
                    }
                    if ("online".equals(deviceInfo.status)) {
                        startPlay();
                        return;
                    }
                }
                updateStatusView(2);
            }

            @Override
            public void onFail(String errorNo, String msg) {
                ToastUtil.showToast(msg);
                updateStatusView(2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLorreno();
    }

    @Override
    protected void onPause() {
        // Stopping the stream here also ends any recording and turns sound off, because stopPlay
        // handles both.
        stopPlay(-1);
        // Talk is stopped here whether it is open or still in talk_opening.
        if (talkState == TalkState.talk_open || talkState == TalkState.talk_opening) {
            stopTalk();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the play window set up in initView; it runs even when the activity finished
        // early for a missing device.
        playWindow.uninitPlayWindow();
        super.onDestroy();
    }

    // 开启音频
    public boolean playAudio() {
        // A return value of 0 from the SDK counts as success; the caller changes audioOn only in
        // that case.
        int ret = playWindow.playAudio();
        return ret == 0;
    }

    // 停止音频
    public boolean stopAudio() {
        // Same success rule as playAudio; stopPlay calls this and sets audioOn to false without
        // checking the result.
        int ret = playWindow.stopAudio();
        return ret == 0;
    }

    //开始播放
    public void startPlay() {
        // The current stream is stopped first, so a restart from the definition button or
        // loadDeviceInfo begins from a clean state. The real-time parameters use the sub-account
        // token, deviceInfo's id and play token, channelId and definitionMode, with deviceId
        // passed again as uuid.
        stopPlay(-1);
        String uuid = deviceId;
        //开启实时预览
        LCOpenSDK_ParamReal real = new LCOpenSDK_ParamReal(LorrenoBusiness.getInstance().subAccessToken,
                deviceInfo.deviceId, channelId, uuid, deviceInfo.playToken, definitionMode, true, true);
        playWindow.playRtspReal(real);
    }

    //开始录像
    public boolean startRecording() {
        // Recording is only possible while a stream is playing. It writes an MP4 named by
        // dateFormat into a per-device folder under the movies directory and returns true only if
        // the SDK start call returns 0.
        if (!isPlaying) {
            return false;
        }

        String name = StoragePaths.getMoviesDir() + "/" + deviceId;
        File folder = new File(name);
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) {
                ToastUtil.showToast("存储空间不足，录像失败");
                return false;
            }
        }
        String fileName = dateFormat.format(System.currentTimeMillis()) + ".mp4";
        recordPath = name + "/" + fileName;

        // Any nonzero return is treated as failure, and then the caller leaves isRecording false
        // and the bottom buttons visible.
        int r_ret = playWindow.startRecord(recordPath, 1, Integer.MAX_VALUE);
        if (r_ret != 0) {
            ToastUtil.showToast("录像失败");
            return false;
        }
        return true;
    }

    //开始对讲
    public void startTalk() {
        // Talk needs a playing stream. The state moves to talk_opening and the voice button is
        // disabled before the SDK call, and TalkListener finishes the transition when the result
        // arrives.
        if (!isPlaying) {
            ToastUtil.showToast("对讲打开失败");
            return;
        }
        speakIcon.setImageResource(R.mipmap.icon_lorreno_play_speak_on);
        talkState = TalkState.talk_opening;
        voiceButton.setEnabled(false); //开启对讲时不能打开声音
        LCOpenSDK_Talk.setListener(new TalkListener());
        // -1 is used as the channel for every device except an NVR with channels, which takes the
        // parsed id of its checked channel.
        int chId = -1;

        if (deviceInfo.channels.size() >= 1 && "NVR".equals(deviceInfo.catalog)) {
            if (deviceInfo.channels.get(deviceInfo.checkedChannel).channelId == null ||
                    "".equals(deviceInfo.channels.get(deviceInfo.checkedChannel).channelId)) {
                // An NVR with a missing channel id undoes the opening state through stopTalk
                // before returning, so the speak icon and voice button are restored.
                stopTalk();
                Logger.e(className, "server returned NVR device channelId is null or empty charators");
                return;
            }
            chId = Integer.parseInt(deviceInfo.channels.get(deviceInfo.checkedChannel).channelId);
            Logger.d(className, "deviceCatalog = " + deviceInfo.catalog + ", routing device talk...");
        }

        Logger.d(className, "playTalk, channelId = " + chId);
        LCOpenSDK_Talk.playTalk(new LCOpenSDK_ParamTalk(LorrenoBusiness.getInstance().subAccessToken, deviceInfo.deviceId,
                chId, deviceInfo.deviceId, deviceInfo.playToken, true));
    }

    //停止播放
    public void stopPlay(int channelId) {
        // Shared teardown used by startPlay, onPause and the failure paths. It stops the speed
        // label, ends an active recording with its save toast and scan, turns audio off and resets
        // the icon, then stops the stream and clears isPlaying.
        stopSpeedTimer();
        if (isRecording) {
            stopRecording();
        }
        if (audioOn) {
            stopAudio();
            audioOn = false;
            voiceIcon.setImageResource(R.mipmap.icon_eques_play_mute);
        }
        playWindow.stopRtspReal(true);
        isPlaying = false;
    }

    //停止录像
    public void stopRecording() {
        // Stops the SDK recording and clears isRecording. It then stops the timer, restores the
        // bottom buttons and asks the media scanner to index recordPath so the file shows up in
        // galleries.
        playWindow.stopRecord();
        isRecording = false;

        ToastUtil.showToast( "已保存到录像记录 " + recordPath);
        stopTimer();
        recordingLayout.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.VISIBLE);
        MediaScannerConnection.scanFile(this, new String[]{recordPath}, null, null);
    }

    //停止对讲
    public void stopTalk() {
        // Resets every part of the talk state that startTalk changed: icon, SDK talk session,
        // listener, talkState and the voice button. It is safe to call from either the opening or
        // the open state.
        speakIcon.setImageResource(R.mipmap.icon_lorreno_play_speak_off);
        LCOpenSDK_Talk.stopTalk();
        LCOpenSDK_Talk.setListener(null);
        talkState = TalkState.talk_close;
        voiceButton.setEnabled(true);
    }

    /**
     * Receives talk results from LCOpenSDK_Talk while a session opens; it is set in startTalk and
     * cleared in stopTalk.
     */
    class TalkListener extends LCOpenSDK_TalkerListener {

        @Override
        public void onAudioRecord(byte[] audioData, int dataType, int encodeType, int sampleBit, int sampleRate) {
        }

        @Override
        public void onTalkPlayReady() {
        }

        @Override
        public void onTalkResult(String streamID, int errorType) {
            // Error type 99 or stream id "-1000", "0", "1" or "3" counts as a failed open and is
            // undone on the main looper; id "4" counts as success, and other ids are ignored.
            if (errorType == 99 || streamID.equals("-1000") || streamID.equals("0") || streamID.equals("1") || streamID.equals("3")) {
                // 打开对讲失败
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("对讲打开失败");
                        stopTalk();
                    }
                });
            } else if (streamID.equals("4")) {
                // 打开对讲成功
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast( "已开启对讲");
                    }
                });
                // Unlike the toast, this state change happens directly on the callback's thread
                // rather than through mainHandler.
                talkState = TalkState.talk_open;
            }
        }

        @Override
        public void onAudioReceive(byte[] bytes, int i, int i1, int i2, int i3) {
            // Passes received audio to the base listener's own handling without any local
            // processing.
            super.onAudioReceive(bytes, i, i1, i2, i3);
        }
    }
}
