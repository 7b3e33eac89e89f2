/*
 * Lists the scenes from getAutomationList(0) in a two-column SceneGridAdapter grid and shows an
 * empty view when there are none. Reloads come from pull-to-refresh and from
 * NotifySceneListRefreshEvent, and each one replaces the whole list. Tapping a cell runs the
 * scene, and the edit icon opens AddSceneActivity with the scene id. Delete asks the server first
 * and only then removes the cell locally and posts an AutomationEvent. Dragging reorders the
 * adapter's list live; on release the new index is sent to the server, and the move is undone if
 * that call fails.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.AutomationEvent;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.ui.automation.view.DragSwipeCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景列表界面
 */
public class SceneListFragment extends BaseStackFragment {
    private PtrLayout refreshLayout;
    private View noDataView;
    private RecyclerView recyclerView;

    private View addButton;

    private SceneGridAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadScenes();
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifySceneListRefreshEvent event) {
        loadScenes();
    }

    @Override
    public void initView() {
        noDataView = rootView.findViewById(R.id.layout_no_data);

        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new SceneGridAdapter(new SceneGridAdapter.SceneActionListener() {
            @Override
            public void onExecute(final int position, final AutomationBean automationBean) {
                // Both callbacks rebind the tapped cell at the position it had when it was
                // clicked.
                AutomationApi.getInstance().runAutomation(automationBean.sceneId, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        adapter.notifyItemChanged(position);
                        ToastUtil.showTopToast(String.format(fragmentManager.getString(R.string.scene_execute_success), automationBean.name));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        adapter.notifyItemChanged(position);
                        ToastUtil.showTopToastWithStyle(fragmentManager.getString(R.string.operation_failed), 1);
                    }
                });
            }

            @Override
            public void onEdit(int position, AutomationBean automationBean) {
                // Only the scene id is passed, and the activity is started without waiting for a
                // result.
                startActivity(new Intent(fragmentManager, AddSceneActivity.class).putExtra("sceneId", automationBean.sceneId));
            }

            @Override
            public void onDelete(final int position, final AutomationBean automationBean, final SwipeLayout swipeLayout) {
                AutomationApi.getInstance().deleteAutomation(automationBean.sceneId, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The scene is looked up again, as the list may have changed since the
                        // click.
                        int index = adapter.getScenes().indexOf(automationBean);
                        if (index >= 0) {
                            adapter.removeScene(index, automationBean, swipeLayout);
                        }
                        // This runs even when the scene was no longer in the list, so the empty
                        // view follows the current list size.
                        updateEmptyState();
                        // Posted after the local list has already changed.
                        EventBus.getDefault().post(new AutomationEvent(3, automationBean));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // On failure the scene stays in the list.
                        ToastUtil.showToast(errorMessage);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new DragSwipeCallback() {
                    @Override
                    public void onItemMoved(int fromPosition, int toPosition) {
                        // While dragging, the backing list moves together with the display so
                        // that rebinds and taps see the same order as the screen.
                        List<AutomationBean> scenes = adapter.getScenes();
                        // Moving from 0 to 1 in [A, B, C]: remove(0) leaves [B, C], and add(1, A)
                        // gives [B, A, C].
                        scenes.add(toPosition, scenes.remove(fromPosition));
                        adapter.notifyItemMoved(fromPosition, toPosition);
                    }

                    @Override
                    public void onItemDragFinished(final int fromPosition, final int toPosition) {
                        Logger2.infoWithTag("ItemTouchCallback onItemFinallyMoved", fromPosition + "-->" + toPosition);

                        final List<AutomationBean> sceneList = adapter.getScenes();
                        // Read at toPosition, because the list was reordered during the drag.
                        final AutomationBean automationBean = sceneList.get(toPosition);
                        // Only the dragged scene's id and its final index are sent.
                        AutomationApi.getInstance().updateSceneIndex(automationBean.sceneId, toPosition, 0, new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                // The list already matches what is on screen.
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                // 排序失败时把条目移回原位置
                                sceneList.add(fromPosition, sceneList.remove(toPosition));
                                adapter.notifyItemMoved(toPosition, fromPosition);
                                ToastUtil.showToast(errorMessage);
                            }
                        });
                    }

                    @Override
                    public void setSwipeEnabled(boolean isEnabled) {
                        // Lets the drag callback switch pull-to-refresh on or off through the
                        // refresh layout.
                        refreshLayout.setCanDoRefresh(isEnabled);
                    }
                });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Assigned after the drag callback is built; that callback reads the field only when a
        // drag happens, and by then the field is set.
        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScenes();
            }
        });
        refreshLayout.setRefreshEnabled(true);
    }

    private void loadScenes() {
        AutomationApi.getInstance().getAutomationList(0, new ResultCallback<AutomationListBean>() {
            @Override
            public void onSuccess(AutomationListBean data) {
                // data.scenes may be null; replaceScenes then keeps the previous scenes, and the
                // empty view is worked out from them.
                showScenes(data.scenes);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed load keeps the scenes already shown.
                ToastUtil.showToast(errorMessage);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 显示场景列表，一般在请求数据回调后调用
     */
    private void showScenes(List<AutomationBean> deviceList) {
        // replaceScenes does not notify, so the full rebind on the next line is what puts the new
        // scenes on screen.
        adapter.replaceScenes(deviceList);
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    private void updateEmptyState() {
        List<AutomationBean> scenes = adapter.getScenes();
        // With no scenes, the refresh layout is hidden and the empty view is shown in its place.
        if (scenes == null || scenes.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == addButton) {
            // This is the same activity used for editing, started here without a sceneId extra.
            startActivity(new Intent(fragmentManager, AddSceneActivity.class));
        }
    }
}
