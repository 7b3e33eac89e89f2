/*
 * Shows a paged, pull-to-refresh list of singers for the device whose id comes from the host
 * activity's intent, and opens a singer's albums on tap. loadAuthors asks MusicApi for 20 authors
 * of page pageNum. Its callback appends them to the shared authors list, which the adapter reads
 * directly, and advances pageNum. Scrolling to the last row while idle loads the next page.
 * Pulling to refresh resets pageNum to 1 and sets refreshing, so the next load replaces the list
 * without a loading dialog.
 */
package com.elralio.smarthome.ui.device.music;

import android.content.Intent;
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
import com.elralio.smarthome.support.api.bean.music.Author;
import com.elralio.smarthome.support.api.bean.music.AuthorListBean;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 歌手列表
 *
 */
public class AlbumListFragment2 extends BaseStackFragment {
    private String deviceId;
    private RecyclerView rvList;
    private PtrLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private AuthorAdapter authorAdapter;
    private ArrayList<Author> authors = new ArrayList<>();
    /**
     * Next page to request, counted from 1; it moves forward only on a successful non-empty reply
     * and is reset to 1 by pull-to-refresh.
     */
    private int pageNum = 1;
    /**
     * Cleared when a page comes back empty, which stops scroll-triggered loads until a non-empty
     * reply sets it again.
     */
    private boolean hasMore = true;
    /**
     * Set by onRefresh for exactly one loadAuthors call, which reads it and then clears it.
     */
    private boolean refreshing = false;

    private void loadAuthors() {
        //下拉刷新时不显示加载框
        if (!refreshing) {
            DialogManager.showLoading(fragmentManager, "get_data");
        }
        // Cleared at once so only the load started by the refresh skips the dialog; later page
        // loads show it again.
        refreshing = false;
        // Captured so the callback can tell which page this reply belongs to even if pageNum
        // changes while the request is in flight.
        final int requestedPage = pageNum;
        MusicApi.getInstance().getAuthorList(deviceId, 20, requestedPage, new ResultCallback<AuthorListBean>() {
            @Override
            public void onFailure(int i, String s) {
                // pageNum is left unchanged, so the next idle scroll at the bottom retries the
                // same page.
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(s);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(AuthorListBean authorListBean) {
                // A reply for a page that is no longer the next one is outdated by a refresh or
                // by another load that already answered.
                if (requestedPage != pageNum) {
                    return;
                }
                // A first-page reply replaces the list instead of extending it, which is how a
                // refresh discards the pages loaded before.
                if (requestedPage == 1) {
                    authors.clear();
                }
                if (authorListBean.authors != null && authorListBean.authors.size() > 0) {
                    authors.addAll(authorListBean.authors);
                    hasMore = true;
                    // Taken from the page number in the reply rather than from requestedPage + 1;
                    // for example, a reply reporting pageNum 2 makes the next request ask for page
                    // 3.
                    pageNum = authorListBean.pageNum + 1;
                } else {
                    // An empty page keeps the current rows and pageNum, so only a later non-empty
                    // reply, such as one after a refresh, turns scroll loading back on.
                    hasMore = false;
                }
                authorAdapter.notifyDataSetChanged();
                DialogManager.dismissDialog(fragmentManager, "get_data");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Pushes the singer's album page onto the parent's fragment stack, passing only the singer
     * name as the argument. It does nothing when this fragment has no parent, and the parent must
     * be a BaseStackFragment or the cast fails.
     */
    private void openAuthorAlbums(Author author) {
        BaseStackFragment parentFragment = (BaseStackFragment) getParentFragment();
        if (parentFragment != null) {
            AuthorAlbumFragment authorFragment = new AuthorAlbumFragment();
            Bundle bundle = new Bundle();
            bundle.putString("authorName", author.authorName);
            authorFragment.setArguments(bundle);
            parentFragment.startFragment(authorFragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_albumlist;
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // fragmentManager is the host activity here, and the device id travels in the intent that
        // started it.
        Intent intent = fragmentManager.getIntent();
        deviceId = intent.getStringExtra("deviceId");

        loadAuthors();
    }

    /**
     * 处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {

    }

    @Override
    public void initView() {
        rvList = rootView.findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(fragmentManager);
        rvList.setLayoutManager(layoutManager);
        authorAdapter = new AuthorAdapter();
        rvList.setAdapter(authorAdapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Loads more only when the last loaded row is reached: with 20 rows,
                        // position 19 must be the last visible one.
                        if (hasMore && layoutManager.findLastVisibleItemPosition() == authors.size() - 1) {
                            loadAuthors();
                        }
                        break;
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                refreshing = true;
                loadAuthors();
            }
        });
        refreshLayout.setRefreshEnabled(true);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    /**
     * fragment点击事件
     */
    @Override
    public void onClickView(View view) {

    }

    /**
     * 歌手适配器
     */
    public class AuthorAdapter extends RecyclerView.Adapter<AuthorViewHolder> {

        @Override
        public void onBindViewHolder(AuthorViewHolder holder, int position) {
            // The bound position is stored on the view so the single click listener set in
            // onCreateViewHolder can find the author this row currently shows.
            holder.contentView.setTag(position);
            Author author = authors.get(position);
            holder.nameText.setText(author.authorName);
            holder.statusText.setText(String.format(Locale.getDefault(), "%d首歌曲", author.musicNum));
            GlideUtil.loadImage(holder.iconView.getContext(), author.authorImage, holder.iconView, null);
        }

        @Override
        public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_album, parent, false);
            final AuthorViewHolder holder = new AuthorViewHolder(view);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position saved by onBindViewHolder, so a click follows whatever
                    // row this recycled view now shows.
                    int position = (Integer) view.getTag();
                    openAuthorAlbums(authors.get(position));
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return authors.size();
        }
    }

    public class AuthorViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public TextView nameText, statusText;
        public ImageView iconView;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_content);
            nameText = itemView.findViewById(R.id.tv_name);
            statusText = itemView.findViewById(R.id.tv_status);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
