/*
 * Shows a device's authors as a paged list, fetched 20 at a time from the music API. Each page is
 * appended, and page 1 replaces the list. Loading starts in initData, continues when scrolling
 * stops on the last row, and restarts from page 1 on pull-to-refresh. The fields page, canLoadMore
 * and isPullToRefresh carry the paging state between these triggers and the reply callback.
 * Tapping an author asks the parent stack fragment to push an author page carrying that author's
 * name.
 */
package com.elralio.smarthome.ui.device.music;

import android.os.Bundle;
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
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.MusicApiUnit;
import com.elralio.smarthome.support.api.bean.music.Author;
import com.elralio.smarthome.support.api.bean.music.AuthorListBean;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XWMusicAuthorListFragment extends BaseStackFragment {
    private static final String GET_DATA = "get_data";
    private static final int FIRST_PAGE = 1;
    private RecyclerView rv_list;
    private PtrLayout ptr_layout;
    private LinearLayoutManager linearLayoutManager;
    private AuthorListAdapter adapter;
    private ArrayList<Author> dataList = new ArrayList<>();
    /**
     * Next page to request. A successful non-empty reply sets it to the reply's pageNum plus one,
     * and a refresh puts it back to 1.
     */
    private int page = FIRST_PAGE;
    private String deviceId;
    /**
     * canLoadMore turns false after an empty page and stops scroll-triggered loads.
     * isPullToRefresh suppresses the loading dialog for one request only.
     */
    private boolean canLoadMore = true, isPullToRefresh = false;

    public XWMusicAuthorListFragment() {
    }

    @Override
    public void initView() {
        rv_list = rootView.findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(fragmentManager);
        rv_list.setLayoutManager(linearLayoutManager);
        adapter = new AuthorListAdapter();
        rv_list.setAdapter(adapter);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 40 rows loaded, this passes when row 39 is the last one visible. An
                    // empty list gives -1 on both sides, so an idle scroll still loads.
                    if (canLoadMore && linearLayoutManager.findLastVisibleItemPosition() == (dataList.size() - 1)) {
                        getDataNet();
                    }
                }
            }
        });

        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page first makes the reply clear the list. It also lets the staleness
                // check drop any later-page reply still in flight.
                page = FIRST_PAGE;
                isPullToRefresh = true;
                getDataNet();
            }
        });
        ptr_layout.disableWhenHorizontalMove(true);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The device id comes from the host activity's intent and is sent with every page request.
        deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        getDataNet();
    }

    private void getDataNet() {
        // Pull-to-refresh shows its own indicator, so the modal loading dialog appears only for
        // the first load and for scroll loads.
        if (!isPullToRefresh) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        }
        // Cleared at once so the next scroll-triggered load shows the dialog again.
        isPullToRefresh = false;
        // Captured so the reply can be compared with page as it stands when the reply arrives.
        final int requestedPage = page;
        MusicApiUnit.getInstance().getAuthorList(deviceId, 20, requestedPage, new CommonApiListener<AuthorListBean>() {
            @Override
            public void onSuccess(AuthorListBean data) {
                // A reply for a page that is no longer the next one is outdated by a refresh or
                // by another load that already answered.
                if (requestedPage != page) {
                    return;
                }
                // Page 1 replaces the list, so a refresh never duplicates rows.
                if (requestedPage == FIRST_PAGE) {
                    dataList.clear();
                }
                if (data.authors != null && data.authors.size() > 0) {
                    dataList.addAll(data.authors);
                    canLoadMore = true;
                    // Follows the server's page number: a reply with pageNum 1 makes the next
                    // request page 2.
                    page = data.pageNum + 1;
                } else {
                    // An empty or missing author list leaves page unchanged and stops scroll loads
                    // until a later reply brings items.
                    canLoadMore = false;
                }
                adapter.notifyDataSetChanged();
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure, page and the list stay as they were, so the next trigger retries the
                // same page.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    private void toAuthor(Author author) {
        // The cast requires the parent to be a BaseStackFragment. With no parent, the tap does
        // nothing.
        BaseStackFragment parentFragment = (BaseStackFragment) getParentFragment();
        if (parentFragment != null) {
            BaseStackFragment fragment = new XWMusicAuthorFragment();
            Bundle bundle = new Bundle();
            bundle.putString("authorName", author.authorName);
            fragment.setArguments(bundle);
            parentFragment.startFragment(fragment);
        }
    }

    @Override
    public void onClickView(View v) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_albumlist;
    }

    public class AuthorViewHolder extends RecyclerView.ViewHolder {
        public View item_content;
        public ImageView iv_icon;
        public TextView tv_name, tv_status;

        public AuthorViewHolder(@NonNull View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    public class AuthorListAdapter extends RecyclerView.Adapter<AuthorViewHolder> {

        @NonNull
        @Override
        public AuthorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_album, parent, false);
            AuthorViewHolder viewHolder = new AuthorViewHolder(view);

            viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position stored in onBindViewHolder, so one listener per
                    // holder serves every row the holder is rebound to.
                    int i = (int) v.getTag();
                    toAuthor(dataList.get(i));
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AuthorViewHolder holder, int position) {
            holder.item_content.setTag(position);
            Author author = dataList.get(position);
            holder.tv_name.setText(author.authorName);
            // The status line shows the author's song count, formatted with the default locale.
            holder.tv_status.setText(String.format(Locale.getDefault(), "%d首歌曲", author.musicNum));
            GlideUtil.loadMusicPlayerDiskImage(holder.iv_icon.getContext(), author.authorImage, holder.iv_icon);
        }

        @Override
        public int getItemCount() {
            // Counts rows straight from dataList, so each change to it needs notifyDataSetChanged,
            // as onSuccess does.
            return dataList.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {

    }

}
