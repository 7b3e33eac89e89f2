/*
 * Shows and controls a networked music player for one device taken from the app's device cache,
 * and sends each user action (seek, sound effect, channel volume, play mode, previous/next,
 * play/pause, favorite, sound source) through MusicApiUnit. Successful calls write into the
 * MusicData held in device.cacheData and usually post a DeviceEvent with action 1. This fragment's
 * own main-thread subscriber receives that event and calls updateView, which redraws from the
 * cache and starts or stops a one-second timer that advances the progress locally between server
 * updates. initData calls updateView, which uses the views bound in initView, so initView must run
 * first.
 */
package com.elralio.smarthome.ui.device.music;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.MusicApiUnit;
import com.elralio.smarthome.support.api.bean.music.ChannelInfoBean;
import com.elralio.smarthome.support.api.bean.music.ChannelInfoListBean;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.music.MusicEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.ChooseSoundSourceDialog;
import com.elralio.smarthome.ui.device.music.data.MusicData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XWMusicPlayerFragment extends BaseStackFragment {

    /**
     * The device this screen shows; replaced from the device cache on every DeviceEvent, and its
     * cacheData is cast to MusicData wherever player state is read or written.
     */
    private Device device;

    private View layout_content;
    private ImageView iv_background;
    private TextView tv_title;
    private TextView tv_description;
    private ImageView iv_disk;
    private TextView tv_time_progress;
    private TextView tv_time_total;
    private TextView tv_style;
    private TextView tv_sound_source;
    private SeekBar seekBar;
    private ImageView iv_volume;
    private ImageView iv_mode;
    private ImageView iv_last;
    private ImageView iv_play;
    private ImageView iv_next;
    private ImageView iv_like;

    /**
     * updateView indexes this with soundEffects modulo its length, so effect numbers past the end
     * wrap around instead of throwing.
     */
    private String[] styleStringArray;  // 音效数组

    // 用来显示当前的播放进度
    private Timer progressTimer;
    /**
     * Playback position in milliseconds when the timer was last started; the timer task adds
     * elapsed wall-clock time to it.
     */
    public int initMusicProgress;
    /**
     * Track length in milliseconds recorded when the timer starts.
     */
    public int mMusicTime;
    /**
     * Wall-clock time in milliseconds when the timer started; each tick measures its elapsed time
     * from here.
     */
    private long startTime;

    // 声源选择
    private ChooseSoundSourceDialog chooseSoundSourceDialog;

    /**
     * Runs on the Timer's background thread about once a second. It derives the position from
     * elapsed wall-clock time rather than counting ticks, so late ticks do not drift. It writes
     * the result into the shared cached PlayerInfoBean and posts the view updates to the main
     * thread through seekBar.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // The int cast limits deltaTime to about 24 days of elapsed time, far beyond any track
            // length.
            int deltaTime = (int) (System.currentTimeMillis() - startTime);
            MusicData musicData = (MusicData) device.cacheData;
            if (musicData != null) {
                PlayerInfoBean playerInfo = musicData.playerInfo;
                if (playerInfo != null && playerInfo.music != null && playerInfo.music.musicTime > 0) {
                    // 进度条累加
                    playerInfo.playProgress = initMusicProgress + deltaTime;
                    // Views may only be touched on the main thread, so the UI update is posted
                    // instead of done here.
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            // The animated setProgress(int, boolean) overload exists only from API
                            // 24; older devices jump without animation.
                            if (Build.VERSION.SDK_INT >= 24) {
                                // Scales to the 0..1000 range set in initView, using long math so
                                // large positions cannot overflow: 32500 ms of a 200000 ms track
                                // gives 162. Past the end the value exceeds 1000 and the bar is
                                // clamped to its max.
                                seekBar.setProgress((int) ((playerInfo.playProgress * 1000L) / playerInfo.music.musicTime), true);
                            }
                            else {
                                seekBar.setProgress((int) ((playerInfo.playProgress * 1000L) / playerInfo.music.musicTime));
                            }
                            // Capped at the track length so the elapsed label never reads beyond
                            // the total.
                            tv_time_progress.setText(msToString(Math.min(playerInfo.playProgress, playerInfo.music.musicTime)));
                        }
                    });

                    // Once local progress passes the track length, ticking stops, and after 4
                    // seconds the player info is fetched again so the next track's state comes
                    // from the device.
                    if (playerInfo.playProgress > playerInfo.music.musicTime) {
                        stopMusicProgressTimer();
                        seekBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getDeviceData();
                            }
                        }, 4000);
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_player;
    }

    @Override
    public void initView() {
        // Binds every view and wires the listeners; initData and updateView depend on these fields
        // being set.
        layout_content = rootView.findViewById(R.id.layout_content);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);

        // The hosting activity is cast to BaseStackActivity so that the back arrow goes through
        // its back-stack handling.
        rootView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });

        iv_background = (ImageView) rootView.findViewById(R.id.iv_background);
        iv_disk = (ImageView) rootView.findViewById(R.id.iv_disk);
        tv_time_progress = (TextView) rootView.findViewById(R.id.tv_time_progress);
        tv_time_total = (TextView) rootView.findViewById(R.id.tv_time_total);
        tv_style = (TextView) rootView.findViewById(R.id.tv_style);
        // onClickView tells the controls apart by comparing the clicked view with these fields, so
        // each field must hold the same object registered here.
        tv_style.setOnClickListener(this);
        tv_sound_source = (TextView) rootView.findViewById(R.id.tv_sound_source);
        tv_sound_source.setOnClickListener(this);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // Progress is kept in thousandths of the track length; the timer task and
        // onStopTrackingTouch both convert with this 1000 scale.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is sent only when the finger is released. On failure nothing changes, and
                // the running timer keeps counting from its old position.
                MusicData musicData = (MusicData) device.cacheData;
                if (musicData != null) {
                    PlayerInfoBean playerInfo = musicData.playerInfo;
                    if (playerInfo != null && playerInfo.music != null) {
                        // Example: a bar at 250 on a 240000 ms track gives 250 * 240000 / 1000 =
                        // 60000 ms. The long cast keeps the product from overflowing int.
                        final int playProgress = (int) (seekBar.getProgress() * (long) playerInfo.music.musicTime / 1000);
                        MusicApiUnit.getInstance().modifyPlayerPlayProgress(device.deviceId, playProgress, new CommonApiListener<Object>() {
                            @Override
                            public void onSuccess(Object bean) {
                                // The cached position is updated only after the device accepts it;
                                // the DeviceEvent then makes updateView restart the timer from
                                // this position.
                                playerInfo.playProgress = playProgress;
                                EventBus.getDefault().post(new DeviceEvent(1, device));
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                            }
                        });
                    }
                }
            }
        });

        iv_volume = (ImageView) rootView.findViewById(R.id.iv_volume);
        iv_volume.setOnClickListener(this);
        iv_mode = (ImageView) rootView.findViewById(R.id.iv_mode);
        iv_mode.setOnClickListener(this);
        iv_last = (ImageView) rootView.findViewById(R.id.iv_last);
        iv_last.setOnClickListener(this);
        iv_play = (ImageView) rootView.findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        iv_next = (ImageView) rootView.findViewById(R.id.iv_next);
        iv_next.setOnClickListener(this);
        iv_like = (ImageView) rootView.findViewById(R.id.iv_like);
        iv_like.setOnClickListener(this);

        // Spins the disk one full turn every 24 seconds at a constant speed, forever. It is
        // started once here and does not follow the play status.
        Animation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(24 * 1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        iv_disk.startAnimation(animation);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return layout_content;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The device id comes from the hosting activity's intent extra "deviceId".
        Intent intent = fragmentManager.getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // An unknown id closes the activity and returns before any code can dereference a null
        // device.
        if (device == null) {
            fragmentManager.finish();
            return;
        }
        // Loaded before updateView, which indexes into this array.
        styleStringArray = fragmentManager.getResources().getStringArray(R.array.xwmusic_style);
        // Draws whatever state is already cached right away; getDeviceData then refreshes it from
        // the server, and the resulting DeviceEvent redraws.
        updateView();
        getDeviceData();
    }

    @Override
    public void onClickView(final View view) {
        // The chosen list position is sent as the sound-effect number. The cache and label change
        // only on success, and no DeviceEvent is posted for this change.
        if (view == tv_style) {
            XWMusicStyleSelectDialog xwMusicStyleSelectDialog = new XWMusicStyleSelectDialog(fragmentManager);
            xwMusicStyleSelectDialog.setOnSelectListener(new XWMusicStyleSelectDialog.OnSelectListener() {
                @Override
                public void onItemSelect(final int selectPosition, final String title) {
                    MusicData musicData = (MusicData) device.cacheData;
                    if (musicData != null) {
                        final PlayerInfoBean playerInfo = musicData.playerInfo;
                        if (playerInfo != null) {
                            MusicApiUnit.getInstance().modifyPlayerSoundEffects(device.deviceId, selectPosition, new CommonApiListener<Object>() {
                                @Override
                                public void onSuccess(Object bean) {
                                    playerInfo.soundEffects = selectPosition;
                                    tv_style.setText(title);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    ToastUtil.showToast(errorMsg);
                                }
                            });
                        }
                    }
                }
            });
            xwMusicStyleSelectDialog.show();
        }
        else if (view == iv_volume) {
            // Channel volumes are fetched fresh on every tap before the dialog opens. A failed
            // fetch is ignored and no dialog appears.
            MusicApiUnit.getInstance().getChannelInfo(device.deviceId, new CommonApiListener<ChannelInfoListBean>() {
                @Override
                public void onSuccess(ChannelInfoListBean bean) {
                    MusicData musicData = (MusicData) device.cacheData;
                    if (musicData == null) {
                        // Creates the MusicData holder if none is cached yet, so the channel list
                        // always has somewhere to live.
                        musicData = new MusicData();
                        device.cacheData = musicData;
                    }
                    musicData.channelInfoListBean = bean;

                    VolumeConfigDialog volumeConfigDialog = new VolumeConfigDialog(fragmentManager, new VolumeConfigDialog.OnVolumeChangedListener() {
                        @Override
                        public void onVolumeChanged(final int position, final int volume) {
                            // Dialog positions are zero-based while the API's channel numbers
                            // start at 1: position 0 is sent as channel 1.
                            MusicApiUnit.getInstance().modifyChannelVolume(device.deviceId, position + 1, volume, new CommonApiListener<Object>() {
                                @Override
                                public void onSuccess(Object bean) {
                                    MusicData musicData = (MusicData) device.cacheData;
                                    if (musicData != null) {
                                        ChannelInfoListBean channelInfoListBean = musicData.channelInfoListBean;
                                        if (channelInfoListBean != null && channelInfoListBean.channelInfos != null) {
                                            List<ChannelInfoBean> channelInfos = channelInfoListBean.channelInfos;
                                            // The bounds check covers a cached list that another
                                            // fetch has replaced with a shorter one since the
                                            // dialog opened.
                                            if (position < channelInfos.size()) {
                                                channelInfos.get(position).volume = volume;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    ToastUtil.showToast(errorMsg);
                                }
                            });
                        }
                    });
                    // Fills each dialog slot with the matching channel's current volume, by index.
                    if (musicData.channelInfoListBean != null && musicData.channelInfoListBean.channelInfos != null) {
                        List<ChannelInfoBean> channelInfos = musicData.channelInfoListBean.channelInfos;
                        for (int i=0; i<channelInfos.size(); i++) {
                            volumeConfigDialog.setVolume(i, channelInfos.get(i).volume);
                        }
                    }
                    volumeConfigDialog.show();
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                }
            });
        }
        else if (view == iv_mode) {
            MusicData musicData = (MusicData) device.cacheData;
            if (musicData != null) {
                final PlayerInfoBean playerInfo = musicData.playerInfo;
                if (playerInfo != null) {
                    // Cycles the mode: 1 to 2, 2 to 3, 3 to 4, 4 to 1 (4 % 4 + 1), and 0 to 1.
                    // updateView shows 1 as random, 2 as recycle, 3 as single and any other value,
                    // including 4, as the list icon.
                    final int playMode = ((playerInfo.playMode % 4) + 1);
                    MusicApiUnit.getInstance().modifyPlayerPlayMode(device.deviceId, playMode, new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            playerInfo.playMode = playMode;
                            EventBus.getDefault().post(new DeviceEvent(1, device));
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            ToastUtil.showToast(errorMsg);
                        }
                    });
                }
            }
        }
        else if (view == iv_last) {
            // Previous and next are offered only while a track is loaded. The second argument
            // picks the direction: 0 here for previous, 1 under iv_next for next.
            Music music = getCurrentMusic();
            if (music != null) {
                MusicApiUnit.getInstance().musicPlayNextOrLast(device.deviceId, 0, new CommonApiListener<PlayerInfoBean>() {
                    @Override
                    public void onSuccess(PlayerInfoBean bean) {
                        MusicData musicData = (MusicData) device.cacheData;
                        if (musicData == null) {
                            musicData = new MusicData();
                            device.cacheData = musicData;
                        }
                        // The response replaces the whole cached player state, including the
                        // track.
                        musicData.playerInfo = bean;

                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(errorMsg);
                    }
                });
            }
        }
        else if (view == iv_play) {
            MusicData musicData = (MusicData) device.cacheData;
            if (musicData != null) {
                final PlayerInfoBean playerInfo = musicData.playerInfo;
                if (playerInfo != null) {
                    // Statuses 0 and 2 count as not playing, so play is sent. Any other status
                    // counts as playing and sends pause; updateView starts the timer only for
                    // status 1.
                    if (playerInfo.playStatus == 0 || playerInfo.playStatus == 2) {
                        // 不在播放
                        MusicApiUnit.getInstance().musicPlay(device.deviceId, null, new CommonApiListener<PlayerInfoBean>() {
                            @Override
                            public void onSuccess(PlayerInfoBean playerInfoBean) {
                                MusicData musicData = (MusicData) device.cacheData;
                                if (musicData == null) {
                                    musicData = new MusicData();
                                    device.cacheData = musicData;
                                }
                                // A response that carries a track replaces the cached state.
                                // Without one, the cached state is kept and only marked playing
                                // (1). If nothing is cached, nothing is recorded, but the event is
                                // still posted.
                                if (playerInfoBean.music != null) {
                                    musicData.playerInfo = playerInfoBean;
                                }
                                else if (musicData.playerInfo != null) {
                                    musicData.playerInfo.playStatus = 1;
                                }

                                EventBus.getDefault().post(new DeviceEvent(1, device));
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                ToastUtil.showToast(errorMsg);
                            }
                        });
                    }
                    else {
                        // 在播放
                        MusicApiUnit.getInstance().musicPause(device.deviceId, new CommonApiListener<Object>() {
                            @Override
                            public void onSuccess(Object bean) {
                                // The timer stops as soon as the pause succeeds. Status 0 is
                                // cached and the redraw posted only when a track is present.
                                stopMusicProgressTimer();
                                MusicData musicData = (MusicData) device.cacheData;
                                if (musicData != null) {
                                    PlayerInfoBean playerInfo = musicData.playerInfo;
                                    if (playerInfo != null && playerInfo.music != null) {
                                        playerInfo.playStatus = 0;
                                        EventBus.getDefault().post(new DeviceEvent(1, device));
                                    }
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                ToastUtil.showToast(errorMsg);
                            }
                        });
                    }
                }
            }
        }
        else if (view == iv_next) {
            Music music = getCurrentMusic();
            if (music != null) {
                MusicApiUnit.getInstance().musicPlayNextOrLast(device.deviceId, 1, new CommonApiListener<PlayerInfoBean>() {
                    @Override
                    public void onSuccess(PlayerInfoBean bean) {
                        MusicData musicData = (MusicData) device.cacheData;
                        if (musicData == null) {
                            musicData = new MusicData();
                            device.cacheData = musicData;
                        }
                        musicData.playerInfo = bean;

                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(errorMsg);
                    }
                });
            }
        }
        else if (view == iv_like) {
            final Music music = getCurrentMusic();
            if (music != null) {
                // The state is captured before the call: 0 is sent to unlike and 1 to like. On
                // success the flag flips and a MusicEvent with action 0 is posted, which this
                // fragment's own subscriber also receives to redraw the heart.
                final boolean favorite = music.favorite;
                MusicApiUnit.getInstance().musicLike(device.deviceId, music.musicId, favorite ? 0 : 1, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        music.favorite = !favorite;
                        EventBus.getDefault().post(new MusicEvent(0, music));
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(errorMsg);
                    }
                });
            }
        }
        else if (view == tv_sound_source) {
            // The dialog is built once and reused on later taps; a picked source goes to
            // setSoundSource.
            if (chooseSoundSourceDialog == null) {
                chooseSoundSourceDialog = new ChooseSoundSourceDialog(getActivity());
                chooseSoundSourceDialog.setPopupClickListener(new ChooseSoundSourceDialog.OnPopupClickListener() {
                    @Override
                    public void onSourceSelect(int source) {
                        setSoundSource(source);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            // Prevents showing the same dialog a second time while it is already open.
            if (!chooseSoundSourceDialog.isShowing()) {
                chooseSoundSourceDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no further ticks run after the fragment is destroyed.
        stopMusicProgressTimer();
        seekBar.removeCallbacks(null);
        super.onDestroy();
    }

    /**
     * Returns null when nothing is cached, when no player state exists or when no track is loaded;
     * callers use this to skip commands that need a track.
     */
    private Music getCurrentMusic() {
        MusicData musicData = (MusicData) device.cacheData;
        if (musicData != null) {
            PlayerInfoBean playerInfo = musicData.playerInfo;
            if (playerInfo != null) {
                return playerInfo.music;
            }
        }
        return null;
    }

    /**
     * Fetches the device's player state and caches it. Failures are ignored, leaving the cached
     * state as it was.
     */
    private void getDeviceData() {
        MusicApiUnit.getInstance().getPlayerInfo(device.deviceId, new CommonApiListener<PlayerInfoBean>() {
            @Override
            public void onSuccess(PlayerInfoBean bean) {
                MusicData musicData = (MusicData) device.cacheData;
                if (musicData == null) {
                    musicData = new MusicData();
                    device.cacheData = musicData;
                }
                // 未返回音乐信息时沿用已缓存的
                if (bean.music == null && musicData.playerInfo != null) {
                    bean.music = musicData.playerInfo.music;
                }
                // Apart from the track carried over above, the fetched bean replaces the cached
                // state entirely.
                musicData.playerInfo = bean;

                EventBus.getDefault().post(new DeviceEvent(1, device));
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Redraws only from the cache and never calls the server. The title first shows the device
     * alias and is replaced by the track name when a track is loaded.
     */
    private void updateView() {
        tv_title.setText(device.getAlias());

        MusicData musicData = (MusicData) device.cacheData;
        if (musicData != null) {
            PlayerInfoBean playerInfo = musicData.playerInfo;
            if (playerInfo != null) {
                if (playerInfo.playMode == 1) {
                    iv_mode.setImageResource(R.mipmap.icon_xwmusic_playermode_random);
                }
                else if (playerInfo.playMode == 2) {
                    iv_mode.setImageResource(R.mipmap.icon_xwmusic_playermode_recycle);
                }
                else if (playerInfo.playMode == 3) {
                    iv_mode.setImageResource(R.mipmap.icon_xwmusic_playermode_one);
                }
                else {
                    iv_mode.setImageResource(R.mipmap.icon_xwmusic_playermode_list);
                }
                // If the array had 5 entries, soundEffects 7 would show entry 2.
                tv_style.setText(styleStringArray[playerInfo.soundEffects%(styleStringArray.length)]);

                Music music = playerInfo.music;
                if (music != null) {
                    // With no cover URL, default images are shown; otherwise the same URL is
                    // loaded twice, blurred for the background and as the disk.
                    if (TextUtils.isEmpty(music.musicImage)) {
                        iv_background.setImageResource(R.mipmap.image_player_default_bg);
                        iv_disk.setImageResource(R.mipmap.image_player_default_disk);
                    }
                    else {
                        GlideUtil.loadBlurImage(fragmentManager, music.musicImage, iv_background);
                        GlideUtil.loadMusicPlayerDiskImage(fragmentManager, music.musicImage, iv_disk);
                    }
                    tv_title.setText(music.musicName);
                    tv_description.setText(String.format("%s-%s", music.authorName, music.albumName));

                    if (music.favorite) {
                        iv_like.setImageResource(R.mipmap.icon_xwmusic_player_like_s);
                    }
                    else {
                        iv_like.setImageResource(R.mipmap.icon_xwmusic_player_like);
                    }

                    // 是否需要重新计时
                    if (playerInfo.playStatus == 1 && music.musicTime > 0) {
                        tv_time_total.setText(msToString(music.musicTime));
                        startMusicProgressTimer(playerInfo.playProgress, music.musicTime);
                    }
                    else {
                        stopMusicProgressTimer();
                    }

                    if (playerInfo.playStatus == 0 || playerInfo.playStatus == 2) {
                        iv_play.setImageResource(R.mipmap.icon_xwmusic_player_play);
                    }
                    else {
                        iv_play.setImageResource(R.mipmap.icon_xwmusic_player_pause);
                    }
                }

                // The source label is set even when no track is loaded.
                tv_sound_source.setText(getSoundSourceTxt(playerInfo.source));
            }
        }
    }

    /**
     * An existing timer is stopped first so only one runs at a time. The first tick fires
     * immediately (delay 0) and then every 1000 ms.
     */
    private void startMusicProgressTimer(int initMusicProgress, int musicTime) {
        stopMusicProgressTimer();

        progressTimer = new Timer();
        this.initMusicProgress = initMusicProgress;
        mMusicTime = musicTime;
        startTime = System.currentTimeMillis();

        progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
    }

    /**
     * Cancelling drops the scheduled task and nulling the field marks the timer stopped; with no
     * timer running this does nothing.
     */
    private void stopMusicProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Truncates to whole seconds and pads minutes and seconds to two digits. Example: 125400 ms
     * gives 125 s, shown as "02:05". Hours are not split out, so 3723000 ms shows "62:03".
     */
    private String msToString(int ms) {
        int s = ms / 1000;
        String min = "" + (s / 60);
        if (s / 60 <= 9) {
            min = "0" + min;
        }
        String sec = "" + (s % 60);
        if (s % 60 <= 9) {
            sec = "0" + sec;
        }
        return min + ":" + sec;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {
        // The device is re-read from the cache on every event so the screen follows the latest
        // object; if it has been removed, the activity closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            fragmentManager.finish();
            return;
        }
        // Action 0 always redraws. Action 1 redraws only for this device's id. Other actions only
        // refresh the device reference.
        if (deviceEvent.action == 0) {
            updateView();
        }
        else if (deviceEvent.action == 1) {
            if (deviceEvent.device != null && TextUtils.equals(device.deviceId, deviceEvent.device.deviceId)) {
                updateView();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent musicEvent) {
        // Applies only to action 0 for the track currently loaded, matched by musicId; it copies
        // the favorite flag and updates the heart icon.
        Music currentMusic = getCurrentMusic();
        if (currentMusic != null && musicEvent.music != null
                && TextUtils.equals(currentMusic.musicId, musicEvent.music.musicId)) {
            if (musicEvent.action == 0) {
                currentMusic.favorite = musicEvent.music.favorite;
                if (currentMusic.favorite) {
                    iv_like.setImageResource(R.mipmap.icon_xwmusic_player_like_s);
                }
                else {
                    iv_like.setImageResource(R.mipmap.icon_xwmusic_player_like);
                }
            }
        }
    }

    /**
     * Requires cached player state; without it the tap does nothing. On success the source is
     * cached, a redraw is posted and the label is also set directly.
     */
    private void setSoundSource(final int source) {
        MusicData musicData = (MusicData) device.cacheData;
        if (musicData != null) {
            final PlayerInfoBean playerInfo = musicData.playerInfo;
            if (playerInfo != null) {
                MusicApiUnit.getInstance().modifySoundSource(device.deviceId, source, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        playerInfo.source = source;

                        EventBus.getDefault().post(new DeviceEvent(1, device));
                        tv_sound_source.setText(getSoundSourceTxt(source));
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Maps sources 1, 2 and 3 to the local, external and Bluetooth labels; any other value shows
     * empty text.
     */
    private String getSoundSourceTxt(int source) {
        String sourceTxt;
        switch (source) {
            case 1:
                sourceTxt = getString(R.string.local_music_source);
                break;
            case 2:
                sourceTxt = getString(R.string.external_music_source);
                break;
            case 3:
                sourceTxt = getString(R.string.bluetooth_music_source);
                break;
            default:
                sourceTxt = "";
                break;
        }

        return sourceTxt;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
