/*
 * Feeds a swipeable record list. setData copies the records and marks which ones start a new date,
 * and getItemViewType maps each record's alarmCode to a view type. onCreateViewHolder inflates
 * that type's layout and builds its registered holder class by reflection, and onBindViewHolder
 * fills the shared date header before handing the row to the holder. Delete taps all go through
 * one listener that reads the row position from the button tag, asks for confirmation and then
 * reports the record and position; this class does not remove the record itself.
 */
package com.elralio.smarthome.ui.record.all;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.RecordTypeMap;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.record.RecordViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class AllDeviceRecordAdapter extends RecyclerSwipeAdapter<RecordViewHolder> {

    public interface AllDeviceRecordAdapterListener {
        void onDeleteRecord(DeviceRecordBean deviceRecordBean, int position);
    }

    /**
     * May be null; the confirm handler checks it before calling.
     */
    private AllDeviceRecordAdapterListener adapterListener;
    /**
     * The adapter owns this list and getData returns it directly, so the item decoration reads the
     * same objects and their isShowDate flags.
     */
    private ArrayList<DeviceRecordBean> dataList = new ArrayList<>();

    public AllDeviceRecordAdapter(AllDeviceRecordAdapterListener listener) {
        this.adapterListener = listener;
    }

    /**
     * A null list keeps the current contents but still recomputes the date flags. Nothing here
     * notifies the RecyclerView of the change.
     */
    public void setData(List<DeviceRecordBean> list) {
        if(list != null) {
            dataList.clear();
            dataList.addAll(list);
        }
        updateDateShowStatus();
    }

    /**
     * Returns the backing list itself, so changes made through it change what the adapter shows.
     */
    public List<DeviceRecordBean> getData() {
        return dataList;
    }

    // Show the date header only on the first record of each date
    private void updateDateShowStatus() {
        if( dataList.size() > 0 ) {
            String lastDate = null;
            for( int i=0; i<dataList.size(); i++ ) {
                DeviceRecordBean model = dataList.get(i);
                // lastDate starts null, so the first record shows its header unless its own date
                // is also null. Example: dates A, A, B give true, false, true.
                model.isShowDate = !TextUtils.equals(lastDate, model.getDate());
                lastDate = model.getDate();
            }
        }
    }

    /**
     * One instance serves every delete button, and the position it uses is the tag set at the last
     * bind.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (int) v.getTag();
            DeviceRecordBean model = dataList.get(position);
            // The cast requires the button's context to be an Activity.
            CommonDialog dialog = DialogUtil.getCommonDialog((Activity)v.getContext());
            dialog.setContent(R.string.confirm_delete)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if( adapterListener != null ) {
                                // Both model and position were captured when the dialog opened,
                                // not when OK was pressed.
                                adapterListener.onDeleteRecord(model, position);
                            }
                        }
                    })
                    .show();
        }
    };

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout and the holder class both come from ViewHolderMap under the same viewType, so
        // the two must match.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(ViewHolderMap.getViewHolderResId(viewType), parent, false);
        RecordViewHolder viewHolder = null;
        try {
            // The holder class needs a public constructor that takes a single View.
            Constructor constructor = ViewHolderMap.getViewHolderClass(viewType).getConstructor(View.class);
            viewHolder = (RecordViewHolder) constructor.newInstance(layoutView);
            if(viewHolder.btn_delete!=null)
                viewHolder.btn_delete.setOnClickListener(deleteListener);
            return viewHolder;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Any reflection failure is logged and the already inflated layout falls back to
        // CommonViewHolder.
        viewHolder = new CommonViewHolder(layoutView);
        if(viewHolder.btn_delete!=null)
            viewHolder.btn_delete.setOnClickListener(deleteListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder viewHolder, final int position) {
        DeviceRecordBean model = dataList.get(position);
        // The row position is stored as a tag so that click handlers can look up the record.
        viewHolder.item_content.setTag(position);

        if(viewHolder.btn_delete!=null)
            viewHolder.btn_delete.setTag(position);

        // tv_date and layout_date are used without null checks, so every row layout must contain
        // them.
        viewHolder.tv_date.setText(model.getDate());
        viewHolder.layout_date.setVisibility(model.isShowDate ? View.VISIBLE : View.GONE);
        viewHolder.setData(model);
        // mItemManger, inherited from RecyclerSwipeAdapter, binds the swipe state for this
        // position.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The record's alarmCode alone chooses the layout and holder class.
        return RecordTypeMap.getViewType(dataList.get(position).alarmCode);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row layout must give its swipe layout the id R.id.swipe.
        return R.id.swipe;
    }

}
