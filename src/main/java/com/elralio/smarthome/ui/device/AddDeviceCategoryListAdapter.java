/*
 * Shows device category ids as their names and highlights one chosen row. The chosen position
 * lives in selectedIndex, which a row tap or selectCategory can change. Each change redraws every
 * row with notifyDataSetChanged so that the old highlight is cleared. A tap maps the row's tag
 * back to a category id and reports it to the listener before the highlight moves.
 */
package com.elralio.smarthome.ui.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.device.DeviceInfoMap;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceCategoryListAdapter extends RecyclerView.Adapter<AddDeviceCategoryListAdapter.RecordViewHolder> {
    private OnDeviceCategoryClickListener listener;
    /**
     * This is an index into dataList, not a category id. It starts at 0, so the first row is
     * highlighted until something else is chosen.
     */
    private int selectedIndex = 0;
    private ArrayList<Integer> dataList = new ArrayList<>();

    public AddDeviceCategoryListAdapter(OnDeviceCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list keeps the old data. No change notification is sent here, and selectedIndex is
     * kept, so after a shorter list arrives it may point past the end and highlight nothing.
     */
    public void setData(List<Integer> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
        }
    }

    /**
     * Linear search for the first matching id. With data [3, 7, 9] and id 7, the loop stops at i =
     * 1, which becomes selectedIndex, and true is returned. An id that is not present leaves the
     * selection unchanged and returns false.
     */
    public boolean selectCategory(int categoryId) {
        int i = 0;
        for (; i < dataList.size(); i++) {
            if (dataList.get(i) == categoryId) {
                break;
            }
        }
        if (i < dataList.size()) {
            selectedIndex = i;
            notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public RecordViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_device_category, parent, false);
        final RecordViewHolder viewHolder = new RecordViewHolder(itemView);
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position set in onBindViewHolder, so this one listener per
                // holder resolves to the row it currently shows after recycling.
                int position = (int) v.getTag();
                int categoryId = dataList.get(position);
                if (listener != null) {
                    listener.onClick(categoryId);
                }
                // This runs after the listener, so a listener that calls selectCategory is
                // overridden by the tapped position.
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        //获取当前数据
        int categoryId = dataList.get(position);
        // The position is stored on the clickable view so that the click handler, created once per
        // holder, can find the current row.
        holder.tv_name.setTag(position);
        holder.tv_name.setText(DeviceInfoMap.getCategoryName(categoryId));
        if (position == selectedIndex) {
            holder.item_content.setBackgroundResource(R.color.white);
        } else {
            holder.item_content.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static public interface OnDeviceCategoryClickListener {
        public void onClick(int categoryId);
    }


    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;

        public RecordViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

}
