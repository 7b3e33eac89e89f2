/*
 * Loads the current user's scenes together with their share info and shows them in a list, or
 * shows an empty-state view when there are none. initData starts the first request, and every
 * ShareUserEvent delivered on the main thread starts another one, so the list refreshes after
 * sharing changes. Each request shows a loading dialog under a fixed tag and dismisses it on both
 * success and failure. setData uses the views and adapter set up in initView, so initView must
 * have run before any response arrives.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.SceneShareInfoBean;
import com.elralio.smarthome.support.api.bean.SceneShareInfoListBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareSceneListFragment extends BaseStackFragment {

    /**
     * This tag pairs each showLoadingDialog call with its dismissDialog call.
     */
    private static final String GET_DATA = "get_data";

    private ShareSceneListAdapter adapter;
    private RecyclerView rv_list;
    private View layout_no_data;

    @Override
    public void initView() {
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        TextView tv_no_data = rootView.findViewById(R.id.tv_no_data);
        // Replaces the layout's default empty-state text with a message specific to scenes.
        tv_no_data.setText("暂无可分享场景");

        rv_list = rootView.findViewById(R.id.rv_device_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new ShareSceneListAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        AutomationApiUnit.getInstance().getScenesWithShareInfo(0,new CommonApiListener<SceneShareInfoListBean>() {
            @Override
            public void onSuccess(SceneShareInfoListBean responseBean) {
                // A null shareList is handled by setData, which shows the empty state. The list is
                // updated before the dialog is dismissed.
                setData(responseBean.shareList);
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // On failure the rows already shown stay unchanged and the server's message is
                // shown as a toast.
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(errorMessage);
            }
        });
    }

    public void setData(List<SceneShareInfoBean> dataList) {
        // The empty branch only switches visibility. The adapter keeps its previous rows, but they
        // are hidden.
        if (dataList == null || dataList.isEmpty()) {
            rv_list.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            adapter.setData(dataList);
            // Required because the adapter's setData does not notify the RecyclerView by itself.
            adapter.notifyDataSetChanged();
            rv_list.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread because getData shows a dialog and the response updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareUserEvent event) {
        // 收到通知后，刷新列表
        getData();
    }

    @Override
    public boolean isEventBusEnabled() {
        // Returns true; the onEvent subscription needs the fragment to be registered with the
        // event bus.
        return true;
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void onClickView(View v) {

    }


    @Override
    public int getLayoutId() {
        // This layout has to provide rv_device_list, layout_no_data and tv_no_data for initView.
        return R.layout.fragment_share_device_list;
    }
}
