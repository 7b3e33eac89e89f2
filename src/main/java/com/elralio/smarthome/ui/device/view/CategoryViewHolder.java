/*
 * Holds the tappable container and the label of one category chip, found once when the row view is
 * created. The adapter sets padding on the container and colors on the label.
 */
package com.elralio.smarthome.ui.device.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public View item_content;
    public TextView tv_name;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        item_content = itemView.findViewById(R.id.item_content);
        tv_name = itemView.findViewById(R.id.tv_name);
    }
}
