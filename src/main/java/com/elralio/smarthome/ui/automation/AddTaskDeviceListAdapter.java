/*
 * Shows a sorted list of devices in a RecyclerView and reports which one the user taps. setData
 * copies and sorts the incoming list, and onBindViewHolder fills each row and stores its position
 * as the tag of the clickable area. The click listener, made once per view holder, reads that tag
 * back to look up the device in the same list and hands it to the OnDeviceSelectedListener.
 * Because binding and clicks share that list, it should change only through setData followed by a
 * notify call from the caller.
 */
package com.elralio.smarthome.ui.automation;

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

public class AddTaskDeviceListAdapter extends RecyclerView.Adapter<AddTaskDeviceListAdapter.RecordViewHolder> {

    /**
     * Owned by the adapter, replaced wholesale by setData and indexed by adapter position in both
     * binding and click handling.
     */
    private ArrayList<Device> dataList = new ArrayList<>();
    // 排序
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device o1, Device o2) {
            // Plain String comparison, so order is by UTF-16 code and case-sensitive: "Lamp" sorts
            // before "fan" because 'L' (76) is below 'f' (102).
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    private OnDeviceSelectedListener onDeviceSelectedListener;

    public AddTaskDeviceListAdapter(OnDeviceSelectedListener listener) {
        onDeviceSelectedListener = listener;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the contents are copied, so
     * later changes to the caller's list do not reach the adapter, and then sorted. No notify call
     * is made here, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setData(List<Device> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
            Collections.sort(dataList, deviceComparator);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_action, parent, false);
        RecordViewHolder viewHolder = new RecordViewHolder(root);
        // The listener is set once when the holder is created and reused across rebinds, which is
        // why it reads the row index from the view tag instead of capturing a position.
        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDeviceSelectedListener != null) {
                    int index = (int) view.getTag();
                    Device device = dataList.get(index);
                    onDeviceSelectedListener.onDeviceSelected(device);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        Device device = dataList.get(position);
        // Set again on every bind so a recycled holder reports its current row, not the one it
        // first showed.
        holder.item_content.setTag(position);
        holder.tv_name.setText(device.getAlias());
        // 是否显示状态
        setOnlineStatus(device, holder.tv_status);
        holder.tv_area.setText(device.getAreaName());

        // 根据设备类型显示不同图标
        int imgId = DeviceInfoMap.getIconByDevice(device);
        holder.iv_icon.setImageResource(imgId);
    }

    private void setOnlineStatus(Device device, TextView tv_status) {
        // Devices whose type is not marked for status display get a GONE label that takes no space
        // in the row. Otherwise the label shows online in the primary color or offline in the
        // light text color. Every branch sets visibility, and the visible branches also set text
        // and color, because the view may be recycled from another row.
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

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;
        private TextView tv_status;
        private TextView tv_area;
        private ImageView iv_icon;

        public RecordViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    public interface OnDeviceSelectedListener {

        void onDeviceSelected(Device device);

    }

}
