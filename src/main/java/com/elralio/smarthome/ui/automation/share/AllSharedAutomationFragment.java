/*
 * Lists automations shared with the user and lets the user run or delete each one. initView wires
 * a SharedAutomationListAdapter whose listener calls AutomationApiUnit to execute or delete, and
 * it sets up pull-to-refresh. initData then fetches the list. Every fetch goes through getDataNet,
 * which runs at start, on a pull-down and on a NotifySceneListRefreshEvent from the event bus, and
 * each result replaces the adapter's whole list. A successful delete removes the row locally and
 * announces the change with an AutomationEvent instead of fetching the list again.
 */
package com.elralio.smarthome.ui.automation.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.SceneShareInfoBean;
import com.elralio.smarthome.support.api.bean.SceneShareInfoListBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.event.automation.AutomationEvent;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllSharedAutomationFragment extends BaseStackFragment {
    private SharedAutomationListAdapter adapter;
    private RecyclerView rv_list;
    private PtrLayout ptr_layout;

    public AllSharedAutomationFragment() {
    }

    @Override
    public void initView() {
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SharedAutomationListAdapter(new SharedAutomationListAdapter.OnItemClickListener() {
            // Tapping the row body does nothing on this screen.
            @Override
            public void onItemClick(int position, AutomationBean item) {
            }

            // Executing leaves the list unchanged. Only a toast reports the outcome, and on
            // success it inserts the automation's name into the scene_execute_success format
            // string.
            @Override
            public void onExecute(int position, final AutomationBean item) {
                AutomationApiUnit.getInstance().postAutomationExecute(item.sceneId, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        ToastUtil.showTopToast(String.format(fragmentManager.getString(R.string.scene_execute_success), item.name));
                    }

                    @Override
                    public void onFail(int errno, String error) {
                        ToastUtil.showTopToastWithStyle(fragmentManager.getString(R.string.operation_failed), Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onDelete(final int position, final AutomationBean item, final SwipeLayout swipeLayout) {
                // The row stays visible until the server confirms the delete. On failure the
                // server's error text is shown and the list is left as it was.
                AutomationApiUnit.getInstance().postAutomationDelete(item.sceneId, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        // The item is looked up again, as the list may have been reloaded or
                        // shortened since the click.
                        int index = adapter.getData().indexOf(item);
                        if (index >= 0) {
                            adapter.removeItem(index, item, swipeLayout);
                        }
                        // Posted whether or not the row was still found, so subscribers learn of
                        // every confirmed deletion.
                        EventBus.getDefault().post(new AutomationEvent(3, item));
                    }

                    @Override
                    public void onFail(int errno, String error) {
                        ToastUtil.showToast(error);
                    }
                });
            }
        });
        rv_list.setAdapter(adapter);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataNet();
            }
        });
        ptr_layout.disableWhenHorizontalMove(true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getDataNet();
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    public void onClickView(View v) {
    }

    /**
     * Replaces all rows and redraws the whole list, because adapter.setData sends no notification
     * of its own. A null list keeps the old rows but still redraws them.
     */
    private void setData(List<SceneShareInfoBean> shareList) {
        adapter.setData(shareList);
        adapter.notifyDataSetChanged();
    }

    private void getDataNet() {
        // Both outcomes end the refresh indicator, so a failed load does not leave the pull
        // spinner running.
        AutomationApiUnit.getInstance().getSharedAutomationList(0, new CommonApiListener<SceneShareInfoListBean>() {
            @Override
            public void onSuccess(SceneShareInfoListBean response) {
                setData(response.shareList);
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int errorno, String error) {
                ToastUtil.showToast(error);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    /**
     * Delivered on the main thread, so the reload and the later setRefreshing calls start from the
     * UI thread like the other callers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifySceneListRefreshEvent notifySceneListRefreshEvent) {
        getDataNet();
    }
}
