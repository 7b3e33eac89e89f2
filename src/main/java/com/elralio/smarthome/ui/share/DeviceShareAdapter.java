/*
 * Lists devices with a line saying who shared each device with the user or whom the user shared it
 * with, and opens a detail screen on tap. setDevices copies and sorts the list but does not
 * notify, so the caller must call notifyDataSetChanged. A device shared to the user opens
 * ShareAdminInfoActivity, and an owned device opens ShareUsersActivity. Both screens get the
 * deviceId and type extras.
 */
package com.elralio.smarthome.ui.share;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.api.bean.DeviceShareInfoBean;
import com.elralio.smarthome.support.api.bean.DeviceShareUserBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.DeviceViewHolder> {

    private ArrayList<DeviceShareInfoBean> shareInfos = new ArrayList<>();


    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device, parent, false);
        final DeviceViewHolder viewHolder = new DeviceViewHolder(rootView);
        viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position tag that onBindViewHolder sets, so the click maps to the
                // device bound last.
                int pos = (Integer)v.getTag();
                DeviceShareInfoBean deviceShareInfoBean = shareInfos.get(pos);
                Intent intent;
                if (deviceShareInfoBean.isShared()){
                    intent = new Intent(v.getContext(), ShareAdminInfoActivity.class);
                }else {
                    intent = new Intent(v.getContext(), ShareUsersActivity.class);
                }
                intent.putExtra("deviceId", deviceShareInfoBean.deviceId);
                intent.putExtra("type", deviceShareInfoBean.type);
                v.getContext().startActivity(intent);
            }
        });
        return viewHolder;
    }

    /**
     * Ascending order by Device.getSortStr, applied to the beans because they are sorted as
     * Devices.
     */
    private Comparator<Device> comparator = new Comparator<Device>() {
        @Override
        public int compare(Device d1, Device d2) {
            return d1.getSortStr().compareTo(d2.getSortStr());
        }
    };

    /**
     * Null leaves the current rows as they are, and an empty list clears them.
     */
    public void setDevices(List<DeviceShareInfoBean> devices) {
        if (devices != null) {
            shareInfos.clear();
            shareInfos.addAll(devices);
            Collections.sort(shareInfos, comparator);
        }
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceShareInfoBean device = shareInfos.get(position);
        holder.itemContent.setTag(position);
        holder.nameText.setText(device.getAlias());
        int iconResId = DeviceInfoMap.getIconByType(device.type);
        holder.iconImage.setImageResource(iconResId);
        // For a device shared to the user, the share_from text names only the first entry in
        // users. With no users the line is left blank, not filled with no_share.
        if (device.isShared()){
            List<DeviceShareUserBean> sharedUsers = device.users;
            if (sharedUsers == null || sharedUsers.size() <= 0) {
                holder.infoText.setText("");
                return;
            }
            String info = String.format(holder.infoText.getContext().getString(R.string.share_from), device.users.get(0).getNickname());
            holder.infoText.setText(info);
        }else {
            List<DeviceShareUserBean> sharedUsers = device.users;
            if (sharedUsers == null || sharedUsers.size() <= 0) {
                holder.infoText.setText(R.string.no_share);
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Joins at most the first ten nicknames, each followed by "、". For example, users A, B
            // and C give "A、B、C、", and setLength then cuts the last separator. The empty case has
            // already returned, so the length is at least one here.
            for (int i = 0; i < device.users.size() && i < 10; i++) {
                sb.append(device.users.get(i).getNickname()).append("、");
            }
            sb.setLength(sb.length() - 1);
            String info = String.format(holder.infoText.getContext().getString(R.string.share_to), sb.toString());
            holder.infoText.setText(info);
        }

    }

    @Override
    public int getItemCount() {
        return shareInfos.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private ImageView iconImage;
        private TextView nameText;
        private TextView infoText;

        public DeviceViewHolder(View view) {
            super(view);
            itemContent = view.findViewById(R.id.item_content);
            nameText = view.findViewById(R.id.tv_name);
            infoText = view.findViewById(R.id.tv_info);
            iconImage = view.findViewById(R.id.iv_icon);
        }
    }

}
