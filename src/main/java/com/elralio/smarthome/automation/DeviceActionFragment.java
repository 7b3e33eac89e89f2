/*
 * Builds a list of automation actions one device at a time. A pull-to-refresh list shows the
 * devices returned by a filtered query. Tapping one fetches that device's action abilities behind
 * a loading dialog and opens ActionAddDialog, whose confirmed actions are appended to
 * selectedActions and counted in a badge on the title bar. Done posts the accumulated list as one
 * ActionAddEvent and pops the screen, so actions picked for several devices are sent together.
 */
package com.elralio.smarthome.automation;

import com.alibaba.fastjson.JSON;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.AutomationApi;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.automation.view.ActionAddDialog;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceActionFragment extends BaseStackFragment {

    private TitleView titleView;
    private View emptyView;
    private TextView countText;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private DeviceAdapter abilityAdapter;

    /**
     * Grows with each confirmed dialog and is never cleared here, so confirming the same device
     * twice adds its actions twice; this instance is what the Done button posts.
     */
    private ArrayList<ActionBean> selectedActions = new ArrayList<>();

    /**
     * Loads devices with query value 2; both callbacks stop the refresh spinner, and a failure
     * keeps the current rows and only shows the error.
     */
    private void loadDevices() {
        DeviceRepository.getInstance().fetchDevicesByQuery(2, new ResultCallback<DeviceListBean>() {
            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showToast(error);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(DeviceListBean response) {
                showDevices(response.things);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Hands the new list to the adapter, which owns the device data on this screen, then rebinds
     * all rows; data is expected to be non-null.
     */
    private void showDevices(List<Device> data) {
        if(data.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        abilityAdapter.setDevices(data);
        abilityAdapter.notifyDataSetChanged();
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
        loadDevices();
    }

    @Override
    public void initView() {
        this.titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_task))
                .setRightText(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts even when nothing was chosen, in which case the event carries an
                        // empty list.
                        EventBus.getDefault().post(new ActionAddEvent(selectedActions));
                        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
                    }
                })
                .setBackClickListener(this);

        // The count badge is added to the title bar in code as a 20dp square, at the end and
        // vertically centered with a 68dp right margin, using the host activity held in
        // fragmentManager as its context.
        countText = new TextView(fragmentManager);
        countText.setTextSize(2, 14);
        countText.setTextColor(ContextCompat.getColor(fragmentManager, R.color.white));
        countText.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        countText.setGravity(Gravity.CENTER);
        int px = DensityUtil.dpToPx(fragmentManager, 20);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dpToPx(fragmentManager,68);
        titleView.addView(countText, params);

        // INVISIBLE rather than GONE keeps its space reserved until the first confirmation gives
        // it a number.
        countText.setVisibility(View.INVISIBLE);

        emptyView = rootView.findViewById(R.id.layout_no_data);

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        abilityAdapter = new DeviceAdapter(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(final Device device) {
                // The same tag shows the loading dialog here and dismisses it in both callbacks,
                // so a failed fetch does not leave it on screen.
                DialogManager.showLoading(fragmentManager, "get_ability_net");
                AutomationApi.getInstance().getActionAbilities(device.deviceId, 2, new ResultCallback<ActionAbilityListBean>() {
                    @Override
                    public void onFailure(int code, String error) {
                        DialogManager.dismissDialog(fragmentManager, "get_ability_net");
                        ToastUtil.showToast(error);
                    }

                    @Override
                    public void onSuccess(ActionAbilityListBean response) {
                        DialogManager.dismissDialog(fragmentManager, "get_ability_net");
                        showAbilityDialog(device, response);
                    }
                });
            }
        });
        recyclerView.setAdapter(abilityAdapter);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
            }
        });
    }

    /**
     * Each confirmation is logged as JSON, appended to the running selection, and followed by a
     * badge update.
     */
    private void showAbilityDialog(Device device, ActionAbilityListBean actions) {
        ActionAddDialog dialog = new ActionAddDialog(fragmentManager, device, actions);
        dialog.setListener(new ActionAddDialog.OnActionsConfirmListener() {
            @Override
            public void onConfirm(List<ActionBean> actions) {
                Logger2.infoWithTag("添加任务:", JSON.toJSONString(actions));
                selectedActions.addAll(actions);
                updateCount();
            }
        });
        dialog.show();
    }

    /**
     * The badge counts actions, not devices: e.g. confirming 2 actions on one device and 3 on
     * another shows 5.
     */
    private void updateCount() {
        countText.setVisibility(View.VISIBLE);
        countText.setText(String.format(Locale.getDefault(), "%d", selectedActions.size()));
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View view) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
    }

}
