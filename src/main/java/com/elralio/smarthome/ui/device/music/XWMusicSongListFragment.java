/*
 * Shows a paged list of songs for one music device, with a header row for play-all and play-mode
 * controls above the songs. getDataNet picks one of four list queries from the arguments (artist,
 * then album, then play list when sheetCata is 1, else all songs) and asks for 20 songs per page.
 * apiListener appends each result and advances page, and the scroll listener and pull-to-refresh
 * call getDataNet again. Playing a song or changing the mode goes through MusicApiUnit.
 * playApiListener writes the returned player info into the cached device and posts a DeviceEvent,
 * which onEvent turns into a redraw.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.MusicApiUnit;
import com.elralio.smarthome.support.api.bean.music.Music;
import com.elralio.smarthome.support.api.bean.music.MusicListBean;
import com.elralio.smarthome.support.api.bean.music.PlayerInfoBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.music.MusicEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.device.music.data.MusicData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 歌曲列表
 * 属于共用Fragment,可显示所有数据。为了区分场景,现有三种标签进行区分,如果没有,说明是显示所有歌曲
 * sheetCata==1   显示播放列表数据
 * authorName!=null   显示按歌手查询的数据
 * albumName!=null    显示按专辑查询的数据
 */
public class XWMusicSongListFragment extends BaseStackFragment {

    //请求菊花标志
    private static final String GET_DATA = "get_data";
    //第一页
    private static final int FIRST_PAGE = 1;

    private RecyclerView rv_list;
    private SongListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private PtrLayout ptr_layout;
    /**
     * Songs loaded so far across all pages; adapter position p greater than 0 shows dataList.get(p
     * - 1), because position 0 is the header.
     */
    private ArrayList<Music> dataList = new ArrayList<>();
    /**
     * Next page to request; pull-to-refresh resets it to FIRST_PAGE, and a successful non-empty
     * page sets it from the server's pageNum plus one.
     */
    private int page = FIRST_PAGE;   //分页
    /**
     * Cleared when a page comes back empty, which stops the scroll listener from asking for more
     * until a later non-empty page sets it again.
     */
    private boolean canLoadMore = true;     //是否可以加载更多
    /**
     * Set only by pull-to-refresh so the next getDataNet skips the loading dialog, since the
     * refresh layout already shows progress; getDataNet clears it at once.
     */
    private boolean isPullToRefresh = false;    //是否是下拉

    //---------------传递进来参数--------------------
    private int sheetCata = 1; //列表类型 1播放列表  其他为歌曲列表
    private String authorName;  //按歌手查询
    private String albumName;   //按专辑查询

    /**
     * Read from the host's intent in initData and passed to every list request.
     */
    private String deviceId;

