/*
 * Swipeable RecyclerView adapter for multi-control entries, using the daimajia swipe library. It
 * copies beans into dataList and shows each row's name, its icon or a default image, and a
 * description from MultiControlUtil. Content and delete clicks report to OnItemClickListener using
 * the position stored as a view tag in onBindViewHolder. The library's mItemManger tracks which
 * swipe layouts are open.
 */
package com.elralio.smarthome.ui.automation.control;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class ControlListAdapter extends RecyclerSwipeAdapter<ControlListAdapter.AutomationViewHolder> {

    private OnItemClickListener onItemClickListener;

    /**
     * Owned copy that setData refills. External lists are copied in, never kept.
     */
    private ArrayList<MultiControlBean> dataList = new ArrayList<>();

    public ControlListAdapter(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null list leaves the current rows in place. Callers must call notifyDataSetChanged
     * themselves.
     */
    public void setData(List<MultiControlBean> list){
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
        }
    }

    /**
     * Returns the live internal list, so changes made through it alter the adapter's data
     * directly.
     */
    public List<MultiControlBean> getData(){
        return dataList;
    }

    @Override
    public AutomationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_control, parent, false);
        final AutomationViewHolder holder = new AutomationViewHolder(v);
        // Listeners are attached once per holder. They read the position from the tag written at
        // bind time, so a recycled holder reports the row it currently shows.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int)v.getTag();
                MultiControlBean automationBean = dataList.get(pos);
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(pos, automationBean);
                }
            }
        });
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int)v.getTag();
                MultiControlBean automationBean = dataList.get(pos);
                if (onItemClickListener != null){
                    // The holder's SwipeLayout is passed along so the listener can give it to
                    // removeItem.
                    onItemClickListener.onDelete(pos, automationBean, holder.swipeLayout);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AutomationViewHolder holder, int position) {
        MultiControlBean automationBean = dataList.get(position);
        holder.item_content.setTag(position);
        holder.btn_delete.setTag(position);
        holder.tv_name.setText(automationBean.name);
        //多控图标显示
        if (!TextUtils.isEmpty(automationBean.icon)) {
            // An empty or null icon uses the bundled default image. Otherwise GlideUtil loads the
            // icon into iv_bg.
            GlideUtil.loadIcon(holder.iv_bg.getContext(), automationBean.icon, holder.iv_bg);
        }else {
            holder.iv_bg.setImageResource(R.mipmap.image_multi_control_default);
        }
        //多控描述显示
        setContentText(holder.tv_content, automationBean.detail);
        //滑动状态绑定到列表
        mItemManger.bindView(holder.itemView, position);
    }

    private void setContentText(TextView tv_content, String detail){
        String desc = MultiControlUtil.getDescriptionByDetail(detail);
        tv_content.setText(desc);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Detaches the row's swipe layout from the open-layout tracking, then removes the item from
     * dataList.
     */
    public void removeItem(int position, MultiControlBean automationBean, SwipeLayout swipeLayout){
        mItemManger.removeShownLayouts(swipeLayout);
        dataList.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed position onward so their tags get the new positions.
        // For example, removing position 1 of 4 rebinds the rows now at 1 and 2, which were 2 and
        // 3.
        notifyItemRangeChanged(position, getItemCount());
        // Closes every open swipe layout so no shifted row appears half-revealed.
        mItemManger.closeAllItems();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id, which mItemManger looks up inside each item
        // view.
        return R.id.swipe;
    }


    public interface OnItemClickListener {
        void onItemClick(int pos, MultiControlBean automationBean);

        void onDelete(int pos, MultiControlBean automationBean, SwipeLayout swipeLayout);
    }

    public class AutomationViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        private View item_content;
        private TextView tv_name;
        private TextView tv_content;
        private ImageView iv_bg;
        private View btn_delete;

        public AutomationViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            // LayDown keeps the delete button fixed underneath while the content slides off it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }

}
