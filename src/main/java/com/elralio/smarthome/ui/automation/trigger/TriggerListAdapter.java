/*
 * Shows a swipeable list of automation entries, each row with a name, trigger and task counts, an
 * enable switch and a delete button revealed by swiping. The adapter keeps its own list, and each
 * bind stores the row's position as a tag on the clickable views. The click handlers, attached
 * once per holder, read that tag to look up the entry and pass it to the listener. removeItem
 * takes the same three values that onDelete passes, and updates both the list and the swipe state.
 */
package com.elralio.smarthome.ui.automation.trigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;

import java.util.ArrayList;
import java.util.List;

public class TriggerListAdapter extends RecyclerSwipeAdapter<TriggerListAdapter.RecordViewHolder> {
    /**
     * setData fills this list, and getData returns the same instance, so changes a caller makes
     * through getData also change what the adapter shows.
     */
    private ArrayList<AutomationBean> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public TriggerListAdapter(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AutomationBean automationBean);

        void onSwitchChecked(int position, AutomationBean automationBean, boolean isChecked);

        void onDelete(int position, AutomationBean automationBean, SwipeLayout swipeLayout);
    }

    /**
     * A null argument keeps the current contents. No notify call happens here, so the screen only
     * updates after a later notify.
     */
    public void setData(List<AutomationBean> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    public List<AutomationBean> getData() {
        return dataList;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_trigger, viewGroup, false);
        final RecordViewHolder holder = new RecordViewHolder(view);
        // Handlers are attached once per holder and never capture a position. Holders are
        // recycled, so each click reads the tag set by the latest bind.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean automationBean = dataList.get(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, automationBean);
                }
            }
        });
        holder.btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean automationBean = dataList.get(position);
                if (onItemClickListener != null) {
                    // The flag passed is the bean's stored enable state, not the switch's checked
                    // state.
                    onItemClickListener.onSwitchChecked(position, automationBean, automationBean.isEnable());
                }
            }
        });
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean automationBean = dataList.get(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onDelete(position, automationBean, holder.swipeLayout);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecordViewHolder holder, int position) {
        AutomationBean automationBean = dataList.get(position);
        // These tags are rewritten on every bind, so a recycled row's handlers resolve to the
        // entry it currently shows.
        holder.item_content.setTag(position);
        holder.btn_switch.setTag(position);
        holder.btn_delete.setTag(position);
        holder.tv_name.setText(automationBean.name);
        holder.btn_switch.setChecked(automationBean.isEnable());
        String triggerCountFormat = holder.tv_trigger_count.getContext().getString(R.string.trigger_count_text);
        // The count is turned into a string first, so the format resource receives a string
        // argument; a triggerTotal of 3 is passed as "3".
        holder.tv_trigger_count.setText(String.format(triggerCountFormat, Integer.toString(automationBean.triggerTotal)));
        String taskCountFormat = holder.tv_execute_count.getContext().getString(R.string.task_count_text);
        holder.tv_execute_count.setText(String.format(taskCountFormat, Integer.toString(automationBean.actionTotal)));
        // This lets the library's item manager restore whether this position's swipe layout is
        // open or closed when the row is reused.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Removing position 2 of 5 leaves 4 items. The range change from 2 rebinds the later rows so
     * their position tags shift down by one, and closing all items stops an open swipe from
     * appearing on a shifted row.
     */
    public void removeItem(int position, AutomationBean automationBean, SwipeLayout swipeLayout) {
        mItemManger.removeShownLayouts(swipeLayout);
        dataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        mItemManger.closeAllItems();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which the item manager uses to find the layout
        // inside the row.
        return R.id.swipe;
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;

        private View item_content;
        private TextView tv_name;
        private TextView tv_trigger_count;
        private TextView tv_execute_count;
        private SwitchCompat btn_switch;
        private View btn_delete;

        public RecordViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            // LayDown keeps the delete view fixed underneath while the row's surface slides over
            // it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_trigger_count = itemView.findViewById(R.id.tv_trigger_count);
            tv_execute_count = itemView.findViewById(R.id.tv_execute_count);
            btn_switch = itemView.findViewById(R.id.btn_switch);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
