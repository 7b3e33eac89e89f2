/*
 * Backs the shared-automation list with swipeable rows that show a name, an icon, and execute and
 * delete buttons. setData fills the list from the server's share entries, onCreateViewHolder
 * attaches one set of click handlers per holder, and onBindViewHolder writes each row's position
 * into the tags those handlers read. Clicks go to the OnItemClickListener from the constructor,
 * which runs or deletes the automation and calls removeItem once a delete succeeds. The library's
 * item manager keeps each row's swipe state by position and closes open rows after a removal.
 */
package com.elralio.smarthome.ui.automation.share;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.SceneShareInfoBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class SharedAutomationListAdapter extends RecyclerSwipeAdapter<SharedAutomationListAdapter.AutomationViewHolder> {
    /**
     * Single backing list. getData returns it directly, so the fragment's indexOf lookup sees
     * exactly the rows currently shown.
     */
    private ArrayList<AutomationBean> dataList;
    private OnItemClickListener onItemClickListener;

    public SharedAutomationListAdapter(OnItemClickListener onItemClickListener) {
        dataList = new ArrayList<AutomationBean>();
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null list leaves the current rows untouched. Nothing is notified here, so the caller
     * redraws afterwards.
     */
    public void setData(List<SceneShareInfoBean> data) {
        if (data != null) {
            dataList.clear();
            dataList.addAll(data);
        }
    }

    public List<AutomationBean> getData() {
        return dataList;
    }

    @NonNull
    @Override
    public AutomationViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scene, parent, false);
        final AutomationViewHolder holder = new AutomationViewHolder(view);
        // Created once per holder, so the position comes from the tag set at bind time rather than
        // from a captured variable that would go stale on reuse.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                AutomationBean item = dataList.get(pos);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(pos, item);
                }
            }
        });
        holder.btn_execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                AutomationBean item = dataList.get(pos);
                if (onItemClickListener != null) {
                    onItemClickListener.onExecute(pos, item);
                }
            }
        });
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                AutomationBean item = dataList.get(pos);
                if (onItemClickListener != null) {
                    // Passes this row's SwipeLayout so removeItem can drop it from the manager's
                    // record of open layouts.
                    onItemClickListener.onDelete(pos, item, holder.swipeLayout);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AutomationViewHolder holder, int position) {
        AutomationBean item = dataList.get(position);
        // All three tags must be rewritten on every bind, because a recycled holder may now show a
        // different index.
        holder.item_content.setTag(position);
        holder.btn_execute.setTag(position);
        holder.btn_delete.setTag(position);
        holder.tv_name.setText(item.name);
        // A null or empty icon URL shows the bundled default scene image instead.
        if (!TextUtils.isEmpty(item.icon)) {
            GlideUtil.loadIcon(holder.iv_bg.getContext(), item.icon, holder.iv_bg);
        } else {
            holder.iv_bg.setImageResource(R.mipmap.image_scene_default);
        }
        // Ties this row's swipe state to its position in the item manager, so a reused view does
        // not keep another row's open state.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Removal order matters: the open layout is forgotten first, then the entry goes, and the
     * following rows are rebound so their tags shift down by one. For example, removing index 2 of
     * four rows rebinds the last row from tag 3 to tag 2. All open rows are closed last.
     */
    public void removeItem(int position, AutomationBean data, SwipeLayout swipeLayout) {
        mItemManger.removeShownLayouts(swipeLayout);
        dataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        mItemManger.closeAllItems();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AutomationBean item);

        void onExecute(int position, AutomationBean item);

        void onDelete(int position, AutomationBean item, SwipeLayout swipeLayout);
    }

    public class AutomationViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        private ImageView iv_bg;
        private View item_content, btn_delete;
        private TextView tv_name, btn_execute;

        public AutomationViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            // With LayDown, the execute and delete buttons stay still beneath the row and are
            // uncovered as the content slides.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            btn_execute = itemView.findViewById(R.id.btn_execute);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }

    }

}
