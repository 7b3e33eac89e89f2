/*
 * Base holder for one record row that looks up the date header, item container, content, delete
 * button and date label once, at construction. Each subclass finds its own views and fills them
 * from a DeviceRecordBean in setData.
 */
package com.elralio.smarthome.ui.record;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;

public abstract class RecordViewHolder extends RecyclerView.ViewHolder {

    public View layout_date;
    public View layout_item_container;
    public View item_content;
    /**
     * Can be null when a row layout has no delete button, so the adapter checks it before wiring
     * or tagging it.
     */
    public View btn_delete;
    public TextView tv_date;

    public RecordViewHolder(View itemView) {
        super(itemView);
        layout_date = itemView.findViewById(R.id.layout_date);
        layout_item_container = itemView.findViewById(R.id.layout_item_container);
        item_content = itemView.findViewById(R.id.item_content);
        tv_date = itemView.findViewById(R.id.tv_date);
        btn_delete = itemView.findViewById(R.id.btn_delete);
    }

    /**
     * The adapter calls this after it has set the date label and header visibility, so subclasses
     * fill only their own views.
     */
    public abstract void setData(DeviceRecordBean model);
}
