/*
 * Shows trigger automations as swipeable RecyclerView rows, each with a name, an enable switch and
 * formatted counts of triggers and actions. A delete button is revealed under each row. The
 * adapter keeps one list, filled through setItems, and getItems exposes that same list so the
 * fragment can reorder it in place. Positions are stored as view tags at bind time. The click
 * listeners, created once per holder, read those tags to find the bean and pass it to
 * TriggerItemListener. This is why removeItem and any reorder must rebind the rows whose positions
 * change.
 */
package com.elralio.smarthome.ui.automation.trigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class TriggerAdapter extends RecyclerSwipeAdapter<TriggerAdapter.TriggerViewHolder>  {
    /**
     * The one backing list; callers get this instance itself from getItems and must notify the
     * adapter after changing it.
     */
    private ArrayList<AutomationBean> items = new ArrayList<>();
    private TriggerItemListener listener;

    public List<AutomationBean> getItems() {
        return items;
    }

    /**
     * A null list is ignored and the old rows stay; otherwise the existing list is emptied and
     * refilled, and the caller must notify.
     */
    public void setItems(List<AutomationBean> data) {
        if (data != null) {
            items.clear();
            items.addAll(data);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // All rows share the SwipeLayout id that the swipe library looks up in each item view.
        return R.id.swipe;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TriggerAdapter(TriggerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TriggerViewHolder holder, int position) {
        AutomationBean item = items.get(position);

        // Click listeners depend on these tags, so they have to be current; any row shifted
        // without a rebind would report its old position.
        holder.contentView.setTag(position);
        holder.enableSwitch.setTag(position);
        holder.deleteView.setTag(position);

        holder.nameView.setText(item.name);
        holder.enableSwitch.setChecked(item.isEnable());
        // Each count is put into a string resource pattern; for example a triggerTotal of 3 is
        // inserted as the text "3".
        holder.triggerCountView.setText(String.format(holder.triggerCountView.getContext().getString(R.string.trigger_count_text), Integer.toString(item.triggerTotal)));
        holder.executeCountView.setText(String.format(holder.executeCountView.getContext().getString(R.string.task_count_text), Integer.toString(item.actionTotal)));

        // Lets the swipe library's item manager track this position's open or closed state.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public TriggerAdapter.TriggerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger, parent, false);
        final TriggerAdapter.TriggerViewHolder viewHolder = new TriggerAdapter.TriggerViewHolder(v);
        // Set once when the holder is created; the position comes from the tag at click time,
        // never from a captured variable.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                AutomationBean item = items.get(position);

                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        viewHolder.enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                AutomationBean item = items.get(position);

                if (listener != null) {
                    // Sends the bean's current enabled state; the fragment works out the opposite
                    // value and rebinds the row either way.
                    listener.onEnableChanged(position, item, item.isEnable());
                }
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                AutomationBean item = items.get(position);

                if (listener != null) {
                    // The holder's own SwipeLayout goes along so that the later removal can clear
                    // it from the item manager.
                    listener.onDeleteClick(position, item, viewHolder.swipeLayout);
                }
            }
        });
        return viewHolder;
    }

    /**
     * Expects an index that is valid in the current list; it drops the swipe state, removes the
     * bean and rebinds the rows after it so their tags match.
     */
    public void removeItem(int position, AutomationBean item, SwipeLayout swipeLayout) {
        mItemManger.removeShownLayouts(swipeLayout);
        items.remove(position);
        this.notifyItemRemoved(position);
        // 重新绑定后面的条目，使其position tag保持正确
        this.notifyItemRangeChanged(position, getItemCount());
        // Closes every open row so no row is left open after the positions shift.
        mItemManger.closeAllItems();
    }

    public class TriggerViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        private View contentView;
        private TextView nameView;
        private TextView executeCountView;
        private TextView triggerCountView;
        private SwitchCompat enableSwitch;
        private View deleteView;

        public TriggerViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            // In LayDown mode the delete view stays still underneath while the content slides over
            // it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            contentView = view.findViewById(R.id.item_content);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            triggerCountView = (TextView) view.findViewById(R.id.tv_trigger_count);
            executeCountView = (TextView) view.findViewById(R.id.tv_execute_count);
            enableSwitch = (SwitchCompat) view.findViewById(R.id.btn_switch);
            deleteView = view.findViewById(R.id.btn_delete);
        }
    }

    public interface TriggerItemListener {
        void onItemClick(int position, AutomationBean item);
        void onDeleteClick(int position, AutomationBean item, final SwipeLayout swipeLayout);
        void onEnableChanged(int position, AutomationBean item, boolean isEnable);
    }
}
