/*
 * Lists the entries of TriggerTypes.triggerTypes as rows with a name and an icon, and hands the
 * whole entry back when a row is tapped. onCreateViewHolder attaches one click listener per
 * holder, and onBindViewHolder stores the row's position as a tag on the clickable view. The
 * listener reads that tag to look up the entry, so a row must be bound before it can be clicked.
 */
package com.elralio.smarthome.automation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.automation.trigger.weather.TriggerTypes;
import com.xinqihome.smarthome.R;

/**
 * Description: 触发条件 - 添加联动任务 - 添加触发条件 - 其它触发源 - 其它触发源选项
 */
public class ActionSourceAdapter extends RecyclerView.Adapter<ActionSourceAdapter.ActionSourceHolder> {

    /**
     * Each entry is read by position: index 0 must be a String label and index 1 an int drawable
     * id, otherwise the casts in onBindViewHolder fail.
     */
    private Object[][] actionTypes = TriggerTypes.triggerTypes;

    public interface OnActionSourceClickListener {
        void onActionSourceClick(Object[] actionType);
    }

    private OnActionSourceClickListener listener;

    public ActionSourceAdapter(OnActionSourceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ActionSourceHolder holder, int position) {
        Object[] actionItem = actionTypes[position];

        // The tag is rewritten on every bind, so a recycled holder reports its current row and not
        // the one it was created for.
        holder.itemContent.setTag(position);
        holder.nameView.setText((String) actionItem[0]);
        holder.iconView.setImageResource((int) actionItem[1]);
    }

    @NonNull
    @Override
    public ActionSourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_trigger_other, parent, false);
        ActionSourceHolder holder = new ActionSourceHolder(view);
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                if (listener != null) {
                    // The raw entry array is passed on, so the receiver can read further fields,
                    // such as the fragment class that AddTriggerFragment takes from index 3.
                    int position = (int) v.getTag();
                    Object[] item = actionTypes[position];
                    listener.onActionSourceClick(item);
                }
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return actionTypes.length;
    }

    public class ActionSourceHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private ImageView iconView;

        public ActionSourceHolder(@NonNull View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
