/*
 * Lists the user's own devices with selection marks so that several can be shared in one step.
 * initData loads the devices with their share info behind a loading dialog, drops the devices that
 * are shared to the user, sorts the rest by getSortStr, and shows either the list or the empty
 * layout. The selection lives in selectedMap, a set of deviceIds used by the row click handler,
 * the select-all button and the row bindings; updateSelectedAll keeps the select-all icon in step
 * with it. The title's confirm button passes the selected ids as "deviceIdList" to
 * ShareAddFragment.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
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
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.ShareApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoBean;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoListBean;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ShareBatchDeviceListFragment extends BaseStackFragment {
    /**
     * A tag shared by the show and dismiss calls, so that dismissDialog closes the same loading
     * dialog that getData opened.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private View layout_content;
    private View layout_no_data;
    private ImageView btn_selected_all;
    private RecyclerView rv_device_list;

    private ShareBatchDeviceListAdapter adapter;

    /**
     * A sorted copy of the server list. Adapter positions and the tags stored on rows index into
     * it, so it only changes together with a notifyDataSetChanged call.
     */
    private ArrayList<DeviceShareInfoBean> dataList = new ArrayList<>();

    /**
     * Holds the deviceIds of the selected rows. Because it is a set, toggling and select-all never
     * store an id twice, and its size can be compared with dataList's size to test whether every
     * row is selected.
     */
    private HashSet<String> selectedMap = new HashSet<>();

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.share_manage))
                .right(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goAddShare();
                    }
                })
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                });

        layout_content = rootView.findViewById(R.id.layout_content);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        btn_selected_all = (ImageView) rootView.findViewById(R.id.btn_selected_all);
        btn_selected_all.setOnClickListener(this);

        rv_device_list = (RecyclerView) rootView.findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new ShareBatchDeviceListAdapter();
        rv_device_list.setAdapter(adapter);
        // The confirm button stays hidden until setData receives a non-empty list, so nothing can
        // be confirmed before loading or when there are no devices.
        titleView.getRightText().setVisibility(View.GONE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_batch_device_list;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void onClickView(View v) {
        if(v == btn_selected_all){
            // Toggles the whole selection. If every row is already selected, the selection is
            // cleared; otherwise every id is added. For example, with three devices and one
            // selected, a press selects all three, and a second press clears them. The non-zero
            // check keeps an empty list from counting as fully selected.
            if(dataList.size() != 0 && dataList.size() == selectedMap.size()){
                selectedMap.clear();
            }else {
                for(DeviceShareInfoBean d : dataList){
                    selectedMap.add(d.deviceId);
                }
            }
            updateSelectedAll();
            // The whole list is rebound because every row's mark may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        ShareApiUnit.getInstance().getDevicesWithShareInfo(new CommonApiListener<DeviceShareInfoListBean>() {
            @Override
            public void onSuccess(DeviceShareInfoListBean bean) {
                // The selection is cleared on each load, so ids from an earlier list cannot
                // linger.
                selectedMap.clear();
                if(bean.things != null){
                    // 将分享给我的设备从列表中删除
                    for(int i = bean.things.size() - 1; i >= 0; -- i){
                        if(bean.things.get(i).isShared()){
                            bean.things.remove(i);
                        }
                    }
                }
                // bean.things may be null here; setData treats null the same as an empty list.
                setData(bean.things);
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }

    public void setData(List<DeviceShareInfoBean> dataList){
        // On null or empty input only the visibility changes: the confirm button and the list are
        // hidden, and the empty layout is shown.
        if(dataList == null || dataList.isEmpty()){
            titleView.getRightText().setVisibility(View.GONE);
            layout_content.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        }else{
            this.dataList.clear();
            this.dataList.addAll(dataList);
            // 排序
            Collections.sort(this.dataList, deviceComparator);
            adapter.notifyDataSetChanged();
            titleView.getRightText().setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selected mark only when the list is non-empty and every listed device is selected;
     * otherwise it shows the hollow circle.
     */
    private void updateSelectedAll(){
        if(dataList.size() != 0 && dataList.size() == selectedMap.size()){
            btn_selected_all.setImageResource(R.mipmap.icon_selected_mark);
        }else{
            btn_selected_all.setImageResource(R.drawable.shape_circle_hollow_grey);
        }
    }

    // 跳转到新建分享页面
    private void goAddShare(){
        // Reuses a ShareAddFragment already in the activity's stack if there is one, and otherwise
        // creates a new one. In both cases its arguments are replaced with the current selection.
        ShareAddFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ShareAddFragment.class);
        if (fragment == null) {
            fragment = new ShareAddFragment();
        }
        Bundle bundle = new Bundle();  //數據
        // The set is copied into an ArrayList because the Bundle stores string lists. If nothing
        // is selected, an empty list is passed.
        bundle.putStringArrayList("deviceIdList", new ArrayList<>(selectedMap));
        fragment.setArguments(bundle);  //设置参数
        start(fragment, SINGLETASK);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder{
        public View item_content;
        public TextView tv_name;
        public ImageView iv_icon;
        public ImageView btn_operate;

        DeviceViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            btn_operate = (ImageView)itemView.findViewById(R.id.btn_operate);
        }
    }

    // 排序比较器，按设备的名称来排序
    private Comparator<DeviceShareInfoBean> deviceComparator = new Comparator<DeviceShareInfoBean>() {
        @Override
        public int compare(DeviceShareInfoBean o1, DeviceShareInfoBean o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    class ShareBatchDeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail_device, parent, false);
            final DeviceViewHolder holder = new DeviceViewHolder(view);
            // The listener is attached once per holder and reads the row position from the tag set
            // in onBindViewHolder, so a recycled holder always acts on the row it currently shows.
            holder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    DeviceShareInfoBean deviceBean = dataList.get(position);
                    if(selectedMap.contains(deviceBean.deviceId)){
                        selectedMap.remove(deviceBean.deviceId);
                    }else{
                        selectedMap.add(deviceBean.deviceId);
                    }
                    // Only the toggled row is rebound, then the select-all icon is checked again.
                    // For example, with two devices and one already selected, tapping the other
                    // brings the set size to two and shows the selected mark.
                    notifyItemChanged(position);
                    updateSelectedAll();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            DeviceShareInfoBean deviceBean = dataList.get(position);
            // Stores the bound position for the click handler in onCreateViewHolder.
            holder.item_content.setTag(position);
            holder.tv_name.setText(deviceBean.getAlias());
            holder.iv_icon.setImageResource(DeviceInfoMap.getIconByType(deviceBean.type));
            if(selectedMap.contains(deviceBean.deviceId)){
                holder.btn_operate.setImageResource(R.mipmap.icon_selected_mark);
            }else{
                holder.btn_operate.setImageResource(R.drawable.shape_circle_hollow_grey);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
