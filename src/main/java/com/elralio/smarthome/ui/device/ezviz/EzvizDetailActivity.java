/*
 * Detail screen for one camera, looked up in the application's device cache by the "deviceId"
 * intent extra. It shows either an offline or an online layout based on the cached device and
 * re-checks that choice when a relevant DeviceEvent arrives on the main thread. The title's more
 * icon opens EzvizMoreActivity for the same id. The full-screen and exit buttons change the
 * requested orientation, and onConfigurationChanged then swaps visibility, window flags and the
 * player size. Back in landscape returns to portrait instead of closing.
 */
package com.elralio.smarthome.ui.device.ezviz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EzvizDetailActivity extends BaseActivity {

    private TitleView titleView;
    private View offlineView;
    private View onlineView;

    private FrameLayout playerContainer;
    private TextView durationText;
    private View landscapeControls;
    private View portraitControls;
    private View bottomControls;

    private SurfaceHolder surfaceHolder = null;
    private Device device;

    /**
     * Main-looper handler on which durationTimer reposts itself every second.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isPlaying = false;
    private boolean isSoundOn = false;
    private boolean isRecording = false;

    private int talkOpeningState = 1;
    private int talkOpenState = 2;

    private enum TalkState {
        talk_close,
        talk_opening,
        talk_open;
    }

    /**
     * Starts at talk_close, the first of the three TalkState values.
     */
    private TalkState talkState = TalkState.talk_close;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmsss", Locale.getDefault());
    String streamUrl = null;

    /**
     * Wall-clock start in milliseconds that durationTimer measures from.
     */
    private long recordStartTime;
    private StringBuilder durationBuilder = new StringBuilder();

    // Updates the elapsed time as HH:mm:ss once per second
    private Runnable durationTimer = new Runnable() {
        @Override
        public void run() {
            // Example: 3725 s elapsed gives hours 1, remainder 125, minutes 2 and seconds 5, shown
            // as 01:02:05. Hours above 99 print with three digits.
            int elapsedSeconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000L);
            int hours = elapsedSeconds / 3600;
            int remainder = elapsedSeconds - hours * 3600;
            int minutes = remainder / 60;
            int seconds = remainder - minutes * 60;
            // The one builder is reused on each tick, so it is cleared first to keep old text from
            // piling up.
            durationBuilder.setLength(0);
            if (hours < 10) {
                durationBuilder.append("0");
            }
            durationBuilder.append(hours);
            durationBuilder.append(":");
            if (minutes < 10) {
                durationBuilder.append("0");
            }
            durationBuilder.append(minutes);
            durationBuilder.append(":");
            if (seconds < 10) {
                durationBuilder.append("0");
            }
            durationBuilder.append(seconds);
            durationText.setText(durationBuilder.toString());
            // Reposts itself, so the timer keeps ticking until the runnable is removed from
            // handler.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_ezviz_play;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .enableBack(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the same id on so the more screen acts on this device.
                        startActivity(new Intent(EzvizDetailActivity.this, EzvizMoreActivity.class)
                                .putExtra("deviceId", device.deviceId));
                    }
                });
        offlineView = findViewById(R.id.layout_offline);
        onlineView = findViewById(R.id.layout_device);
        playerContainer = findViewById(R.id.layout_play_content);
        durationText = findViewById(R.id.tv_timer);
        landscapeControls = findViewById(R.id.btn_exit_fullscreen);
        portraitControls = findViewById(R.id.btn_full_screen);
        bottomControls = findViewById(R.id.layout_bottom_buttons);
        portraitControls.setOnClickListener(this);
        landscapeControls.setOnClickListener(this);

        // An unknown id closes the screen at once. The return keeps refreshDeviceState from
        // dereferencing a null device.
        device = MainApplication.getInstance().getDeviceCache().get(getIntent().getStringExtra("deviceId"));
        if (device == null) {
            finish();
            return;
        }
        refreshDeviceState();
    }

    @Override
    public void onClickView(View view) {
        if (view == portraitControls) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (view == landscapeControls) {
            lockPortrait();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape the back key only leaves full screen; a second press in portrait closes the
        // activity.
        int screenOrientation = getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lockPortrait();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int width = 0;
        int height = 0;
        // Landscape: the window goes full screen and stays awake, only the exit control is
        // visible, and the player fills its parent.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            titleView.setVisibility(View.GONE);
            landscapeControls.setVisibility(View.VISIBLE);
            portraitControls.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);

            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            titleView.setVisibility(View.VISIBLE);
            landscapeControls.setVisibility(View.GONE);
            portraitControls.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);

            // Portrait: the player spans the display width at 16:9. For example, 1080 px wide
            // gives 1080*9/16 = 607 px high after integer division.
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            width = metric.widthPixels;
            height = width * 9/ 16;
        }

        // The container's parent must be a FrameLayout for this cast to hold.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        playerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Delivered on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Re-reads the cache on every event, and the screen closes if the device has been removed
        // from it.
        Device deviceClone = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (deviceClone == null) {
            finish();
            return;
        }
        device = deviceClone;
        // Action 0 always refreshes. Action 1 refreshes only when the event names this device.
        // Other actions only swap in the fresh cache entry.
        switch (event.action) {
            case 0:
                refreshDeviceState();
                break;
            case 1:
                Device remoteDevice = event.device;
                if (remoteDevice != null && TextUtils.equals(device.deviceId, remoteDevice.deviceId)) {
                    refreshDeviceState();
                }
                break;
            default:
                break;
        }
    }

    private void refreshDeviceState() {
        // The title shows the alias, and the online flag decides which of the two layouts is
        // visible while the other is gone.
        titleView.setTitleText(device.getAlias());
        if (device.isOnLine()) {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.VISIBLE);
        } else {
            offlineView.setVisibility(View.VISIBLE);
            onlineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
