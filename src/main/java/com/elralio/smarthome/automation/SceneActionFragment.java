/*
 * Lets the user pick scenes to run as automation actions. Scenes from getAutomationList with type
 * 0 fill a pull-to-refresh list backed by SceneAdapter, which keeps track of the selection. Done
 * turns each selected scene into an ActionBean that invokes the scene, posts them as one
 * ActionAddEvent, and pops the screen. A NotifySceneListRefreshEvent delivered on the main thread
 * reloads the list.
 */
package com.elralio.smarthome.automation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationBean;
import com.elralio.smarthome.support.api.bean.automation.AutomationListBean;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.event.automation.NotifySceneListRefreshEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneActionFragment extends BaseStackFragment {

    private TitleView titleView;
    private View emptyView;
    private TextView emptyText;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private SceneAdapter sceneAdapter;

    /**
     * Both callbacks stop the refresh spinner; a failure only shows the error text and leaves the
     * list as it was.
     */
    private void loadScenes() {
        AutomationApi.getInstance().getAutomationList(0, new ResultCallback<AutomationListBean>() {
            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showToast(error);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(AutomationListBean response) {
                showScenes(response.scenes);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Null and empty results both show the empty view, and in that case the adapter is not given
     * the new list, so its earlier rows stay in it while hidden.
     */
    private void showScenes(List<AutomationBean> data) {
        if(data == null || data.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            sceneAdapter.setScenes(data);
            sceneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadScenes();
    }

    @Override
    public void initView() {
        this.titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_task))
                .setRightText(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One action per selected scene, carrying only uri, sceneId and a
                        // description; an empty selection still posts an empty list.
                        ArrayList<ActionBean> actions = new ArrayList<>();
                        for(AutomationBean scene : sceneAdapter.getSelectedScenes()) {
                            ActionBean action = new ActionBean();
                            action.uri = "/action/scene/invokeService";
                            action.sceneId = scene.sceneId;
                            action.des = getString(R.string.execute_scene);
                            actions.add(action);
                        }
                        EventBus.getDefault().post(new ActionAddEvent(actions));
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                })
                .setBackClickListener(this);

        emptyView = rootView.findViewById(R.id.layout_no_data);
        emptyText = rootView.findViewById(R.id.tv_no_data);
        // This screen shares the device screen's layout, so the empty text is replaced with the
        // no-scene message.
        emptyText.setText(R.string.no_scene);

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sceneAdapter = new SceneAdapter();
        recyclerView.setAdapter(sceneAdapter);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScenes();
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View view) {
    }

    /**
     * Reloads whenever a scene-list refresh is announced, so the choices match the current scenes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifySceneListRefreshEvent event) {
        loadScenes();
    }
}
