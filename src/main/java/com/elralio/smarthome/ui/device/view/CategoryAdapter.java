/*
 * Feeds a horizontal category filter built from the device cache. Each device type is mapped to a
 * category, duplicates are dropped, -1 is added for the all entry, and the values are sorted.
 * Selection is kept as a category value rather than a position, and the selected chip gets white
 * text on a solid background. Taps report position and category to the listener, then redraw every
 * row with the new selection. The list starts empty, so refreshData must run before any rows
 * appear.
 */
package com.elralio.smarthome.ui.device.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    // 首项左侧留整段间距，其余项只留2/3
    private int paddingStart = DensityUtil.dp2px(MainApplication.getInstance(), 30);
    /**
     * Used as the left padding of every row after the first, so if paddingStart comes out at 90 px
     * this is 60 px. paddingStart is also the right padding of the last row.
     */
    private int paddingEnd = (int) (paddingStart / 3f * 2);

    private final List<Integer> dataList = new ArrayList<>();

    // -1 表示“全部”
    private int selectedCategory = -1;

    public void setSelectedCategory(int category) {
        this.selectedCategory = category;
        notifyDataSetChanged();
    }

    public void setCategoryListener(CategoryListener listener) {
        this.listener = listener;
    }

    private CategoryListener listener;

    public interface CategoryListener {
        void onItemSelect(int position, int category);
    }

    /**
     * With cached devices in categories 3, 1 and 3 the list becomes [-1, 1, 3], so the all entry
     * comes first whenever the real categories are not negative.
     */
    public void refreshData() {
        dataList.clear();
        Collection<Device> devices = MainApplication.getInstance().getDeviceCache().getDevices();
        Set<Integer> categorySet = new HashSet<>();
        for (Device device : devices) {
            int category = DeviceInfoMap.getCategoryByType(device.type);
            categorySet.add(category);
        }

        // 加入“全部”
        categorySet.add(-1);
        dataList.addAll(categorySet);
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_horizontal, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(v);
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (listener != null) {
                    listener.onItemSelect(position, dataList.get(position));
                }
                // Kept by value, so the highlight follows the category even after refreshData
                // moves it to another position.
                selectedCategory = dataList.get(position);
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.item_content.setTag(position);

        // When only the all entry exists it is both first and last, and this first branch wins, so
        // it gets no right padding.
        if (position == 0) {
            holder.item_content.setPadding(paddingStart, 0, 0, 0);
        } else if (position == getItemCount() - 1) {
            holder.item_content.setPadding(paddingEnd, 0, paddingStart, 0);
        } else {
            holder.item_content.setPadding(paddingEnd, 0, 0, 0);
        }
        int category = dataList.get(position);
        if (category == -1) {
            holder.tv_name.setText(R.string.all_category);
        } else {
            holder.tv_name.setText(DeviceInfoMap.getCategoryName(category));
        }
        // Compared by value against the stored selection, so the default -1 highlights the all
        // chip.
        if (category == selectedCategory) {
            holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.white));
            holder.tv_name.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        } else {
            holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.text_normal));
            holder.tv_name.setBackgroundResource(R.drawable.shape_small_btn_bg_negative);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

}
