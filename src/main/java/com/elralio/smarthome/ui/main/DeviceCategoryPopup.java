/*
 * Shows a popup sized MATCH_PARENT in both directions that lists device categories, headed by an
 * "all" entry, and reports the tapped one to a listener before closing. The list is built once in
 * the constructor from DeviceInfoMap.supportedThingCategory, with -1 inserted in front as the
 * all-categories marker. setSelectedCategory stores the id to highlight and rebinds every row. The
 * row equal to that id is tinted with the primary color.
 */
package com.elralio.smarthome.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.PopupHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceCategoryPopup implements View.OnClickListener{
    private List<Integer> dataList;
    private ListAdapter adapter;
    private CategoryPopupListener listener;
    private PopupWindow popupWindow;
    private View layout_out;
    private RecyclerView rv_list;
    /**
     * Starts at -1, the marker of the "all" entry, so that row is highlighted until
     * setSelectedCategory is called.
     */
    private int selectedCategory = -1;

    public DeviceCategoryPopup(Context context, CategoryPopupListener listener){
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_rv_list, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);

        // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size,
        // and the add below would throw on it.
        dataList = new ArrayList<>(Arrays.asList(DeviceInfoMap.supportedThingCategory));
        // -1 at index 0 becomes the "all categories" row; real categories start at index 1.
        dataList.add(0, -1);
        init(contentView);
    }

    private void init(View rootView){
        layout_out = rootView.findViewById(R.id.layout_out);
        layout_out.setOnClickListener(this);

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        adapter = new ListAdapter();
        rv_list.setAdapter(adapter);
    }


    public void setSelectedCategory(int categoryId){
        selectedCategory = categoryId;
        // Rebinds every row so the old highlight is cleared and the new one is applied.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

    }

    public void showAsDropDown(View anchor){
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }else {
            PopupHelper.showAsDropDownCompat(popupWindow, anchor, 0, 0);
        }
    }

    // Adapter
    public class ListAdapter extends RecyclerView.Adapter<DataViewHolder> {

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xwmusic_style, parent, false);
            return new DataViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            // The click handler reads this tag to learn which row was tapped.
            holder.item_content.setTag(position);
            int category = dataList.get(position);
            // Only the -1 marker uses the fixed string; every other id gets its name from
            // DeviceInfoMap.
            if(category == -1){
                holder.tv_name.setText(R.string.all_category);
            }else{
                holder.tv_name.setText(DeviceInfoMap.getCategoryName(category));
            }

            if(category == selectedCategory){
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.colorPrimary));
            }else{
                holder.tv_name.setTextColor(ContextCompat.getColor(holder.tv_name.getContext(), R.color.text_title));
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    // ViewHolder
    public class DataViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;

        public DataViewHolder(View itemView) {
            super(itemView);

            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);

            // The handler is attached once per holder and reads the tag at click time, so a
            // recycled holder reports its current row. If the array holds two categories, tapping
            // row 1 passes position 1 and the array's first category.
            item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    if(listener != null){
                        listener.onItemSelect(position, dataList.get(position));
                    }

                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 监听
     */
    public interface CategoryPopupListener {
        /**
         * A category of -1 means "all categories"; any other value comes from
         * DeviceInfoMap.supportedThingCategory.
         */
        public void onItemSelect(int position, int category);
    }
}
