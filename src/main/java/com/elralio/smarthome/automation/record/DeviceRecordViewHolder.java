/*
 * Holds the views every device record row shares, looking each one up by id once in the
 * constructor. Concrete subclasses put one record's data into them through bind.
 */
package com.elralio.smarthome.automation.record;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.xinqihome.smarthome.R;

public abstract class DeviceRecordViewHolder extends RecyclerView.ViewHolder {
    public View dateLayout;
    public View itemContainer;
    public View itemContent;
    public TextView dateText;
    public View deleteButton;

    public DeviceRecordViewHolder(View itemView) {
        super(itemView);
        dateLayout = itemView.findViewById(R.id.layout_date);
        itemContainer = itemView.findViewById(R.id.layout_item_container);
        itemContent = itemView.findViewById(R.id.item_content);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);
        deleteButton = itemView.findViewById(R.id.btn_delete);
    }

    /**
     * Fills the row for one record; each subclass decides which of the shared views it sets.
     */
    public abstract void bind(DeviceRecordBean record);
}
