/*
 * Shows a list of scenes the user can tick on and off, and reports the ticked ones. Selection is
 * kept as a set of scene ids separate from the list, so rows are matched by sceneId. A click
 * toggles the id and redraws that row, and binding shows the check mark when the id is in the set.
 * getSelectedScenes filters the current list through the set.
 */
package com.elralio.smarthome.automation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Description: 情景联动 - 情景列表
 */
public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneHolder> {
    private final ArrayList<AutomationBean> scenes = new ArrayList<>();

    /**
     * Ids stay selected across setScenes calls; an id that is no longer in the list is simply not
     * returned by getSelectedScenes.
     */
    private final HashSet<String> selectedSceneIds = new HashSet<>();

    public List<AutomationBean> getSelectedScenes() {
        // The result follows list order, not the order of selection, and scenes that share one
        // sceneId are all returned together.
        List<AutomationBean> selected = new ArrayList<>();
        for (AutomationBean item : scenes) {
            if (selectedSceneIds.contains(item.sceneId)) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(SceneHolder holder, int position) {
        AutomationBean item = scenes.get(position);

        holder.itemContent.setTag(position);
        holder.nameView.setText(item.name);
        // INVISIBLE keeps the check mark's space, so the row layout does not shift when the mark
        // toggles.
        holder.checkedView.setVisibility(selectedSceneIds.contains(item.sceneId) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public SceneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_add_action, parent, false);
        SceneHolder holder = new SceneHolder(view);

        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean sceneBean = scenes.get(position);
                if (selectedSceneIds.contains(sceneBean.sceneId)) {
                    selectedSceneIds.remove(sceneBean.sceneId);
                } else {
                    selectedSceneIds.add(sceneBean.sceneId);
                }
                // Only the tapped row is rebound. Other rows with the same sceneId keep their old
                // check mark until they are bound again.
                SceneAdapter.this.notifyItemChanged(position);
            }
        });

        return holder;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    public void setScenes(List<AutomationBean> scenes) {
        // Null leaves the current scenes in place, and nothing is notified here, so the caller
        // must refresh the adapter.
        if (scenes != null) {
            this.scenes.clear();
            this.scenes.addAll(scenes);
        }
    }

    public class SceneHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;
        private ImageView iconView;
        private ImageView checkedView;

        public SceneHolder(View itemView) {
            super(itemView);

            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
            checkedView = itemView.findViewById(R.id.iv_checked);
        }
    }
}
