/*
 * Scene version of the share list. Each row reuses the item_share_device layout, loads a round
 * icon through GlideUtil and builds a shared-from or shared-to line from userSimpleInfo. Tapping a
 * row opens ShareAdminInfoActivity for a scene shared to the user or ShareUsersActivity for an
 * owned scene, passing only the "sceneId" extra. setScenes keeps the order it is given and does
 * not notify the adapter.
 */
package com.elralio.smarthome.ui.share;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.DeviceShareUserBean;
import com.elralio.smarthome.support.api.bean.SceneShareInfoBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SceneShareAdapter extends RecyclerView.Adapter<SceneShareAdapter.SceneViewHolder> {

    /**
     * Centre-crop followed by a circle crop, so remote icons and the default image both render
     * round.
     */
    private static final com.bumptech.glide.request.RequestOptions imageOptions = new com.bumptech.glide.request.RequestOptions().centerCrop()
            .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());

    private ArrayList<SceneShareInfoBean> sceneShares = new ArrayList<>();


    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device, parent, false);
        final SceneViewHolder viewHolder = new SceneViewHolder(rootView);
        viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)v.getTag();
                // The row item is read through its AutomationBean type, which supplies isShared
                // and sceneId.
                AutomationBean sceneShareInfoBean = sceneShares.get(pos);
                Intent intent;
                if (sceneShareInfoBean.isShared()){
                    intent = new Intent(v.getContext(), ShareAdminInfoActivity.class);
                }else {
                    intent = new Intent(v.getContext(), ShareUsersActivity.class);
                }
                intent.putExtra("sceneId", sceneShareInfoBean.sceneId);
                v.getContext().startActivity(intent);
            }
        });
        return viewHolder;
    }

    private Comparator<SceneShareInfoBean> comparator = new Comparator<SceneShareInfoBean>() {
        @Override
        public int compare(SceneShareInfoBean d1, SceneShareInfoBean d2) {
            return d1.name.compareTo(d2.name);
        }
    };

    /**
     * Unlike setDevices, this does not sort. Null leaves the rows as they are, and an empty list
     * clears them.
     */
    public void setScenes(List<SceneShareInfoBean> devices) {
        if (devices != null) {
            sceneShares.clear();
            sceneShares.addAll(devices);
        }
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {
        SceneShareInfoBean scene = sceneShares.get(position);
        holder.itemContent.setTag(position);
        holder.nameText.setText(scene.name);
        // A null or empty icon falls back to the default resource. Every bind starts a load, so a
        // recycled row never keeps the previous scene's image.
        if (!TextUtils.isEmpty(scene.icon)) {
            GlideUtil.loadImage(holder.iconImage.getContext(), scene.icon, holder.iconImage, imageOptions);
        } else {
            GlideUtil.loadImage(holder.iconImage.getContext(), R.mipmap.image_scene_default, holder.iconImage, imageOptions);
        }
        // A scene shared to the user names only the first entry in userSimpleInfo, and is left
        // blank when that list is empty.
        if (scene.isShared()){
            List<DeviceShareUserBean> sharedUsers = scene.userSimpleInfo;
            if (sharedUsers == null || sharedUsers.size() <= 0) {
                holder.infoText.setText("");
                return;
            }
            String info = String.format(holder.infoText.getContext().getString(R.string.share_from), scene.userSimpleInfo.get(0).getNickname());
            holder.infoText.setText(info);
        }else {
            List<DeviceShareUserBean> sharedUsers = scene.userSimpleInfo;
            if (sharedUsers == null || sharedUsers.size() <= 0) {
                holder.infoText.setText(R.string.no_share);
                return;
            }
            StringBuilder sb = new StringBuilder();
            // At most ten nicknames are joined with "、". For example, twelve users show the first
            // ten, and setLength drops the trailing separator. The list cannot be empty here
            // because that case already returned.
            for (int i = 0; i < scene.userSimpleInfo.size() && i < 10; i++) {
                sb.append(scene.userSimpleInfo.get(i).getNickname()).append("、");
            }
            sb.setLength(sb.length() - 1);
            String info = String.format(holder.infoText.getContext().getString(R.string.share_to), sb.toString());
            holder.infoText.setText(info);
        }

    }

    @Override
    public int getItemCount() {
        return sceneShares.size();
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private ImageView iconImage;
        private TextView nameText;
        private TextView infoText;

        public SceneViewHolder(View view) {
            super(view);
            itemContent = view.findViewById(R.id.item_content);
            nameText = view.findViewById(R.id.tv_name);
            infoText = view.findViewById(R.id.tv_info);
            iconImage = view.findViewById(R.id.iv_icon);
        }
    }

}
