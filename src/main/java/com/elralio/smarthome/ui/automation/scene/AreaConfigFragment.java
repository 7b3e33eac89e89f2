/*
 * Shows a pickable tree of areas, read from the local database and headed by a "no area" row, and
 * posts the picked area code as a SceneAreaEvent when the user confirms. initData takes the
 * current code from the arguments and starts a server sync; a failed sync or any AreaEvent
 * rebuilds the flat row list from the database through showAreas. The adapter and the fragment
 * share that flat list: expanding a row inserts its children right after it with a deeper
 * showLevel, and collapsing removes every deeper row that follows. Row positions are kept in view
 * tags that the click handlers read back. Tapping a row only updates areaCode and moves the check
 * mark; nothing leaves the screen until the title's confirm action.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.elralio.smarthome.support.event.automation.SceneAreaEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.area.AddAreaFragment;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择区域界面
 */
public class AreaConfigFragment extends BaseStackFragment {
    private TitleView titleView;
    private View noDataView;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;

    private String deviceId;
    /**
     * Code of the selected area. The "no area" row has a null code, so opening without an areaCode
     * argument marks that row, since TextUtils.equals treats two nulls as equal.
     */
    private String areaCode;
    private String areaName;

    private View addButton;

    private AreaAdapter adapter;
    /**
     * Set by the pull-to-refresh listener so the next loadAreas skips the modal loading dialog
     * while the pull spinner already shows progress; loadAreas clears it at once, so it affects
     * one call only.
     */
    private boolean pullRefreshPending = false;
    /**
     * Visible rows in display order: after showAreas, index 0 is the "no area" placeholder,
     * followed by the stored areas, and an expanded row has its children placed directly beneath
     * it.
     */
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
    public void initData(Bundle savedInstanceState) {
        // Without arguments all three fields stay null, which leaves the "no area" row selected.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
            areaCode = bundle.getString("areaCode");
            areaName = bundle.getString("areaName");
        }
        loadAreas();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AreaEvent areaEvent){
        // The list is drawn only from the local database, so it changes when an AreaEvent arrives
        // or a sync fails, and not when syncAreas succeeds.
        loadLocalAreas();
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        // The back icon leaves without posting anything; only the confirm text sends the selection
        // back.
        titleView.setTitle(getString(R.string.area))
                .setLeftIcon(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .setRightText(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmSelection();
                    }
                });

        noDataView = rootView.findViewById(R.id.layout_no_data);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        // fragmentManager serves both as a Context here and as the BaseStackActivity cast above,
        // so it is the host activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new AreaAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pullRefreshPending = true;
                loadAreas();
            }
        });

        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
    }

    private void loadAreas() {
        // A pull refresh already shows its own spinner, so the modal dialog appears only for loads
        // that did not come from a pull.
        if (!pullRefreshPending) {
            DialogManager.showLoading(fragmentManager, "get_data");
        }
        pullRefreshPending = false;
        // A failed sync draws the saved local rows; otherwise the callbacks only close the dialog
        // or spinner, and the rows come in through the AreaEvent handler.
        AreaApi.getInstance().syncAreas(new ResultCallback<AreaListBean>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errorMessage);
                refreshLayout.setRefreshing(false);
                loadLocalAreas();
            }

            @Override
            public void onSuccess(AreaListBean areaListBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reads the stored areas from the database and redraws the whole list through showAreas.
     */
    private void loadLocalAreas() {
        List<AreaBean> areaList = MainApplication.getInstance().getDbManager().getAreas();
        showAreas(areaList);
    }

    /**
     * 将选择的区域发送通知给上层
     */
    private void confirmSelection() {
        // areaCode is null when the "no area" row was picked, so receivers get a null code for
        // that choice.
        EventBus.getDefault().post(new SceneAreaEvent(areaCode));
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        // Reuses an AddAreaFragment already in the stack when there is one, gives it fresh empty
        // arguments and starts it with request code 2.
        if (v == addButton) {
            AddAreaFragment mNextFrag = findFragment(AddAreaFragment.class);
            if (mNextFrag == null) {
                mNextFrag = new AddAreaFragment();
            }
            Bundle bundle = new Bundle();
            mNextFrag.setArguments(bundle);
            startForResult(mNextFrag, 2);
        }
    }

    private void showAreas(List<AreaBean> areaList) {
        // The list is rebuilt from scratch, so child rows inserted by earlier expands are dropped.
        areas.clear();
        AreaBean no_area = new AreaBean();
        no_area.name = getString(R.string.no_area);
        // The null code is what marks the placeholder: onBindViewHolder compares it with
        // TextUtils.equals, so it shows the check mark whenever areaCode is null.
        no_area.code = null;
        areas.add(no_area);
        if (areaList != null) {
            areas.addAll(areaList);
        }
        adapter.notifyDataSetChanged();
        // The empty view depends on areaList alone, so the placeholder does not count: with no
        // stored areas the empty view is shown even though the adapter still holds one row.
        if (areaList != null && areaList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 区域列表的Adapter
     */
    class AreaAdapter extends RecyclerView.Adapter<AreaViewHolder> {
        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // A row's showLevel is its view type: 0 and 1 get their own layouts, and every other
            // value uses the level-2 layout.
            if (viewType == 0)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level0, parent, false);
            else if (viewType == 1)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level1, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level2, parent, false);
            final AreaViewHolder viewHolder = new AreaViewHolder(view);

            viewHolder.arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the position written by the last bind; the range-changed
                    // notifications below rebind later rows so that their tags follow the shifted
                    // indices.
                    final int position = (int) view.getTag();
                    AreaBean areaBean = areas.get(position);

                    if (areaBean.isExpanded) {
                        // Collapse finds the last following row with a deeper showLevel, which
                        // covers children and grandchildren alike. For rows [none, A(0, expanded),
                        // A1(1), A2(1), B(0)] and a tap on A at position 1, the scan stops at B,
                        // so lastPosition is 3 and rows 3 and 2 are removed.
                        int lastPosition = position + 1;
                        for (int i = position + 1; i < areas.size(); i++) {
                            if (areas.get(i).showLevel > areaBean.showLevel) {
                                lastPosition = i;
                            } else {
                                break;
                            }
                        }
                        int firstChangedPosition = position + 1;
                        areaBean.isExpanded = false;
                        notifyItemChanged(position);
                        // Removing from the end backward keeps the indices still to be removed
                        // valid as the list shrinks.
                        for (int i = lastPosition; i > position; i--) {
                            areas.remove(i);
                        }
                        // Rows after the removed block move up, so they are rebound to refresh
                        // their position tags.
                        notifyItemRangeChanged(lastPosition + 1, getItemCount());
                        notifyItemRangeRemoved(firstChangedPosition, lastPosition - position);
                    } else {
                        // Each direct child is placed one level below its parent and starts
                        // collapsed, so its own children stay hidden until it is expanded too.
                        for (AreaBean childArea : areaBean.child) {
                            childArea.showLevel = areaBean.showLevel + 1;
                            childArea.isExpanded = false;
                        }
                        areas.addAll(position + 1, areaBean.child);
                        areaBean.isExpanded = true;
                        notifyItemChanged(position);
                        notifyItemRangeInserted(position + 1, areaBean.child.size());
                        // With two children inserted after position 1 they take positions 2 and 3,
                        // and rows from index 4 on, shifted down by two, are rebound so their
                        // position tags match.
                        notifyItemRangeChanged(position + areaBean.child.size() + 1, getItemCount());
                    }
                }
            });
            viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    AreaBean areaBean = areas.get(position);
                    // Picking a row only records the choice; the full rebind below moves the check
                    // mark, and the choice is sent only from confirmSelection.
                    areaCode = areaBean.code;
                    areaName = areaBean.name;
                    //adapter 刷新
                    notifyDataSetChanged();
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            final AreaBean areaBean = areas.get(position);
            holder.itemContent.setTag(position);
            holder.arrowIcon.setTag(position);
            holder.nameText.setText(areaBean.name);
            // Level-2 rows never get an arrow, so the tree can open to at most three levels even
            // when deeper children exist.
            if (areaBean.showLevel == 2 || areaBean.child == null || areaBean.child.size() == 0) {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(areaBean.isExpanded ? R.mipmap.icon_arrow_down : R.mipmap.icon_forward);
            }
            // The check mark goes on every row whose code equals areaCode, including the
            // placeholder when both are null.
            holder.markIcon.setVisibility(TextUtils.equals(areaBean.code, areaCode) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemViewType(int position) {
            return areas.get(position).showLevel;
        }

        @Override
        public int getItemCount() {
            return areas.size();
        }
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {
        public View itemContent;
        public TextView nameText;
        public ImageView arrowIcon;
        public ImageView forwardIcon;
        public ImageView markIcon;

        AreaViewHolder(View view) {
            super(view);
            itemContent = view.findViewById(R.id.item_content);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
            forwardIcon = (ImageView) view.findViewById(R.id.iv_forward);
            markIcon = (ImageView) view.findViewById(R.id.iv_mark);

            // The forward icon in the row layouts is never shown on this screen.
            forwardIcon.setVisibility(View.GONE);
        }
    }
}
