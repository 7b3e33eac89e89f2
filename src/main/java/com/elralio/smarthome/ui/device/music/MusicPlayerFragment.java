/*
 * Shows and controls one device's music player. It draws the cached player state, sends each user
 * action to MusicApi and, on success, writes the result back into the device's MusicData cache.
 * Most success callbacks then post a DeviceEvent with action 1, and the subscriber here reloads
 * the device and calls refreshUi, so the screen draws from that cache. While the status is
 * playing, refreshUi also starts a one-second Timer that advances the cached position locally, and
 * refetches player info 4 seconds after the track's end is passed. refreshUi writes to the views
 * found in initView, so those lookups must already have run.
 */
package com.elralio.smarthome.ui.device.music;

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

import com.elralio.smarthome.api.MusicApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.music.ChannelInfoBean;
import com.elralio.smarthome.support.api.bean.music.ChannelInfoListBean;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.music.MusicEvent;
import com.elralio.smarthome.support.view.dialog.SoundSourceDialog;
import com.elralio.smarthome.ui.device.music.data.MusicData;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both onEvent handlers depend on EventBus registration, which isEventBusEnabled turns on,
 * including for the favorite update this class posts itself.
 */
public class MusicPlayerFragment extends BaseStackFragment {

    private View contentView;

    private TextView titleText;

    private TextView descriptionText;

    private ImageView backgroundImage;

    private ImageView diskImage;

    private TextView progressTimeText;

    private TextView totalTimeText;

    private TextView styleText;

    private TextView soundSourceText;

    private SeekBar seekBar;

    private ImageView volumeButton;

    private ImageView modeButton;

    private ImageView lastButton;

    private ImageView playButton;

    private ImageView nextButton;

    private ImageView likeButton;

    /**
     * Looked up from the application's device cache by id and reassigned on each DeviceEvent, so
     * it points at the cache's current object; its cacheData holds the MusicData this screen reads
     * and writes.
     */
    private Device device;

    /**
     * Labels for sound-effect indices, loaded in initData; refreshUi indexes them modulo their
     * length.
     */
    private String[] styleNames;

    /**
     * Created on the first sound source tap and reused afterwards.
     */
    private SoundSourceDialog soundSourceDialog;

    /**
     * Non-null only while a progress timer is running; stopProgressTimer cancels and clears it.
     */
    private Timer timer;
    /**
     * Wall-clock time in ms when the current timer started; each tick adds the elapsed time to
     * startProgress.
     */
    private long startTime;
    /**
     * Play position in ms that the timer counts up from.
     */
    public int startProgress;
    /**
     * Track length in ms handed to startProgressTimer.
     */
    public int duration;

    /**
     * Returns the track in the cached player info, or null when there is no MusicData, no player
     * info or no track; the like, last and next actions and the MusicEvent handler do nothing in
     * that case.
     */
    private Music getPlayingMusic() {
        MusicData data = (MusicData) device.cacheData;
        if (null != data && null != data.playerInfo) {
            return data.playerInfo.music;
        } else {
            return null;
        }
    }

