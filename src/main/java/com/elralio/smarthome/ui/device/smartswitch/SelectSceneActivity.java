/*
 * Lists the user's scenes so one can be picked for a switch slot, and returns the choice to the
 * launching activity. loadScenes fetches the list through AutomationApi. showScenes prepends a
 * "不绑定" entry with a null scene id and checks the scene named by the "sceneId" extra. SceneAdapter
 * draws the rows and puts a check icon on the one at selectedIndex, and tapping a row moves that
 * index. The Done button puts the selected scene's id and name into the launching intent and
 * returns it as the result, while pull-to-refresh or a NotifySceneListRefreshEvent reloads the
 * list.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.scene.AddSceneActivity;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectSceneActivity extends BaseStackActivity {

    /**
     * Kept so the anonymous callbacks can hand this activity to DialogManager and to new intents.
     */
    private Activity activity;
    private View emptyLayout;
    private TitleView titleView;
    private View addSceneButton;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private SceneAdapter adapter;
    /**
     * Adapter position of the checked row, where 0 is the prepended "不绑定" entry. It is shared by
     * showScenes, the adapter and every row's click listener, and it keeps its value across
     * reloads.
     */
    private int selectedIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_scene;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        activity = this;
        titleView = findViewById(R.id.title_view);
        titleView.setTitle("绑定场景")
                .enableBack(this)
                .setRightText(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The launching intent is reused as the result, so its "index" extra
                        // travels back unchanged and tells the caller which slot to bind. Its
                        // "sceneId" is overwritten with the selection, which is null for the
                        // no-binding entry. With an empty list no result is set, so the caller
                        // sees a cancel.
                        List<AutomationBean> scenes = adapter.getScenes();
                        if(scenes.size() > 0) {
                            Intent intent = getIntent();
                            AutomationBean scene = scenes.get(selectedIndex);
                            intent.putExtra("sceneId", scene.sceneId);
                            intent.putExtra("name", scene.name);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                });
        // Done stays hidden until showScenes has a non-empty list to choose from.
        titleView.getRightText().setVisibility(View.GONE);
        emptyLayout = findViewById(R.id.layout_nodata);
        addSceneButton = findViewById(R.id.btn_add_scene);
        addSceneButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SceneAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScenes();
            }
        });
        loadScenes();
    }
    
    private void loadScenes() {
        // The "get_data" tag pairs this loading dialog with the dismiss calls in both callbacks.
        DialogManager.showLoading(activity, "get_data");
        AutomationApi.getInstance().getAutomationList(0, new ResultCallback<AutomationListBean>() {
            @Override
            public void onFailure(int status, @Nullable String msg) {
                // On failure the dialog closes, the server message is shown and the
                // pull-to-refresh spinner stops; the current list stays on screen.
                DialogManager.dismissDialog(activity, "get_data");
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(@Nullable AutomationListBean data) {
                showScenes(data.scenes);
                DialogManager.dismissDialog(activity, "get_data");
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showScenes(List<AutomationBean> scenes) {
        if(scenes != null && scenes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            titleView.getRightText().setVisibility(View.VISIBLE);
            // 增加系统场景：不绑定
            AutomationBean scene = new AutomationBean();
            scene.name = "不绑定";
            scene.sceneId = null;
            // The entry is inserted into the fetched list before the adapter copies it, so it
            // always sits at position 0.
            scenes.add(0, scene);
            String sceneId = getIntent().getStringExtra("sceneId");
            // With no current binding, or no match, selectedIndex stays at its previous value,
            // which starts at 0 ("不绑定"), unless it is past the end of the new list.
            if(sceneId != null) {
                // Starting at 1 skips the null-id entry; the first scene whose id matches becomes
                // the checked row.
                for (int i = 1; i < scenes.size(); i++) {
                    if (TextUtils.equals(sceneId, scenes.get(i).sceneId)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            // A reload can return a shorter list, e.g. selectedIndex 5 with a new list of 3
            // entries falls back to 0.
            if(selectedIndex >= scenes.size()) {
                selectedIndex = 0;
            }
            // setScenes copies the entries into the adapter's own list, and notifyDataSetChanged
            // redraws every row so the check icon follows selectedIndex.
            adapter.setScenes(scenes);
            adapter.notifyDataSetChanged();
        } else {
            // With no scenes, the empty layout with its add button replaces the list, and Done is
            // hidden so nothing can be returned.
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            titleView.getRightText().setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        // Only the add-scene button is handled here; row taps are handled by each view holder.
        if(v == addSceneButton) {
            startActivity(new Intent(activity, AddSceneActivity.class));
        }
    }

    /*
     *  --- EventBus ---
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifySceneListRefreshEvent event) {
        // Reloading lets a newly created scene appear, while selectedIndex is kept subject to the
        // bounds check in showScenes.
        loadScenes();
    }

    /**
     * Holds its own copy of the scene list and draws one row per entry, reading selectedIndex from
     * the enclosing activity.
     */
    private class SceneAdapter extends RecyclerView.Adapter<SceneViewHolder> {

        private List<AutomationBean> scenes = new ArrayList<>();

        public List<AutomationBean> getScenes() {
            return scenes;
        }

        @NonNull
        @Override
        public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            Context parent = viewGroup.getContext();
            int layoutId = R.layout.item_select_scene;
            LayoutInflater inflater = LayoutInflater.from(parent);
            boolean immediately = false;
            // Passing false lets RecyclerView attach the row itself, which it requires.
            View root = inflater.inflate(layoutId, viewGroup, immediately);
            return new SceneViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull SceneViewHolder viewholder, int position) {
            AutomationBean scene = scenes.get(position);
            // The position stored here as the tag is what the row's click listener reads to set
            // selectedIndex.
            viewholder.contentView.setTag(position);
            viewholder.nameText.setText(scene.name);
            // INVISIBLE rather than GONE keeps each row the same size whether or not it is
            // checked.
            int visibility = (position == selectedIndex) ? View.VISIBLE : View.INVISIBLE;
            viewholder.checkIcon.setVisibility(visibility);
        }

        @Override
        public int getItemCount() {
            return scenes.size();
        }

        public void setScenes(List<AutomationBean> scenes) {
            // A null list leaves the current rows in place.
            if(scenes != null ) {
                this.scenes.clear();
                this.scenes.addAll(scenes);
            }
        }
    }

    /**
     * An inner, non-static class, so its click listener can change the activity's selectedIndex
     * and refresh its adapter.
     */
    public class SceneViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private TextView nameText;
        private ImageView checkIcon;

        public SceneViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_content);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    // Tapping the already checked row does nothing; any other row becomes checked,
                    // and all rows are redrawn to move the icon.
                    if(index != selectedIndex) {
                        selectedIndex = index;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            nameText = itemView.findViewById(R.id.tv_name);
            checkIcon = itemView.findViewById(R.id.iv_checked);
        }
    }
}
