/*
 * Lists addable device types and passes the tapped entry to a listener. Each row shows an icon and
 * a name taken from resource ids in a DeviceInfoMap.DeviceInfoDataBean. Each holder's click
 * handler is attached once, when the holder is created. It finds its entry through the position
 * stored as the row's tag at bind time.
 */
package com.elralio.smarthome.ui.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.device.DeviceInfoMap;

import java.util.ArrayList;

public class AddDeviceListAdapter extends RecyclerView.Adapter<AddDeviceListAdapter.RecordViewHolder> {
    private OnDeviceInfoClickListener listener;
    private ArrayList<DeviceInfoMap.DeviceInfoDataBean> dataList = new ArrayList<>();

    public AddDeviceListAdapter(OnDeviceInfoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, and null is ignored. No change
     * notification is sent here, so the RecyclerView shows the new data only after the adapter is
     * refreshed.
     */
    public void setData(ArrayList<DeviceInfoMap.DeviceInfoDataBean> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
        }
    }


    @Override
    public RecordViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_device, parent, false);
        final RecordViewHolder viewHolder = new RecordViewHolder(itemView);
        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position set by onBindViewHolder, so a recycled holder resolves to the
                // entry it currently shows. Unlike the category adapter, no selection state is
                // kept.
                int position = (int) v.getTag();
                DeviceInfoMap.DeviceInfoDataBean item = dataList.get(position);
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        DeviceInfoMap.DeviceInfoDataBean item = dataList.get(position);
        holder.item_content.setTag(position);
        // addIconRes and nameRes are resource ids, passed to the id-taking overloads of
        // setImageResource and setText.
        holder.iv_icon.setImageResource(item.addIconRes);
        holder.tv_name.setText(item.nameRes);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static public interface OnDeviceInfoClickListener {
        public void onClick(DeviceInfoMap.DeviceInfoDataBean item);
    }


    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private ImageView iv_icon;
        private TextView tv_name;

        public RecordViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

}
