/*
 * Lists the multi-control groups in a RecyclerView whose rows can be swiped open to reveal a
 * delete button. The swipe adapter base class tracks which rows are open through mItemManger. Row
 * taps and delete taps go to one OnItemActionListener, together with the row's position and bean.
 * The owner replaces the data through setItems and must call a notify method itself.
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
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class MultiControlAdapter extends RecyclerSwipeAdapter<MultiControlAdapter.ViewHolder> {

    /**
     * Callbacks for row taps and delete taps. The SwipeLayout is passed so the receiver can close
     * the row.
     */
    public interface OnItemActionListener {
        void onItemClick(int position, MultiControlBean bean);

        void onDeleteClick(int position, MultiControlBean bean, SwipeLayout swipeLayout);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        private View contentView;
        private TextView nameText;
        private TextView detailText;
        private ImageView iconView;
        private View deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            contentView = itemView.findViewById(R.id.item_content);
            nameText = itemView.findViewById(R.id.tv_name);
            detailText = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_bg);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    private OnItemActionListener itemListener;
    /**
     * The adapter owns this list. getItems returns it directly, not a copy.
     */
    private ArrayList<MultiControlBean> items = new ArrayList<>();

    public MultiControlAdapter(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_control, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // Click listeners are attached once per holder. They read the position from the view tag
        // that onBindViewHolder refreshes, so they stay correct after the holder is recycled for
        // another row.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                MultiControlBean bean = items.get(position);
                if (itemListener != null) {
                    itemListener.onItemClick(position, bean);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The tag holds the position from the last bind. If items changed without a
                // rebind, this index can point at a different bean.
                MultiControlBean bean = items.get(position);
                if (itemListener != null) {
                    itemListener.onDeleteClick(position, bean, holder.swipeLayout);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MultiControlBean bean = items.get(position);

        // 设置tag
        holder.contentView.setTag(position);
        holder.deleteButton.setTag(position);
        holder.nameText.setText(bean.name);
        // Rows without an icon URL show the bundled default image.
        if (!TextUtils.isEmpty(bean.icon)) {
            GlideUtil.loadIcon(holder.iconView.getContext(), bean.icon, holder.iconView);
        } else {
            holder.iconView.setImageResource(R.mipmap.image_multi_control_default);
        }

        setDetailText(holder.detailText, bean.detail);

        // Lets the swipe base class restore or close this row's open state for the position it now
        // shows.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the base class uses to find the swipe view
        // in each row.
        return R.id.swipe;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The detail string is a '&'-joined list of thing ids. It is shown as device aliases joined by
     * '-', or as null text when no id is in the device cache.
     */
    private void setDetailText(TextView detailText, String devices) {
        String detailString = MultiControlUtils.getDeviceAliases(devices);

        detailText.setText(detailString);
    }

    public List<MultiControlBean> getItems() {
        return items;
    }

    /**
     * A null list is ignored, so the previous rows stay. A non-null list replaces the contents
     * inside the same list object.
     */
    public void setItems(List<MultiControlBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }
}
