/*
 * Shows one device's songs in a paged list, filtered by author, album or sheet category, with a
 * header row for play-all and play-mode. initData reads the filter arguments and device id, then
 * loadMusics requests pages of 20 through MusicApi. musicListCallback appends each page to the
 * shared musics list and advances nextPageNum, and scrolling to the end or pulling to refresh
 * calls loadMusics again. Playing songs and switching mode go through the device cache's
 * MusicData, and the DeviceEvent that playerInfoCallback posts comes back to onEvent to redraw the
 * list.
 */
package com.elralio.smarthome.ui.device.music;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.MusicApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.MusicListBean;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.music.MusicEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.music.data.MusicData;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 歌曲列表页面，可按歌手、专辑或歌单分类筛选
 */
public class SongListFragment extends BaseStackFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SongAdapter adapter;

    private PtrLayout refreshLayout;

    private String deviceId;
    /**
     * Chooses the list when no author or album is given: 1 asks by sheet category, any other value
     * asks for the plain list. It is overwritten from the "sheetCata" argument, which falls back
     * to -1 when absent.
     */
    private int sheetCategory = 1;
    /**
     * Backing list for the adapter, holding every page loaded so far; adapter positions run one
     * ahead of it because of the header row.
     */
    private ArrayList<Music> musics = new ArrayList<>();
    /**
     * Page the next request asks for; pull-to-refresh resets it to 1, which makes the next success
     * clear the list.
     */
    private int nextPageNum = 1;
    /**
     * Cleared when a page comes back empty, which stops the scroll listener from requesting
     * further pages.
     */
    private boolean hasMore = true;
    /**
     * Set only by the refresh listener so loadMusics skips the loading dialog while the pull
     * layout shows its own indicator; loadMusics resets it at once.
     */
    private boolean pullRefreshing = false;

    /**
     * Author filter; when non-null it wins over albumName and sheetCategory, both for loading and
     * for play-all.
     */
    private String authorName;
    private String albumName;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_albumlist;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sheetCategory = bundle.getInt("sheetCata", -1);
            authorName = bundle.getString("authorName");
            albumName = bundle.getString("albumName");
        }
        // The device id comes from the host activity's intent, not the arguments, and keys every
        // device cache lookup here.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        // 请求歌曲列表
        loadMusics();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // If the device has left the cache, the page closes itself whatever the event.
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            fragmentManager.finish();
            return;
        }
        // Action 1 redraws only when it names this fragment's device, action 0 redraws
        // unconditionally, and any other action is ignored.
        switch (event.action) {
            case 1:
                Device statusChangedDevice = event.device;
                if (statusChangedDevice == null) return;
                if (!TextUtils.equals(device.deviceId, statusChangedDevice.deviceId)) return;
                break;
            case 0:
                break;
            default:
                return;
        }
        // A full redraw, so the header rebinds the play-mode icon from the cached player info.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {
        // Action 0 copies the favorite flag onto the first song with the same musicId; the list is
        // not redrawn here.
        if (event.music == null) return;
        switch (event.action) {
            case 0:
                for (Music music : musics) {
                    if (TextUtils.equals(music.musicId, event.music.musicId)) {
                        music.favorite = event.music.favorite;
                        break;
                    }
                }
        }
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checks only once scrolling stops; with 20 songs the adapter holds 21 rows with
                // the header at 0, so the last song sits at position 20, equal to musics.size().
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 有加载更多标志
                    if (hasMore) {
                        // 末尾item的index等于数据长度，表示是数据末尾
                        if (layoutManager.findLastVisibleItemPosition() == musics.size()) {
                            loadMusics();
                        }
                    }
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes musicListCallback drop the existing list before
                // adding the fresh page.
                nextPageNum = 1;
                pullRefreshing = true;
                loadMusics();
            }
        });
        refreshLayout.setPullRefreshEnabled(true);
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Picks one request by priority: author, then album, then sheet category 1, else the
     * unfiltered list; each asks for 20 songs of page nextPageNum and reports to
     * musicListCallback.
     */
    private void loadMusics() {
        if (!pullRefreshing) {
            DialogManager.showLoading(fragmentManager, "get_data");
        }
        pullRefreshing = false;
        if (authorName != null) {
            MusicApi.getInstance().getMusicListByAuthor(deviceId, authorName, 20, nextPageNum, musicListCallback);
        } else if (albumName != null) {
            MusicApi.getInstance().getMusicListByAlbum(deviceId, albumName, 20, nextPageNum, musicListCallback);
        } else {
            if (sheetCategory == 1) {
                MusicApi.getInstance().getMusicListBySheetCata(deviceId, sheetCategory, 20, nextPageNum, musicListCallback);
            } else {
                MusicApi.getInstance().getMusicList(deviceId, 20, nextPageNum, musicListCallback);
            }
        }
    }

    /**
     * Shared by every load path; both outcomes close the loading dialog and stop the refresh
     * indicator.
     */
    private ResultCallback<MusicListBean> musicListCallback = new ResultCallback<MusicListBean>() {
        @Override
        public void onFailure(int errCode, String errStr) {
            DialogManager.dismissDialog(fragmentManager, "get_data");
            ToastUtil.showToast(errStr);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(MusicListBean result) {
            // Page 1 means a first load or a pull refresh, so earlier results are dropped.
            if (nextPageNum == 1) {
                musics.clear();
            }
            List<Music> resMusics = result.musics;
            if (resMusics != null && resMusics.size() > 0) {
                musics.addAll(result.musics);
                hasMore = true;
                // The next page derives from the page the server reports, e.g. pageNum 2 makes the
                // next request ask for page 3.
                nextPageNum = result.pageNum + 1;
            } else {
                // nextPageNum stays as it was, so an empty page is not skipped past.
                hasMore = false;
            }
            adapter.notifyDataSetChanged();
            DialogManager.dismissDialog(fragmentManager, "get_data");
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Position 0 is always the header (view type 0); any position p above it shows musics.get(p -
     * 1), so the count is one more than the song list.
     */
    public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_xwmusic_song_header, parent, false);
                return new HeaderViewHolder(headerView);
            } else {
                View contentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_xwmusic_song, parent, false);
                SongViewHolder songViewHolder = new SongViewHolder(contentView);
                // The listener is set once per holder and reads the row index from the tag
                // onBindViewHolder sets, so a recycled holder plays the song it currently shows.
                songViewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        playMusic(musics.get(index));
                    }
                });
                return songViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                // Any missing link from device to player info leaves the header icon as it was.
                Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if (device == null) return;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                MusicData musicData = (MusicData) device.cacheData;
                if (musicData == null) return;
                PlayerInfoBean playerInfo = musicData.playerInfo;
                if (playerInfo == null) return;
                // Mode 1 shows random, 2 recycle and 3 one; anything else, including 4, shows the
                // list icon.
                if (playerInfo.playMode == 1) {
                    headerViewHolder.modeButton.setImageResource(R.mipmap.icon_xwmusic_mode_random);
                } else if (playerInfo.playMode == 2) {
                    headerViewHolder.modeButton.setImageResource(R.mipmap.icon_xwmusic_mode_recycle);
                } else if (playerInfo.playMode == 3) {
                    headerViewHolder.modeButton.setImageResource(R.mipmap.icon_xwmusic_mode_one);
                } else {
                    headerViewHolder.modeButton.setImageResource(R.mipmap.icon_xwmusic_mode_list);
                }
            } else {
                SongViewHolder songViewHolder = (SongViewHolder) holder;
                // Both the tag and the data index are the position minus one for the header.
                songViewHolder.itemContent.setTag(position - 1);
                Music music = musics.get(position - 1);
                songViewHolder.nameView.setText(music.musicName);
                songViewHolder.statusView.setText(String.format("%s-%s", music.authorName, music.albumName));
            }
        }

        @Override
        public int getItemCount() {
            return 1 + musics.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            return 1;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView playAllButton;
        public ImageView modeButton;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            playAllButton = itemView.findViewById(R.id.iv_play_all);
            playAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing on an empty list; otherwise it starts from the first loaded
                    // song and passes the same filter loadMusics used: album name third, author
                    // fourth, 1 as sheet category, or true in the last argument for the unfiltered
                    // list.
                    if (musics.size() > 0) {
                        if (authorName != null) {
                            MusicApi.getInstance().playMusicByFilter(deviceId, musics.get(0), null, authorName, null, null, playerInfoCallback);
                        } else if (albumName != null) {
                            MusicApi.getInstance().playMusicByFilter(deviceId, musics.get(0), albumName, null, null, null, playerInfoCallback);
                        } else {
                            if (sheetCategory == 1) {
                                MusicApi.getInstance().playMusicByFilter(deviceId, musics.get(0), null, null, 1, null, playerInfoCallback);
                            } else {
                                MusicApi.getInstance().playMusicByFilter(deviceId, musics.get(0), null, null, null, true, playerInfoCallback);
                            }
                        }
                    }
                }
            });
            modeButton = itemView.findViewById(R.id.iv_mode);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                    if (device == null) return;
                    MusicData musicData = (MusicData) device.cacheData;
                    if (musicData == null) return;
                    PlayerInfoBean playerInfo = musicData.playerInfo;
                    if (playerInfo == null) return;
                    // 播放模式在1~4之间循环切换
                    int nextMode = (playerInfo.playMode % 4) + 1;
                    // The cached mode changes only after the device accepts it, e.g. 4 becomes 1
                    // and 2 becomes 3, and then only the header row is redrawn.
                    MusicApi.getInstance().setPlayMode(device.deviceId, nextMode, new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            playerInfo.playMode = nextMode;
                            adapter.notifyItemChanged(0);
                        }

                        @Override
                        public void onFailure(int errCode, String errStr) {
                            ToastUtil.showToast(errStr);
                        }
                    });
                }
            });
        }
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public View itemContent;
        public TextView nameView;
        public TextView statusView;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Used by single-song play and play-all; stores the returned player info in the device's
     * MusicData, creating it when absent, and posts DeviceEvent action 1 so this page's onEvent
     * redraws with the new state.
     */
    private ResultCallback<PlayerInfoBean> playerInfoCallback = new ResultCallback<PlayerInfoBean>() {
        @Override
        public void onSuccess(PlayerInfoBean result) {
            // Reads the id from the intent again instead of using the deviceId field.
            String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                MusicData musicData = (MusicData) device.cacheData;
                if (musicData == null) {
                    musicData = new MusicData();
                    device.cacheData = musicData;
                }
                musicData.playerInfo = result;
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }
        }

        @Override
        public void onFailure(int errCode, String errStr) {
            ToastUtil.showToast(errStr);
        }
    };

    /**
     * Plays nothing if the device is no longer in the cache.
     */
    private void playMusic(Music music) {
        String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device != null) {
            MusicApi.getInstance().playMusic(device.deviceId, music, playerInfoCallback);
        }
    }
}
