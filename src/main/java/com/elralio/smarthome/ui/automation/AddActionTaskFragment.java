/*
 * Lists the devices that can run automation actions and builds a set of actions one device at a
 * time. Tapping a device fetches its action abilities behind a loading dialog and opens an
 * ActionAddDialog for them. Each confirmed batch is appended to actionBeanList, and a counter
 * badge in the title bar shows how many actions have been collected. The Done action posts the
 * whole list in an ActionAddEvent and pops this fragment.
 */
package com.elralio.smarthome.ui.automation;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.AutomationApiUnit;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.automation.view.ActionAddDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddActionTaskFragment extends BaseStackFragment {
    private static final String GET_ABILITY_NET = "get_ability_net";
    private TitleView titleView;
    private View layout_no_data;
    private RecyclerView rv_device_list;
    private PtrLayout ptr_layout;
    private AddTaskDeviceListAdapter adapter;
    private TextView tv_taskCount;
    /**
     * Grows across several devices and dialogs and is never cleared here, so Done posts everything
     * confirmed since the fragment was created, or an empty list if nothing was confirmed.
     */
    private ArrayList<ActionBean> actionBeanList = new ArrayList<>();

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_task)).right(getString(R.string.done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //任务通过事件交给上一级fragment
                EventBus.getDefault().post(new ActionAddEvent(actionBeanList));
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        }).enableBack(this);

        // fragmentManager is used as the Context for building views. The badge is a 20dp square
        // pinned to the end of the title bar with a 68dp right margin.
        tv_taskCount = new TextView(fragmentManager);
        tv_taskCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_taskCount.setTextColor(ContextCompat.getColor(fragmentManager, R.color.white));
        tv_taskCount.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        tv_taskCount.setGravity(Gravity.CENTER);
        int wh = DensityUtil.dp2px(fragmentManager, 20);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        params.rightMargin = DensityUtil.dp2px(fragmentManager, 68);
        titleView.addView(tv_taskCount, params);
        // INVISIBLE rather than GONE keeps its space reserved. It becomes visible only after the
        // first confirmed batch.
        tv_taskCount.setVisibility(View.INVISIBLE);

        // The shared layout's tab bar is not used on this screen.
        rootView.findViewById(R.id.tabbar).setVisibility(View.GONE);

        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_device_list = rootView.findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AddTaskDeviceListAdapter(new AddTaskDeviceListAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(final Device device) {
                //拉取设备具有执行能力的setter方法
                DialogUtil.showLoadingDialog(fragmentManager, GET_ABILITY_NET);
                // The loading dialog is tagged with GET_ABILITY_NET, and both callbacks dismiss it
                // by that tag before showing a dialog or a toast. The value 2 is the same one
                // passed to getAutomationSupportDevices.
                AutomationApiUnit.getInstance().getDeviceActionAbility(device.deviceId, 2, new CommonApiListener<ActionAbilityListBean>() {
                    @Override
                    public void onSuccess(ActionAbilityListBean bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                        showAddActionDialog(device, bean);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                        ToastUtil.showToast(msg);
                    }
                });
            }
        });
        rv_device_list.setAdapter(adapter);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDevicesNet();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getDevicesNet();
    }

    private void getDevicesNet() {
        // The list is replaced on each success. Both outcomes stop the pull-to-refresh spinner.
        DeviceApiUnit.getInstance().getAutomationSupportDevices(2, new CommonApiListener<DeviceListBean>() {

            @Override
            public void onSuccess(DeviceListBean bean) {
                loadDevices(bean.things);
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(msg);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    private void loadDevices(List<Device> deviceList) {
        // An empty result hides the list container and shows the no-data view instead.
        if (deviceList.size() == 0) {
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
        adapter.setData(deviceList);
        adapter.notifyDataSetChanged();
    }

    private void showAddActionDialog(Device device, ActionAbilityListBean abilityListBean) {
        ActionAddDialog dialog = new ActionAddDialog(fragmentManager, device, abilityListBean);
        dialog.setListener(new ActionAddDialog.OnActionsConfirmListener() {
            @Override
            public void onConfirm(List<ActionBean> actions) {
                Logger2.infoWithTag("添加任务:", JSON.toJSONString(actions));
                // Actions from each confirmation are appended to earlier ones, and the badge is
                // updated right away.
                actionBeanList.addAll(actions);
                updateTaskCount();
            }
        });
        dialog.show();
    }

    private void updateTaskCount() {
        tv_taskCount.setVisibility(View.VISIBLE);
        // Shows the running total of collected actions, for example "3" after confirming one
        // action on each of three devices.
        tv_taskCount.setText(String.format(Locale.getDefault(), "%d", actionBeanList.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {

    }
}
