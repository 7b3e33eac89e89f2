/*
 * Shows the devices passed to setData, sorted by Device.getSortStr, with each row showing the
 * alias and a type icon. A tapped row's Device is passed to the OnDeviceSelectedListener given to
 * the constructor. onBindViewHolder stores the row position as the content view's tag, and the one
 * click listener made for each holder reads it back.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrviboCubeDeviceListAdapter extends RecyclerView.Adapter<OrviboCubeDeviceListAdapter.DeviceViewHolder>{

    private ArrayList<Device> dataList = new ArrayList<>();
    private OnDeviceSelectedListener onDeviceSelectedListener;
    /**
     * Plain String.compareTo on sort strings, so the order is case-sensitive and lexicographic;
     * for example "10" comes before "9".
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device o1, Device o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    public OrviboCubeDeviceListAdapter(OnDeviceSelectedListener onDeviceSelectedListener){
        this.onDeviceSelectedListener = onDeviceSelectedListener;
    }

    public void setData(List<Device> data) {
        // Null leaves the current list unchanged, while an empty list clears it;
        // notifyDataSetChanged is left to the caller.
        if (data != null) {
            dataList.clear();
            dataList.addAll(data);
            Collections.sort(dataList, deviceComparator);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_rc_child, parent, false);
        final DeviceViewHolder deviceViewHolder = new DeviceViewHolder(view);
        deviceViewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing, and the position lookup is skipped as
                // well.
                if (onDeviceSelectedListener != null) {
                    // The tag is set in onBindViewHolder, so reading it at click time gives the
                    // position this holder was last bound to.
                    int position = (Integer) v.getTag();
                    Device device = dataList.get(position);
                    onDeviceSelectedListener.onDeviceSelected(device);
                }
            }
        });
        return deviceViewHolder;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        Device device = dataList.get(position);
        holder.item_content.setTag(position);
        holder.tv_name.setText(device.getAlias());
        // DeviceInfoMap picks the icon resource from the device itself rather than from its
        // position.
        holder.iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));
    }

    /**
     * 设置设备Cell的在线状态
     * @param device Device
     * @param tv_status 显示在线状态的TextView
     */
    private void setOnlineStatus(Device device, TextView tv_status) {
        if (DeviceInfoMap.getShowStatusInDeviceList(device.type)) {
            tv_status.setVisibility(View.VISIBLE);
            if (device.isOnLine()) {
                tv_status.setText(R.string.online);
                tv_status.setTextColor(ContextCompat.getColor(tv_status.getContext(), R.color.colorPrimary));
            } else {
                tv_status.setText(R.string.offline);
                tv_status.setTextColor(ContextCompat.getColor(tv_status.getContext(), R.color.text_normal_light));
            }
        } else {
            tv_status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private View item_content;
        private TextView tv_name;
        private ImageView iv_icon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * The owning screen implements this to decide what a tap does; it is called from the row click
     * listener on the main thread.
     */
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(Device device);
    }
}
