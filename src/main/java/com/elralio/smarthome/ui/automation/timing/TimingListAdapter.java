/*
 * Shows a list of AutomationBean timers as swipeable rows, each with a name, a time and a weekday
 * description derived from the bean's cron, an enable switch and a delete button revealed by
 * swiping. Each row's adapter position is stored as a tag on its clickable views during binding,
 * and the click listeners created once per holder read that tag to look up the bean and report it
 * to the OnItemClickListener. Deleting goes through removeItem, which updates the list, the
 * RecyclerView notifications and the swipe item manager together.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;

import java.util.ArrayList;
import java.util.List;

public class TimingListAdapter extends RecyclerSwipeAdapter<TimingListAdapter.AutomationViewHolder> {
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * The live backing list; getData hands out this same instance, so changes made through it
     * change what the adapter shows.
     */
    private ArrayList<AutomationBean> dataList = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(int pos, AutomationBean item);

        void onSwitchChecked(int pos, AutomationBean item, boolean checked);

        void onDelete(int pos, AutomationBean item, SwipeLayout swipeLayout);
    }

    public TimingListAdapter(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Null input is ignored and keeps the current rows. The RecyclerView is not notified here, so
     * the caller has to trigger the refresh.
     */
    public void setData(List<AutomationBean> list) {
        if (list == null) return;
        dataList.clear();
        dataList.addAll(list);
    }

    public List<AutomationBean> getData() {
        return dataList;
    }

    @Override
    public AutomationViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        // Listeners are attached once per holder rather than per bind, so they read the current
        // position from the view tag instead of capturing it.
        final AutomationViewHolder viewHolder = new AutomationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timing, parent, false));
        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer set in onBindViewHolder and is unboxed here to index
                // dataList.
                int position = (int) v.getTag();
                AutomationBean item = dataList.get(position);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position, item);
            }
        });
        viewHolder.btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean item = dataList.get(position);
                // The flag passed on is the bean's stored isEnable() value, not read from the
                // switch widget.
                if (onItemClickListener != null)
                    onItemClickListener.onSwitchChecked(position, item, item.isEnable());
            }
        });
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean item = dataList.get(position);
                // The holder's own SwipeLayout is passed along so the listener can hand it back to
                // removeItem.
                if (onItemClickListener != null)
                    onItemClickListener.onDelete(position, item, viewHolder.swipeLayout);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AutomationViewHolder viewHolder, final int position) {
        AutomationBean item = dataList.get(position);
        // Tags are rewritten on every bind, so a recycled holder always reports the position it
        // currently shows.
        viewHolder.item_content.setTag(position);
        viewHolder.btn_switch.setTag(position);
        viewHolder.btn_delete.setTag(position);
        // The switch is driven from the bean each time, so a recycled row does not keep the
        // previous item's state.
        viewHolder.btn_switch.setChecked(item.isEnable());
        viewHolder.tv_name.setText(item.name);
        viewHolder.tv_time.setText(item.getTimeFromCron());
        viewHolder.tv_description.setText(item.getWeekFromCron());

        // SwipeLayout
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Removes the row at position. The item argument is not read; the swipe layout is taken out of
     * the manager's shown set before the data changes.
     */
    public void removeItem(int position, AutomationBean item, SwipeLayout swipeLayout) {
        mItemManger.removeShownLayouts(swipeLayout);
        dataList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift down by one, so they must be rebound to receive new
        // position tags; otherwise their clicks would read stale indices.
        notifyItemRangeChanged(position, getItemCount());
        // Closes any other swiped-open row so no row stays open after the list shifts.
        mItemManger.closeAllItems();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which must match the one in item_timing.
        return R.id.swipe;
    }

    public class AutomationViewHolder extends RecyclerView.ViewHolder {
        private View item_content, btn_delete;
        private TextView tv_time, tv_name, tv_description;
        private SwitchCompat btn_switch;
        public SwipeLayout swipeLayout;

        public AutomationViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            // LayDown keeps the hidden delete button fixed beneath the content while the row
            // slides over it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_time = itemView.findViewById(R.id.tv_time);
            btn_switch = itemView.findViewById(R.id.btn_switch);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
