/*
 * Lets the user collect automation trigger conditions from two tabs and hands them back in one
 * event. The device tab loads supported devices from the server. Tapping a device fetches its
 * trigger abilities and opens a TriggerAddDialog, while the other tab opens a fragment created
 * from the class stored in the tapped row. Both paths append to actionBeanList and refresh a count
 * badge in the title bar. Tapping done posts a TriggerAddEvent carrying that list and then closes
 * the page.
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
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.TriggerAddEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.TabItem3;
import com.elralio.smarthome.support.view.bottombar.TextTabBar;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.ui.automation.other.AbstractTriggerOtherFragment;
import com.elralio.smarthome.ui.automation.view.TriggerAddDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 触发器，添加条件
 */

public class AddTriggerTaskFragment extends BaseStackFragment {

    /**
     * Tag that pairs showing and dismissing the loading dialog during the ability request, so both
     * calls refer to the same dialog.
     */
    private static final String GET_ABILITY_NET = "get_ablity_net";

    private TitleView titleView;

    private TextTabBar textTabBar;

    private AddTaskDeviceListAdapter adapter;

    private PtrLayout ptr_layout;

    private View layout_device;
    private RecyclerView rv_device_list;
    private View layout_no_data;

    private View layout_other;
    private RecyclerView rv_other_list;
    private AddTaskOtherListAdapter otherAdapter;

