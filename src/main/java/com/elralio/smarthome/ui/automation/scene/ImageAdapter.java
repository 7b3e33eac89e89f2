/*
 * Shows image urls in a grid with one selected cell marked; tapping another cell moves the mark
 * and rebinds only the old and new cells. setData replaces the list and looks up a preselected
 * url. getSelectedImage returns the url at the selected index, or null when that index lies
 * outside the list.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.image.GlideUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Starts at 0, so the first image is selected when no preselection is given. It becomes -1
     * when setData's url is not in the list, and then nothing is marked.
     */
    private int selectedIndex = 0;
    private int previousIndex = -1;

    public String getSelectedImage(){
        if (selectedIndex >= 0 && selectedIndex < images.size()){
            return images.get(selectedIndex);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        String image = images.get(position);
        holder.itemContent.setTag(position);
        GlideUtil.loadIcon(holder.imageView.getContext(), image, holder.imageView);

        holder.markView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_image, viewGroup, false);

        ImageHolder holder = new ImageHolder(rootView);

        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                if (position != selectedIndex){
                    previousIndex = selectedIndex;
                    selectedIndex = position;
                    // Both cells are rebound: the old one to hide its mark and the new one to show
                    // it.
                    notifyItemChanged(previousIndex);
                    notifyItemChanged(selectedIndex);
                }
            }
        });

        return holder;
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged. A null list keeps the current
     * data and selection, and a null originSelect keeps the current selectedIndex.
     */
    public void setData(List<String> images, String originSelect){
        if (images != null){
            this.images.clear();
            this.images.addAll(images);
            if (originSelect != null){
                selectedIndex = images.indexOf(originSelect);
            }
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private ImageView markView;
        private ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            markView = itemView.findViewById(R.id.iv_mark);
            imageView = itemView.findViewById(R.id.iv_bg);
        }
    }
}
