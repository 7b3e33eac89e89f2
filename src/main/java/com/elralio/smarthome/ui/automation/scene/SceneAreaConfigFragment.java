/*
 * Lets the user pick one area for a scene from a tree of areas, and reports the choice when the
 * confirm button is pressed. initData reads deviceId, areaCode and areaName from the arguments and
 * starts a network refresh of the area cache. When an AreaEvent arrives, the areas are read from
 * the local database into dataList, behind a leading "no area" entry whose code is null. The inner
 * adapter shows dataList as a flattened tree. Tapping an arrow inserts or removes child rows in
 * place, and tapping a row sets areaCode, which the confirm button posts as a SceneAreaEvent
 * before going back.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.AreaApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.event.automation.SceneAreaEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.area.AreaAddFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景区域选择 Fragment
 */
public class SceneAreaConfigFragment extends BaseStackFragment {

    /**
     * This tag pairs showLoadingDialog with dismissDialog, so both callbacks close the same
     * loading dialog.
     */
    private static final String GET_DATA = "get_data";
    private RecyclerView rv_list;
    private AreaListAdapter adapter;
    private View layout_no_data;
    private View btn_add;
    private PtrLayout ptr_layout;
    /**
     * The pull-to-refresh listener sets this so getDataNet skips the loading dialog while the pull
     * indicator already shows progress. getDataNet clears it again.
     */
    private boolean isPullToRefresh = false;
    /**
     * Flattened tree holding each visible row in display order. Children sit right after their
     * expanded parent, and showLevel gives each row's depth.
     */
    private List<AreaBean>dataList = new ArrayList<>();

    private String deviceId;
    /**
     * Holds the currently selected area code. Null stands for the "no area" row, whose code is
     * null.
     */
    private String areaCode;
    private String areaName;
    private TitleView titleView;

    @Override public int getLayoutId() {
        return R.layout.fragment_device_area_config;
    }