    @Override
    public void initView() {
        rv_list = rootView.findViewById(R.id.rv_list);
        // fragmentManager serves as the Context here, and below it is also the source of the
        // intent and of finish().
        linearLayoutManager = new LinearLayoutManager(fragmentManager);
        rv_list.setLayoutManager(linearLayoutManager);
        adapter = new SongListAdapter();
        rv_list.setAdapter(adapter);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Item count is dataList.size() + 1 because of the header, so the last row's
                // position equals dataList.size(); e.g. with 20 songs the rows run 0 to 20, and
                // seeing row 20 once scrolling stops requests the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && canLoadMore
                        && linearLayoutManager.findLastVisibleItemPosition() == dataList.size()) {
                    //最后一条数据可见，自动加载下一页
                    getDataNet();
                }
            }
        });

        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                page = FIRST_PAGE;
                // page is reset just before this, so apiListener sees FIRST_PAGE and clears the
                // old rows before adding the fresh ones.
                isPullToRefresh = true;
                getDataNet();
            }
        });
        ptr_layout.disableWhenHorizontalMove(true);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist but lack sheetCata, -1 replaces the field's default of 1 and
            // the all-songs query is used; with no arguments at all the default 1 stays and the
            // play list is shown.
            sheetCata = bundle.getInt("sheetCata", -1);
            authorName = bundle.getString("authorName");
            albumName = bundle.getString("albumName");
        }
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        // First page load; it shows the loading dialog because isPullToRefresh is still false.
        getDataNet();
    }

    private void getDataNet() {
        // The dialog is keyed by GET_DATA so both listener callbacks can dismiss this same dialog.
        if (!isPullToRefresh) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        }
        isPullToRefresh = false;
        // An artist name wins over an album name, and both win over sheetCata, so only one filter
        // takes effect even when several arguments are set; each request asks for 20 songs of the
        // current page.
        if (authorName != null) {
            //获取歌手列表
            MusicApiUnit.getInstance().getAuthorMusicList(deviceId, authorName, 20, page, apiListener);
        } else if (albumName != null) {
            //获取专辑列表
            MusicApiUnit.getInstance().getAlbumMusicList(deviceId, albumName, 20, page, apiListener);
        } else if (sheetCata == 1) {
            //获取播放列表
            MusicApiUnit.getInstance().getPlayMusicList(deviceId, sheetCata, 20, page, apiListener);
        } else {
            //获取普通列表
            MusicApiUnit.getInstance().getMusicList(deviceId, 20, page, apiListener);
        }

    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    //列表数据回调
    private CommonApiListener<MusicListBean> apiListener = new CommonApiListener<MusicListBean>() {
        @Override
        public void onSuccess(MusicListBean data) {
            // FIRST_PAGE here means a first load or a refresh, so the old rows are dropped before
            // the new ones are added.
            if (page == FIRST_PAGE) {
                dataList.clear();
            }
            if (data.musics != null && data.musics.size() > 0) {
                dataList.addAll(data.musics);
                canLoadMore = true;
                // The next page comes from the server's pageNum rather than the local counter;
                // e.g. pageNum 3 sets page to 4.
                page = data.pageNum + 1;
            } else {
                // A null or empty page ends paging and leaves page unchanged.
                canLoadMore = false;
            }
            adapter.notifyDataSetChanged();

            //关闭菊花
            DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            // Stops the pull-to-refresh indicator whether or not this load came from a pull.
            ptr_layout.setRefreshing(false);
        }

        @Override
        public void onFail(int errCode, String msg) {
            //关闭菊花
            DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            ToastUtil.showToast(msg);
            ptr_layout.setRefreshing(false);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // The device is looked up again on each event; once it has left the cache, the host screen
        // is closed.
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            fragmentManager.finish();
        } else {
            // Action 0 redraws for any device status change; action 1 redraws only when the
            // event's device matches this one, as posted by playApiListener.
            if (event.action == 0) {
                //设备状态改变
                adapter.notifyDataSetChanged();
            } else if (event.action == 1) {
                if (event.device != null) {
                    if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                        //缓存更新了
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicEvent event) {
        // Action 0 with a song copies its favorite flag onto the first loaded song with the same
        // musicId.
        if (event.music != null && event.action == 0) {
            for (Music music : dataList) {
                if (TextUtils.equals(music.musicId, event.music.musicId)) {
                    music.favorite = event.music.favorite;
                    break;
                }
            }
        }
    }

    /**
     * 列表适配器
     */
    public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            // Type 0 comes only from position 0, per getItemViewType.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_song_header, parent, false);
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
                return headerViewHolder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_song, parent, false);
                SongViewHolder songViewHolder = new SongViewHolder(view);
                // The click listener is attached once per holder and reads the song index from the
                // tag that onBindViewHolder resets on every bind, so a recycled holder plays the
                // song it currently shows.
                songViewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        //播放
                        Music music = dataList.get(position);
                        play(music);
                    }
                });
                return songViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The header icon follows playMode in the cached player info: 1, 2 and 3 each pick
            // their own icon and any other value shows the list-mode icon; with no device, cache
            // data or player info the icon stays as it was.
            if (getItemViewType(position) == 0) {
                //头部
                Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if (device != null) {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    //修改播放模式图标
                    MusicData musicData = (MusicData) device.cacheData;
                    if (musicData != null) {
                        PlayerInfoBean playerInfo = musicData.playerInfo;
                        if (playerInfo != null) {
                            if (playerInfo.playMode == 1) {
                                headerViewHolder.iv_mode.setImageResource(R.mipmap.icon_xwmusic_mode_random);
                            } else if (playerInfo.playMode == 2) {
                                headerViewHolder.iv_mode.setImageResource(R.mipmap.icon_xwmusic_mode_recycle);
                            } else if (playerInfo.playMode== 3) {
                                headerViewHolder.iv_mode.setImageResource(R.mipmap.icon_xwmusic_mode_one);
                            } else {
                                headerViewHolder.iv_mode.setImageResource(R.mipmap.icon_xwmusic_mode_list);
                            }
                        }
                    }
                }
            } else {
                //歌曲
                SongViewHolder songViewHolder = (SongViewHolder) holder;
                // The tag holds the dataList index, which is one less than the adapter position
                // because of the header.
                songViewHolder.item_content.setTag(position - 1);
                Music music = dataList.get(position - 1);
                songViewHolder.tv_name.setText(music.musicName);

                // Shows artist and album joined by a hyphen; a null field prints as the text null.
                String statusText = String.format("%s-%s", music.authorName, music.albumName);
                songViewHolder.tv_status.setText(statusText);
            }
            
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty list still shows the header.
            return dataList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_play_all, iv_mode;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_play_all = itemView.findViewById(R.id.iv_play_all);
            iv_play_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //播放所有
                    if (dataList.size() > 0) {
                        if (authorName != null) {
                            //按歌手查询列表
                            MusicApiUnit.getInstance().musicPlayAllByCata(deviceId, dataList.get(0), null, authorName, null, null, playApiListener);
                        } else if (albumName != null) {
                            //按专辑播放所有
                            MusicApiUnit.getInstance().musicPlayAllByCata(deviceId, dataList.get(0), albumName, null, null, null, playApiListener);
                        } else if (sheetCata == 1) {
                            //播放列表播放所有
                            MusicApiUnit.getInstance().musicPlayAllByCata(deviceId, dataList.get(0), null, null, 1, null, playApiListener);
                        } else {
                            //普通播放
                            MusicApiUnit.getInstance().musicPlayAllByCata(deviceId, dataList.get(0), null, null, null, true, playApiListener);
                        }
                    }
                }
            });
            iv_mode = itemView.findViewById(R.id.iv_mode);
            iv_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //修改播放模式
                    Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                    if (device != null) {
                        MusicData musicData = (MusicData) device.cacheData;
                        if (musicData != null) {
                            final PlayerInfoBean playerInfo = musicData.playerInfo;
                            if (playerInfo != null) {
                                // Cycles the modes 1, 2, 3, 4 and back to 1; e.g. playMode 3 gives
                                // 3 % 4 + 1 = 4, and 4 gives 0 + 1 = 1, while a stored 0 also maps
                                // to 1.
                                int mode = (playerInfo.playMode % 4) + 1;  //因为没有0的模式，所以这样计算
                                MusicApiUnit.getInstance().modifyPlayerPlayMode(device.deviceId, mode, new CommonApiListener<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // The cached player info changes only after the device
                                        // accepts the mode, and then row 0 is redrawn to show the
                                        // new icon.
                                        playerInfo.playMode = mode;
                                        //修改图片
                                        adapter.notifyItemChanged(0);
                                    }

                                    @Override
                                    public void onFail(int errCode, String msg) {
                                        ToastUtil.showToast(msg);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    //歌曲ViewHolder
    public class SongViewHolder extends RecyclerView.ViewHolder {
        public View item_content;
        public TextView tv_name;
        public TextView tv_status;     //显示 歌手-专辑

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * 播放
     *
     * @param music
     */
    private void play(Music music) {
        // deviceId is read again from the intent rather than from the field; when the device is
        // not in the cache, the tap does nothing.
        String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device != null) {
            MusicApiUnit.getInstance().musicPlay(device.deviceId, music, playApiListener);
        }
    }

    /**
     * Shared by single-song play and play-all.
     */
    private CommonApiListener<PlayerInfoBean> playApiListener = new CommonApiListener<PlayerInfoBean>() {
        @Override
        public void onSuccess(PlayerInfoBean playerInfoBean) {
            String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                // Creates the cache holder on first use so the returned player info has a place on
                // the device.
                MusicData musicData = (MusicData) device.cacheData;
                if (musicData == null) {
                    musicData = new MusicData();
                    device.cacheData = musicData;
                }
                // Stores the new player info, then posts a DeviceEvent with action 1 for this
                // device, which onEvent above handles by redrawing the list and its header.
                musicData.playerInfo = playerInfoBean;
                //刷新数据
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }
        }

        @Override
        public void onFail(int errCode, String msg) {
            ToastUtil.showToast(msg);
        }
    };

    @Override
    public int getLayoutId() {
        // Reuses the album-list layout, which must contain rv_list and ptr_layout for initView.
        return R.layout.fragment_xwmusic_albumlist;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onClickView(View view) {

    }

}
