/*
 * Binds device records to swipeable rows. Each row's layout and holder class come from
 * RecordViewRegistry, keyed by a view type that RecordTypeMap derives from the record's alarmCode.
 * setData copies the caller's list and marks which records start a new date, and onBindViewHolder
 * shows the date header only on those. Each row's delete button carries its position as a tag:
 * clickListener reads it, asks for confirmation, then hands the record and position to the
 * OnDeleteListener, which does the actual removal.
 */
package com.elralio.smarthome.ui.record.all;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.automation.record.DeviceRecordViewHolder;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.record.RecordTypeMap;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerSwipeAdapter<DeviceRecordViewHolder> {

    /**
     * The adapter's own copy, changed only through setData. The caller's list and this one must
     * stay in the same order for positions to agree.
     */
    private ArrayList<DeviceRecordBean> records = new ArrayList<>();

    private OnDeleteListener listener;

    public RecordAdapter(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * A record shows its date header when its date differs from the record before it. For dates A,
     * A, B, A the flags are true, false, true, true, so only adjacent equal dates share a header.
     */
    private void updateDateFlags() {
        if (records.size() > 0) {
            String lastDate = null;
            for (int i = 0; i < records.size(); i++) {
                DeviceRecordBean record = records.get(i);
                record.isShowDate = !TextUtils.equals(lastDate, record.getDate());
                lastDate = record.getDate();
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<DeviceRecordBean> getRecords() {
        return records;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the swipe layout inside each row, which the swipe library uses to find it.
        return R.id.swipe;
    }

    @Override
    public void onBindViewHolder(DeviceRecordViewHolder holder, int position) {
        DeviceRecordBean bean = records.get(position);
        // Tags are rewritten on every bind, so a recycled view reports the position it is bound to
        // now.
        holder.itemContent.setTag(position);
        if (holder.deleteButton != null)
            holder.deleteButton.setTag(position);
        holder.dateText.setText(bean.getDate());
        holder.dateLayout.setVisibility(bean.isShowDate ? View.VISIBLE : View.GONE);
        holder.bind(bean);
        // Lets the library's item manager restore this position's open or closed swipe state on
        // the recycled view.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public DeviceRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so both the layout and the holder class follow the
        // record's alarmCode.
        View v = LayoutInflater.from(parent.getContext()).inflate(RecordViewRegistry.getLayoutRes(viewType), parent, false);
        DeviceRecordViewHolder decoratedHolder;
        // falls back to the common holder when the registered class cannot be built
        try {
            Class<?> c = RecordViewRegistry.getViewClass(viewType);
            // The registered class needs a public constructor that takes a single View.
            Constructor<?> con = c.getConstructor(View.class);
            decoratedHolder = (DeviceRecordViewHolder) con.newInstance(v);
            if (decoratedHolder.deleteButton != null)
                decoratedHolder.deleteButton.setOnClickListener(clickListener);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            decoratedHolder = new CommonRecordViewHolder(v);
            if (decoratedHolder.deleteButton != null)
                decoratedHolder.deleteButton.setOnClickListener(clickListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            decoratedHolder = new CommonRecordViewHolder(v);
            if (decoratedHolder.deleteButton != null)
                decoratedHolder.deleteButton.setOnClickListener(clickListener);
        } catch (InstantiationException e) {
            e.printStackTrace();
            decoratedHolder = new CommonRecordViewHolder(v);
            if (decoratedHolder.deleteButton != null)
                decoratedHolder.deleteButton.setOnClickListener(clickListener);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            decoratedHolder = new CommonRecordViewHolder(v);
            if (decoratedHolder.deleteButton != null)
                decoratedHolder.deleteButton.setOnClickListener(clickListener);
        }
        return decoratedHolder;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder gives the row's position at click time.
            int position = (int) v.getTag();
            DeviceRecordBean record = records.get(position);
            // The cast requires the row's context to be an Activity.
            final CommonDialog dialog = DialogManager.newCommonDialog((Activity) v.getContext());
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
                            // The adapter removes nothing itself; in the shown activities, the
                            // listener removes the row from its own list and calls setData.
                            dialog.dismiss();
                            if (listener != null)
                                listener.onDelete(record, position);
                        }
                    }).show();
        }
    };

    public void setData(List<DeviceRecordBean> datas) {
        // A null list keeps the current rows, but the date flags are still recomputed.
        if (datas != null) {
            records.clear();
            records.addAll(datas);
        }
        updateDateFlags();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only alarmCode decides the type, so records with the same code get the same layout and
        // holder class.
        return RecordTypeMap.getViewType(records.get(position).alarmCode);
    }

    public interface OnDeleteListener {
        void onDelete(DeviceRecordBean deviceRecord, int position);
    }

}
