/*
 * Holder whose item view is itself the home widget, stretched to full width at content height. The
 * view must implement IHomeWidget, or the cast throws.
 */
package com.elralio.smarthome.ui.home.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 首页Widget的ViewHolder，itemView本身即为Widget
 */
public class WidgetViewHolder extends RecyclerView.ViewHolder {
    public IHomeWidget cycle;

    public WidgetViewHolder(View itemView) {
        super(itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        cycle = (IHomeWidget) itemView;
    }
}
