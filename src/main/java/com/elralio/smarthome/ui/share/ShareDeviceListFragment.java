/*
 * Shows the scenes available for sharing as a list, fetched from AutomationApi while a loading
 * dialog is on screen. A successful response goes to showSceneList, which either fills the
 * SceneShareAdapter or swaps in the empty-state view. A failure only dismisses the dialog and
 * toasts the server message. The list is fetched once in initData and again whenever a
 * ShareUserEvent is posted, whatever its action.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.SceneShareInfoBean;
import com.elralio.smarthome.support.api.bean.SceneShareInfoListBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDeviceListFragment extends BaseStackFragment {

    private RecyclerView recyclerView;
    private View emptyView;

    private SceneShareAdapter adapter;

    /**
     * The dialog tag "get_data" must match the one passed to dismissDialog in both callbacks,
     * otherwise the loading dialog stays on screen.
     */
    private void loadData() {
        DialogManager.showLoading(fragmentManager, "get_data");
        AutomationApi.getInstance().getSceneShareList(0, new ResultCallback<SceneShareInfoListBean>() {
            @Override
            public void onSuccess(SceneShareInfoListBean data) {
                // The list is bound before the dialog is dismissed; a null shareList takes the
                // empty-state branch in showSceneList.
                showSceneList(data.shareList);
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Uses recyclerView, emptyView and adapter, so initView must have run first. Afterwards
     * exactly one of the list and the empty view is visible. A null or empty list leaves the
     * adapter's previous data untouched and only hides it.
     */
    public void showSceneList(List<SceneShareInfoBean> list) {
        if (null == list || list.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.setScenes(list);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_device_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareUserEvent shareUserEvent) {
        loadData();
    }

    @Override
    public void initView() {
        emptyView = rootView.findViewById(R.id.layout_no_data);
        ((TextView) rootView.findViewById(R.id.tv_no_data)).setText("暂无可分享场景");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_device_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SceneShareAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
    }
}
