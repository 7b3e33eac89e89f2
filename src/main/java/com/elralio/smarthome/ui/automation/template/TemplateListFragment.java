/*
 * Loads the list of scene templates from the server, first in initData and again on each
 * pull-to-refresh, and hands it to a TemplateListAdapter. Tapping a template starts
 * TemplateActivity with that TemplateBean as the "templateBean" extra. Both outcomes of a request
 * stop the refresh indicator.
 */
package com.elralio.smarthome.ui.automation.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.bean.automation.TemplateBean;
import com.elralio.smarthome.support.api.bean.automation.TemplateListBean;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;

import java.util.List;

public class TemplateListFragment extends BaseStackFragment {

    private TemplateListAdapter adapter;

    private RecyclerView rv_list;
    private PtrLayout ptr_layout;

    @Override
    public void initView() {
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TemplateListAdapter(new TemplateListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, TemplateBean automationBean) {
                // fragmentManager is the Context for the Intent. The bean goes in as a
                // Serializable under "templateBean", the same key SceneTemplateFragment reads from
                // its arguments.
                startActivity(new Intent(fragmentManager, TemplateActivity.class).putExtra("templateBean", automationBean));
            }
        });
        rv_list.setAdapter(adapter);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull fires a new request.
                getDataNet();
            }
        });
        ptr_layout.disableWhenHorizontalMove(true);
    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The first load runs without the pull indicator or a loading dialog.
        getDataNet();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene;
    }

    @Override
    public void onClickView(View v) {
    }

    /**
     * adapter.setData does not notify, so the list is redrawn here.
     */
    private void setData(List<TemplateBean> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    private void getDataNet() {
        AutomationApiUnit.getInstance().getTemplateList(-1, new CommonApiListener<TemplateListBean>() {
            @Override
            public void onSuccess(TemplateListBean rsp) {
                // A null scenes list leaves the previous templates on screen. The indicator is
                // stopped either way.
                setData(rsp.scenes);
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int code, String des) {
                // A failed request keeps the current list and shows the server's description.
                ToastUtil.showToast(des);
                ptr_layout.setRefreshing(false);
            }
        });
    }
}
