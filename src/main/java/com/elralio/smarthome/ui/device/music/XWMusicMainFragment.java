/*
 * Shows what one music device is playing and controls it. initData finds the device by the host
 * intent's deviceId, and updateView draws the offline state, track, like icon and play icon from
 * the MusicData cached on device.cacheData. getDeviceData fills that cache from getPlayerInfo.
 * Play, pause, like and seek go through MusicApiUnit, and each success callback edits the cached
 * PlayerInfoBean or Music and then posts an event. The matching EventBus handler redraws, so that
 * cache is the state shared by callbacks, timer and view. While playing, a Timer advances
 * playProgress from wall-clock time and moves the seek bar.
 */
package com.elralio.smarthome.ui.device.music;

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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.MusicApiUnit;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.music.MusicEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.ui.device.music.data.MusicData;

import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XWMusicMainFragment extends BaseStackFragment {

    private View layout_offline;
    private ImageView iv_play;
    private ImageView iv_like;
    private ImageView iv_music_image;
    private TextView tv_music_name;
    private TextView tv_music_description;
    private View layout_bottom;
    private SeekBar seekBar;
    private View layout_device;

    private Device device;
    /**
     * Play position when the progress timer was last started, in the unit of musicTime;
     * ProgressTimerTask adds elapsed milliseconds to it, so both are treated as milliseconds.
     */
    public int initMusicProgress;
    public int mMusicTime;
    private Timer progressTimer;
    /**
     * Wall-clock time in ms at which the current progress timer started; elapsed time is measured
     * from here rather than counted per tick.
     */
    private long startTime;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_main;
    }

    @Override
    public void initView() {
        layout_offline = rootView.findViewById(R.id.layout_offline);
        layout_device = rootView.findViewById(R.id.layout_device);
        iv_music_image = rootView.findViewById(R.id.iv_music_image);
        tv_music_name = rootView.findViewById(R.id.tv_music_name);
        tv_music_description = rootView.findViewById(R.id.tv_music_description);
        iv_play = rootView.findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        iv_like = rootView.findViewById(R.id.iv_like);
        iv_like.setOnClickListener(this);
        layout_bottom = rootView.findViewById(R.id.layout_bottom);
        layout_bottom.setOnClickListener(this);
        seekBar = rootView.findViewById(R.id.seekBar);
        // The bar is scaled to per-mille of the track, so progress 0..1000 maps linearly onto
        // 0..musicTime in both directions.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Seeking only acts when the drag ends, and only if a track is cached; with no
                // cache or no music the drag changes nothing on the device.
                final MusicData cacheData = (MusicData) device.cacheData;
                if (cacheData != null) {
                    final PlayerInfoBean playerInfoBean = cacheData.playerInfo;
                    if (playerInfoBean != null && playerInfoBean.music != null) {
                        // Example: progress 250 on a 200000 track gives 250 * 200000 / 1000 =
                        // 50000, a quarter of the way in. The multiplication happens before the
                        // division, so precision is kept; the product is computed as a long.
                        final int playProgress = (int) ((long) seekBar.getProgress() * playerInfoBean.music.musicTime / 1000);
                        MusicApiUnit.getInstance().modifyPlayerPlayProgress(device.deviceId, playProgress, new CommonApiListener<Object>() {
                            @Override
                            public void onSuccess(Object bean) {
                                // The cache is updated only after the device accepts the new
                                // position. The DeviceEvent then reaches onEvent, and updateView
                                // restarts the timer from this value.
                                playerInfoBean.playProgress = playProgress;
                                EventBus.getDefault().post(new DeviceEvent(1, device));
                            }

                            @Override
                            public void onFail(int code, String msg) {

                            }
                        });
                    }
                }
            }
        });
        // Runs once after the first layout pass, when real heights are known. The bottom margin is
        // layout_bottom's height minus half the seek bar's height; for a 120 px bar and a 40 px
        // seek bar that gives 100.
        layout_bottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
                layoutParams.bottomMargin = layout_bottom.getHeight() - seekBar.getHeight() / 2;
                seekBar.setLayoutParams(layoutParams);
                // Removing the listener keeps later layout passes from resetting the margin again.
                layout_bottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // On recreation the existing child is reused, so a second manager is not loaded into
        // layout_container.
        BaseStackFragment fragment = findChildFragment(XWMusicManagerFragment.class);
        if (fragment == null) {
            fragment = new XWMusicManagerFragment();
            loadRootFragment(R.id.layout_container,fragment);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        Intent intent = fragmentManager.getIntent();
        // The device id comes from the host activity's intent, not from this fragment's arguments.
        String deviceId = intent.getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An unknown id finishes the whole host activity, and the return keeps updateView from
        // dereferencing a null device.
        if (device == null) {
            fragmentManager.finish();
            return;
        }
        // Cached state is drawn at once; getDeviceData later posts a DeviceEvent that redraws with
        // fresh server data.
        updateView();
        getDeviceData();
    }

    @Override
    public void onClickView(View v) {
        if (v == layout_bottom) {
            BaseStackFragment fragment = findFragment(XWMusicPlayerFragment.class);
            if (fragment == null) {
                fragment = new XWMusicPlayerFragment();
            }
            // SINGLETASK with the found instance brings an existing player screen forward instead
            // of stacking a new one.
            start(fragment, ISupportFragment.SINGLETASK);
        } else if (v == iv_play) {
            final MusicData cacheData = (MusicData) device.cacheData;
            if (cacheData != null) {
                PlayerInfoBean playerInfoBean = cacheData.playerInfo;
                if (playerInfoBean != null) {
                    // Status 0 and 2 count as stopped, and any other value counts as playing, so
                    // the same tap toggles. updateView uses the same test to pick the icon.
                    if (playerInfoBean.playStatus != 0 && playerInfoBean.playStatus != 2) {  //播放中
                        MusicApiUnit.getInstance().musicPause(device.deviceId, new CommonApiListener<Object>() {
                            @Override
                            public void onSuccess(Object bean) {
                                // Setting status 0 makes the redraw show the play icon. Since the
                                // status is no longer 1, updateView does not restart the timer.
                                stopMusicProgressTimer();
                                MusicData cacheData = (MusicData) device.cacheData;
                                if (cacheData != null) {
                                    PlayerInfoBean playerInfoBean = cacheData.playerInfo;
                                    if (playerInfoBean != null && playerInfoBean.music != null) {
                                        playerInfoBean.playStatus = 0;
                                        EventBus.getDefault().post(new DeviceEvent(1, device));
                                    }
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtil.showToast(msg);
                            }
                        });
                    } else {
                        MusicApiUnit.getInstance().musicPlay(device.deviceId, null, new CommonApiListener<PlayerInfoBean>() {
                            @Override
                            public void onSuccess(PlayerInfoBean playerInfoBean) {
                                MusicData cacheData = (MusicData) device.cacheData;
                                if (cacheData == null) {
                                    cacheData = new MusicData();
                                    device.cacheData = cacheData;
                                }
                                // A response that carries a track replaces the whole player info.
                                // Without one, the old track is kept and marked playing (1), so
                                // updateView restarts the timer from the stored playProgress.
                                if (playerInfoBean.music != null) {
                                    cacheData.playerInfo = playerInfoBean;
                                } else {
                                    if (cacheData.playerInfo != null) {
                                        cacheData.playerInfo.playStatus = 1;
                                    }
                                }
                                EventBus.getDefault().post(new DeviceEvent(1, device));
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtil.showToast(msg);
                            }
                        });
                    }
                }
            }
        } else if (v == iv_like) {
            final Music music = getCurrentMusic();
            if (music != null) {
                // The flag is captured before the request; the device is sent 0 to unlike and 1 to
                // like. Local state flips only on success, and MusicEvent action 0 lets
                // onEvent(MusicEvent) repaint the like icon.
                final boolean finalIsFavorite = music.favorite;
                MusicApiUnit.getInstance().musicLike(device.deviceId, music.musicId, finalIsFavorite ? 0 : 1, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        music.favorite = !finalIsFavorite;
                        EventBus.getDefault().post(new MusicEvent(0, music));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showToast(msg);
                    }
                });
            }
        }
    }

    /**
     * Returns null when there is no cache, no player info or no current track.
     */
    private Music getCurrentMusic() {
        MusicData cacheData = (MusicData) device.cacheData;
        Music music = null;
        if (cacheData != null) {
            PlayerInfoBean playerInfoBean = cacheData.playerInfo;
            if (playerInfoBean != null) {
                music = playerInfoBean.music;
            }
        }
        return music;
    }

    @Override
    public void onDestroy() {
        stopMusicProgressTimer();
        seekBar.removeCallbacks(null);
        super.onDestroy();
    }

    /**
     * Replaces the whole cached player info with the server's, creating MusicData on first load. A
     * failure leaves the cache and the view as they were.
     */
    private void getDeviceData() {
        MusicApiUnit.getInstance().getPlayerInfo(device.deviceId, new CommonApiListener<PlayerInfoBean>() {
            @Override
            public void onSuccess(PlayerInfoBean playerInfoBean) {
                MusicData cacheData = (MusicData) device.cacheData;
                if (cacheData == null) {
                    cacheData = new MusicData();
                    device.cacheData = cacheData;
                }
                cacheData.playerInfo = playerInfoBean;
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Called for every relevant DeviceEvent. Visibility follows isOnLine, and everything else is
     * drawn only from the cache, so nothing changes when the cache is empty.
     */
    private void updateView() {
        if (device.isOnLine()) {
            layout_offline.setVisibility(View.GONE);
            layout_device.setVisibility(View.VISIBLE);
        } else {
            layout_offline.setVisibility(View.VISIBLE);
            layout_device.setVisibility(View.GONE);
        }
        MusicData cacheData = (MusicData) device.cacheData;
        if (cacheData != null) {
            PlayerInfoBean playerInfo = cacheData.playerInfo;
            if (playerInfo != null) {
                Music music = playerInfo.music;
                if (music != null) {
                    GlideUtil.loadMusicPlayerDiskImage(fragmentManager, music.musicImage, iv_music_image);
                    tv_music_name.setText(music.musicName);
                    tv_music_description.setText(String.format("%s-%s", music.authorName, music.albumName));
                    if (music.favorite) {
                        iv_like.setImageResource(R.mipmap.icon_xwmusic_like_s);
                    } else {
                        iv_like.setImageResource(R.mipmap.icon_xwmusic_like);
                    }
                    // The timer runs only for status exactly 1 with a positive length, which also
                    // keeps the per-mille division safe. Each redraw restarts it from the stored
                    // playProgress, which the task has kept advancing.
                    if (playerInfo.playStatus == 1 && music.musicTime > 0) {
                        startMusicProgressTimer(playerInfo.playProgress, music.musicTime);
                    } else {
                        stopMusicProgressTimer();
                    }
                }
                // This test is broader than the timer test: a status such as 3 shows the pause
                // icon but runs no timer.
                if (playerInfo.playStatus != 0 && playerInfo.playStatus != 2) {
                    iv_play.setImageResource(R.mipmap.icon_xwmusic_pause);
                } else {
                    iv_play.setImageResource(R.mipmap.icon_xwmusic_play);
                }
            }
        }
    }

    /**
     * 播放进度计时器
     */
    class ProgressTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread once a second, so view changes are posted to the seek
         * bar.
         */
        @Override
        public void run() {
            // Progress is recomputed from the start time rather than incremented, so late ticks do
            // not drift. For example, started at 30000 with 5000 ms elapsed, it gives 35000.
            final int duration = (int) (System.currentTimeMillis() - startTime);
            MusicData cacheData = (MusicData) device.cacheData;
            if (cacheData != null) {
                final PlayerInfoBean playerInfoBean = cacheData.playerInfo;
                if (playerInfoBean != null && playerInfoBean.music != null && playerInfoBean.music.musicTime > 0) {
                    playerInfoBean.playProgress = initMusicProgress + duration;
                    // Example: 35000 of a 200000 track gives 1000 * 35000 / 200000 = 175. The long
                    // literal keeps the product from overflowing int.
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            // The animated setProgress overload exists only from API 24 (N), so
                            // older devices jump without animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                seekBar.setProgress((int) (1000L*playerInfoBean.playProgress/playerInfoBean.music.musicTime), true);
                            } else {
                                seekBar.setProgress((int) (1000L*playerInfoBean.playProgress/playerInfoBean.music.musicTime));
                            }
                        }
                    });
                    // Once progress passes the track length, ticking stops and player info is
                    // fetched again 3000 ms later on the seek bar's handler, so the cache and view
                    // take the device's current state.
                    if (playerInfoBean.playProgress > playerInfoBean.music.musicTime) {  //播放完停止
                        stopMusicProgressTimer();
                        seekBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getDeviceData();
                            }
                        }, 3000);
                    }
                }
            }
        }
    }

    /**
     * Any earlier timer is stopped first, so only one task updates progress. The first tick runs
     * immediately (delay 0), then every 1000 ms.
     */
    private void startMusicProgressTimer(int playProgress, int musicTime) {
        stopMusicProgressTimer();
        progressTimer = new Timer();
        this.initMusicProgress = playProgress;
        this.mMusicTime = musicTime;
        startTime = System.currentTimeMillis();
        progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and the next
     * start builds a new Timer.
     */
    private void stopMusicProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is re-read from the cache on every event, since the cached instance may have
        // been replaced or removed; a removed device finishes the activity.
        device = MainApplication.getInstance().getDeviceCache().get(this.device.deviceId);
        if (device == null) {
            fragmentManager.finish();
            return;
        }
        // Action 0 redraws for any device, while action 1 redraws only when the event names this
        // device.
        if (event.action == 0) {
            updateView();
        } else if (event.action == 1) {
            if (event.device!=null && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                updateView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {
        Music currentMusic = getCurrentMusic();
        // Only action 0 for the same musicId is handled, updating just the favorite flag and icon
        // without a full redraw.
        if (currentMusic != null && event.music!=null && TextUtils.equals(currentMusic.musicId, event.music.musicId)) {
            if (event.action == 0) {
                currentMusic.favorite = event.music.favorite;
                if (currentMusic.favorite) {
                    iv_like.setImageResource(R.mipmap.icon_xwmusic_like_s);
                } else {
                    iv_like.setImageResource(R.mipmap.icon_xwmusic_like);
                }
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }
}
