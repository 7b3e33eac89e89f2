/*
 * Adapter for the list of scene templates. Each row shows the template's name in white over its
 * icon, or over a default image when there is no icon. Tapping a row passes its index and
 * TemplateBean to the OnItemClickListener. The adapter keeps its own list; setData does not
 * notify, so the caller must refresh the view. Rows use a swipe layout with right swipe disabled
 * and the execute button hidden.
 */
package com.elralio.smarthome.ui.automation.template;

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
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateListAdapter extends RecyclerSwipeAdapter<TemplateListAdapter.AutomationViewHolder> {

    /**
     * Owned by the adapter. setData replaces its contents, and a click looks up the tapped row in
     * it.
     */
    private ArrayList<TemplateBean> dataList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public TemplateListAdapter(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * A null list is ignored and the old data kept. Nothing is redrawn here; the caller has to
     * call notifyDataSetChanged.
     */
    public void setData(List<TemplateBean> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
        }
    }

    /**
     * Returns the live internal list, so changes made through it show up in the rows.
     */
    public List<TemplateBean> getData() {
        return dataList;
    }

    @Override
    public AutomationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene, parent, false);
        AutomationViewHolder holder = new AutomationViewHolder(v);
        // One listener per holder. The index comes from the tag, not from the creation-time
        // position, so it stays correct after the holder is recycled.
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in onBindViewHolder is an Integer; it is unboxed here and used as
                // the dataList index.
                int index = (int) v.getTag();
                TemplateBean automationBean = dataList.get(index);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(index, automationBean);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AutomationViewHolder holder, int position) {
        TemplateBean bean = dataList.get(position);

        // The tags are reset on every bind because a recycled holder would otherwise keep its old
        // position.
        holder.item_content.setTag(position);
        holder.btn_execute.setTag(position);
        holder.btn_delete.setTag(position);


        holder.tv_name.setText(bean.name);
        // A null or empty icon falls back to the default scene image, so a recycled row never
        // keeps another template's picture.
        if (!TextUtils.isEmpty(bean.icon)) {
            GlideUtil.loadIcon(holder.iv_bg.getContext(), bean.icon, holder.iv_bg);
        } else {
            holder.iv_bg.setImageResource(R.mipmap.image_scene_default);
        }
        // Registers the row with the swipe library's manager under this position.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    public static class AutomationViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        private View item_content;
        private TextView tv_name;
        private ImageView iv_bg;
        private TextView btn_execute;
        private View btn_delete;

        public AutomationViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Only the right swipe is disabled; the layout's other swipe directions keep their
            // default setting.
            swipeLayout.setRightSwipeEnabled(false);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            btn_execute = itemView.findViewById(R.id.btn_execute);
            // Templates cannot be executed from this list, so the execute button is removed from
            // layout.
            btn_execute.setVisibility(View.GONE);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            tv_name.setTextColor(tv_name.getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * Receives the tapped row's index and its TemplateBean.
     */
    public interface OnItemClickListener {
        void onItemClick(int index, TemplateBean templateBean);
    }
}
