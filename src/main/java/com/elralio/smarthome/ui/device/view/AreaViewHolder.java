/*
 * Holds the tappable container and the name label of one area row, looked up once when the row
 * view is created so binding can reuse them.
 */
package com.elralio.smarthome.ui.device.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;

class AreaViewHolder extends RecyclerView.ViewHolder {

    public View item_content;
    public TextView tv_name;

    AreaViewHolder(View itemView) {
        super(itemView);
        item_content = itemView.findViewById(R.id.item_content);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
