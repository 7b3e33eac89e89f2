/*
 * Shows the devices that support batch automation tasks and lets the user pick several of them,
 * then turns one chosen ability into actions for every picked device. The device list comes from
 * the server on start and on pull-to-refresh, and the checked device ids live in selectedMap,
 * which the row clicks, the select-all button and updateSelectedAll all share. The OK button opens
 * the ability picker. When its ActionAbilityAddEvent arrives, onEvent rebuilds actionBeanList from
 * the selected ids, posts it as an ActionAddEvent and pops this fragment off the stack.
 */
package com.elralio.smarthome.ui.automation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.ActionAbilityAddEvent;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.ActionAddDialog;
import com.elralio.smarthome.ui.device.model.ICurtain;
import com.elralio.smarthome.ui.device.model.IPowerSocket;
import com.elralio.smarthome.ui.device.model.IPowerSwitch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddActionTaskBatchFragment extends BaseStackFragment {
    private static final String GET_ABILITY_NET = "get_ability_net";
    private TitleView titleView;
    private ImageView btn_selected_all;
    private View layout_no_data;
    private RecyclerView rv_device_list;
    private PtrLayout ptr_layout;
    private DeviceListAdapter adapter;
    private ArrayList<Device> dataList = new ArrayList<>();
    /**
     * Holds deviceId values, not list positions, so a selection survives a reload of dataList.
     * Select-all is judged by comparing its size with the size of dataList.
     */
    private HashSet<String> selectedMap = new HashSet<>();
    /**
     * Refilled from scratch on each ActionAbilityAddEvent, so actions from an earlier ability
     * choice are never carried into the posted event.
     */
    private ArrayList<ActionBean> actionBeanList = new ArrayList<>();

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_task)).right(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses an ability picker already on the stack, so SINGLETASK brings back that
                // instance instead of creating a second one.
                AddActionTaskBatchAbilityFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddActionTaskBatchAbilityFragment.class);
                if (fragment == null) {
                    fragment = new AddActionTaskBatchAbilityFragment();
                }
                Bundle args = getArguments();
                // The picker gets a copy of this fragment's arguments with isAllPowerSwitch forced
                // to false. If this fragment has no arguments, the picker is started without any.
                if (args != null) {
                    Bundle bundle = new Bundle(args);
                    bundle.putBoolean("isAllPowerSwitch", false);
                    fragment.setArguments(bundle);
                }
                // The ability picker's result comes back as an event, not as a fragment result.
                start(fragment, SINGLETASK);
            }
        }).enableBack(this);
        btn_selected_all = rootView.findViewById(R.id.btn_selected_all);
        btn_selected_all.setOnClickListener(this);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_device_list = rootView.findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DeviceListAdapter();
        rv_device_list.setAdapter(adapter);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDevicesNet();
            }
        });
        // Runs before any data arrives, so the button starts with the hollow icon and the OK text
        // is hidden until a device is selected.
        updateSelectedAll();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getDevicesNet();
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_selected_all) {
            // A list that is empty or only partly selected counts as "not all selected", so a tap
            // selects everything. Only a full selection is cleared. With 5 devices and 3 ids
            // selected, the tap selects all 5. With 5 of 5 selected, it clears them.
            if (dataList.size() == 0 || dataList.size() != selectedMap.size()) {
                //更改到全选
                for (Device device : dataList) {
                    selectedMap.add(device.deviceId);
                }
            } else {
                //更改到未全选
                selectedMap.clear();
            }
            updateSelectedAll();
            // A select-all change can affect every row, so the whole list is rebound rather than a
            // single item.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action_batch;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    private void getDevicesNet() {
        DeviceApiUnit.getInstance().getAutomationSupportBatchDevices(new CommonApiListener<DeviceListBean>() {

            @Override
            public void onSuccess(DeviceListBean bean) {
                loadDevices(bean.things);
                // Both callbacks stop the refresh spinner, so a failed pull-to-refresh does not
                // leave it running.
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
        // An empty result hides the refreshable list and shows the no-data view. Otherwise the
        // list is shown and the no-data view hidden.
        if (deviceList.size() == 0) {
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
        dataList.clear();
        dataList.addAll(deviceList);
        adapter.notifyDataSetChanged();
    }

    private void showAddActionDialog(Device device, ActionAbilityListBean abilityListBean) {
        ActionAddDialog dialog = new ActionAddDialog(fragmentManager, device, abilityListBean);
        dialog.setListener(new ActionAddDialog.OnActionsConfirmListener() {
            @Override
            public void onConfirm(List<ActionBean> actions) {
                Logger2.infoWithTag("添加任务:", JSON.toJSONString(actions));
                actionBeanList.addAll(actions);
            }
        });
        dialog.show();
    }

    private void updateSelectedAll() {
        if (dataList.size() == 0 || dataList.size() != selectedMap.size()) {
            //更改到未全选
            btn_selected_all.setImageResource(R.drawable.shape_circle_hollow_grey);
        } else {
            //更改到全选
            btn_selected_all.setImageResource(R.mipmap.icon_selected_mark);
        }
        // The OK action is visible only while at least one device is selected, so the ability
        // picker cannot be opened with nothing selected.
        if (selectedMap.size() > 0) {
            titleView.getRightText().setVisibility(View.VISIBLE);
        } else {
            titleView.getRightText().setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent deviceEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionAbilityAddEvent event) {
        actionBeanList.clear();
        // Reads the chosen value as an int from the event's args under the event's own identifier.
        // addActionForDevice reuses this one value for every endpoint of every selected device.
        int actionValue = event.args.getIntValue(event.identifier);
        Iterator<String> iterator = selectedMap.iterator();
        while (iterator.hasNext()) {
            String deviceId = iterator.next();
            addActionForDevice(deviceId, event, actionValue);
        }
        // Posted only after all selected devices have been expanded into actions. Navigating back
        // right afterwards returns to the screen that consumes the ActionAddEvent.
        EventBus.getDefault().post(new ActionAddEvent(actionBeanList));
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    /**
     * Appends one or more ActionBeans for a single device to actionBeanList. A device missing from
     * the application's device cache adds nothing. The device's model class picks the branch:
     * switches and sockets, curtains, or a single generic action.
     */
    public void addActionForDevice(String deviceId, ActionAbilityAddEvent event, int actionValue) {
        Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            return;
        }
        JSONObject args = event.args;
        String des = event.description;
        // A type with no model class skips both special branches and falls through to the generic
        // action at the end.
        Class c = DeviceInfoMap.getModelClassByType(device.type);
        if (c != null) {
            if (IPowerSwitch.class.isAssignableFrom(c) || IPowerSocket.class.isAssignableFrom(c)) {
                try {
                    // Reads the public endpoint_number field of the model class by reflection. If
                    // the field is missing or cannot be accessed, the exception is printed, no
                    // actions are added for this device and the method returns.
                    int endPointNumber = c.getField("endpoint_number").getInt("endpoint_number");
                    // One action per endpoint, numbered from 1. For a 3-endpoint switch with
                    // actionValue 1, this yields identifiers powerSwitch_1 to powerSwitch_3, each
                    // with args such as {"PowerSwitch_2":"2"} holding the value as a string.
                    for (int i = 1; i <= endPointNumber; i++) {
                        String identifier = "powerSwitch" + "_" + i;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("PowerSwitch" + "_" + i, String.valueOf(actionValue));
                        // The label depends on actionValue: 1 and 2 each have their own text, and
                        // any other value uses the third text.
                        String description = "开关" + i + ":" + (actionValue == 1 ? "打开" : (actionValue == 2 ? "切换" : "关闭"));
                        ActionBean actionBean = new ActionBean();
                        actionBean.uri = event.uri;
                        actionBean.identifier = identifier;
                        actionBean.thingId = deviceId;
                        actionBean.args = jsonObject;
                        actionBean.des = description;
                        actionBeanList.add(actionBean);
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Returning here keeps the generic action below from also being added for a device
                // that was already expanded per endpoint.
                return;
            } else if (ICurtain.class.isAssignableFrom(c)) {
                try {
                    int endPointNumber = c.getField("endpoint_number").getInt("endpoint_number");
                    for (int i = 1; i <= endPointNumber; i++) {
                        JSONObject jsonObject = new JSONObject();
                        String description = actionValue == 1 ? "打开" : (actionValue == 2 ? "暂停" : "关闭");
                        // A single-endpoint curtain uses the plain OperationMode key with an
                        // unprefixed label. With 2 endpoints, keys become OperationMode_1 and
                        // OperationMode_2 and each label gets a numbered prefix. Every curtain
                        // action uses the identifier "set".
                        if (endPointNumber > 1) {
                            jsonObject.put("OperationMode" + "_" + i, String.valueOf(actionValue));
                            description = "窗帘" + i + ":" + description;
                        } else {
                            jsonObject.put("OperationMode", String.valueOf(actionValue));
                        }

                        ActionBean actionBean = new ActionBean();
                        actionBean.uri = event.uri;
                        actionBean.identifier = "set";
                        actionBean.thingId = deviceId;
                        actionBean.args = jsonObject;
                        actionBean.des = description;
                        actionBeanList.add(actionBean);
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Generic case: a single action that passes the event's args and description through
        // unchanged, under the fixed identifier powerSwitch.
        ActionBean actionBean = new ActionBean();
        actionBean.uri = event.uri;
        actionBean.identifier = "powerSwitch";
        actionBean.thingId = deviceId;
        actionBean.args = args;
        actionBean.des = des;
        actionBeanList.add(actionBean);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public View item_content;
        public ImageView btn_operate;
        public TextView tv_name;
        public TextView tv_status;
        public TextView tv_area;
        public ImageView iv_icon;

        DeviceViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_area = itemView.findViewById(R.id.tv_area);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            btn_operate = itemView.findViewById(R.id.btn_operate);
            // The shared row layout hides its status area by default, so it is forced visible here
            // for the online indicator.
            itemView.findViewById(R.id.layout_status).setVisibility(View.VISIBLE);
        }
    }

    class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail_device, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            holder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read from the tag that onBindViewHolder stores on
                    // item_content, because this listener is created once per holder and reused
                    // across rows.
                    int position = (int) v.getTag();
                    Device device = dataList.get(position);
                    //选中或者未选中
                    if (selectedMap.contains(device.deviceId)) {
                        selectedMap.remove(device.deviceId);
                    } else {
                        selectedMap.add(device.deviceId);
                    }
                    // Refreshes only the tapped row's check mark, then re-evaluates the select-all
                    // icon and the visibility of the OK text.
                    notifyItemChanged(position);
                    updateSelectedAll();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            Device device = dataList.get(position);
            // Rewritten on every bind so the click listener always resolves the row currently
            // shown by this recycled holder.
            holder.item_content.setTag(position);
            holder.tv_name.setText(device.getAlias());
            setOnlineStatus(device, holder.tv_status);
            holder.tv_area.setText(device.getAreaName());
            holder.iv_icon.setImageResource(DeviceInfoMap.getIconByType(device.type));

            if (selectedMap.contains(device.deviceId)) {
                holder.btn_operate.setImageResource(R.mipmap.icon_selected_mark);
            } else {
                holder.btn_operate.setImageResource(R.drawable.shape_circle_hollow_grey);
            }
        }

        private void setOnlineStatus(Device device, TextView tv_status) {
            // The status line appears only for device types that DeviceInfoMap marks as showing
            // status. Online devices use the primary color and offline ones a light text color.
            if (DeviceInfoMap.getShowStatusInDeviceList(device.type)) {
                tv_status.setVisibility(View.VISIBLE);
                if (device.isOnLine()) {
                    tv_status.setText(R.string.online);
                    tv_status.setTextColor(ContextCompat.getColor(tv_status.getContext(), R.color.colorPrimary));
                } else {
                    tv_status.setText(R.string.offline);
                    tv_status.setTextColor(ContextCompat.getColor(tv_status.getContext(), R.color.text_normal_light));
                }
            } else {
                tv_status.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
