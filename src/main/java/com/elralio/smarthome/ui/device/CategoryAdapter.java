/*
 * Shows a list of device category ids by display name and marks one selected row with a white
 * background. Tapping a row's name reports the category to the listener and moves the highlight
 * there, and selectCategory moves it from code. Both paths redraw the whole list so the old and
 * new rows update together.
 */
package com.elralio.smarthome.ui.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted until a click or selectCategory changes it.
     */
    private int selectedPosition = 0;
    private ArrayList<Integer> categories = new ArrayList<>();
    private CategoryListener listener;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private TextView nameText;
        public CategoryViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.item_content);
            nameText = view.findViewById(R.id.tv_name);
        }
    }

    public interface CategoryListener {
        void onCategoryClick(int category);
    }

    public CategoryAdapter(CategoryListener pListener) {
        listener = pListener;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        int category = categories.get(position);
        // The tag carries the bound position, so the click handler, created once per recycled
        // holder, reads the row the holder currently shows.
        holder.nameText.setTag(position);
        holder.nameText.setText(DeviceInfoMap.getCategoryName(category));
        holder.contentView.setBackgroundResource(position == selectedPosition ? R.color.white : R.color.transparent);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_device_category, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(itemView);
        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                int category = categories.get(position);
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
                // The listener is called before the highlight moves.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return viewHolder;
    }

    /**
     * Selects the first row whose id equals category and returns true. When the id is absent it
     * returns false and keeps the current highlight. The list element is unboxed for the
     * comparison, so ids are compared by value.
     */
    public boolean selectCategory(int category) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i) == category) {
                selectedPosition = i;
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * A null list is ignored. Otherwise the contents are replaced, and the rows show them once the
     * adapter is notified.
     */
    public void setCategories(List<Integer> list) {
        if (list != null) {
            categories.clear();
            categories.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
