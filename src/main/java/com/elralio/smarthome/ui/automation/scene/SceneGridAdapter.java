/*
 * Feeds a two-column grid of scene cells, each a square half as wide as the list, with a name, an
 * icon and a swipe layout holding a delete button. Taps on a cell, its edit icon or its delete
 * button become SceneActionListener calls, with the position read from view tags set at bind time.
 * The scenes list is the adapter's only data, and getScenes hands out that same list, so a caller
 * that reorders or edits it changes what is shown once it notifies the adapter. replaceScenes
 * fills the list without notifying, while removeScene updates both the list and the swipe state
 * itself.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.support.image.GlideUtil;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class SceneGridAdapter extends RecyclerSwipeAdapter<SceneGridAdapter.SceneViewHolder> {
    private ArrayList<AutomationBean> scenes = new ArrayList<>();

    private SceneActionListener listener;

    public SceneGridAdapter(SceneActionListener listener) {
        this.listener = listener;
    }

    public List<AutomationBean> getScenes() {
        return scenes;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe library which child of each cell is the SwipeLayout it tracks.
        return R.id.swipe;
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_scene, parent, false);

        // The cast assumes the list uses a GridLayoutManager, which creates these params. Both
        // sides are set to half the parent's measured width, so a list 1080 pixels wide gets 540
        // by 540 cells.
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams)view.getLayoutParams();
        layoutParams.height = parent.getMeasuredWidth() / 2;
        layoutParams.width = parent.getMeasuredWidth() / 2;
        view.setLayoutParams(layoutParams);

        final SceneViewHolder viewHolder = new SceneViewHolder(view);
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean automationBean = scenes.get(position);
                // The tapped scene is marked enabled in memory before the listener is told to run
                // it.
                automationBean.enable = 1;
                if (listener != null) {
                    listener.onExecute(position, automationBean);
                }
            }
        });
        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean automationBean = scenes.get(position);
                if (listener != null) {
                    listener.onEdit(position, automationBean);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                AutomationBean automationBean = scenes.get(position);
                if (listener != null) {
                    // The cell's SwipeLayout is passed on so the listener can hand it back to
                    // removeScene.
                    listener.onDelete(position, automationBean, viewHolder.swipeLayout);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {
        AutomationBean automationBean = scenes.get(position);
        // These tags hold the bind-time position that the click listeners read back, so any shift
        // in positions needs a rebind to keep them right.
        holder.contentView.setTag(position);
        holder.deleteButton.setTag(position);
        holder.editIcon.setTag(position);

        holder.nameText.setText(automationBean.name);
        // A null or empty icon string falls back to the launcher image.
        if (!TextUtils.isEmpty(automationBean.icon))
            GlideUtil.loadIcon(holder.iconView.getContext(), automationBean.icon, holder.iconView);
        else
            holder.iconView.setImageResource(R.mipmap.ic_launcher);
        // Lets the swipe manager restore this position's open or closed state on the recycled
        // cell.
        mItemManger.bind(holder.itemView, position);
    }

    public void replaceScenes(List<AutomationBean> sceneList) {
        // A null list leaves the current scenes in place, and the caller must notify the adapter
        // afterwards.
        if(sceneList != null) {
            scenes.clear();
            scenes.addAll(sceneList);
        }
    }

    public void removeScene(int position, AutomationBean automationBean, SwipeLayout swipeLayout) {
        // The swipe layout leaves the manager's shown set before its row is removed, and every
        // open item is closed at the end.
        mItemManger.removeShownLayouts(swipeLayout);
        scenes.remove(position);
        notifyItemRemoved(position);
        // Later cells each moved up one place, so they are rebound to refresh their position tags.
        notifyItemRangeChanged(position, getItemCount());
        mItemManger.closeAllItems();
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    public class SceneViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;

        private View contentView;
        private ImageView iconView;
        private ImageView smallIconView;
        private TextView nameText;
        private ImageView editIcon;
        private View deleteButton;

        public SceneViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Swiping by the user is turned off, so the delete panel does not open from a swipe
            // gesture on the cell.
            swipeLayout.setSwipeEnabled(false);

            contentView = itemView.findViewById(R.id.item_content);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            smallIconView = (ImageView) itemView.findViewById(R.id.iv_icon_small);
            editIcon = (ImageView) itemView.findViewById(R.id.iv_icon_edit);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    public interface SceneActionListener {
        void onExecute(int position, AutomationBean automationBean);

        void onEdit(int position, AutomationBean automationBean);

        void onDelete(int position, AutomationBean automationBean, SwipeLayout swipeLayout);
    }
}
