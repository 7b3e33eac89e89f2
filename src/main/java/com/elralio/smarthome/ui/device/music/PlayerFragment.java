/*
 * Drives the background-music player home page for one cached device, showing its online state,
 * the current track, a play/pause button, a like button and a seek bar, and loading
 * MusicManagerFragment into its container. The device's cacheData holds a MusicData whose
 * playerInfo is the shared player state. API callbacks update it and then post a DeviceEvent, and
 * onEvent reacts by calling refreshUi, which redraws from the cache. While a track plays, a Timer
 * estimates progress from the time since the last refresh. When the estimate passes the track
 * length, player info is fetched again after three seconds.
 */
package com.elralio.smarthome.ui.device.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elralio.smarthome.api.MusicApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.music.MusicEvent;
import com.elralio.smarthome.ui.device.music.data.MusicData;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 背景音乐播放器  首页
 */

public class PlayerFragment extends BaseStackFragment {
    private View offlineLayout, deviceLayout, bottomLayout;
    private ImageView musicImage, playButton, likeButton;
    private TextView musicNameText, musicDescText;
    private SeekBar progressBar;
    private Timer progressTimer;
    private Device device;
    /**
     * Playback position when the timer started; each tick adds the elapsed milliseconds to it.
     */
    public int baseProgress;
    public int musicDuration;
    /**
     * Wall-clock time, in milliseconds, at which the current timer started.
     */
    private long startTime;

    /**
     * Returns null when no player info has been fetched yet or when it holds no track.
     */
    private Music getCurrentMusic() {
        MusicData musicData = (MusicData) device.cacheData;
        if (musicData != null && musicData.playerInfo != null)
            return musicData.playerInfo.music;
        return null;
    }

    /**
     * Failures are ignored, leaving the cached state as it was. On success the reply becomes the
     * shared state, and an action-1 event for this device makes onEvent call refreshUi.
     */
    private void fetchPlayerInfo() {
        MusicApi.getInstance().getPlayerInfo(device.deviceId, new ResultCallback<PlayerInfoBean>() {
            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onSuccess(PlayerInfoBean playerInfo) {
                MusicData musicData = (MusicData) device.cacheData;
                if (musicData == null) {
                    musicData = new MusicData();
                    device.cacheData = musicData;
                }
                musicData.playerInfo = playerInfo;
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }
        });
    }

    /**
     * Any earlier timer is cancelled first so only one task updates the bar. The first tick runs
     * at once, then once per second.
     */
    private void startProgressTimer(int playProgress, int musicTime) {
        stopProgressTimer();
        progressTimer = new Timer();
        this.baseProgress = playProgress;
        this.musicDuration = musicTime;
        startTime = System.currentTimeMillis();
        progressTimer.schedule(new PlayProgressTask(), 0, 1000);
    }

