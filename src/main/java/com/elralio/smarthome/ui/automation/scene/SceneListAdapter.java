/*
 * Shows automation scenes as swipeable rows, each with a name, an icon, and execute and delete
 * buttons revealed by swiping. setData replaces the backing list, onCreateViewHolder attaches
 * click handlers once per holder, and onBindViewHolder stores the row's position as a tag on each
 * clickable view so those handlers can find the item later. Clicks go to the OnItemClickListener
 * given to the constructor, and after a delete the listener is expected to call removeItem. The
 * library's item manager tracks which rows are swiped open, keyed by position.
 */
package com.elralio.smarthome.ui.automation.scene;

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
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneListAdapter extends RecyclerSwipeAdapter<SceneListAdapter.AutomationViewHolder> {
    /**
     * Backing list for every row. getData hands out this same list, so edits made through it
     * change what the adapter shows.
     */
    private ArrayList<AutomationBean> dataList;
    private OnItemClickListener onItemClickListener;

    public SceneListAdapter(OnItemClickListener onItemClickListener) {
        dataList = new ArrayList<AutomationBean>();
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null list is ignored and the current rows stay in place. No change notification is sent
     * here, so the caller must refresh the view afterwards.
     */
    public void setData(List<AutomationBean> data) {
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
        // Handlers are set once per holder rather than on every bind, so each one reads the
        // position from the view tag written in onBindViewHolder instead of capturing it.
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
                    // The holder's swipe layout is passed along so the listener can hand it back
                    // to removeItem.
                    onItemClickListener.onDelete(pos, item, holder.swipeLayout);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AutomationViewHolder holder, int position) {
        AutomationBean item = dataList.get(position);
        // The click handlers read these tags, so they must be rewritten whenever rows shift
        // position.
        holder.item_content.setTag(position);
        holder.btn_execute.setTag(position);
        holder.btn_delete.setTag(position);
        holder.tv_name.setText(item.name);
        // A null or empty icon falls back to the bundled default image.
        if (!TextUtils.isEmpty(item.icon)) {
            GlideUtil.loadIcon(holder.iv_bg.getContext(), item.icon, holder.iv_bg);
        } else {
            holder.iv_bg.setImageResource(R.mipmap.image_scene_default);
        }
        // Registers this row's view with the swipe item manager under its position, so open or
        // closed state follows the position when views are reused.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Forgets the swiped layout, drops the entry, and asks the rows from position onward to rebind
     * so their tags match the new indices. For example, after index 1 is removed from five rows,
     * the row that showed index 2 is rebound with tag 1. Any row left open is then closed.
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
            // LayDown keeps the buttons fixed underneath while the top content slides away.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            btn_execute = itemView.findViewById(R.id.btn_execute);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }

    }

}
