/*
 * Shows device entries in a RecyclerView sorted by their sort string, and reports the device
 * behind a tapped row to a listener given at construction. setData replaces the list with a sorted
 * copy but does not notify the view, so the caller must refresh the adapter afterwards. Each row's
 * clickable view carries its current position as a tag, written at bind time. The click handler,
 * created once per view holder, reads that tag to pick the device out of the same list.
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

public class OrviboCubeRCAddListAdapter  extends RecyclerView.Adapter<OrviboCubeRCAddListAdapter.DeviceViewHolder> {
    private OnDeviceSelectedListener onDeviceSelectedListener;
    private ArrayList<Device> dataList = new ArrayList<>();
    /**
     * Orders devices in ascending String.compareTo order of getSortStr, so the displayed order
     * does not depend on the order the caller passed in.
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device o1, Device o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    public OrviboCubeRCAddListAdapter(OnDeviceSelectedListener onDeviceSelectedListener) {
        this.onDeviceSelectedListener = onDeviceSelectedListener;
    }

    /**
     * A null list leaves the current contents as they are; otherwise the old entries are dropped
     * and the new ones copied in and sorted. No notify call is made here, so the caller has to
     * trigger a redraw.
     */
    public void setData(List<Device> deviceList) {
        if (deviceList != null) {
            dataList.clear();
            dataList.addAll(deviceList);
            Collections.sort(dataList, deviceComparator);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_rc_add, parent, false);
        DeviceViewHolder viewHolder = new DeviceViewHolder(view);
        // The listener is attached once per holder rather than on every bind, because holders are
        // recycled; the row position comes from the view's tag, not from a captured variable.
        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceSelectedListener != null) {
                    // The tag is the Integer stored in onBindViewHolder, so it points at the
                    // position this holder was last bound to.
                    int position = (int) v.getTag();
                    Device device = dataList.get(position);
                    onDeviceSelectedListener.onDeviceSelected(device);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        Device device = dataList.get(position);
        // Stores the position on the clickable view so the click handler made in
        // onCreateViewHolder can look up the matching device later.
        holder.item_content.setTag(position);
        holder.tv_name.setText(device.getAlias());
        holder.iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));
    }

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

    /**
     * Caches the row's clickable container, name label and icon, so binding does not repeat
     * findViewById.
     */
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
     * Implemented by the host screen to react when a row is chosen.
     */
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(Device device);
    }
}
