/*
 * Shows a list of devices to pick from, each row with the device's alias and an icon looked up
 * through DeviceInfoMap, and hands the tapped row's Device to an OnAddDeviceClickListener.
 * setDevices copies the given list into the adapter's own list and sorts it by getSortStr.
 * onBindViewHolder stores each row's position as a tag on its clickable view, and the click
 * handler made once per holder reads that tag back to find the Device. Callers notify the adapter
 * after setDevices so rows and tags follow the new list.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceAdapter.AddDeviceViewHolder> {
    private ArrayList<Device> devices = new ArrayList<>();
    private OnAddDeviceClickListener listener;
    /**
     * Ascending String order of getSortStr, so a device with sort string "ac" is listed before one
     * with "tv".
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device o1, Device o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    public AddDeviceAdapter(OnAddDeviceClickListener listener) {
        this.listener = listener;
    }

    public class AddDeviceViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private ImageView iconView;

        public AddDeviceViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    @NonNull
    @Override
    public AddDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_device_rc_add, parent, false);
        AddDeviceViewHolder holder = new AddDeviceViewHolder(view);
        // Attached once when the holder is created rather than on every bind, so it cannot capture
        // a device and must look the row up at click time.
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (listener != null) {
                    // The position comes from the tag written in onBindViewHolder, so it is only
                    // as current as the last bind.
                    int position = (int) v.getTag();
                    Device device = devices.get(position);
                    listener.onDeviceClick(device);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AddDeviceViewHolder holder, int position) {
        Device device = devices.get(position);
        // Rewritten on every bind, which keeps a recycled holder's tag pointing at its current
        // row.
        holder.itemContent.setTag(position);
        holder.nameView.setText(device.getAlias());
        holder.iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
    }

    // 刷新数据
    public void setDevices(List<Device> devices) {
        // A null list leaves the current rows in place; any non-null list, even an empty one,
        // replaces them, and nothing is notified here.
        if (devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);
            Collections.sort(this.devices, deviceComparator);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public interface OnAddDeviceClickListener {
        void onDeviceClick(Device device);
    }
}