    private TextView tv_taskCount;
    /**
     * Conditions gathered on this page in the order added, with duplicates kept. This code only
     * appends to it, and the same list object is passed to TriggerAddEvent.
     */
    private ArrayList<TriggerBean> actionBeanList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public void initView() {
        // title
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_trigger))
                .right(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts even when no condition was added, in which case the event carries
                        // an empty list.
                        EventBus.getDefault().post(new TriggerAddEvent(actionBeanList));
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                }).enableBack(this);

        // fragmentManager serves as the Context here and is cast to BaseStackActivity above, so it
        // is the host activity. The badge is a 20dp square at the right end of the title bar, 68dp
        // from its right edge. It stays INVISIBLE, still holding its space, until the first
        // condition is added.
        tv_taskCount = new TextView(fragmentManager);
        tv_taskCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_taskCount.setTextColor(ContextCompat.getColor(fragmentManager, R.color.white));
        tv_taskCount.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        tv_taskCount.setGravity(Gravity.CENTER);
        int size = DensityUtil.dp2px(fragmentManager, 20);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DensityUtil.dp2px(fragmentManager, 68);
        titleView.addView(tv_taskCount, layoutParams);
        tv_taskCount.setVisibility(View.INVISIBLE);

        layout_device = rootView.findViewById(R.id.layout_device);
        layout_other = rootView.findViewById(R.id.layout_other);
        // 选项卡
        textTabBar = rootView.findViewById(R.id.tabbar);
        textTabBar.addItem(new TabItem3(fragmentManager, getString(R.string.device)))
                .addItem(new TabItem3(fragmentManager, getString(R.string.weather)));
        textTabBar.setOnTabSelectedListener(new TextTabBar.OnTabSelectedListener() {
            // Position 0 is the device tab and any other position shows the other-triggers list,
            // so exactly one of the two layouts is visible.
            @Override
            public void onTabSelected(int position, int prePosition) {
                // 设备列表
                if (position == 0) {
                    layout_device.setVisibility(View.VISIBLE);
                    layout_other.setVisibility(View.GONE);
                } else {
                    layout_device.setVisibility(View.GONE);
                    layout_other.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // 设备列表
        layout_no_data = rootView.findViewById(R.id.layout_no_data);

        rv_device_list = rootView.findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new AddTaskDeviceListAdapter(new AddTaskDeviceListAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(final Device device) {
                DialogUtil.showLoadingDialog(fragmentManager, GET_ABILITY_NET);
                // Both callbacks dismiss the loading dialog first, so it closes whichever way the
                // request ends, before the dialog or the error toast appears.
                AutomationApiUnit.getInstance().getDeviceTriggerAbility(device.deviceId, 0, new CommonApiListener<TriggerAbilityListBean>() {
                    @Override
                    public void onSuccess(TriggerAbilityListBean bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                        showAddActionDialog(device, bean);
                    }

                    @Override
                    public void onFail(int code, String err) {
                        DialogUtil.dismissDialog(fragmentManager, GET_ABILITY_NET);
                        ToastUtil.showToast(err);
                    }
                });
            }
        });
        rv_device_list.setAdapter(adapter);

        // 下拉刷新
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        // Pull-to-refresh repeats the request made in initData; the spinner is stopped in both the
        // success and failure callbacks.
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDevicesNet();
            }
        });

        rv_other_list = rootView.findViewById(R.id.rv_other_list);
        rv_other_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        otherAdapter = new AddTaskOtherListAdapter(new AddTaskOtherListAdapter.OnItemSelectedListener() {
            @Override
            public void onDeviceSelected(Object[] data) {
                // Element 3 of the row must be a Class for an AbstractTriggerOtherFragment
                // subclass. A null entry makes the tap do nothing.
                Class clazz = (Class) data[3];
                if (clazz != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor. If it fails,
                        // the exception is only printed and no page opens.
                        AbstractTriggerOtherFragment fragment = (AbstractTriggerOtherFragment) clazz.newInstance();
                        fragment.setOnTriggerEditListener(new AbstractTriggerOtherFragment.OnTriggerEditListener() {
                            @Override
                            public void onTriggerAdd(TriggerBean bean) {
                                Logger2.infoWithTag("添加条件:", JSON.toJSONString(bean));
                                // Only additions are handled here; the edit and delete callbacks
                                // are empty on this page.
                                actionBeanList.add(bean);
                                updateTaskCount();
                            }

                            @Override
                            public void onTriggerEdit(TriggerBean bean) {

                            }

                            @Override
                            public void onTriggerDelete(TriggerBean bean) {

                            }
                        });
                        start(fragment, SINGLETASK);
                    } catch (IllegalAccessException | java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rv_other_list.setAdapter(otherAdapter);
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
        DeviceApiUnit.getInstance().getAutomationSupportDevices(0, new CommonApiListener<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // On success the device rows are replaced before the refresh spinner stops. On
                // failure the existing rows stay and the error text is shown as a toast.
                loadDevices(bean.things);
                ptr_layout.setRefreshing(false);
            }

            @Override
            public void onFail(int code, String err) {
                ToastUtil.showToast(err);
                ptr_layout.setRefreshing(false);
            }
        });
    }

    private void loadDevices(List<Device> deviceList) {
        // An empty list hides the whole refresh layout and shows only the no-data view, and a
        // non-empty list does the reverse. The list is passed to the adapter in both cases, so an
        // empty result also clears old rows.
        if (deviceList.size() == 0) {
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
        adapter.setData(deviceList);
        // setData does not notify, so this call is what makes the RecyclerView redraw.
        adapter.notifyDataSetChanged();
    }

    private void showAddActionDialog(Device device, TriggerAbilityListBean abilityListBean) {
        TriggerAddDialog dialog = new TriggerAddDialog(fragmentManager, device, abilityListBean);
        dialog.setListener(new TriggerAddDialog.OnTriggersConfirmListener() {
            @Override
            public void onConfirm(List<TriggerBean> list) {
                Logger2.infoWithTag("添加条件:", JSON.toJSONString(list));
                // Every confirmed condition from the dialog is appended as one batch.
                actionBeanList.addAll(list);
                updateTaskCount();
            }
        });
        dialog.show();
    }

    private void updateTaskCount() {
        tv_taskCount.setVisibility(View.VISIBLE);
        // Shows the running total, not the size of the latest batch: adding 2 from a dialog and
        // then 1 from another page shows 3. The default locale decides which digit characters
        // appear.
        tv_taskCount.setText(String.format(Locale.getDefault(), "%d", actionBeanList.size()));
    }


    /**
     * Receives DeviceEvent on the main thread but takes no action with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {

    }

}
