/*
 * Lists a device's music albums in pages of 20 from MusicApi, with pull-to-refresh and automatic
 * loading of the next page when scrolling stops at the last item. The fields page, hasMore and
 * loadSeq carry paging state between loadAlbums and its callback. Each request records a sequence
 * number so only the latest reply changes the list. Tapping an album pushes an AlbumDetailFragment
 * onto the parent fragment's stack.
 */
package com.elralio.smarthome.ui.device.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.MusicApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.bean.music.Album;
import com.elralio.smarthome.support.api.bean.music.AlbumListBean;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListFragment extends BaseStackFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PtrLayout refreshLayout;
    private AlbumAdapter adapter;

    private String deviceId;
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * The 1-based page that the next request will ask for. It is reset to 1 on refresh and
     * advanced from the server's reply.
     */
    private int page = 1;
    /**
     * Set to false by an empty reply, which stops scroll-triggered loads until a refresh brings
     * back data.
     */
    private boolean hasMore = true;
    private boolean refreshing = false;
    /**
     * Raised by each loadAlbums call. A reply whose captured number no longer matches is dropped.
     */
    private int loadSeq = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_albumlist;
    }

    @Override public boolean needsStatusBarPadding() { return false; }

    @Override
    public void initData(Bundle savedInstanceState) {
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        loadAlbums();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {

    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load the next page once scrolling stops at the last album
                if(newState == RecyclerView.SCROLL_STATE_IDLE && hasMore) {
                    int lastIndex = layoutManager.findLastVisibleItemPosition();
                    // findLastVisibleItemPosition returns -1 (NO_POSITION) when nothing is shown,
                    // and albums.size() - 1 is also -1 then. So an empty list with hasMore still
                    // starts a load once scrolling stops.
                    if(lastIndex == albums.size() - 1) {
                        loadAlbums();
                    }
                }
            }
        });
        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshing = true;
                loadAlbums();
            }
        });
        refreshLayout.setRefreshEnable(true);
    }

    @Override
    public void onClickView(View v) {
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    private void loadAlbums() {
        if(!refreshing) {
            DialogManager.showLoading(fragmentManager, "get_data");
        }
        refreshing = false;
        // The page is captured now, so a refresh that resets page while this request is in flight
        // cannot change how its reply is handled.
        final int requestPage = page;
        final int seq = ++loadSeq;
        MusicApi.getInstance().getAlbumList(deviceId, 20, requestPage, new ResultCallback<AlbumListBean>() {
            @Override public void onSuccess(AlbumListBean result) {
                // Only the reply to the latest request is applied.
                if(seq != loadSeq) {
                    return;
                }
                // A first-page reply replaces the list, whether it comes from a refresh or the
                // initial load.
                if(requestPage == 1) {
                    albums.clear();
                }
                if(result.albums != null && result.albums.size() > 0) {
                    albums.addAll(result.albums);
                    hasMore = true;
                    // The next page comes from the page number the server reports. A reply for
                    // page 3 makes the next request ask for page 4.
                    page = result.pageNum + 1;
                }else{
                    hasMore = false;
                }
                adapter.notifyDataSetChanged();
                DialogManager.dismissDialog(fragmentManager, "get_data");
                refreshLayout.setRefreshing(false);
            }

            @Override public void onFailure(int errorCode, String errorMessage) {
                if(seq != loadSeq) {
                    return;
                }
                // Stale failures return early, as stale successes do, so the dialog and the
                // refresh indicator belong to the latest request.
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errorMessage);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public View itemContent;
        public ImageView iconView;
        public TextView nameView;
        public TextView statusView;

        public AlbumViewHolder(View convertView) {
            super(convertView);
            itemContent = convertView.findViewById(R.id.item_content);
            nameView = convertView.findViewById(R.id.tv_name);
            statusView = convertView.findViewById(R.id.tv_status);
            iconView = convertView.findViewById(R.id.iv_icon);
        }

    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
        @Override public void onBindViewHolder(AlbumViewHolder holder, int position) {
            // The position is stored on the view at bind time, so a recycled holder's click
            // handler opens the album now shown in it.
            holder.itemContent.setTag(position);
            Album album = albums.get(position);
            holder.nameView.setText(album.albumName);
            // The second line shows the album's song count formatted with the default locale.
            holder.statusView.setText(String.format(Locale.getDefault(), "%d首歌曲", album.musicNum));
            GlideUtil.loadImage(holder.iconView.getContext(), album.albumImage, holder.iconView, null);
        }

        @Override public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_xwmusic_album, parent, false);
            AlbumViewHolder holder = new AlbumViewHolder(view);
            holder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    // The index is read from the tag at click time, not captured when the holder
                    // is created, because holders are reused for other rows.
                    openAlbum(albums.get(position));
                }
            });
            return holder;
        }

        @Override public int getItemCount() {
            return albums.size();
        }
    }

    private void openAlbum(Album album) {
        // The detail screen opens on the parent fragment's stack. The cast assumes the parent is a
        // BaseStackFragment, and nothing happens when there is no parent.
        BaseStackFragment parent = (BaseStackFragment)getParentFragment();
        if(parent != null) {
            AlbumDetailFragment fragment = new AlbumDetailFragment();
            Bundle bundle = new Bundle();
            // Only the album name is passed. The detail screen reads its title from a "name"
            // argument.
            bundle.putString("albumName", album.albumName);
            fragment.setArguments(bundle);
            parent.startFragment(fragment);
        }
    }
}
