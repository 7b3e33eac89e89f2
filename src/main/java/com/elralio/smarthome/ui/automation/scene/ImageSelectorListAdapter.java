/*
 * Holds a list of image URLs for a RecyclerView and tracks one selected position. setData replaces
 * the list and, when given a URL, moves the selection to it. Each cell loads its image through
 * GlideUtil and shows a mark only at the selected position. A tap moves the selection and redraws
 * just the old and new cells, and getSelectedImage reads back the URL at the selected position.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择列表适配器
 */
public class ImageSelectorListAdapter extends RecyclerView.Adapter<ImageSelectorListAdapter.ImageViewHolder> {

    private ArrayList<String>dataList = new ArrayList<>();
    /**
     * Starts at 0, so the first image is selected by default. setData sets it to -1 when the given
     * URL is not in the list, which leaves no item selected.
     */
    private int selected_index = 0;
    /**
     * Only the click handler uses this, to remember which cell to redraw after the selection
     * moves.
     */
    private int last_selected_index = -1;

    public ImageSelectorListAdapter() {
    }

    /**
     * A null list leaves the current data and selection unchanged. A null URL keeps the previous
     * selected_index even though the list is replaced.
     */
    public void setData(List<String> list, String selected_home_url) {
        if(list == null) {
            return;
        }
        dataList.clear();
        dataList.addAll(list);
        if(selected_home_url != null) {
            this.selected_index = list.indexOf(selected_home_url);
        }
    }

    public String getSelectedImage() {
        // The range check covers -1 from a missing URL and an index left beyond a shorter list,
        // and returns null in both cases.
        if(selected_index >= 0 && selected_index < dataList.size()) {
            return dataList.get(selected_index);
        }
        return null;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(itemView);
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position written in onBindViewHolder, so it follows the
                // holder each time it is rebound.
                int position = (int) v.getTag();
                if(position == selected_index) {
                    return;
                }
                last_selected_index = selected_index;
                selected_index = position;
                // Redrawing only the previous and new cells updates both marks without rebinding
                // the whole list.
                notifyItemChanged(last_selected_index);
                notifyItemChanged(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String url = dataList.get(position);
        holder.item_content.setTag(position);
        GlideUtil.loadIcon(holder.iv_bg.getContext(), url, holder.iv_bg);
        if(position == selected_index) {
            holder.iv_mark.setVisibility(View.VISIBLE);
        } else {
            holder.iv_mark.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private View item_content;
        private ImageView iv_bg;
        private ImageView iv_mark;

        public ImageViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            iv_mark = (ImageView) itemView.findViewById(R.id.iv_mark);
            iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
        }
    }

}
