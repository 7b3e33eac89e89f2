/*
 * Collects automation trigger conditions from two tabs and hands them back in one batch. The
 * device tab lists devices from the repository. Tapping a device loads its trigger abilities
 * behind a loading dialog and opens TriggerAddDialog, and the confirmed triggers are appended. The
 * other tab lists TriggerTypes entries; tapping one opens that entry's trigger fragment, and each
 * trigger it creates is appended too. Every addition updates a count badge in the title bar, and
 * the done button posts the collected list in a TriggerAddEvent and leaves the page.
 */
package com.elralio.smarthome.automation;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.automation.trigger.weather.BaseTriggerFragment;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.TriggerAddEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.bottombar.TextTabBar;
import com.elralio.smarthome.support.view.bottombar.TabItem3;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.view.TriggerAddDialog;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.alibaba.fastjson.JSON;

/**
 * 联动任务 - 创建条件触发任务 - 添加触发条件
 * 1. 添加设备触发条件
 * 2. 添加其它触发条件
 */
public class AddTriggerFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView countView;
    private PtrLayout refreshLayout;
    private RecyclerView deviceList, otherList;
    private TextTabBar tabBar;
    private View deviceLayout, otherLayout, noDataLayout;

    private DeviceAdapter deviceAdapter;
    private ActionSourceAdapter otherAdapter;

    /**
     * Both tabs share this list, and this class only appends to it. It keeps the order in which
     * triggers were added and does not drop duplicates, and this same list instance is posted when
     * done is pressed.
     */
    private ArrayList<TriggerBean> selectedTriggers = new ArrayList<>();

    private void loadDevices() {
        // Requests devices with the fixed argument 0. Both callbacks stop the refresh spinner and
        // use views and the adapter assigned in initView, so those must exist before the response
        // arrives.
        DeviceRepository.getInstance().fetchDevicesByQuery(0, new ResultCallback<DeviceListBean>() {
            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showToast(message);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(DeviceListBean bean) {
                showDevices(bean.things);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showDevices(List<Device> devices) {
        // An empty list swaps the list area for the no-data layout; a non-empty one restores it.
        if (devices.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
        // setDevices copies and sorts but does not notify, so this explicit notifyDataSetChanged
        // is what redraws the list.
        deviceAdapter.setDevices(devices);
        deviceAdapter.notifyDataSetChanged();
    }

    private void showTriggerDialog(final Device device, TriggerAbilityListBean abilities) {
        TriggerAddDialog dialog = new TriggerAddDialog(fragmentManager, device, abilities);
        dialog.setListener(new TriggerAddDialog.OnTriggersConfirmListener() {
            @Override
            public void onConfirm(List<TriggerBean> triggers) {
                Logger2.infoWithTag("添加条件:", JSON.toJSONString(triggers));
                // Confirmed triggers are added to earlier selections rather than replacing them,
                // so confirming two devices' dialogs gives the triggers of both.
                selectedTriggers.addAll(triggers);
                updateCount();
            }
        });
        dialog.show();
    }

    private void updateCount() {
        // The badge starts invisible and is shown on the first addition; after 3 triggers have
        // been added it reads "3".
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.format(Locale.getDefault(), "%d", selectedTriggers.size()));
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_trigger;
    }

    @Override
    public void initData(Bundle args) {
        // Devices load as soon as the page's data is initialised, and pulling to refresh repeats
        // the same request.
        loadDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView
                .setTitle(getString(R.string.add_trigger))
                .setRightButton(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is posted even when it is empty, and then the page closes
                        // through the activity's back handling.
                        EventBus.getDefault().post(new TriggerAddEvent(selectedTriggers));
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .enableBack(this);

        // 标题栏右侧显示已添加条件数量的角标
        countView = new TextView(fragmentManager);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countView.setTextColor(ContextCompat.getColor(fragmentManager, R.color.white));
        countView.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        countView.setGravity(Gravity.CENTER);
        // The badge is a 20dp square, aligned to the end and centred vertically, with a 68dp right
        // margin inside the title view. It stays invisible until updateCount runs.
        int size = DensityUtil.dpToPx(fragmentManager, 20);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dpToPx(fragmentManager, 68);
        titleView.addView(countView, params);
        countView.setVisibility(View.INVISIBLE);

        deviceLayout = rootView.findViewById(R.id.layout_device);
        otherLayout = rootView.findViewById(R.id.layout_other);
        tabBar = (TextTabBar) rootView.findViewById(R.id.tabbar);
        tabBar.addItem(new TabItem3(fragmentManager, getString(R.string.device)))
                .addItem(new TabItem3(fragmentManager, getString(R.string.weather)));
        tabBar.setOnTabSelectedListener(new TextTabBar.TabSelectedListener() {
            @Override
            public void onTabSelected(int index, int prev) {
                // Tab 0 shows the device list; any other index, here the weather tab, shows the
                // other-source list.
                if (index == 0) {
                    deviceLayout.setVisibility(View.VISIBLE);
                    otherLayout.setVisibility(View.GONE);
                } else {
                    deviceLayout.setVisibility(View.GONE);
                    otherLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselected(int index) {
            }

            @Override
            public void onTabUnselected(int index) {
            }
        });

        noDataLayout = rootView.findViewById(R.id.layout_no_data);
        deviceList = (RecyclerView) rootView.findViewById(R.id.rv_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(fragmentManager));
        deviceAdapter = new DeviceAdapter(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(Device device) {
                // The loading dialog is dismissed by this same tag string, which both callbacks do
                // before reacting.
                DialogManager.showLoading(fragmentManager, "get_ablity_net");
                // Abilities are fetched for the tapped device with the fixed argument 0. On
                // failure only a toast is shown and nothing is added.
                AutomationApi.getInstance().getTriggerAbilities(device.deviceId, 0, new ResultCallback<TriggerAbilityListBean>() {
                    @Override
                    public void onFailure(int code, String message) {
                        DialogManager.dismissDialog(fragmentManager, "get_ablity_net");
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(TriggerAbilityListBean bean) {
                        DialogManager.dismissDialog(fragmentManager, "get_ablity_net");
                        showTriggerDialog(device, bean);
                    }
                });
            }
        });
        deviceList.setAdapter(deviceAdapter);

        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
            }
        });

        otherList = (RecyclerView) rootView.findViewById(R.id.rv_other_list);
        otherList.setLayoutManager(new LinearLayoutManager(fragmentManager));
        otherAdapter = new ActionSourceAdapter(new ActionSourceAdapter.OnActionSourceClickListener() {
            @Override
            public void onActionSourceClick(Object[] actionType) {
                // Index 3 of a TriggerTypes entry holds the fragment class; a tap on an entry with
                // null there is ignored.
                Class fragmentClass = (Class) actionType[3];
                if (fragmentClass != null) {
                    try {
                        // The fragment class needs an accessible no-argument constructor. A
                        // reflection failure is only printed, and no page opens.
                        BaseTriggerFragment fragment = (BaseTriggerFragment) fragmentClass.newInstance();
                        fragment.setListener(new BaseTriggerFragment.TriggerListener() {
                            // Updates from the opened page are ignored here; only newly created
                            // triggers reach the list.
                            @Override
                            public void onTriggerUpdated(TriggerBean trigger) {

                            }

                            @Override
                            public void onTriggerCreated(TriggerBean trigger) {
                                Logger2.infoWithTag("添加条件:", JSON.toJSONString(trigger));
                                selectedTriggers.add(trigger);
                                updateCount();
                            }
                        });
                        // The page is opened for a result with request code 2, but the triggers
                        // themselves come back through the listener set above.
                        startForResult(fragment, 2);
                    } catch (IllegalAccessException | java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        otherList.setAdapter(otherAdapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
    }

}