    /**
     * Asks the device for its current player info and stores it, creating the MusicData if needed;
     * failures are ignored, so the screen keeps whatever was cached.
     */
    private void fetchPlayerInfo() {
        MusicApi.getInstance().getPlayerInfo(device.deviceId, new ResultCallback<PlayerInfoBean>() {
            @Override
            public void onFailure(int errorId, String errorMessage) {
            }

            @Override
            public void onSuccess(PlayerInfoBean playerInfoBean) {
                MusicData data = (MusicData) device.cacheData;
                if (null == data) {
                    data = new MusicData();
                    device.cacheData = data;
                }
                // keep the cached music if none is returned
                if (null == playerInfoBean.music) {
                    if (null != data.playerInfo) {
                        playerInfoBean.music = data.playerInfo.music;
                    }
                }
                // Replaces the whole player info; posting action 1 for this device makes onEvent
                // call refreshUi, which also restarts or stops the progress timer.
                data.playerInfo = playerInfoBean;
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }
        });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return contentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_player;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getArguments();
        // The device id comes from the hosting activity's intent; an id missing from the cache
        // closes the screen before refreshUi runs.
        String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (null == device) {
            fragmentManager.finish();
            return;
        }

        styleNames = fragmentManager.getResources().getStringArray(R.array.xwmusic_style);
        // Draws what is already cached first; the fetch below redraws when its reply arrives.
        refreshUi();

        fetchPlayerInfo();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no further ticks update the views of a destroyed fragment.
        stopProgressTimer();
        seekBar.removeCallbacks(null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Re-reads the device from the cache on every event, since the cached object may have been
        // replaced; if it has been removed, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if(null == device) {
            fragmentManager.finish();
            return;
        }

        // Action 1 names a single device and refreshes only when it is this one; action 0
        // refreshes in any case; other actions are ignored.
        switch (event.action) {
            case 1:
                // 只刷新当前设备
                if (null != event.device && TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshUi();
                }
                break;
            case 0: {
                refreshUi();
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {
        // Applies a favorite change only when it is about the track cached for this device,
        // matched by musicId; events with no track or for another track are dropped.
        Music playMusic = getPlayingMusic();
        if (null == playMusic) {
            return;
        }

        if (null == event.music) {
            return;
        }

        if (!TextUtils.equals(playMusic.musicId, event.music.musicId)) {
            return;
        }
        switch (event.action) {
            case 0:
                // Copies the flag into the cached track, which can be a different object than the
                // one in the event, then switches the heart icon.
                playMusic.favorite = event.music.favorite;
                if (event.music.favorite) {
                    likeButton.setImageResource(R.mipmap.icon_xwmusic_player_like_s);
                } else {
                    likeButton.setImageResource(R.mipmap.icon_xwmusic_player_like);
                }
                break;
        }
    }

    @Override
    public void initView() {
        contentView = rootView.findViewById(R.id.layout_content);

        titleText = rootView.findViewById(R.id.tv_title);
        descriptionText = rootView.findViewById(R.id.tv_description);
        // The back arrow hands off to the host's back handling, casting the host to
        // BaseStackActivity.
        rootView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        backgroundImage = rootView.findViewById(R.id.iv_background);
        diskImage = rootView.findViewById(R.id.iv_disk);
        progressTimeText = rootView.findViewById(R.id.tv_time_progress);
        totalTimeText = rootView.findViewById(R.id.tv_time_total);
        styleText = rootView.findViewById(R.id.tv_style);
        // Style, sound source and the control buttons all route to onClickView through this
        // fragment's click listener.
        styleText.setOnClickListener(this);
        soundSourceText = rootView.findViewById(R.id.tv_sound_source);
        soundSourceText.setOnClickListener(this);
        seekBar = rootView.findViewById(R.id.seekBar);
        // 设置进度条最多1000份
        seekBar.setMax(1000);

        // Only the release of a drag is acted on, so the position is sent once rather than while
        // dragging.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek needs the cached track's length, so it is dropped when no MusicData,
                // player info or track is cached.
                MusicData data = (MusicData) device.cacheData;
                if (null == data) {
                    return;
                }
                if (data.playerInfo == null) {
                    return;
                }
                if (data.playerInfo.music == null) {
                    return;
                }
                // 计算要跳转过去的进度
                final int progress = (int) ((long) seekBar.getProgress() * data.playerInfo.music.musicTime / 1000);
                // Holds the player info object from the moment of release, so a success writes the
                // new position into that object even if another callback has replaced the cache
                // meanwhile.
                final PlayerInfoBean playerInfoBean = data.playerInfo;
                // Example: releasing at 250 of 1000 on a 200000 ms track sends 250 * 200000 / 1000
                // = 50000 ms; the long multiply keeps tracks longer than about 35 minutes from
                // overflowing int before the division.
                MusicApi.getInstance().setPlayProgress(device.deviceId, progress, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int errorId, String errorMessage) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Updating the cached position and posting action 1 makes refreshUi
                        // restart the timer from the new position while playing.
                        playerInfoBean.playProgress = progress;
                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }
                });
            }
        });

        volumeButton = rootView.findViewById(R.id.iv_volume);
        volumeButton.setOnClickListener(this);
        modeButton = rootView.findViewById(R.id.iv_mode);
        modeButton.setOnClickListener(this);
        lastButton = rootView.findViewById(R.id.iv_last);
        lastButton.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);
        likeButton = rootView.findViewById(R.id.iv_like);
        likeButton.setOnClickListener(this);
        // Spins the disk image about its centre once every 24 seconds, linearly and without end;
        // it starts here whatever the play status.
        Animation rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(24000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        diskImage.startAnimation(rotateAnimation);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        // Each branch calls MusicApi and changes the cache only in its success callback, so a
        // failed request leaves the screen as it was.
        if (v == styleText) {
            StyleSelectDialog dialog = new StyleSelectDialog(fragmentManager);
            dialog.setOnStyleSelectListener(new StyleSelectDialog.OnStyleSelectListener() {
                @Override
                public void onStyleSelected(final int position, final String value) {
                    // The chosen position is sent as the sound-effect index; on success the cached
                    // index and the label are set directly, without posting an event.
                    MusicData musicData = (MusicData) device.cacheData;
                    if (null == musicData) {
                        return;
                    }
                    final PlayerInfoBean playerInfoBean = musicData.playerInfo;
                    if (null == playerInfoBean) {
                        return;
                    }
                    MusicApi.getInstance().setSoundEffects(
                            device.deviceId, position, new ResultCallback<Object>() {
                                @Override
                                public void onFailure(int errorId, String errorMessage) {
                                    ToastUtil.showToast(errorMessage);
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    playerInfoBean.soundEffects = position;
                                    styleText.setText(value);
                                }
                            });
                }
            });
            dialog.show();
        } else if (v == volumeButton) {
            // Fetches the channel list on each tap and caches it before building the dialog, so
            // the dialog starts from the volumes just returned.
            MusicApi.getInstance().getChannelInfoList(device.deviceId, new ResultCallback<ChannelInfoListBean>() {
                @Override
                public void onFailure(int errorId, String errorMessage) {

                }

                @Override
                public void onSuccess(ChannelInfoListBean channelInfoList) {
                    MusicData data = (MusicData) device.cacheData;
                    if (null == data) {
                        data = new MusicData();
                        device.cacheData = data;
                    }
                    data.channelInfoListBean = channelInfoList;
                    VolumeDialog dialog = new VolumeDialog(fragmentManager, new VolumeDialog.VolumeListener() {
                        @Override
                        public void onVolumeChanged(final int position, final int volume) {
                            // The dialog position is zero-based, but the request gets position + 1
                            // while the cached list is written at the zero-based index; e.g. the
                            // first row sends channel 1 and updates channelInfos[0].
                            MusicApi.getInstance().setChannelVolume(
                                    device.deviceId, position + 1, volume, new ResultCallback<Object>() {
                                        @Override
                                        public void onFailure(int errorId, String errorMessage) {
                                            ToastUtil.showToast(errorMessage);
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                            MusicData musicData = (MusicData) device.cacheData;
                                            if (null == musicData) {
                                                return;
                                            }
                                            if (null != musicData.channelInfoListBean) {
                                                List<ChannelInfoBean> channelInfos = musicData.channelInfoListBean.channelInfos;
                                                if (null != channelInfos) {
                                                    // Writes only when that index exists in the cached
                                                    // list.
                                                    if (position < channelInfos.size()) {
                                                        channelInfos.get(position).volume = volume;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                    if (null != data.channelInfoListBean) {
                        List<ChannelInfoBean> channelInfos = data.channelInfoListBean.channelInfos;
                        if (null != channelInfos) {
                            // Seeds the dialog row by row from the cached channel volumes, dialog
                            // index matching list index.
                            for (int i = 0; i < channelInfos.size(); i++) {
                                dialog.setVolume(i, channelInfos.get(i).volume);
                            }
                        }
                    }
                    dialog.show();
                }
            });
        } else if (v == modeButton) {
            MusicData data = (MusicData) device.cacheData;
            if (null == data) {
                return;
            }
            final PlayerInfoBean playerInfoBean = data.playerInfo;
            if (null == playerInfoBean) {
                return;
            }
            // Cycles the mode: 0 and 4 both become 1, 1 becomes 2, 2 becomes 3, 3 becomes 4.
            // refreshUi shows 1, 2 and 3 with the random, recycle and one icons and any other
            // value, including 4, with the list icon.
            int mode = playerInfoBean.playMode;
            mode = mode % 4;
            mode++;
            final int newMode = mode;
            MusicApi.getInstance().setPlayMode(device.deviceId, newMode, new ResultCallback<Object>() {
                @Override
                public void onFailure(int errorId, String errorMessage) {
                    ToastUtil.showToast(errorMessage);
                }

                @Override
                public void onSuccess(Object result) {
                    // The cache is written only after the device accepts the new mode.
                    playerInfoBean.playMode = newMode;
                    EventBus.getDefault().post(new DeviceEvent(1, device));
                }
            });
        } else if (v == lastButton) {
            // Previous and next are offered only while a track is cached; the last button passes 0
            // and the next button 1 to skipMusic, and either reply replaces the cached player info
            // outright.
            Music playMusic = getPlayingMusic();
            if (null == playMusic) {
                return;
            }
            MusicApi.getInstance().skipMusic(device.deviceId, 0, new ResultCallback<PlayerInfoBean>() {
                @Override
                public void onFailure(int errorId, String errorMessage) {
                    ToastUtil.showToast(errorMessage);
                }

                @Override
                public void onSuccess(PlayerInfoBean playerInfoBean) {
                    MusicData data = (MusicData) device.cacheData;
                    if (null == data) {
                        data = new MusicData();
                        device.cacheData = data;
                    }
                    // Unlike fetchPlayerInfo, a reply without a track is stored as it is, which
                    // leaves the cache with no track.
                    data.playerInfo = playerInfoBean;
                    EventBus.getDefault().post(new DeviceEvent(1, device));
                }
            });
        } else if (v == playButton) {
            MusicData data = (MusicData) device.cacheData;
            if (null == data) {
                return;
            }
            final PlayerInfoBean playerInfoBean = data.playerInfo;
            if (null == playerInfoBean) {
                return;
            }

            // Status 0 or 2 counts as not playing and sends a play request; any other status takes
            // the pause path.
            if (playerInfoBean.playStatus == 0 || playerInfoBean.playStatus == 2) {
                // 播放
                MusicApi.getInstance().playMusic(device.deviceId, null, new ResultCallback<PlayerInfoBean>() {
                    @Override
                    public void onFailure(int errorId, String errorMessage) {
                        ToastUtil.showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(PlayerInfoBean playerInfoBean) {
                        MusicData data = (MusicData) device.cacheData;
                        if (null == data) {
                            data = new MusicData();
                            device.cacheData = data;
                        }

                        // A reply with a track replaces the cache; without one, only the cached
                        // status becomes 1, so refreshUi shows the pause icon and starts the timer
                        // from the cached position.
                        if (null == playerInfoBean.music) {
                            // no music returned, only mark the cached info as playing
                            PlayerInfoBean info = data.playerInfo;
                            if (info != null) {
                                info.playStatus = 1;
                            }
                        } else {
                            data.playerInfo = playerInfoBean;
                        }

                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }
                });
            } else {
                // 暂停
                MusicApi.getInstance().getPlaybackState(device.deviceId, new ResultCallback<Object>() {
                    @Override
                    public void onFailure(int errorId, String errorMessage) {
                        ToastUtil.showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The pause path stops the local timer first, then sets the cached status
                        // to 0 when a track is cached; the posted event redraws the play icon.
                        stopProgressTimer();
                        MusicData data = (MusicData) device.cacheData;
                        if (null == data) {
                            return;
                        }
                        PlayerInfoBean playerInfoBean = data.playerInfo;
                        if (null == playerInfoBean || null == playerInfoBean.music) {
                            return;
                        }
                        playerInfoBean.playStatus = 0;
                        EventBus.getDefault().post(new DeviceEvent(1, device));
                    }
                });
            }
        } else if (v == nextButton) {
            Music playMusic = getPlayingMusic();
            if (null == playMusic) {
                return;
            }
            MusicApi.getInstance().skipMusic(device.deviceId, 1, new ResultCallback<PlayerInfoBean>() {
                @Override
                public void onFailure(int errorId, String errorMessage) {
                    ToastUtil.showToast(errorMessage);
                }

                @Override
                public void onSuccess(PlayerInfoBean playerInfoBean) {
                    MusicData data = (MusicData) device.cacheData;
                    if (null == data) {
                        data = new MusicData();
                        device.cacheData = data;
                    }
                    data.playerInfo = playerInfoBean;
                    EventBus.getDefault().post(new DeviceEvent(1, device));
                }
            });
        } else if (v == likeButton) {
            // favorite ^ 1 sends the opposite of the current flag: 1 becomes 0 and 0 becomes 1.
            final Music playMusic = getPlayingMusic();
            if (null == playMusic) {
                return;
            }
            final int favorite = playMusic.favorite ? 1 : 0;
            MusicApi.getInstance().operateMusic(
                    device.deviceId, playMusic.musicId, favorite ^ 1, new ResultCallback<Object>() {
                        @Override
                        public void onFailure(int errorId, String errorMessage) {
                            ToastUtil.showToast(errorMessage);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // 如果原来favorite == 0，则此次要设置为1
                            playMusic.favorite = (favorite == 0);
                            // Posting a MusicEvent rather than a DeviceEvent lets this fragment's
                            // own subscriber switch the heart icon for the same musicId.
                            EventBus.getDefault().post(new MusicEvent(0, playMusic));
                        }
                    });
        } else if (v == soundSourceText) {
            // The dialog is built once and reused; a tap while it is showing is ignored.
            if (soundSourceDialog == null) {
                soundSourceDialog = new SoundSourceDialog(getActivity());
                soundSourceDialog.setListener(new SoundSourceDialog.OnSoundSourceListener() {
                    @Override
                    public void onSourceSelected(int source) {
                        setMusicSource(source);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            if (soundSourceDialog.isShowing()) return;
            soundSourceDialog.show();
        }
    }


    /**
     * Maps a source code to its label: 1 local, 2 external, 3 bluetooth; any other value returns
     * an empty label without a resource lookup.
     */
    private String getSourceName(int source) {
        int resId;
        switch (source) {
            case 2:
                resId = R.string.external_music_source;
                break;
            case 3:
                resId = R.string.bluetooth_music_source;
                break;
            case 1:
                resId = R.string.local_music_source;
                break;
            default:
                return "";
        }
        return getString(resId);
    }


    /**
     * Turns milliseconds into mm:ss, padding each part to two digits; e.g. 125000 ms is 125 s, so
     * 2 min 5 s and "02:05". Minutes don't roll into hours, so 6000000 ms gives "100:00".
     */
    private String formatTime(int duration) {
        // 得到 秒
        int time = duration / 1000;
        int min = time / 60;
        int sec = time % 60;
        return (min > 9 ? "" : "0") + min + ":" + (sec > 9 ? "" : "0") + sec;
    }

    /**
     * Nothing is sent while no player info is cached; on success the cached source is updated,
     * action 1 is posted and the label is set directly.
     */
    private void setMusicSource(final int source) {
        MusicData musicData = (MusicData) device.cacheData;
        if (null == musicData) {
            return;
        }
        final PlayerInfoBean playerInfoBean = musicData.playerInfo;
        if (null == playerInfoBean) {
            return;
        }
        MusicApi.getInstance().setSource(device.deviceId, source, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorId, String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                playerInfoBean.source = source;
                EventBus.getDefault().post(new DeviceEvent(1, device));
                soundSourceText.setText(getSourceName(source));
            }
        });
    }


    //start a timer to record the time
    private void startProgressTimer(int current, int max) {
        // Cancels any running timer first, so only one task counts at a time even though refreshUi
        // calls this on each redraw while playing.
        stopProgressTimer();
        timer = new Timer();

        startProgress = current;
        duration = max;
        startTime = System.currentTimeMillis();
        // Runs the task at once and then every 1000 ms on the Timer's own background thread.
        timer.schedule(new ProgressTimerTask(), 0, 1 * 1000);
    }

    /**
     * Each tick derives the position from wall-clock time instead of adding one second, so late
     * ticks don't drift: e.g. startProgress 30000 with 5000 ms elapsed gives 35000 ms, which on a
     * 200000 ms track puts the seek bar at 35000 * 1000 / 200000 = 175.
     */
    class ProgressTimerTask extends TimerTask {
        public void run() {
            int newProgress = (int) (System.currentTimeMillis() - startTime);

            MusicData data = (MusicData) device.cacheData;
            if (null == data) {
                return;
            }
            final PlayerInfoBean playerInfoBean = data.playerInfo;
            if (null == playerInfoBean || null == playerInfoBean.music) {
                return;
            }
            // Tracks without a positive length are skipped, which also keeps the divisions below
            // from dividing by zero.
            if (playerInfoBean.music.musicTime > 0) {
                playerInfoBean.playProgress = startProgress + newProgress;
                // Views are updated through seekBar.post because this task runs off the main
                // thread.
                seekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // The animated setProgress overload exists only from API level 24 (N);
                        // older devices jump without animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            seekBar.setProgress((int) (playerInfoBean.playProgress * 1000L / playerInfoBean.music.musicTime), true);
                        } else {
                            seekBar.setProgress((int) (playerInfoBean.playProgress * 1000L / playerInfoBean.music.musicTime));
                        }
                        // The shown time is capped at the track length, since the counter keeps
                        // running until the end check below.
                        progressTimeText.setText(
                                formatTime(Math.min(playerInfoBean.playProgress, playerInfoBean.music.musicTime)));
                    }
                });

                // Once the counted position passes the end, counting stops and player info is
                // refetched 4 seconds later; the refetch's event calls refreshUi, which restarts
                // the timer if the reported status is playing.
                if (playerInfoBean.playProgress > playerInfoBean.music.musicTime) {
                    stopProgressTimer();
                    seekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchPlayerInfo();
                        }
                    }, 4 * 1000);
                }
            }
        }
    }

    /**
     * Cancels and purges the timer and clears the field, so further calls do nothing until a new
     * timer starts.
     */
    private void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Redraws from the cached player info; the title shows the device alias unless a track is
     * cached, and with no MusicData or player info only that alias is drawn.
     */
    private void refreshUi() {
        titleText.setText(device.getAlias());
        MusicData data = (MusicData) device.cacheData;
        if (null == data) {
            return;
        }
        PlayerInfoBean playerInfoBean = data.playerInfo;
        if (null == playerInfoBean) {
            return;
        }

        if (playerInfoBean.playMode == 1) {
            modeButton.setImageResource(R.mipmap.icon_xwmusic_playermode_random);
        } else if (playerInfoBean.playMode == 2) {
            modeButton.setImageResource(R.mipmap.icon_xwmusic_playermode_recycle);
        } else if (playerInfoBean.playMode == 3) {
            modeButton.setImageResource(R.mipmap.icon_xwmusic_playermode_one);
        } else {
            modeButton.setImageResource(R.mipmap.icon_xwmusic_playermode_list);
        }

        // The modulo keeps the index in range; e.g. with 5 names an index of 7 shows name 2.
        styleText.setText(styleNames[playerInfoBean.soundEffects % styleNames.length]);
        Music music = playerInfoBean.music;
        if (null != music) {
            // An empty image URL falls back to bundled background and disk images; otherwise both
            // are loaded from the URL.
            if (TextUtils.isEmpty(music.musicImage)) {
                backgroundImage.setImageResource(R.mipmap.image_player_default_bg);
                diskImage.setImageResource(R.mipmap.image_player_default_disk);
            } else {
                GlideUtil.loadImage(fragmentManager, music.musicImage, backgroundImage, null);
                GlideUtil.loadMusicPlayerDiskImage(fragmentManager, music.musicImage, diskImage);
            }

            titleText.setText(music.musicName);
            // The description is the author and album joined by a hyphen.
            descriptionText.setText(String.format("%s-%s", music.authorName, music.albumName));

            if (music.favorite) {
                likeButton.setImageResource(R.mipmap.icon_xwmusic_player_like_s);
            } else {
                likeButton.setImageResource(R.mipmap.icon_xwmusic_player_like);
            }
            // While status is 1 and the length is positive, the timer restarts from the cached
            // position on every refresh, so the counter resyncs with the cache each time; the
            // total time label is only written in this case, and otherwise the timer stops.
            if (playerInfoBean.playStatus == 1 && music.musicTime > 0) {
                totalTimeText.setText(formatTime(music.musicTime));
                startProgressTimer(playerInfoBean.playProgress, music.musicTime);
            } else {
                stopProgressTimer();
            }

            // As in the play button branch, 0 and 2 show the play icon; any other status shows
            // pause.
            if (playerInfoBean.playStatus == 0 || playerInfoBean.playStatus == 2) {
                playButton.setImageResource(R.mipmap.icon_xwmusic_player_play);
            } else {
                playButton.setImageResource(R.mipmap.icon_xwmusic_player_pause);
            }
        }
        // The source label is set even when no track is cached.
        soundSourceText.setText(getSourceName(playerInfoBean.source));
    }
}
