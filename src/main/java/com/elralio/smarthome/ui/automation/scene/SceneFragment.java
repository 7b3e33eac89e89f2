/*
 * Shows the user's scenes in a two-column grid with pull-to-refresh, execution, swipe-delete and
 * drag reordering. The list is fetched from AutomationApiUnit on start, on pull and on
 * NotifySceneListRefreshEvent, and handed to SceneGridAdapter, which holds the scene list. Server
 * results decide the local changes. A confirmed delete removes the item and posts an
 * AutomationEvent, and a drag reorders the list on success or moves the cell back on failure.
 * updateUI switches between the empty view and the list based on the adapter's current scenes.
 */
package com.elralio.smarthome.ui.automation.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.AutomationEvent;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.ui.automation.view.DragSwipeCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景列表界面
 */
public class SceneFragment extends BaseStackFragment {

    private View layout_no_data;
    private View btn_add;
    private RecyclerView rv_list;
    private SceneGridAdapter gridAdapter;
    private PtrLayout ptr_layout;

    @Override public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override public boolean shouldSetStatusBar() {
        return false;
    }

    @Override public boolean needsStatusBarPadding() {
        return false;
    }

    @Override public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView() {

        layout_no_data = rootView.findViewById(R.id.layout_no_data);

        btn_add = rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        rv_list = (RecyclerView) rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //处理场景点击、执行、删除的回调
        gridAdapter = new SceneGridAdapter(new SceneGridAdapter.SceneActionListener() {
            @Override
            public void onEdit(int position, AutomationBean automationBean) {

                // Editing opens AddSceneActivity with the sceneId, while the add button opens the
                // same activity without one.
                startActivity(new Intent(fragmentManager, AddSceneActivity.class).putExtra("sceneId", automationBean.sceneId));
            }

            @Override
            public void onExecute(final int position, final AutomationBean automationBean) {
                AutomationApiUnit.getInstance().postAutomationExecute(automationBean.sceneId, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        // The executed cell is rebound whether the call succeeds or fails.
                        gridAdapter.notifyItemChanged(position);
                        ToastUtil.showTopToast(String.format(fragmentManager.getString(R.string.scene_execute_success), automationBean.name));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        gridAdapter.notifyItemChanged(position);
                        ToastUtil.showTopToastWithStyle(fragmentManager.getString(R.string.operation_failed), 1);
                    }
                });
            }

            @Override
            public void onDelete(final int position, final AutomationBean automationBean, final SwipeLayout swipeLayout) {
                AutomationApiUnit.getInstance().postAutomationDelete(automationBean.sceneId, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        // The scene is looked up again, as the list may have changed since the
                        // click.
                        int index = gridAdapter.getScenes().indexOf(automationBean);
                        if (index >= 0) {
                            gridAdapter.removeScene(index, automationBean, swipeLayout);
                        }
                        updateUI();
                        // Other subscribers learn of the deleted scene through this event.
                        EventBus.getDefault().post(new AutomationEvent(3, automationBean));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showToast(msg);
                    }
                });
            }
        });
        rv_list.setAdapter(gridAdapter);
        //处理场景拖动排序
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback() {
            @Override
            public void setSwipeEnabled(boolean canDoRefresh) {
                // The drag callback decides when pull-to-refresh is allowed, and the flag goes
                // straight to ptr_layout.
                ptr_layout.setCanDoRefresh(canDoRefresh);
            }

            @Override
            public void onItemMoved(int fromPos, int toPos) {
                // During a drag only the views move. The scene list keeps its old order until the
                // server accepts the new index.
                gridAdapter.notifyItemMoved(fromPos, toPos);
            }

            @Override
            public void onItemDragFinished(final int fromPos, final int toPos) {
                Logger2.infoWithTag("ItemTouchCallback onItemFinallyMoved", fromPos + "-->" + toPos);
                final List<AutomationBean> dataList = gridAdapter.getScenes();
                // fromPos still indexes the unmoved list, so it yields the dragged scene.
                final AutomationBean dragItem = dataList.get(fromPos);
                AutomationApiUnit.getInstance().postAutomationUpdateIndex(dragItem.sceneId, toPos, 0, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        dataList.remove(fromPos);
                        dataList.add(toPos, dragItem);
                        // Example: moving 1 to 4 removes index 1, inserts at 4 and rebinds
                        // positions 1 through 4, the four cells whose data changed.
                        gridAdapter.notifyItemRangeChanged(Math.min(fromPos, toPos), Math.abs(toPos - fromPos) + 1);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Undoes the on-screen move, because the list itself was never reordered.
                        gridAdapter.notifyItemMoved(toPos, fromPos);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        });
        itemTouchHelper.attachToRecyclerView(rv_list);
        //处理下拉刷新
        ptr_layout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                getDataNet();
            }
        });
        // Horizontal moves do not start a pull-to-refresh.
        ptr_layout.disableWhenHorizontalMove(true);
    }

    @Override public void initData(Bundle savedInstanceState) {
        getDataNet();
    }

    @Override
    public void onClickView(View v) {

        if (v == btn_add) {
            startActivity(new Intent(fragmentManager, AddSceneActivity.class));
        }
    }

    private void setData(List<AutomationBean> list) {
        // Hands the list to the adapter, then the full notify and updateUI bring the grid and the
        // empty view in line with it.
        gridAdapter.replaceScenes(list);
        gridAdapter.notifyDataSetChanged();
        updateUI();
    }

    private void getDataNet() {
        AutomationApiUnit.getInstance().getAutomationList(0, new CommonApiListener<AutomationListBean>() {
            @Override public void onSuccess(AutomationListBean bean) {
                setData(bean.scenes);
                ptr_layout.setRefreshing(false);
            }

            @Override public void onFail(int code, String msg) {
                ToastUtil.showToast(msg);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    /**
     * 根据数据源刷新UI
     */
    private void updateUI() {
        final List<AutomationBean> dataList = gridAdapter.getScenes();
        // A null list counts as empty, so a response without scenes shows the empty view.
        if (dataList == null || dataList.isEmpty()) {
            layout_no_data.setVisibility(View.VISIBLE);
            ptr_layout.setVisibility(View.GONE);
        } else {
            layout_no_data.setVisibility(View.GONE);
            ptr_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any NotifySceneListRefreshEvent triggers a full reload from the server, handled on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(NotifySceneListRefreshEvent event) {
        getDataNet();
    }

}
