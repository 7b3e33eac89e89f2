/*
 * Shows a list of air-conditioner devices, each row with name, power state, target temperature and
 * work mode. setData copies the given devices and sorts them by their sort string; RecyclerView
 * then calls onCreateViewHolder and onBindViewHolder. onBindViewHolder parses each device's
 * reported JSON properties into ACData to fill the row. Each row's position is stored as a tag on
 * its clickable views, so the click listeners, set once per holder, can look up the current device
 * and pass it to OnDeviceSelectedListener. setData sends no change notification of its own.
 */
package com.elralio.smarthome.ui.device.airconditioner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SamsungCACDDeviceListAdapter extends RecyclerView.Adapter<SamsungCACDDeviceListAdapter.DeviceViewHolder> {

    /**
     * The adapter's own list, separate from the caller's list, so later changes to the caller's
     * list do not change the rows.
     */
    private ArrayList<Device> dataList = new ArrayList<>();
    /**
     * Orders devices by ascending getSortStr(), using String.compareTo, so the comparison is
     * case-sensitive and follows character codes.
     */
    private Comparator<Device> deviceComparator = new Comparator<Device>() {
        @Override
        public int compare(Device o1, Device o2) {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    };

    /**
     * Row backgrounds, picked in turn by position modulo 4: position 5 gives 5 % 4 = 1, the second
     * image.
     */
    private static final int[] BG_DATA = {
            R.mipmap.image_ac_ss_item_bg1,
            R.mipmap.image_ac_ss_item_bg2,
            R.mipmap.image_ac_ss_item_bg3,
            R.mipmap.image_ac_ss_item_bg4,
    };

    /**
     * May be null; both click handlers then ignore taps.
     */
    private OnDeviceSelectedListener onDeviceSelectedListener;

    public SamsungCACDDeviceListAdapter(OnDeviceSelectedListener listener) {
        this.onDeviceSelectedListener = listener;
    }

    /**
     * A null list keeps the current rows. Otherwise the contents are replaced and re-sorted, so
     * the order of the input list is not kept.
     */
    public void setData(List<Device> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
            Collections.sort(dataList, deviceComparator);
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_ac_ss_child, parent, false);
        final DeviceViewHolder holder = new DeviceViewHolder(itemView);
        // The listeners are set once per holder, but a holder is rebound to other positions, so
        // the index is read from the view tag at click time, not captured here.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceSelectedListener != null) {
                    // The tag is the Integer stored by onBindViewHolder and is unboxed here.
                    int index = (int)v.getTag();
                    Device device = dataList.get(index);
                    onDeviceSelectedListener.onDeviceSelected(index, device);
                }
            }
        });
        holder.layout_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceSelectedListener != null) {
                    int index = (int)v.getTag();
                    Device device = dataList.get(index);
                    onDeviceSelectedListener.onDeviceRename(index, device);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        Device device = dataList.get(position);
        // Both clickable views get the position so either click handler can find the bound device.
        holder.item_content.setTag(position);
        holder.layout_name.setTag(position);
        holder.item_content.setBackgroundResource(BG_DATA[position % BG_DATA.length]);

        CharSequence deviceName = device.getAlias();
        holder.tv_name.setText(deviceName);

        // Stays 0 (shown as off) when there are no reported properties or no PowerSwitch field.
        int powerSwitch = 0;
        // A JSON string of the last reported state. When it is null, only the power block below
        // runs.
        String propertiesStr = device.getThingData().getProperties().getMetadata().getReported();
        if (propertiesStr != null) {
            ACData data = JSON.parseObject(propertiesStr, ACData.class);
            if (data.PowerSwitch != null) {
                powerSwitch = data.PowerSwitch.value;
            }
            if (data.TargetTemperature != null) {
                // Cast to int because the %d format takes only integral arguments.
                int temperature = (int)data.TargetTemperature.value;
                holder.tv_temperature.setText(String.format(Locale.getDefault(), "%d℃", temperature));
            }
            if (data.WorkMode != null) {
                // Mode codes: 1 cooling, 2 heating, 3 ventilation, 4 dehumidifying. Any other
                // value shows the auto icon and label.
                if (data.WorkMode.value == 1) {
                    holder.iv_mode.setImageResource(R.mipmap.icon_rc_ac_cooling);
                    holder.tv_mode.setText("制冷");
                } else if (data.WorkMode.value == 2) {
                    holder.iv_mode.setImageResource(R.mipmap.icon_rc_ac_heating);
                    holder.tv_mode.setText("制热");
                } else if (data.WorkMode.value == 3) {
                    holder.iv_mode.setImageResource(R.mipmap.icon_rc_ac_ventilate);
                    holder.tv_mode.setText("通风");
                } else if (data.WorkMode.value == 4) {
                    holder.iv_mode.setImageResource(R.mipmap.icon_rc_ac_dehumidification);
                    holder.tv_mode.setText("除湿");
                } else {
                    holder.iv_mode.setImageResource(R.mipmap.icon_rc_ac_auto);
                    holder.tv_mode.setText("自动");
                }
            }
        }
        // Off: the text says powered off, the power area is dimmed to 35% opacity, and the status
        // area holding temperature and mode is removed from layout. On: full opacity and the
        // status area is shown.
        if (powerSwitch == 0) {
            holder.tv_power.setText("已关机");
            holder.layout_power.setAlpha(0.35f);
            holder.layout_status.setVisibility(View.GONE);
        } else {
            holder.tv_power.setText("已开机");
            holder.layout_power.setAlpha(1.0f);
            holder.layout_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's child views once so binding does not search the layout again.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private View layout_name;
        private View layout_power;
        private View layout_status;
        private TextView tv_name, tv_power, tv_temperature, tv_mode;
        private ImageView iv_mode;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            layout_name = itemView.findViewById(R.id.layout_name);
            layout_power = itemView.findViewById(R.id.layout_power);
            layout_status = itemView.findViewById(R.id.layout_status);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_power = itemView.findViewById(R.id.tv_power);
            tv_temperature = itemView.findViewById(R.id.tv_temperature);
            iv_mode = itemView.findViewById(R.id.iv_mode);
            tv_mode = itemView.findViewById(R.id.tv_mode);
        }
    }

    /**
     * Both callbacks get the adapter position and the device at that position in the sorted list.
     */
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(int index, Device device);
        void onDeviceRename(int index, Device device);
    }
}
