/*
 * A RecyclerView adapter that shows each device with a one-line summary of its share state, sorted
 * by getSortStr. For a device shared to the user, the summary names the first entry in users
 * through share_from. For the user's own device, it joins up to ten nicknames through share_to, or
 * shows no_share. Tapping a row opens ShareAdminInfoActivity for shared devices or
 * ShareUsersActivity for the user's own, passing deviceId and type as extras. setData does not
 * notify the adapter, so callers must do that after calling it.
 */
package com.elralio.smarthome.ui.share;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoBean;
import com.elralio.smarthome.support.device.DeviceInfoMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列出设备及其分享信息
 */
public class ShareDeviceListAdapter extends RecyclerView.Adapter<ShareDeviceListAdapter.RecordViewHolder> {
    private ArrayList<DeviceShareInfoBean> dataList = new ArrayList<>();

    /**
     * A null list leaves the current rows unchanged. Otherwise the rows are replaced and sorted,
     * but the adapter is not notified.
     */
    public void setData(List<DeviceShareInfoBean> dataList){
        if(dataList != null ) {
            this.dataList.clear();
            this.dataList.addAll(dataList);

            // 排序
            Collections.sort(this.dataList, deviceComparator);
        }
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder{
        private View item_content;
        private TextView tv_name;
        private TextView tv_info;
        private ImageView iv_icon;

        public RecordViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    // 排序比较器，按设备的名称来排序
    private Comparator<DeviceShareInfoBean> deviceComparator = new Comparator<DeviceShareInfoBean>() {
        @Override
        public int compare(DeviceShareInfoBean o1, DeviceShareInfoBean o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    @Override
    public RecordViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device, parent, false);
        final RecordViewHolder holder = new RecordViewHolder(view);
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set in onBindViewHolder, so a recycled holder
                // opens the device it currently shows.
                int position = (Integer) v.getTag();
                DeviceShareInfoBean deviceBean = dataList.get(position);
                Intent intent = null;
                if(deviceBean.isShared()) {
                    // 分享给我进入分享信息详情页
                    intent = new Intent(v.getContext(), ShareAdminInfoActivity.class);
                }else{
                    // 进入用户管理页面
                    intent = new Intent(v.getContext(), ShareUsersActivity.class);
                }
                // Both target activities receive the same two extras.
                intent.putExtra("deviceId", deviceBean.deviceId);
                intent.putExtra("type", deviceBean.type);
                v.getContext().startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        DeviceShareInfoBean deviceBean = dataList.get(position);
        holder.item_content.setTag(position);
        holder.tv_name.setText(deviceBean.getAlias());
        holder.iv_icon.setImageResource(DeviceInfoMap.getIconByType(deviceBean.type));
        if(deviceBean.isShared()){
            // 共享给我
            if(deviceBean.users != null && deviceBean.users.size() > 0){
                String nickname = deviceBean.users.get(0).getNickname();
                holder.tv_info.setText(String.format(holder.tv_info.getContext().getString(R.string.share_from), nickname));
            }else{
                holder.tv_info.setText("");
            }
        }else{
            // 不是共享给我的，是我自己创建的
            if(deviceBean.users != null && deviceBean.users.size() > 0){
                StringBuilder nameBuilder = new StringBuilder();
                // Appends at most ten nicknames, each followed by the "、" separator. For example,
                // users A and B give "A、B、"; with twelve users only the first ten appear.
                for(int i = 0; i < deviceBean.users.size() && i < 10; ++i){
                    nameBuilder.append(deviceBean.users.get(i).getNickname());
                    nameBuilder.append("、");
                }
                // Drops the last separator, which turns "A、B、" into "A、B". The loop ran at least
                // once because users is non-empty, so there is always a trailing separator to
                // remove.
                nameBuilder.setLength(nameBuilder.length()-1);
                holder.tv_info.setText(String.format(holder.tv_info.getContext().getString(R.string.share_to), nameBuilder.toString()));
            }else{
                holder.tv_info.setText(R.string.no_share);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
