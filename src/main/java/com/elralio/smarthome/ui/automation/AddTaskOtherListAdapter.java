/*
 * Lists the fixed set of non-device trigger entries from OtherTriggerInfoMap and reports the
 * tapped entry's whole data row to the listener. Each row is an Object array: element 0 is the
 * label string and element 1 an image resource id. Binding stores the position as a tag on the
 * clickable area, and the click listener created per holder reads that tag back to pick the row.
 */
package com.elralio.smarthome.ui.automation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.ui.automation.other.OtherTriggerInfoMap;

public class AddTaskOtherListAdapter extends RecyclerView.Adapter<AddTaskOtherListAdapter.ItemViewHolder> {

    /**
     * Refers to the shared static table, not a copy, so the row count and contents follow
     * OtherTriggerInfoMap.ITEM_DATA.
     */
    private Object[][] ITEM_DATA = OtherTriggerInfoMap.ITEM_DATA;

    private OnItemSelectedListener onItemSelectedListener;

    public AddTaskOtherListAdapter(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_trigger_other, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(root);
        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemSelectedListener != null) {
                    int index = (int) view.getTag();
                    Object[] data = ITEM_DATA[index];
                    onItemSelectedListener.onDeviceSelected(data);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object[] data = ITEM_DATA[position];
        holder.item_content.setTag(position);
        // The casts require element 0 to be a String and element 1 an Integer; any other type
        // throws ClassCastException while binding.
        holder.tv_name.setText((String) data[0]);
        holder.iv_icon.setImageResource((int) data[1]);
    }

    @Override
    public int getItemCount() {
        return ITEM_DATA.length;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;
        private ImageView iv_icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    public interface OnItemSelectedListener {

        /**
         * Receives the entire row array, including elements beyond the two this adapter displays.
         */
        void onDeviceSelected(Object[] data);

    }

}