    @Override public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.area))
                 .left(R.mipmap.icon_back, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                     }
                 })
                 .right(getString(R.string.ok), new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         saveModifyArea();
                     }
                 });
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_list = (RecyclerView)rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new AreaListAdapter();
        rv_list.setAdapter(adapter);
        ptr_layout = (PtrLayout)rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPullToRefresh  = true;
                getDataNet();
            }
        });
        btn_add = rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }

    @Override protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override public void initData(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if(bundle != null) {
            deviceId = bundle.getString("deviceId");
            areaCode = bundle.getString("areaCode");
            areaName = bundle.getString("areaName");
        }
        // This call only refreshes the area cache through the network. The rows themselves are
        // built by getDataCache, which runs when an AreaEvent arrives.
        getDataNet();
    }

    @Override public void onClickView(View v) {
        if(v == btn_add) {
            //跳转到新增区域页面
            AreaAddFragment fragment = findFragment(AreaAddFragment.class);
            if (fragment == null) {
                fragment = new AreaAddFragment();
            }
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            // SINGLETASK brings an add page already in the stack back to the top.
            start(fragment, SINGLETASK);
        }
    }

    private void saveModifyArea(){
        // Posts whatever areaCode holds. That is null when "no area" is selected, and the code
        // from the arguments if no row was tapped.
        EventBus.getDefault().post(new SceneAreaEvent(areaCode));
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    /**
     * Shows a blocking loading dialog only for non-pull refreshes, then asks AreaApiUnit to
     * refresh the area cache. Both callbacks close the dialog and stop the pull indicator.
     */
    private void getDataNet() {
        if(!isPullToRefresh) {
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        }
        // Reset before the request so the next non-pull call shows the dialog again.
        isPullToRefresh = false;
        AreaApiUnit apiUnit = AreaApiUnit.getInstance();
        apiUnit.refreshAreaCacheNet(new CommonApiListener<AreaListBean>() {
            @Override public void onSuccess(AreaListBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ptr_layout.setRefreshing(false);
            }

            @Override public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    private void getDataCache() {
        List<AreaBean> areaList = MainApplication.getInstance().getDbManager().getAreas();
        setData(areaList);
    }

    private void setData(List<AreaBean> areas) {
        dataList.clear();
        // The "no area" row always comes first, so even an empty result leaves one selectable row
        // with a null code.
        AreaBean noArea = new AreaBean();
        noArea.name = getString(R.string.no_area);
        noArea.code = null;
        dataList.add(noArea);
        if(areas != null){
            dataList.addAll(areas);
        }
        adapter.notifyDataSetChanged();
        // Visibility depends only on the real areas and ignores the added first row. An empty or
        // null list shows layout_no_data and hides the list.
        if(areas != null && areas.size() > 0){
            layout_no_data.setVisibility(View.GONE);
            ptr_layout.setVisibility(View.VISIBLE);
        } else {
            layout_no_data.setVisibility(View.VISIBLE);
            ptr_layout.setVisibility(View.GONE);
        }
    }

    @Override public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread because it rebuilds dataList and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AreaEvent event) {
        getDataCache();
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {

        public View item_content;
        public TextView tv_name;
        public ImageView iv_arrow;
        public ImageView iv_forward;
        public ImageView iv_mark;

        AreaViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            iv_forward = (ImageView) itemView.findViewById(R.id.iv_forward);
            iv_mark = (ImageView) itemView.findViewById(R.id.iv_mark);
            // The forward icon is hidden on every row of this picker.
            iv_forward.setVisibility(View.GONE);
        }
    }

    class AreaListAdapter extends RecyclerView.Adapter<AreaViewHolder> {

        /**
         * showLevel is the row depth and serves as the view type, so level 0, level 1 and any
         * deeper level each inflate a different layout.
         */
        @Override public int getItemViewType(int position) {
            AreaBean possessionBean = dataList.get(position);
            return possessionBean.showLevel;
        }

        @Override
        public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if(viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level0, parent, false);
            } else if(viewType == 1) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level1, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level2, parent, false);
            }
            AreaViewHolder viewHolder = new AreaViewHolder(itemView);

            viewHolder.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The tag set in onBindViewHolder carries the row's current index in dataList.
                    int position = (int)v.getTag();
                    final AreaBean possessionBean = dataList.get(position);
                    int positionStart;
                    int positionEnd;
                    // Collapsing scans forward while rows are deeper than this one, and the last
                    // such index is the end of its subtree, expanded grandchildren included.
                    // Example: a parent at 2 with level 0, rows 3 and 4 at level 1 and row 5 at
                    // level 0 gives positionEnd 4.
                    if(possessionBean.isExpanded) {
                        //收缩树结构
                        //1.找到该节点下方树结构的最底端
                        positionStart = position+1;
                        positionEnd= positionStart;
                        AreaBean tempItemBean;
                        for(int i=positionStart; i<dataList.size(); i++) {
                            tempItemBean = dataList.get(i);
                            if(tempItemBean.showLevel > possessionBean.showLevel) {
                                positionEnd = i;
                            } else {
                                break;
                            }
                        }
                        //2.遍历上面的数组，移除元素
                        possessionBean.isExpanded = false;
                        notifyItemChanged(position);
                        // Removes from the end backwards so earlier indices stay valid. In the
                        // example, rows 4 and then 3 are removed, and positionEnd - position gives
                        // 2 removed rows.
                        for(int i=positionEnd; i>position; i--) {
                            dataList.remove(i);
                        }
                        // Rows after the removed block have shifted, so they are rebound and their
                        // position tags match dataList again.
                        notifyItemRangeChanged(positionEnd+1, getItemCount());
                        notifyItemRangeRemoved(positionStart, positionEnd-position);
                    } else {
                        //展开树结构
                        for(AreaBean item : possessionBean.child) {
                            // Each child is one level deeper than its parent and starts collapsed,
                            // so a reopened branch shows only its direct children.
                            item.showLevel = possessionBean.showLevel+1;
                            item.isExpanded = false;
                        }
                        // Children are inserted right after the parent. A parent at 2 with three
                        // children fills positions 3 to 5.
                        dataList.addAll(position+1, possessionBean.child);
                        possessionBean.isExpanded = true;
                        //更新UI
                        notifyItemChanged(position);
                        notifyItemRangeInserted(position+1, possessionBean.child.size());
                        // Rows after the inserted block have shifted, so they are rebound to
                        // refresh the position tags that the click handlers read.
                        notifyItemRangeChanged(position + possessionBean.child.size()+1, getItemCount());
                    }
                }
            });

            viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    AreaBean item = dataList.get(position);
                    // The selection is kept in the fragment fields, not in the beans. A full
                    // rebind moves the mark, since any row may have been showing it.
                    areaCode = item.code;
                    areaName = item.name;
                    notifyDataSetChanged();
                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            AreaBean item = dataList.get(position);

            holder.item_content.setTag(position);
            holder.iv_arrow.setTag(position);

            holder.tv_name.setText(item.name);
            // The arrow shows only for rows that have children and a depth other than 2, so
            // level-2 rows never expand. Its icon reflects isExpanded.
            if(item.showLevel != 2&& item.child != null && item.child.size() != 0){
                holder.iv_arrow.setVisibility(View.VISIBLE);
                if(item.isExpanded) {
                    holder.iv_arrow.setImageResource(R.mipmap.icon_arrow_down);
                } else {
                    holder.iv_arrow.setImageResource(R.mipmap.icon_forward);
                }
            }else{
                holder.iv_arrow.setVisibility(View.INVISIBLE);
            }

            // TextUtils.equals treats two nulls as equal, so the "no area" row is marked when
            // areaCode is null.
            if(TextUtils.equals(item.code, areaCode)){
                holder.iv_mark.setVisibility(View.VISIBLE);
            }else{
                holder.iv_mark.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

}
