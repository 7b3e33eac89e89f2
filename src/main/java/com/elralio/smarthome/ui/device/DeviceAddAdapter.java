/*
 * Lists device types that can be added, each row showing the type's add icon and name resource.
 * Rows carry their position in a tag, so a tap looks up the matching DeviceInfoDataBean and hands
 * it to the listener, which decides what adding that type means.
 */
package com.elralio.smarthome.ui.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

public class DeviceAddAdapter extends RecyclerView.Adapter<DeviceAddAdapter.DeviceAddViewHolder> {

    /**
     * Adapter-owned list; setItems replaces its contents rather than keeping the caller's list.
     */
    private ArrayList<DeviceInfoMap.DeviceInfoDataBean> items = new ArrayList<>();
    private DeviceAddListener listener;

    public class DeviceAddViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private ImageView iconView;
        private TextView nameText;
        public DeviceAddViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.item_content);
            iconView = view.findViewById(R.id.iv_icon);
            nameText = view.findViewById(R.id.tv_name);
        }
    }

    public interface DeviceAddListener {
        void onDeviceTypeClick(DeviceInfoMap.DeviceInfoDataBean dataBean);
    }

    public DeviceAddAdapter(DeviceAddListener pListener) {
        listener = pListener;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceAddViewHolder holder, int position) {
        DeviceInfoMap.DeviceInfoDataBean dataBean = items.get(position);
        // Rewritten on every bind so a recycled row's click handler resolves to the item the row
        // now shows.
        holder.contentView.setTag(position);
        // Both values are resource ids taken from the data bean, not text or bitmaps.
        holder.iconView.setImageResource(dataBean.addIconRes);
        holder.nameText.setText(dataBean.nameRes);
    }

    @NonNull
    @Override
    public DeviceAddViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_device, parent, false);
        DeviceAddViewHolder viewHolder = new DeviceAddViewHolder(itemView);
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                DeviceInfoMap.DeviceInfoDataBean dataBean = items.get(position);
                if (listener != null) {
                    listener.onDeviceTypeClick(dataBean);
                }
            }
        });
        return viewHolder;
    }

    /**
     * With null the old items stay. A new list takes effect on screen once the adapter is
     * notified.
     */
    public void setItems(ArrayList<DeviceInfoMap.DeviceInfoDataBean> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
