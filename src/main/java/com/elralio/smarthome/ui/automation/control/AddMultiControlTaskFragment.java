/*
 * Shows the sub-devices a multi-control task can be built from, lets the user add tasks for them,
 * and hands the collected tasks back with a gateway id. initData reads the optional gatewayId
 * argument and fetches devices. A successful fetch replaces currentDeviceList and runs
 * deviceFilter, whose publishResults calls loadDevices to switch between the list and the empty
 * view. Tapping a device opens MultiControlTaskAddDialog. Returned tasks are appended to
 * taskBeanList, and a non-empty batch pins gatewayId to that device's parent and re-filters. The
 * Done button posts MultiControlTaskAddEvent with gatewayId and taskBeanList, then backs out
 * through the hosting BaseStackActivity.
 */
package com.elralio.smarthome.ui.automation.control;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.MultiControlTaskAddEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.AddTaskDeviceListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddMultiControlTaskFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView tv_taskCount;
    private View layout_no_data;
    private RecyclerView rv_device_list;
    private AddTaskDeviceListAdapter adapter;
    private PtrLayout ptr_layout;
    /**
     * Grows with every dialog confirmation and is not cleared in this class, so the Done event
     * carries every task added since the fragment was created.
     */
    private final ArrayList<MultiControlTaskBean> taskBeanList = new ArrayList<>();
    /**
     * Null or empty means no gateway restriction. It starts from the "gatewayId" argument and is
     * replaced by the parent of the first device that yields tasks.
     */
    private String gatewayId;
    /**
     * Last fetched device list, kept unfiltered. deviceFilter reads it each time it runs, so
     * changing gatewayId and re-filtering needs no new fetch.
     */
    private final ArrayList<Device> currentDeviceList = new ArrayList<>();


    /**
     * Device type codes allowed in the list. performFiltering matches them exactly against
     * device.type, so any other type, including null, is dropped.
     */
    private static final HashSet<String> SUPPORT_DEVICE = new HashSet<>();

    static {
        SUPPORT_DEVICE.add("SW_ZJ01");
        SUPPORT_DEVICE.add("SW_ZJ02");
        SUPPORT_DEVICE.add("SW_ZJ03");
        SUPPORT_DEVICE.add("SW_ZJ05");
        SUPPORT_DEVICE.add("SW_ZJ06");
        SUPPORT_DEVICE.add("SW_ZJ07");
        SUPPORT_DEVICE.add("SW_ZJ08");
        SUPPORT_DEVICE.add("SW_DS01");
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_task))
                .right(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts even when no task was added, in which case the list is empty and
                        // gatewayId may still be the argument value.
                        EventBus.getDefault().post(new MultiControlTaskAddEvent(gatewayId, taskBeanList));
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .enableBack(this);

        // fragmentManager serves as the Context here because it is the hosting activity, as the
        // cast above shows. The badge is a 20dp square fixed to the title's end, 68dp in.
        tv_taskCount = new TextView(fragmentManager);
        tv_taskCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_taskCount.setTextColor(ContextCompat.getColor(fragmentManager, R.color.white));
        tv_taskCount.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        tv_taskCount.setGravity(Gravity.CENTER);
        int maxHistoryIconSize = DensityUtil.dp2px(fragmentManager, 20);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxHistoryIconSize, maxHistoryIconSize);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dp2px(fragmentManager, 68);
        titleView.addView(tv_taskCount, params);
        // INVISIBLE rather than GONE keeps the badge's space reserved until updateTaskCount first
        // shows it.
        tv_taskCount.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.tabbar).setVisibility(View.GONE);

        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_device_list = rootView.findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AddTaskDeviceListAdapter(new AddTaskDeviceListAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(final Device device) {
                showAddTaskDialog(device);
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
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null){
            gatewayId = bundle.getString("gatewayId");
        }
        getDevicesNet();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {

    }

    private void getDevicesNet() {
        // The result goes through the filter rather than straight to the adapter, so gateway and
        // type rules apply on every refresh.
        DeviceRepository.getInstance().fetchDevicesByType(0, new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // Cleared before the null checks, so a null bean or null things list produces an
                // empty result and shows the no-data view.
                currentDeviceList.clear();
                if (bean != null && bean.things != null) {
                    currentDeviceList.addAll(bean.things);
                }
                // Android's Filter runs performFiltering off the UI thread and delivers
                // publishResults on it. The constraint is ignored, which is why null is passed.
                deviceFilter.filter(null);
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure currentDeviceList and the displayed list stay as they were, and only
                // the refresh spinner is stopped.
                ToastUtil.showToast(msg);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    private void loadDevices(List<Device> deviceList){
        // The list and the empty view swap visibility together. The adapter still gets the empty
        // list, so no rows from a previous fetch remain.
        if (deviceList.size() == 0){
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        }else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
        adapter.setData(deviceList);
        adapter.notifyDataSetChanged();
    }

    private final Filter deviceFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            //过滤
            List<Device> filteredList = new ArrayList<>();

            // A device is kept only if it has a parentThing, its parent matches gatewayId whenever
            // gatewayId is set, and its type is supported. For example, with gatewayId "G1", an
            // SW_ZJ01 device under "G2" is dropped, but with an empty gatewayId it is kept.
            for (Device device : currentDeviceList) {
                if (!TextUtils.isEmpty(device.parentThing)) {
                    if (TextUtils.isEmpty(gatewayId) || TextUtils.equals(gatewayId, device.parentThing)) {
                        if (SUPPORT_DEVICE.contains(device.type)) {
                            filteredList.add(device);
                        }
                    }
                }
            }
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Safe cast, because performFiltering always stores an ArrayList in values.
            ArrayList<Device> devices = (ArrayList<Device>) results.values;
            loadDevices(devices);
        }
    };

    private void showAddTaskDialog(Device device){
        final MultiControlTaskAddDialog dialog = new MultiControlTaskAddDialog(fragmentManager, device);
        dialog.setOnActionAddListener(new MultiControlTaskAddDialog.OnActionAddListener() {
            @Override
            public void onActionAdd(List<MultiControlTaskBean> beanList) {
                // Logs the returned tasks as JSON under the tag "添加任务:" ("add task").
                Logger2.infoWithTag("添加任务:", JSON.toJSONString(beanList));
                // Appended before the size check, so an empty batch changes nothing but still
                // updates and shows the badge.
                taskBeanList.addAll(beanList);
                if (beanList.size() > 0) {
                    // Locks the gateway to the first device that produced tasks. After this,
                    // re-filtering hides devices under any other gateway, so every task in
                    // taskBeanList shares the gatewayId that Done posts.
                    gatewayId = device.parentThing;
                    deviceFilter.filter(null);
                }
                updateTaskCount();
            }
        });
        dialog.show();
    }

    private void updateTaskCount(){
        tv_taskCount.setVisibility(View.VISIBLE);
        // Formats the running total of tasks, not the size of the last batch. For example, batches
        // of 2 and then 3 show "5".
        tv_taskCount.setText(String.format(Locale.getDefault(), "%d", taskBeanList.size()));
    }

}
