/*
 * Lists the user's devices sorted by their sort string, showing alias, area and type icon. It dims
 * rows for offline devices whose type supports a status display. setDevices copies and sorts the
 * list, and onBindViewHolder fills a DeviceViewHolder. A tap opens the device's detail screen
 * through DeviceRoute.
 */
package com.elralio.smarthome.ui.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private ArrayList<Device> devices = new ArrayList<>();

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private View contentView;
        private TextView nameText;
        private ImageView statusIcon;
        private TextView areaText;
        private ImageView iconView;

        public DeviceViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.item_content);
            nameText = view.findViewById(R.id.tv_name);
            statusIcon = view.findViewById(R.id.iv_status);
            areaText = view.findViewById(R.id.tv_area);
            iconView = view.findViewById(R.id.iv_icon);
        }

        /**
         * Only types for which getShowStatusInDeviceList is true show an offline state: offline
         * devices get the status icon and half opacity. Every other case hides the icon and
         * restores full opacity. Each branch sets both values because holders are recycled, and a
         * row reused from an offline device would otherwise stay faded.
         */
        private void updateStatus(Device device, View statusIcon) {
            if (DeviceInfoMap.getShowStatusInDeviceList(device.type)) {
                if (device.isOnLine()) {
                    statusIcon.setVisibility(View.GONE);
                    applyAlpha(1, nameText, areaText, iconView);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    applyAlpha(0.5f, nameText, areaText, iconView);
                }
            } else {
                statusIcon.setVisibility(View.GONE);
                applyAlpha(1, nameText, areaText, iconView);
            }
        }

        private void applyAlpha(float alpha, View... views) {
            for (View view : views) {
                view.setAlpha(alpha);
            }
        }

        public void bind(Device device) {
            nameText.setText(device.getAlias());
            areaText.setText(device.getAreaName());
            iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
            updateStatus(device, statusIcon);
        }
    }

    /**
     * Plain String.compareTo ordering, case-sensitive and character by character. For example,
     * "a10" sorts before "a2", and both sort before "b".
     */
    private Comparator<Device> comparator = new Comparator<Device>() {
        @Override
        public int compare(Device t1, Device t2) {
            return t1.getSortStr().compareTo(t2.getSortStr());
        }
    };

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        Device device = devices.get(position);
        // The tag carries the current position for the click handler, which is set once in
        // onCreateViewHolder.
        holder.contentView.setTag(position);
        holder.bind(device);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        DeviceViewHolder viewHolder = new DeviceViewHolder(itemView);
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                Device device = devices.get(position);
                DeviceRoute.startDetailActivity(parent.getContext(), device);
            }
        });
        return viewHolder;
    }

    /**
     * Sorts the adapter's own copy and leaves the caller's list order unchanged. Null is ignored,
     * and the screen updates once the adapter is notified.
     */
    public void setDevices(ArrayList<Device> list) {
        if (list != null) {
            devices.clear();
            devices.addAll(list);
            Collections.sort(devices, comparator);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
