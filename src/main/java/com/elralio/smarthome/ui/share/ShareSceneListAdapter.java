/*
 * Shows each scene with its sharing state in a RecyclerView and opens the matching sharing screen
 * when a row is tapped. setData copies the given scenes into the adapter's own list, and
 * onBindViewHolder fills in the name, a circular icon and a one-line summary of who shared the
 * scene or who it is shared with. Each row's position is stored as a tag on item_content during
 * binding, and the click listener set at creation reads it back. A holder therefore has to be
 * bound before its tap can be handled.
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

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.SceneShareInfoBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.image.GlideUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ShareSceneListAdapter extends RecyclerView.Adapter<ShareSceneListAdapter.RecordViewHolder> {

    /**
     * One static options object is shared by every icon load: it center-crops the image and then
     * clips it to a circle.
     */
    private static final RequestOptions options_icon = new RequestOptions().centerCrop().transform(new CircleCrop());

    /**
     * The adapter owns this list. setData replaces its contents instead of keeping the caller's
     * list.
     */
    private ArrayList<SceneShareInfoBean> dataList = new ArrayList<>();
    private Comparator<SceneShareInfoBean> dataComparator = new Comparator<SceneShareInfoBean>() {
        @Override
        public int compare(SceneShareInfoBean o1, SceneShareInfoBean o2) {
            return o1.name.compareTo(o2.name);
        }
    };

    /**
     * A null argument leaves the current rows as they are, and an empty list clears them. This
     * method does not notify the RecyclerView, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<SceneShareInfoBean> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_share_device, parent, false);
        RecordViewHolder recordViewHolder = new RecordViewHolder(view);
        // The listener is attached once per holder. It gets the row from the tag refreshed on
        // every bind, so a recycled holder opens the scene it currently shows.
        recordViewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The bean is read through its AutomationBean type, so isShared and sceneId come
                // from that type.
                AutomationBean sceneInfo = dataList.get(position);
                // 是否分享管理员
                Intent intent;
                // Scenes shared to the current user open the admin info screen. The user's own
                // scenes open the screen that lists who they are shared with.
                if (sceneInfo.isShared()) {
                    intent = new Intent(v.getContext(), ShareAdminInfoActivity.class);
                } else {
                    intent = new Intent(v.getContext(), ShareUsersActivity.class);
                }
                intent.putExtra("sceneId", sceneInfo.sceneId);
                v.getContext().startActivity(intent);
            }
        });
        return recordViewHolder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder viewHolder, int position) {
        final SceneShareInfoBean myShareInfo = dataList.get(position);
        // Tags the row with its current position for the click listener.
        viewHolder.item_content.setTag(position);
        viewHolder.tv_name.setText(myShareInfo.name);
        // Icons that are null or empty fall back to the bundled default scene image, with the same
        // circular options.
        if (!TextUtils.isEmpty(myShareInfo.icon)) {
            GlideUtil.loadImage(viewHolder.iv_icon.getContext(), myShareInfo.icon, viewHolder.iv_icon, options_icon);
        } else {
            GlideUtil.loadImage(viewHolder.iv_icon.getContext(), R.mipmap.image_scene_default, viewHolder.iv_icon, options_icon);
        }
        if (myShareInfo.isShared()) {
            // 我被分享方
            if (myShareInfo.userSimpleInfo != null && myShareInfo.userSimpleInfo.size() > 0) {
                // Only the first user entry is treated as the sharer, even if more are present.
                String fromUserName = myShareInfo.userSimpleInfo.get(0).getNickname();
                viewHolder.tv_info.setText(String.format(viewHolder.tv_info.getContext().getString(R.string.share_from), fromUserName));
            } else {
                viewHolder.tv_info.setText("");
            }
        } else {
            // 我是分享方
            if (myShareInfo.userSimpleInfo != null && myShareInfo.userSimpleInfo.size() > 0) {
                // Joins at most the first 10 nicknames, each followed by "、". For example, users
                // A, B and C give "A、B、C、", and 12 users give only the first 10 names.
                StringBuilder toName = new StringBuilder();
                for (int i = 0; i < myShareInfo.userSimpleInfo.size(); i++) {
                    // 最多显示10个用户
                    if (i < 10) {
                        toName.append(myShareInfo.userSimpleInfo.get(i).getNickname());
                        toName.append("、");
                    } else {
                        break;
                    }
                }
                // Drops the trailing separator. The list is non-empty in this branch, so at least
                // one separator was appended.
                toName.setLength(toName.length() - 1);
                // The share_to format string receives the joined names as its argument.
                viewHolder.tv_info.setText(String.format(viewHolder.tv_info.getContext().getString(R.string.share_to), toName.toString()));
            } else {
                // 如果此场景没有分享用户，显示未分享
                viewHolder.tv_info.setText(R.string.no_share);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the four views a row needs so binding does not look them up again.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;
        private TextView tv_info;
        private ImageView iv_icon;

        public RecordViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_info = itemView.findViewById(R.id.tv_info);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
