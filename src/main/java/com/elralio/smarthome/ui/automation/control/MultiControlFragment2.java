/*
 * Screen that lists the multi-control groups. It supports pull-to-refresh, drag reordering,
 * swipe-to-delete, and an add button that opens AddControlActivity. The list is loaded from
 * AutomationApi on start, on pull, and whenever a NotifyMultiControlListRefreshEvent arrives. A
 * successful delete posts that same event, so the screen reloads itself. Deleting a group whose
 * devices have a parent gateway first sends an MQTT command. The server-side removal then runs
 * from GatewayDeleteMultiControlEvent. Every delete path shares the loading dialog tagged
 * "delete_data".
 */
package com.elralio.smarthome.ui.automation.control;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;
import com.elralio.smarthome.support.api.bean.automation.MultiControlListBean;
import com.elralio.smarthome.support.event.automation.GatewayDeleteMultiControlEvent;
import com.elralio.smarthome.support.event.automation.NotifyMultiControlListRefreshEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.view.DragSwipeCallback;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiControlFragment2 extends BaseStackFragment {
    private View emptyView; // 列表为空时显示
    private View addButton;
    private RecyclerView recyclerView;
    private PtrLayout refreshLayout;

    private MultiControlAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_control;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView() {
        emptyView = rootView.findViewById(R.id.layout_no_data);

        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiControlAdapter(new MultiControlAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, MultiControlBean bean) {
                // Opens the editor with the group's controllerId and the whole bean, so that the
                // group can be edited rather than created.
                startActivity(new Intent(fragmentManager, AddControlActivity.class)
                        .putExtra("controllerId", bean.controllerId)
                        .putExtra("bean", bean));
            }

            @Override
            public void onDeleteClick(int position, MultiControlBean bean, final SwipeLayout swipeLayout) {
                // The parent is the first device in the group's detail ids that has a non-empty
                // parentThing in the device cache.
                final String parentThingId = MultiControlUtils.findParentThingId(bean.detail);
                // 没有找到父设备时直接通过接口删除
                if (TextUtils.isEmpty(parentThingId)) {
                    DialogManager.showLoading(fragmentManager, "delete_data");
                    deleteController(bean.controllerId);
                } else {
                    // The timeout runnable covers the case where the gateway never answers the
                    // MQTT command. It shows a timeout toast and clears the loading dialog.
                    DialogManager.showLoadingWithTimeout(fragmentManager, "delete_data", new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("删除多控失败,消息超时");
                            DialogManager.dismissDialog(fragmentManager, "delete_data");
                        }
                    });
                    // If the send fails immediately, the dialog is closed at once instead of
                    // waiting for the timeout. On success, the dialog stays up until the gateway
                    // event or the timeout.
                    if (!MqttRequests.sendRequest(MqttCommands.deleteControlGroupCommand(parentThingId, bean.controllerId))) {
                        ToastUtil.showToast("消息发送失败");
                        DialogManager.dismissDialog(fragmentManager, "delete_data");
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Drag callbacks move rows only in the adapter's display. The items list itself is not
        // reordered here.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback() {
            @Override
            public void onItemDragFinished(int startPosition, int endPosition) {
                Logger2.infoWithTag("ItemTouchCallback onItemFinallyMoved", startPosition + "-->" + endPosition);
                adapter.notifyItemMoved(endPosition, startPosition);
            }

            @Override
            public void onItemMoved(int startPosition, int endPosition) {
                adapter.notifyItemMoved(startPosition, endPosition);
            }

            // Pull-to-refresh is turned off during a drag so the two gestures do not compete.
            // refreshLayout is assigned below, before any drag can start.
            @Override
            public void setSwipeEnabled(boolean enabled) {
                refreshLayout.setCanDoRefresh(enabled);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadControllers();
            }
        });
        refreshLayout.setCanDoRefresh(true);
    }

    @Override
    public void initData(Bundle data) {
        loadControllers();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GatewayDeleteMultiControlEvent event) {
        deleteController(event.controllerId);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMultiControlListRefreshEvent event) {
        loadControllers();
    }

    @Override
    public void onClickView(View v) {
        if (v == addButton) {
            startActivity(new Intent(fragmentManager, AddControlActivity.class));
        }
    }

    /**
     * Both outcomes close the "delete_data" loading dialog. On failure, the server message is
     * shown as a toast.
     */
    private void deleteController(String controllerId) {
        AutomationApi.getInstance().removeMultiControl(controllerId, new ResultCallback<Object>() {
            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "delete_data");
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object data) {
                DialogManager.dismissDialog(fragmentManager, "delete_data");
                // This fragment subscribes to this event itself, so posting it triggers
                // loadControllers here as well as in any other subscriber.
                EventBus.getDefault().post(new NotifyMultiControlListRefreshEvent());
            }
        });
    }

    private void loadControllers() {
        AutomationApi.getInstance().getMultiControlList(new ResultCallback<MultiControlListBean>() {
            @Override
            public void onSuccess(MultiControlListBean data) {
                // If getControllers returns null, setItems keeps the old rows. The list is still
                // redrawn and the empty state is rechecked.
                showControllers(data.getControllers());
                // The refresh spinner is stopped on success and on failure, so a failed pull does
                // not leave it spinning.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showControllers(List<MultiControlBean> beans) {
        adapter.setItems(beans);
        adapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    // 没有数据时显示空页面
    private void refreshEmptyState() {
        List<MultiControlBean> items = adapter.getItems();
        // While the list is empty, the whole pull-to-refresh container is hidden, so refreshing by
        // pull is unavailable until data appears through another path.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }
}
