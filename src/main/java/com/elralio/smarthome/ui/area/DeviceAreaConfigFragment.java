/*
 * Lets the user pick the area a single device belongs to and saves that choice to the server.
 * Arguments supply the device id and its current area code and name; the code decides which row is
 * checked and is overwritten whenever a row is tapped. The list is a flattened tree held in
 * dataList: a synthetic "no area" row with a null code comes first, then the stored areas, and
 * tapping an arrow splices a node's children in or out right after it. Opening asks for a network
 * refresh of the area cache, while the rows themselves are rebuilt from the local database each
 * time an AreaEvent arrives. Confirming sends the selected code, patches the cached Device and
 * returns to the previous screen.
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

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.AreaApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.area.AreaBean;
import com.elralio.smarthome.support.api.bean.area.AreaListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.AreaEvent;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceAreaConfigFragment extends BaseStackFragment {

    /**
     * Tag shared by the loading dialog of both the save and the refresh call, so each dismiss
     * targets whichever one is showing.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private View layout_no_data;
    private RecyclerView rv_list;
    private View btn_add;
    private AreaListAdapter adapter;
    private PtrLayout ptr_layout;
    /**
     * Set by the pull gesture so the next getDataNet skips the modal loading dialog; getDataNet
     * clears it again at once.
     */
    private boolean isPullToRefresh = false;

    private List<AreaBean> dataList = new ArrayList<>();

    private String deviceId;
    /**
     * Read from the arguments; areaCode and areaName then track the current selection and are what
     * the save sends and writes into the cached device.
     */
    private String areaCode;
    private String areaName;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.area))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .right(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveModifyThingArea();
                    }
                });
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new AreaListAdapter();
        rv_list.setAdapter(adapter);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPullToRefresh = true;
                getDataNet();
            }
        });
        btn_add = rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_area_config;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing arguments leave all three fields null, which makes the "no area" row the checked
        // one.
        if(bundle != null){
            deviceId = bundle.getString("deviceId");
            areaCode = bundle.getString("areaCode");
            areaName = bundle.getString("areaName");
        }
        // Only asks for a network refresh; the visible rows are filled by getDataCache from
        // onEvent, not by this call's callbacks.
        getDataNet();
    }

    @Override
    public void onClickView(View view) {
        if(view == btn_add){
            // Reuses an AreaAddFragment already on the stack if there is one, replacing its
            // arguments with an empty bundle before starting it.
            AreaAddFragment fragment = findFragment(AreaAddFragment.class);
            if(fragment == null){
                fragment = new AreaAddFragment();
            }
            Bundle args = new Bundle();
            fragment.setArguments(args);
            // launch mode 2
            start(fragment, 2);
        }
    }
    /**
     * 保存修改设备的区域
     */
    private void saveModifyThingArea(){
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        // Sends the currently selected areaCode, which is null when the "no area" row was chosen,
        // together with the device id.
        AreaApiUnit.getInstance().modifyThingArea(areaCode, deviceId, new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The in-memory device is patched by hand so listeners for DeviceEvent see the new
                // area without a reload; if the device is not cached no event is posted, but the
                // screen still closes.
                Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if(device != null){
                    device.areaCode = areaCode;
                    device.areaName = areaName;
                    EventBus.getDefault().post(new DeviceEvent(1, device));
                }
                ((BaseStackActivity)fragmentManager).onBackPressedSupport();
            }

            @Override
            public void onFail(int status_code, String error_message) {
                // On failure the screen stays open with the selection intact, so the user can
                // press OK again.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(error_message);
            }
        });
    }
    /**
     * 获取数据(网络)
     */
    private void getDataNet(){
        // Example: after a pull, isPullToRefresh is true, so no dialog is shown and the flag goes
        // back to false; a later call not started by a pull shows the dialog again.
        if(!isPullToRefresh){
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        }
        isPullToRefresh = false;
        AreaApiUnit.getInstance().refreshAreaCacheNet(new CommonApiListener<AreaListBean>() {
            @Override
            public void onSuccess(AreaListBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The refresh spinner is stopped on both outcomes, even when the call was not
                // started by a pull.
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int status_code, String error_message) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(error_message);
                ptr_layout.setRefreshing(false);
            }
        });
    }
    /**
     * 获取数据(缓存)
     */
    private void getDataCache(){
        // Reads the areas stored locally rather than calling the server.
        List<AreaBean> list = MainApplication.getInstance().getDbManager().getAreas();
        setData(list);
    }
    private void setData(List<AreaBean> list){
        // The whole list is replaced, so rows inserted by expanding are dropped; only the items
        // returned by getAreas are added, and deeper levels appear later through the arrow.
        dataList.clear();
        // 不选择区域选项
        AreaBean addAreaBean = new AreaBean();
        addAreaBean.name = getString(R.string.no_area);
        // A null code is what gets saved when this row is chosen, and it matches a null areaCode
        // in onBindViewHolder.
        addAreaBean.code = null;
        dataList.add(addAreaBean);
        if(list != null){
            dataList.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Emptiness is judged on the fetched list, not dataList, because dataList always holds the
        // "no area" row; with no areas the whole list, that row included, is hidden behind the
        // empty view.
        if(list != null && list.size() > 0){
            layout_no_data.setVisibility(View.GONE);
            ptr_layout.setVisibility(View.VISIBLE);
        }else{
            layout_no_data.setVisibility(View.VISIBLE);
            ptr_layout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AreaEvent event){
        // Any AreaEvent, whatever its content, triggers a full reload from the database on the
        // main thread.
        getDataCache();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    class AreaViewHolder extends RecyclerView.ViewHolder{

        public View item_content;
        public TextView tv_name;
        public ImageView iv_arrow;
        public ImageView iv_forward;
        public ImageView iv_mark;

        AreaViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            iv_forward = itemView.findViewById(R.id.iv_forward);
            iv_mark = itemView.findViewById(R.id.iv_mark);

            // The forward icon is never shown in this list; iv_arrow alone shows the expand state.
            iv_forward.setVisibility(View.GONE);
        }
    }

    class AreaListAdapter extends RecyclerView.Adapter<AreaViewHolder>{

        @Override
        public AreaViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView;
            // viewType is the row's showLevel from getItemViewType; levels 0 and 1 get their own
            // layouts and every other level uses the level-2 layout.
            if(viewType == 0){
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level0, parent, false);
            }else if(viewType == 1){
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level1, parent, false);
            }else{
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_level2, parent, false);
            }
            AreaViewHolder holder = new AreaViewHolder(itemView);
            holder.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the tag set in onBindViewHolder, so it is only as
                    // current as the last bind; the range-changed calls below rebind the rows
                    // whose positions shift.
                    int position = (int)view.getTag();
                    AreaBean areaBean = dataList.get(position);
                    // Collapsing: the scan below finds the last following row that is deeper than
                    // this one, which takes in expanded grandchildren too. Example: a level-0
                    // parent at 3, level-1 rows at 4 and 5 and a level-0 row at 6 give
                    // startPosition 4 and endPosition 5.
                    if(areaBean.isExpanded){
                        int startPosition = position + 1;
                        int endPosition = startPosition;
                        for(int i = startPosition; i < dataList.size(); i++){
                            AreaBean nextBean = dataList.get(i);
                            if(nextBean.showLevel > areaBean.showLevel){
                                endPosition = i;
                            }else{
                                break;
                            }
                        }
                        areaBean.isExpanded = false;
                        notifyItemChanged(position);
                        // Removing from the end backwards keeps the indices of rows still to be
                        // removed unchanged; in the example row 5 goes, then row 4.
                        for(int i = endPosition; i > position; i--){
                            dataList.remove(i);
                        }
                        notifyItemRangeChanged(endPosition+1,getItemCount());
                        notifyItemRangeRemoved(startPosition,endPosition-position);
                    }else{
                        // Expanding: children are placed one level below the parent and marked
                        // collapsed, so only direct children are inserted even if they were
                        // expanded before.
                        for(AreaBean item : areaBean.child){
                            item.showLevel = areaBean.showLevel + 1;
                            item.isExpanded = false;
                        }
                        // Children go directly after the parent; e.g. a parent at 2 with three
                        // children fills 3 to 5, and the old row 3 moves to 6, where the
                        // range-changed call starts.
                        dataList.addAll(position+1,areaBean.child);
                        areaBean.isExpanded = true;
                        notifyItemChanged(position);
                        notifyItemRangeInserted(position + 1, areaBean.child.size());
                        notifyItemRangeChanged(position + areaBean.child.size() + 1, getItemCount());
                    }
                }
            });
            holder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int)view.getTag();
                    // Tapping a row only updates the fields; nothing is saved until the title's OK
                    // button is pressed. The full rebind moves the checkmark to the new row.
                    AreaBean selectBean = dataList.get(position);
                    areaCode = selectBean.code;
                    areaName = selectBean.name;
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(AreaViewHolder holder, int position) {
            AreaBean bean = dataList.get(position);
            holder.item_content.setTag(position);
            holder.iv_arrow.setTag(position);

            holder.tv_name.setText(bean.name);
            // Level-2 rows and rows with a null or empty child list get an invisible arrow, so
            // nothing below level 2 can be opened; INVISIBLE keeps the arrow's space in the
            // layout.
            if(bean.showLevel == 2 || bean.child == null || bean.child.size() == 0){
                holder.iv_arrow.setVisibility(View.INVISIBLE);
            }else{
                holder.iv_arrow.setVisibility(View.VISIBLE);
                holder.iv_arrow.setImageResource(bean.isExpanded ? R.mipmap.icon_arrow_down : R.mipmap.icon_forward);
            }
            // TextUtils.equals treats two nulls as equal, so the "no area" row is checked when
            // areaCode is null.
            holder.iv_mark.setVisibility(TextUtils.equals(bean.code, areaCode) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            AreaBean bean = dataList.get(position);
            // The depth set during expansion doubles as the view type that picks the row layout in
            // onCreateViewHolder.
            return bean.showLevel;
        }
    }
}
