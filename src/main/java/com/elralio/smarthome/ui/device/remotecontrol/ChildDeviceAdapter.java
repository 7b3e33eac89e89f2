/*
 * Lists the child devices handed in by RemoteChildDeviceFragment, each row with the device's alias
 * and an icon from DeviceInfoMap, and passes the tapped Device to an OnDeviceClickListener.
 * setDevices copies and sorts the list by getSortStr. Each bind stores the row position as a tag
 * on the clickable view, and the per-holder click handler reads it back to pick the Device. The
 * owner calls notifyDataSetChanged after setDevices so rows and tags match.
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

public class ChildDeviceAdapter extends RecyclerView.Adapter<ChildDeviceAdapter.ChildDeviceViewHolder> {
    private ArrayList<Device> devices = new ArrayList<>();
    private OnDeviceClickListener listener;
    /**
     * Ascending String compareTo on getSortStr; for sort strings "lamp" and "fan", the "fan"
     * device comes first.
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device o1, Device o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    public ChildDeviceAdapter(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    public class ChildDeviceViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private ImageView iconView;

        public ChildDeviceViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    @NonNull
    @Override
    public ChildDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_device_rc_child, parent, false);
        ChildDeviceViewHolder holder = new ChildDeviceViewHolder(view);
        // Set once per holder, so the device is found from the tag at click time instead of being
        // captured when the holder is made.
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (listener != null) {
                    // This is the position stored by the latest onBindViewHolder for this view.
                    int position = (int) v.getTag();
                    Device device = devices.get(position);
                    listener.onDeviceClick(device);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChildDeviceViewHolder holder, int position) {
        Device device = devices.get(position);
        // Refreshed on each bind so a recycled view maps to its new row.
        holder.itemContent.setTag(position);
        holder.nameView.setText(device.getAlias());
        holder.iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
    }

    // 刷新数据
    public void setDevices(List<Device> devices) {
        // A null list is ignored and the old rows stay; an empty list clears them. The adapter is
        // not notified here.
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

    public interface OnDeviceClickListener {
        void onDeviceClick(Device device);
    }
}
