/*
 * Lets the user pick the area a device belongs to, from a tree of areas that opens one level at a
 * time, with a "no area" row at the top. The device id and its current area code and name come in
 * through the fragment arguments. Areas are fetched from AreaApi on start and on pull-to-refresh,
 * and the list is rebuilt from the database cache whenever an AreaEvent arrives or the fetch
 * fails. Tapping a row only moves the check mark by rewriting areaCode and areaName. The title
 * bar's OK button sends them with the device id and, on success, updates the cached Device, posts
 * a DeviceEvent and goes back.
 */
package com.elralio.smarthome.ui.area;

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
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AreaConfigFragment extends BaseStackFragment {
    private View emptyView;
    private PtrLayout refreshLayout;
    private RecyclerView listView;
    private AreaConfigFragment.AreaAdapter adapter;
    private View addButton;
    private TitleView titleView;
    /**
     * Set by pull-to-refresh so that fetchAreas skips its loading dialog, since the refresh layout
     * already shows its own indicator; fetchAreas clears it again on each call.
     */
    private boolean forceRefresh = false;
    /**
     * Flat list behind the adapter: the placeholder row at index 0, then the top-level areas, with
     * the children of each expanded row inserted right after their parent. Expanding and
     * collapsing edit this list in place.
     */
    private List<AreaBean> areas = new ArrayList<>();
    private String deviceId;
    /**
     * Code of the area currently chosen; it starts from the arguments and changes on each row tap.
     */
    private String areaCode;
    private String areaName;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_area_config;
    }
    @Override
    public void initData(Bundle bundle) {
        Bundle args = getArguments();
        // With no argument bundle or a missing key, the matching field stays null; a null areaCode
        // puts the mark on the placeholder row.
        if (args != null) {
            deviceId = args.getString("deviceId");
            areaCode = args.getString("areaCode");
            areaName = args.getString("areaName");
        }
        // The list is shown from the cache on an AreaEvent or a failed fetch; a successful fetch
        // fills the list through that event, not through its own callback.
        fetchAreas();
    }
    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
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
                        saveDeviceArea();
                    }
                });
        emptyView = rootView.findViewById(R.id.layout_no_data);
        listView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        // fragmentManager is also cast to BaseStackActivity in this class, so here it serves as
        // the host activity's context for the layout manager.
        listView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new AreaAdapter();
        listView.setAdapter(adapter);
        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this fetch as started by the user, so no loading dialog is stacked over
                // the pull indicator.
                forceRefresh = true;
                fetchAreas();
            }
        });

        addButton =rootView.findViewById(R.id.btn_add);
        // The fragment itself is the listener, so clicks arrive in onClickView.
        addButton.setOnClickListener(this);
    }
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AreaEvent e) {
        // Runs on the main thread, so the adapter and the views can be changed directly.
        refreshFromCache();
    }

    @Override
    public void onClickView(View v) {
        if(v == addButton){
            // Reuses an AddAreaFragment already in the stack if one is found, gives it fresh empty
            // arguments, and starts it with request code 2.
            AddAreaFragment fragment = findFragment(AddAreaFragment.class);
            if (fragment == null) {
                fragment = new AddAreaFragment();
            }
            fragment.setArguments(new Bundle());
            startForResult(fragment, 2);
        }
    }

    private void refreshFromCache(){
        showAreas(MainApplication.getInstance().getDbManager().getAreaList());
    }
    private void fetchAreas(){
        if(!forceRefresh){
            // The loading dialog's tag "get_data" is shared with saveDeviceArea; each callback
            // dismisses it by that tag.
            DialogManager.showLoading(fragmentManager, "get_data");
        }
        forceRefresh = false;
        AreaApi.getInstance().syncAreas(new ResultCallback<AreaListBean>() {
            @Override
            public void onFailure(int result, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
                // Both outcomes stop the pull indicator, whether or not a pull started this fetch.
                refreshLayout.setRefreshing(false);
                // Falls back to the areas stored locally, so the page still lists something when
                // the request fails.
                refreshFromCache();
            }
            @Override
            public void onSuccess(AreaListBean data) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void saveDeviceArea() {
        DialogManager.showLoading(fragmentManager, "get_data");
        // Sends the selected areaCode with the device id; nothing local changes until the server
        // answers.
        AreaApi.getInstance().removeDeviceFromArea(areaCode, deviceId, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The device may be missing from the cache; then no event is posted, but the page
                // still closes.
                Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if(device != null){
                    device.areaCode = areaCode;
                    device.areaName = areaName;
                    // Other subscribers receive the updated device through this event, posted with
                    // type value 1.
                    EventBus.getDefault().post(new DeviceEvent(1, device));
                }
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
            @Override
            public void onFailure(int result, String message) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(message);
            }
        });
    }


    private void showAreas(List<AreaBean> areas){
        // Clears the previous rows, including any children that earlier expansions inserted.
        this.areas.clear();
        // The placeholder row always sits at index 0 with a null code, so choosing it sets
        // areaCode to null.
        AreaBean area = new AreaBean();
        area.name = getString(R.string.no_area);
        area.code = null;
        this.areas.add(area);

        if(areas !=null){
            this.areas.addAll(areas);
        }
        adapter.notifyDataSetChanged();

        // Visibility follows the list passed in, not this.areas: with no cached areas, the empty
        // view replaces the list even though the placeholder row exists.
        if(areas !=null && areas.size() > 0){
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    class AreaViewHolder extends RecyclerView.ViewHolder{
        public View contentView;
        public TextView nameView;
        public ImageView arrowView;
        public ImageView forwardView;
        public ImageView markView;
        AreaViewHolder(View itemView) {
            super(itemView);
            contentView =itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            arrowView = itemView.findViewById(R.id.iv_arrow);
            forwardView = itemView.findViewById(R.id.iv_forward);
            markView = itemView.findViewById(R.id.iv_mark);
            // The forward icon is hidden on every row of this list.
            forwardView.setVisibility(View.GONE);
        }
    }
    class AreaAdapter extends RecyclerView.Adapter<AreaConfigFragment.AreaViewHolder> {
        @Override
        public int getItemCount() {
            return areas.size();
        }
        @Override
        public int getItemViewType(int position) {
            // The view type is the row's depth: 0 and 1 pick their own layouts, and any other
            // value uses the level-2 layout.
            return areas.get(position).showLevel;
        }

        @Override
        public AreaConfigFragment.AreaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_area_level0, viewGroup, false);
            } else if (viewType == 1) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_area_level1, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_area_level2, viewGroup, false);
            }

            AreaConfigFragment.AreaViewHolder holder = new AreaConfigFragment.AreaViewHolder(view);
            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag written in onBindViewHolder, which is why
                    // the later rows are rebound after every insert or removal.
                    int position = (int) v.getTag();
                    AreaBean upperArea = areas.get(position);
                    if (upperArea.isExpanded) {
                        // Collapse: counts the deeper rows that follow. Example: a parent at
                        // position 2 with level 0, rows 3 and 4 at level 1, and row 5 at level 0.
                        // The loop sets end to 3, then 4, and stops at 5, so delNum is 2.
                        int start = position + 1;
                        // last index of the following deeper-level rows
                        int end = position + 1;
                        for (int i = start; i < areas.size() && areas.get(i).showLevel > upperArea.showLevel; i++) {
                            end = i;
                        }
                        upperArea.isExpanded = false;
                        notifyItemChanged(position);
                        int delNum = end - position;
                        // Removes from the highest index downward, so each removal does not shift
                        // the indexes still to be removed; in the example, row 4 goes, then row 3.
                        while (end > position) {
                            areas.remove(end);
                            end--;
                        }
                        // Rows after the removed block now sit at new positions, so they are
                        // rebound to refresh their tags.
                        notifyItemRangeChanged(position + delNum + 1, getItemCount());
                        notifyItemRangeRemoved(start, delNum);
                    } else {
                        // Expand: the arrow is only visible when child is non-empty. Each child
                        // gets depth parent+1 and starts collapsed, so a subtree that was open
                        // before reopens one level at a time. Example: a parent at 2 with three
                        // children; rows 3 to 5 are inserted and rows from 6 on are rebound.
                        List<AreaBean> childs = upperArea.child;
                        for (AreaBean child : childs) {
                            child.showLevel = upperArea.showLevel + 1;
                            child.isExpanded = false;
                        }
                        areas.addAll(position + 1, childs);
                        upperArea.isExpanded = true;
                        notifyItemChanged(position);
                        notifyItemRangeInserted(position + 1, childs.size());
                        notifyItemRangeChanged(position + childs.size() + 1, getItemCount());
                    }
                }
            });

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    AreaBean  area = areas.get(position);
                    // Selecting only updates the fields and redraws every row to move the mark;
                    // nothing is saved until OK is pressed.
                    areaCode = area.code;
                    areaName = area.name;
                    notifyDataSetChanged();
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            AreaBean area = areas.get(position);
            holder.contentView.setTag(position);
            holder.arrowView.setTag(position);
            holder.nameView.setText(area.name);

            // No arrow at depth 2 or on leaves, so the tree never opens past levels 0, 1 and 2.
            if (area.showLevel == 2 || area.child == null|| area.child.size() == 0) {
                holder.arrowView.setVisibility(View.INVISIBLE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(area.isExpanded?
                        R.mipmap.icon_arrow_down:R.mipmap.icon_forward);
            }

            // TextUtils.equals treats two nulls as equal, so with a null areaCode the placeholder
            // row gets the mark.
            if(TextUtils.equals(area.code,areaCode)){
                holder.markView.setVisibility(View.VISIBLE);
            }else{
                holder.markView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
