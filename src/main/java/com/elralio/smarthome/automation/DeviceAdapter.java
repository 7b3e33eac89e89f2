/*
 * Shows a sorted, clickable list of devices with name, area, icon and an optional online status.
 * setDevices copies the given list and sorts it by each device's sort string. onBindViewHolder
 * fills a row and tags its clickable view with the position. The click listener created with each
 * holder reads that tag to find the device and passes the device to the listener.
 */
package com.elralio.smarthome.automation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 触发条件 - 添加触发条件 - 设备列表
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * Orders devices by String.compareTo on getSortStr, which compares UTF-16 code units, so "B"
     * sorts before "a" and "a10" before "a2".
     */
    private Comparator<Device> comparator = new Comparator<Device>() {
        @Override
        public int compare(Device device1, Device device2) {
            String s1 = device1.getSortStr();
            String s2 = device2.getSortStr();
            return s1.compareTo(s2);
        }
    };
    private OnDeviceClickListener listener;

    public DeviceAdapter(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    private void bindStatus(Device device, TextView textView) {
        // Only device types flagged by DeviceInfoMap show a status. For other types the view is
        // set to GONE, so it takes no space in the row.
        if (DeviceInfoMap.getShowStatusInDeviceList(device.type)) {
            textView.setVisibility(View.VISIBLE);
            Context context;
            int colorId;
            // Online devices get the primary colour, and offline ones the light text colour.
            if (device.isOnLine()) {
                textView.setText(R.string.online);
                context = textView.getContext();
                colorId = R.color.colorPrimary;
            } else {
                textView.setText(R.string.offline);
                context = textView.getContext();
                colorId = R.color.text_normal_light;
            }
            textView.setTextColor(ContextCompat.getColor(context, colorId));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        Device device = devices.get(position);

        // The position tag is rewritten on each bind, so recycled holders report the current row
        // to the click listener.
        holder.itemContent.setTag(position);
        holder.nameView.setText(device.getAlias());
        bindStatus(device, holder.statusView);
        holder.areaView.setText(device.getAreaName());
        holder.iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_action, parent, false);
        DeviceHolder deviceHolder = new DeviceHolder(convertView);

        deviceHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Positions index the sorted copy, so the device passed on matches the row
                    // shown, not the caller's original order.
                    int position = (int) v.getTag();
                    Device device = devices.get(position);
                    listener.onDeviceClick(device);
                }
            }
        });

        return deviceHolder;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setDevices(List<Device> devices) {
        // A null list is ignored and the previous devices stay. This method does not notify the
        // adapter, so callers must call a notify method afterwards.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);
            Collections.sort(this.devices, comparator);
        }
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private TextView statusView;
        private TextView areaView;
        private ImageView iconView;

        public DeviceHolder(View itemView) {
            super(itemView);

            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            areaView = itemView.findViewById(R.id.tv_area);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(Device device);
    }
}