    /**
     * Also called from the timer thread when a track ends; cancel lets the running task finish but
     * runs no further ticks.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Each call with a playing track restarts the timer using the cached playProgress as its new
     * base, so every refresh resynchronises the estimate.
     */
    private void refreshUi() {
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }
        MusicData musicData = (MusicData) device.cacheData;
        if (musicData != null && musicData.playerInfo != null) {
            PlayerInfoBean playerInfo = musicData.playerInfo;
            if (playerInfo.music != null) {
                Music music = playerInfo.music;
                GlideUtil.loadImage(fragmentManager, music.musicImage, musicImage, null);
                musicNameText.setText(music.musicName);
                musicDescText.setText(String.format("%s-%s", music.authorName, music.albumName));
                likeButton.setImageResource(music.favorite ? R.mipmap.icon_xwmusic_like_s : R.mipmap.icon_xwmusic_like);
                if (playerInfo.playStatus == 1) {//播放中
                    // A track without a positive length cannot be mapped onto the bar, so no timer
                    // runs for it.
                    if (music.musicTime > 0) {
                        startProgressTimer(playerInfo.playProgress, music.musicTime);
                    } else {
                        stopProgressTimer();
                    }
                } else {
                    stopProgressTimer();
                }
            }
            final int PAUSE = 0;
            final int SUSPEND = 2;
            // Status 0 or 2 shows the play icon; any other status, including 1, shows the pause
            // icon.
            playButton.setImageResource(playerInfo.playStatus == PAUSE || playerInfo.playStatus == SUSPEND ?
                    R.mipmap.icon_xwmusic_play : R.mipmap.icon_xwmusic_pause);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        Activity act = fragmentManager;
        Intent intent = act.getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        // Finishing the activity when the device is gone keeps the later methods from working on a
        // null device.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            act.finish();
            return;
        }
        // Draws whatever is already cached before asking for fresh player info.
        refreshUi();
        fetchPlayerInfo();
    }

    /**
     * Stops the timer so no task keeps updating the bar after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        stopProgressTimer();
        progressBar.removeCallbacks(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is read from the cache again on every event, so this fragment works on the
        // current cached object; if it has been removed, the activity closes.
        Device eventSource = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        this.device = eventSource;
        if (eventSource == null) {
            fragmentManager.finish();
            return;
        }
        switch (event.action) {
            // Action 1 refreshes only when it is about this fragment's device; events for other
            // devices are ignored.
            case 1:
                Device eventDevice = event.device;
                if (eventDevice == null) {
                    break;
                }
                if (TextUtils.equals(eventSource.deviceId, eventDevice.deviceId)) {
                    refreshUi();
                    break;
                }
                break;
            case 0:
                refreshUi();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {
        Music music = getCurrentMusic();
        // Only the track now playing is updated; action 0 carries a new favorite flag, such as the
        // one posted after the like button succeeds.
        if (music != null && event.music != null) {
            if (TextUtils.equals(music.musicId, event.music.musicId)) {
                switch (event.action) {
                    case 0:
                        music.favorite = event.music.favorite;
                        likeButton.setImageResource(music.favorite ? R.mipmap.icon_xwmusic_like_s : R.mipmap.icon_xwmusic_like);
                        break;
                }
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        offlineLayout = rootView.findViewById(R.id.layout_offline);
        deviceLayout = rootView.findViewById(R.id.layout_device);
        musicImage = rootView.findViewById(R.id.iv_music_image);
        musicNameText = rootView.findViewById(R.id.tv_music_name);
        musicDescText = rootView.findViewById(R.id.tv_music_description);
        playButton = rootView.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        likeButton = rootView.findViewById(R.id.iv_like);
        likeButton.setOnClickListener(this);
        bottomLayout = rootView.findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.seekBar);
        // A maximum of 1000 turns the bar into a per-mille scale of the track length.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final MusicData musicData = (MusicData) device.cacheData;
                if (musicData == null || musicData.playerInfo == null || musicData.playerInfo.music == null) {
                    return;
                }
                final PlayerInfoBean playerInfo = musicData.playerInfo;
                // Converts the bar position back into track time; for example, bar 250 of a track
                // with musicTime 240000 gives 60000. The long cast keeps the product from
                // overflowing int.
                int progress = (int) ((long) seekBar.getProgress() * playerInfo.music.musicTime / 1000);
                MusicApi.getInstance().setPlayProgress(device.deviceId, progress, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int i, String s) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The cache is updated only after the device accepts the new position; the
                        // event then restarts the timer from it.
                        playerInfo.playProgress = progress;
                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }
                });
            }
        });
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                // For example, a 120-pixel bottom layout and a 40-pixel bar give a 100-pixel
                // bottom margin, half the bar's height less than the bottom layout's height.
                layoutParams.bottomMargin = bottomLayout.getHeight() - progressBar.getHeight() / 2;
                progressBar.setLayoutParams(layoutParams);
                // Removed after the first pass so the margin is set only once and the layout
                // change from setLayoutParams does not run it again.
                bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        BaseStackFragment fragment = findChildFragment(MusicManagerFragment.class);
        // When the child already exists, for example after the activity is recreated, it is not
        // added a second time.
        if (fragment == null) {
            fragment = new MusicManagerFragment();
            loadRootFragment(R.id.layout_container, fragment);
        }
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onClickView(View v) {
        if (v == bottomLayout) {
            // Reuses a player page already in the stack if there is one; 2 is the request code for
            // the result.
            BaseStackFragment fragment = findFragment(MusicPlayerFragment.class);
            if (fragment == null) {
                fragment = new MusicPlayerFragment();
            }
            startForResult(fragment, 2);
        } else if (v == playButton) {
            final MusicData musicData = (MusicData) device.cacheData;
            if (musicData == null || musicData.playerInfo == null) {
                return;
            }
            final int PAUSE = 0;
            final int SUSPEND = 2;
            final PlayerInfoBean playerInfo = musicData.playerInfo;
            // When paused or suspended, the device is asked to play; otherwise the else branch
            // calls getPlaybackState.
            if (playerInfo.playStatus == PAUSE || playerInfo.playStatus == SUSPEND) {
                MusicApi.getInstance().playMusic(device.deviceId, null, new ResultCallback<PlayerInfoBean>() {
                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtil.showToast(s);
                    }

                    @Override
                    public void onSuccess(PlayerInfoBean playerInfo2) {
                        MusicData musicData2 = (MusicData) device.cacheData;
                        if (musicData2 == null) {
                            musicData2 = new MusicData();
                            device.cacheData = musicData2;
                        }
                        // A reply that holds a track replaces the cached state; a reply without
                        // one keeps the old track and only marks it as playing (status 1).
                        if (playerInfo2.music != null) {
                            musicData2.playerInfo = playerInfo2;
                        } else {
                            if (musicData2.playerInfo != null) {
                                musicData2.playerInfo.playStatus = 1;
                            }
                        }
                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }
                });

            } else {
                MusicApi.getInstance().getPlaybackState(device.deviceId, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtil.showToast(s);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The timer stops at once, but the cached status becomes 0, and the event
                        // is posted, only when a track is cached.
                        stopProgressTimer();
                        MusicData musicData2 = (MusicData) device.cacheData;
                        if (musicData2 != null && musicData2.playerInfo != null && musicData2.playerInfo.music != null) {
                            musicData2.playerInfo.playStatus = 0;
                            EventBus.getDefault().post(new DeviceEvent(1, device));
                        }
                    }
                });
            }
        } else if (v == likeButton) {
            final Music music = getCurrentMusic();
            if (music == null) {
                return;
            }
            // The request sends the opposite flag: favorite true gives 1, and 1 ^ 1 = 0 is sent.
            final int favoriteFlag = music.favorite ? 1 : 0;
            MusicApi.getInstance().operateMusic(device.deviceId, music.musicId, favoriteFlag ^ 1, new ResultCallback<Object>() {
                @Override
                public void onFailure(int i, String s) {
                    ToastUtil.showToast(s);
                }

                @Override
                public void onSuccess(Object o) {
                    // The local flag flips only after success; the MusicEvent then makes onEvent
                    // update the like icon.
                    music.favorite = favoriteFlag == 0;
                    EventBus.getDefault().post(new MusicEvent(0, music));
                }
            });
        }
    }

    /**
     * Runs on the Timer's own thread once per second; view changes are posted to the progress bar
     * so they run on the UI thread.
     */
    class PlayProgressTask extends TimerTask {
        @Override
        public void run() {
            // Milliseconds since startProgressTimer, added to baseProgress so the position is
            // estimated locally rather than read from the device.
            int deltaTime = (int) (System.currentTimeMillis() - startTime);
            MusicData musicData = (MusicData) device.cacheData;
            if (musicData == null || musicData.playerInfo == null || musicData.playerInfo.music == null || musicData.playerInfo.music.musicTime <= 0) {
                return;
            }
            final PlayerInfoBean playerInfo = musicData.playerInfo;
            playerInfo.playProgress = baseProgress + deltaTime;
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // For example, progress 60000 of a track with musicTime 240000 sets the
                        // bar to 250 of 1000; the animated variant exists only from Android N.
                        progressBar.setProgress((int) (playerInfo.playProgress * 1000L / playerInfo.music.musicTime), true);
                    } else {
                        progressBar.setProgress((int) (playerInfo.playProgress * 1000L / playerInfo.music.musicTime));
                    }
                }
            });
            // Once past the end, the estimate stops, and after three seconds the real state is
            // fetched, which may start a new timer for the next track.
            if (playerInfo.playProgress > playerInfo.music.musicTime) {
                stopProgressTimer();
                //曲目播放完成
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchPlayerInfo();
                    }
                }, 3000);
            }
        }
    }
}
