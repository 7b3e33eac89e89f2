/*
 * Shows device records in a RecyclerView, choosing each row's layout and holder class from the
 * record's alarmCode. getItemViewType maps alarmCode to a view type through RecordTypeMap.
 * onCreateViewHolder turns that type into a layout id and a holder class through
 * HomeViewHolderMap, then builds the holder by reflection.
 */
package com.elralio.smarthome.ui.record.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.RecordTypeMap;
import com.elralio.smarthome.ui.record.RecordViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Record rows of the home page; layout and holder come from HomeViewHolderMap by view type.
 */
public class HomeDeviceRecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {

    private List<DeviceRecordBean> dataList = new ArrayList<>();

    public void setData(List<DeviceRecordBean> list) {
        // Copies the list so later edits to the caller's list do not change the rows. It does not
        // notify the adapter, so callers must do that afterwards.
        dataList = new ArrayList<>(list);
    }

    public List<DeviceRecordBean> getData() {
        // Returns the adapter's own copy; changes to it change the rows.
        return dataList;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(HomeViewHolderMap.getViewHolderResId(viewType), parent, false);
        try {
            // The holder class needs a public constructor taking one View. If reflection fails,
            // the stack trace is printed and a HomeCommonViewHolder wraps the same inflated
            // layout.
            return HomeViewHolderMap.getViewHolderClass(viewType).getConstructor(View.class).newInstance(layoutView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HomeCommonViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder viewHolder, int position) {
        viewHolder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return RecordTypeMap.getViewType(dataList.get(position).alarmCode);
    }
}
