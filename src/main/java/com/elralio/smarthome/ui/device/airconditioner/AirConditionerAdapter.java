/*
 * Binds a sorted list of air-conditioner devices to RecyclerView rows. Each row shows the device
 * alias plus the power state, target temperature and work mode parsed from the device's reported
 * JSON. setDevices replaces and sorts the backing list. onCreateViewHolder wires the click
 * handlers once per holder. onBindViewHolder stores the row's position in view tags, so those
 * handlers can look up the tapped device and pass it to the OnDeviceActionListener. setDevices
 * sends no change notification, so new data shows only after the caller triggers a refresh.
 */
package com.elralio.smarthome.ui.device.airconditioner;

import com.alibaba.fastjson.JSON;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.ui.device.remotecontrol.data.ACData;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AirConditionerAdapter extends RecyclerView.Adapter<AirConditionerAdapter.DeviceViewHolder> {
    /**
     * Row backgrounds cycle through these four images by position, so rows 0 and 4 share the first
     * image and row 5 uses the second.
     */
    private final static int[] itemBackgrounds = new int[]{R.mipmap.image_ac_ss_item_bg1,
            R.mipmap.image_ac_ss_item_bg2,
            R.mipmap.image_ac_ss_item_bg3,
            R.mipmap.image_ac_ss_item_bg4};
    /**
     * The adapter owns this backing list and keeps it in sorted order. Click handlers index into
     * it with the position stored in the view tags, so it must match what was last bound.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * Orders devices by ascending getSortStr using natural String order, which is case-sensitive
     * and compares UTF-16 code units.
     */
    private Comparator<Device> sortComparator = new Comparator<Device>() {
        @Override
        public int compare(Device d1, Device d2) {
            return d1.getSortStr().compareTo(d2.getSortStr());
        }
    };
    /**
     * May be null; both click handlers check it before forwarding anything.
     */
    private OnDeviceActionListener listener;

    public AirConditionerAdapter(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        Device device = devices.get(position);
        // The tags are rewritten on every bind because a recycled holder's click handlers read
        // them to find which device was tapped.
        holder.contentView.setTag(position);
        holder.nameLayout.setTag(position);
        // position % 4 picks the background; for example, position 6 gives index 2, the third
        // image.
        holder.contentView.setBackgroundResource(itemBackgrounds[position % itemBackgrounds.length]);

        holder.nameText.setText(device.getAlias());
        String reportedJson = device.getThingData().getProperties().getMetadata().getReported();
        // Stays 0 (off) when there is no reported JSON or it has no PowerSwitch field.
        int powerOn = 0;
        // Temperature and mode views are written only when their fields are present; the power
        // views below are set on every bind.
        if (reportedJson != null) {
            ACData data = JSON.parseObject(reportedJson, ACData.class);
            if (data.PowerSwitch != null) {
                powerOn = data.PowerSwitch.value;
            }
            if (data.TargetTemperature != null) {
                // The value is cast to int before formatting, because %d needs an integral
                // argument.
                int temperature = (int) data.TargetTemperature.value;
                holder.temperatureText.setText(String.format(Locale.getDefault(), "%d℃", temperature));
            }
            if (data.WorkMode != null) {
                // Modes 1 to 4 each have their own icon and label; any other value, including 0,
                // falls to the last branch.
                int mode = data.WorkMode.value;
                if (mode == 1) {
                    holder.modeIcon.setImageResource(R.mipmap.icon_rc_ac_cooling);
                    holder.modeText.setText("制冷");
                } else if (mode == 2) {
                    holder.modeIcon.setImageResource(R.mipmap.icon_rc_ac_heating);
                    holder.modeText.setText("制热");
                } else if (mode == 3) {
                    holder.modeIcon.setImageResource(R.mipmap.icon_rc_ac_ventilate);
                    holder.modeText.setText("通风");
                } else if (mode == 4) {
                    holder.modeIcon.setImageResource(R.mipmap.icon_rc_ac_dehumidification);
                    holder.modeText.setText("除湿");
                } else {
                    holder.modeIcon.setImageResource(R.mipmap.icon_rc_ac_auto);
                    holder.modeText.setText("自动");
                }
            }
        }
        // Power drives three views: 0 gives the off label, a 35% opaque power area and a hidden
        // status area, and any non-zero value counts as on.
        holder.powerText.setText(powerOn == 0 ? "已关机" : "已开机");
        holder.powerLayout.setAlpha(powerOn == 0 ? 0.35f : 1.0f);
        holder.statusLayout.setVisibility(powerOn == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView, not the inflater, attaches the row to
        // the parent.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_ac_ss_child, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(rootView);
        // Listeners are set once per holder and read the position from the tapped view's tag. This
        // keeps them correct after the holder is rebound to another row.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag holds the boxed Integer that onBindViewHolder stored.
                    int position = (int) v.getTag();
                    Device device = devices.get(position);
                    listener.onItemClick(position, device);
                }
            }
        });
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = (int) v.getTag();
                    Device device = devices.get(position);
                    listener.onNameClick(position, device);
                }
            }
        });
        return holder;
    }

    /**
     * A null list is ignored and the current devices stay. Otherwise the entries are copied into
     * the adapter's own list and sorted there, leaving the caller's list in its original order.
     */
    public void setDevices(List<Device> existingDevices) {
        if (existingDevices != null) {
            this.devices.clear();
            this.devices.addAll(existingDevices);
            Collections.sort(this.devices, sortComparator);
        }
    }

    /**
     * Receives the row position and its device, for taps on the whole row or on the name area.
     */
    public interface OnDeviceActionListener {
        void onItemClick(int position, Device device);

        void onNameClick(int position, Device device);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Caches the row's child views, each looked up once by id when the holder is created.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private View nameLayout;
        private TextView nameText;
        private View powerLayout;
        private TextView powerText;
        private View statusLayout;
        private TextView temperatureText;
        private ImageView modeIcon;
        private TextView modeText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_content);
            nameLayout = itemView.findViewById(R.id.layout_name);
            powerLayout = itemView.findViewById(R.id.layout_power);
            statusLayout = itemView.findViewById(R.id.layout_status);
            nameText = itemView.findViewById(R.id.tv_name);
            powerText = itemView.findViewById(R.id.tv_power);
            temperatureText = itemView.findViewById(R.id.tv_temperature);
            modeIcon = itemView.findViewById(R.id.iv_mode);
            modeText = itemView.findViewById(R.id.tv_mode);
        }
    }

}
