/*
 * Lists the timing automations, and lets the user open, add, toggle, delete and reorder them
 * through a TimingAdapter. loadList fetches the list and then hands it to applyList, which fills
 * the adapter and switches between the empty view and the list. Pull-to-refresh and
 * NotifyTimingListRefreshEvent both call loadList again. The server is called before any local
 * change: a row is removed, a bean's enable value set, or the backing list reordered only in a
 * success callback. Failure callbacks show the error and rebind or move rows back, so the screen
 * matches the unchanged data.
 */
package com.elralio.smarthome.ui.automation.timing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.AutomationEvent;
import com.elralio.smarthome.support.event.automation.NotifyTimingListRefreshEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.ui.automation.view.DragSwipeCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimingFragment extends BaseStackFragment {
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private TimingAdapter adapter;
    private View emptyView, addButton;

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_timing;
    }

    @Override
    public void initData(Bundle arguments) {
        // The first fetch; later fetches come only from pull-to-refresh or a refresh event.
        loadList();
    }

    private void loadList() {
        // Passes 1, the same value that updateSceneIndex gets below. Both callbacks stop the
        // refresh indicator, and a failure leaves the current rows unchanged.
        AutomationApi.getInstance().getAutomationList(1, new ResultCallback<AutomationListBean>() {
            @Override
            public void onSuccess(AutomationListBean data) {
                applyList(data.scenes);
                refreshLayout.setRefreshing(false);
            }
            @Override
            public void onFailure(int errCode, String errMsg) {
                ToastUtil.showToast(errMsg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void applyList(List<AutomationBean> items) {
        adapter.setItems(items);
        // A full notify is used because setItems can change every row and its position.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        List<AutomationBean> items =  adapter.getItems();
        // When the list is empty the whole refresh layout is hidden, so the user cannot pull to
        // reload; the list is fetched again only by a refresh event.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyTimingListRefreshEvent event) {
        loadList();
    }

    @Override
    public void initView() {
        emptyView = rootView.findViewById(R.id.layout_no_data);
        addButton = rootView.findViewById(R.id.btn_add);
        // Clicks arrive in onClickView below, which compares the view against addButton.
        addButton.setOnClickListener(this);

        //list
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener turns each row action into an API call; the adapter itself never talks to
        // the server.
        adapter = new TimingAdapter(new TimingAdapter.TimingItemListener() {
            @Override
            public void onItemClick(int position, AutomationBean item) {
                // 打开编辑界面
                Intent intent = new Intent(fragmentManager, AddTimingActivity.class);
                // Opens the editor for this bean by its sceneId; the add button opens the same
                // activity without one.
                intent.putExtra("sceneId", item.sceneId);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position, AutomationBean item, final SwipeLayout swipeLayout) {
                // The row stays visible until the server confirms the delete; on failure only a
                // toast is shown and the swipe stays as it is.
                AutomationApi.getInstance().deleteAutomation(item.sceneId, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The item is looked up again, as the list may have changed since the
                        // click; the adapter rebinds later rows so their position tags stay in step.
                        int index = adapter.getItems().indexOf(item);
                        if (index >= 0) {
                            adapter.removeItem(index, item, swipeLayout);
                        }
                        updateEmptyState();
                        // Tells other subscribers about the removal, passing 3 and the deleted
                        // bean, after the local list is already updated.
                        EventBus.getDefault().post(new AutomationEvent(3, item));
                    }
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        ToastUtil.showToast(errMsg);
                    }
                });
            }

            @Override
            public void onEnableChanged(final int position, final AutomationBean item, boolean enable) {
                // enable is the bean's current state, so the request flips it: a bean that is on
                // gives 0 and gets turned off, and one that is off gives 1.
                final int enableInt = enable? 0 : 1;
                AutomationApi.getInstance().setAutomationEnabled(item.sceneId, enableInt, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The bean is changed only after success, so the rebind below shows the
                        // new state; enableInt 0 picks the disabled message.
                        item.enable = enableInt;
                        adapter.notifyItemChanged(position);
                        ToastUtil.showTopToast(fragmentManager.getString(enableInt==0? R.string.timing_task_disable : R.string.timing_task_enable));
                    }
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Rebinding resets the switch to the bean's unchanged state, undoing the
                        // flip the user made.
                        adapter.notifyItemChanged(position);
                        ToastUtil.showTopToastWithStyle(errMsg, 1);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        //drag and drop to move
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback() {
            @Override
            public void onItemDragFinished(final int fromPosition, final int toPosition) {
                Logger2.infoWithTag("ItemTouchCallback onItemFinallyMoved", fromPosition + "-->" + toPosition);
                final List<AutomationBean> items = adapter.getItems();
                // The backing list has not moved during the drag, so fromPosition still finds the
                // bean that was dragged.
                final AutomationBean item = items.get(fromPosition);
                AutomationApi.getInstance().updateSceneIndex(item.sceneId, toPosition, 1, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The backing list is moved only after the server accepts the new index;
                        // the moved rows are rebound so their position tags follow.
                        items.remove(fromPosition);
                        items.add(toPosition, item);
                        // Only the rows between the two ends changed position; for example, a drag
                        // from 1 to 4 rebinds 4 rows starting at 1.
                        adapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
                    }
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Moves the row back to where it was on screen, because the backing list
                        // was never changed.
                        adapter.notifyItemMoved(toPosition, fromPosition);
                        ToastUtil.showToast(errMsg);
                    }
                });
            }
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                // Moves the row on screen only; the list is reordered once the drag ends and the
                // server agrees.
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
            @Override
            public void setSwipeEnabled(boolean isOpen) {
                // Passes the callback's flag straight to pull-to-refresh, so the refresh gesture
                // can be blocked while the callback reports false.
                refreshLayout.setCanDoRefresh(isOpen);
            }
        });
        // refreshLayout is looked up after this, but the callback reads the field only when a
        // gesture happens, by which time it is set.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        //refresh layout
        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList();
            }
        });
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        if (v == addButton) {
            // With no sceneId extra, the activity is opened to create a new timing task.
            startActivity(new Intent(fragmentManager, AddTimingActivity.class));
        }
    }
}
