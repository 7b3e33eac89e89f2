/*
 * Shows the areas as an indented list inside a fragment stack. The activity loads AreaListFragment
 * as its root once. The fragment first paints the areas stored in the local database manager, then
 * asks AreaApi to sync with the server, and repaints from the database whenever an AreaEvent
 * arrives on the main thread. showAreas flattens the area tree depth first into the shared areas
 * list. The adapter reads that list for row count, row type and name, and a row tap reads it to
 * pass the chosen AreaBean to AreaDetailFragment.
 */
package com.elralio.smarthome.ui.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.AreaApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 区域管理: lists the area tree; a row opens AreaDetailFragment, the add button AddAreaFragment.
 */
public class AreaManageActivity extends BaseStackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the list fragment only when findFragment finds none, so a recreated activity whose
        // fragments were restored does not stack a second list on top.
        if (findFragment(AreaListFragment.class) == null) {
            loadRootFragment(R.id.layout_container, new AreaListFragment());
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Owns areas, the flattened tree that the adapter and every view holder index into. Rebuild it
     * only through showAreas, so the adapter is notified after each change and positions stay in
     * step with the rows.
     */
    public static class AreaListFragment extends BaseStackFragment {
        private TitleView titleView;
        private PtrLayout refreshLayout;
        private View emptyView;
        private View addButton;
        private RecyclerView listView;
        private AreaAdapter adapter;
        private List<AreaBean> areas = new ArrayList<>();

        @Override
        protected View getStatusBarPaddingView() {
            return titleView;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_device_area_config;
        }

        @Override
        public void initView() {
            titleView = rootView.findViewById(R.id.title_view);
            // The back icon calls onBackPressedSupport on fragmentManager, which the cast requires
            // to be a BaseStackActivity.
            titleView.setTitle(getString(R.string.area_manage))
                    .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                        }
                    });
            emptyView = rootView.findViewById(R.id.layout_no_data);
            listView = rootView.findViewById(R.id.rv_list);
            listView.setLayoutManager(new LinearLayoutManager(fragmentManager));
            adapter = new AreaAdapter();
            listView.setAdapter(adapter);
            refreshLayout = rootView.findViewById(R.id.ptr_layout);
            refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchAreas();
                }
            });
            addButton = rootView.findViewById(R.id.btn_add);
            addButton.setOnClickListener(this);
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            // Paints the locally stored areas first, so the screen is filled before the network
            // answers; fetchAreas then syncs with the server.
            showAreas(MainApplication.getInstance().getDbManager().getAreaList());
            fetchAreas();
        }

        @Override
        public boolean isEventBusEnabled() {
            return true;
        }

        /**
         * The list is redrawn only here and in initData, and both times from the database, not
         * from a network reply.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(AreaEvent e) {
            showAreas(MainApplication.getInstance().getDbManager().getAreaList());
        }

        @Override
        public void onClickView(View v) {
            if (v == addButton) {
                startFragment(new AddAreaFragment());
            }
        }

        /**
         * Both callbacks stop the pull-to-refresh spinner, and a failure also toasts the server
         * message. Success does not touch areas: new data appears only when the database is reread
         * in onEvent.
         */
        private void fetchAreas() {
            AreaApi.getInstance().syncAreas(new ResultCallback<AreaListBean>() {
                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.showToast(msg);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(AreaListBean data) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }

        // 按树展开成列表, showLevel为显示层级
        private void showAreas(List<AreaBean> list) {
            areas.clear();
            addAreas(list, 0);
            adapter.notifyDataSetChanged();
            // A null or empty tree leaves areas empty, which shows the no-data layout instead of
            // rows.
            emptyView.setVisibility(areas.size() > 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Appends each area and then its whole subtree before the next sibling, tagging each with
         * its depth. For example, A with child B, B with child C, then sibling D gives A(0), B(1),
         * C(2), D(0). A null child list ends that branch, and showLevel is written into the
         * AreaBean itself.
         */
        private void addAreas(List<AreaBean> list, int level) {
            if (list == null) {
                return;
            }
            for (AreaBean area : list) {
                area.showLevel = level;
                areas.add(area);
                addAreas(area.child, level + 1);
            }
        }

        /**
         * Hides the arrow and mark icons in every row layout. A tap on item_content opens
         * AreaDetailFragment with the bean at this row's current adapter position, under the key
         * "areaBean".
         */
        class AreaViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            AreaViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                itemView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_mark).setVisibility(View.GONE);
                itemView.findViewById(R.id.item_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AreaDetailFragment fragment = new AreaDetailFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("areaBean", areas.get(getAdapterPosition()));
                        fragment.setArguments(args);
                        startFragment(fragment);
                    }
                });
            }
        }

        class AreaAdapter extends RecyclerView.Adapter<AreaViewHolder> {
            @Override
            public int getItemCount() {
                return areas.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The row type is the depth, so recycled holders only serve rows of the same level
                // and keep the matching layout.
                return areas.get(position).showLevel;
            }

            @Override
            public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Depths 0 and 1 have their own layouts; any deeper row, 2 or more, shares
                // item_area_level2.
                int layout = viewType == 0 ? R.layout.item_area_level0
                        : viewType == 1 ? R.layout.item_area_level1 : R.layout.item_area_level2;
                return new AreaViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
            }

            @Override
            public void onBindViewHolder(AreaViewHolder holder, int position) {
                holder.nameView.setText(areas.get(position).name);
            }
        }
    }
}
