/*
 * Lets the user pick several home devices and turn one power operation into automation actions for
 * all of them at once. Devices load into a pull-to-refresh list, each row toggles its device id in
 * a shared selection set, and a select-all button fills or empties that set. Pressing OK opens
 * PowerSwitchActionFragment to choose the operation. That screen posts an ActionAbilityAddEvent,
 * which this fragment receives on the main thread, expands per selected device into ActionBean
 * entries, posts as one ActionAddEvent, and then leaves this screen.
 */
package com.elralio.smarthome.automation;

import com.alibaba.fastjson.JSONObject;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.automation.ActionAbilityAddEvent;
import com.elralio.smarthome.support.event.automation.ActionAddEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.model.ICurtain;
import com.elralio.smarthome.ui.device.model.IPowerSocket;
import com.elralio.smarthome.ui.device.model.IPowerSwitch;
import com.xinqihome.smarthome.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatchDeviceActionFragment extends BaseStackFragment {

    private TitleView titleView;
    private View emptyView;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private SelectDeviceAdapter deviceAdapter;
    private ImageView selectAllButton;

    /**
     * Backing list for the adapter, indexed by adapter position; each successful load replaces its
     * contents in place rather than swapping the instance.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * Ids of checked devices; as a set, repeated adds are ignored, and showDevices does not touch
     * it, so a reload keeps whatever ids were already in it.
     */
    private HashSet<String> selectedDeviceIds = new HashSet<>();

    /**
     * Actions built for the latest ActionAbilityAddEvent; it is cleared when each such event
     * starts, and this same list instance is handed to the posted ActionAddEvent.
     */
    private ArrayList<ActionBean> actions = new ArrayList<>();

    /**
     * Fetches the home's devices; both callbacks stop the refresh spinner so a pull-to-refresh
     * always ends, and a failure leaves the current rows unchanged and only shows the error text.
     */
    private void loadDevices() {
        DeviceRepository.getInstance().fetchHomeDevices(new ResultCallback<DeviceListBean>() {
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
     * Swaps the list and the empty view by whether data has items, then refills devices in place
     * so the adapter, which reads devices directly, sees the new rows; data is expected to be
     * non-null, and an empty list clears all rows.
     */
    private void showDevices(List<Device> data) {
        if(data.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        devices.clear();
        devices.addAll(data);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_automation_add_action_batch;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadDevices();
    }

    @Override
    public void initView() {
        this.titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_task))
                .setRightText(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses a PowerSwitchActionFragment already held by the host activity if
                        // there is one, otherwise creates a new one.
                        PowerSwitchActionFragment fragment = ((BaseStackActivity)fragmentManager).findFragment(PowerSwitchActionFragment.class);
                        if(fragment == null){
                            fragment = new PowerSwitchActionFragment();
                        }
                        // The arguments are copied so the flag added here does not alter this
                        // fragment's own bundle; false makes the next screen offer only open and
                        // close, and with no arguments nothing is set and the next screen also
                        // defaults to false.
                        Bundle bundle = getArguments();
                        if(bundle != null) {
                            bundle = new Bundle(bundle);
                            bundle.putBoolean("isAllPowerSwitch", false);
                            fragment.setArguments(bundle);
                        }
                        // The chosen operation returns through the ActionAbilityAddEvent handled
                        // in onEvent below.
                        startForResult(fragment, 2);
                    }
                })
                .setBackClickListener(this);
        this.selectAllButton = rootView.findViewById(R.id.btn_selected_all);
        selectAllButton.setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.layout_no_data);

        recyclerView = rootView.findViewById(R.id.rv_device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceAdapter = new SelectDeviceAdapter();
        recyclerView.setAdapter(deviceAdapter);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
            }
        });

        // Runs while devices is still empty, so the select-all icon starts hollow and the OK text
        // starts hidden until something is selected.
        refreshSelectionState();
    }

    /**
     * Select-all counts as checked only when the list is non-empty and the selection size equals
     * the device count, e.g. 3 devices with 3 selected ids shows the mark and 3 with 2 shows the
     * hollow circle; the OK text is visible only while at least one id is selected.
     */
    private void refreshSelectionState() {
        if(devices.size() == 0 || devices.size() != selectedDeviceIds.size()) {
            selectAllButton.setImageResource(R.drawable.shape_circle_hollow_grey);
        } else {
            selectAllButton.setImageResource(R.mipmap.icon_selected_mark);
        }
        if(selectedDeviceIds.size() > 0) {
            titleView.getRightText().setVisibility(View.VISIBLE);
        } else {
            titleView.getRightText().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View view) {
        // Toggles: if the counts differ, every current device id is added (ids already present are
        // ignored by the set), and if they already match the whole selection is cleared; all rows
        // are rebound because any of them may have changed.
        if(view == selectAllButton) {
            if(devices.size() == 0 || devices.size() != selectedDeviceIds.size()) {
                for(Device device : devices) {
                    selectedDeviceIds.add(device.deviceId);
                }
            } else {
                selectedDeviceIds.clear();
            }
            refreshSelectionState();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds no data of its own and binds from the fragment's devices and selectedDeviceIds, so any
     * change to either must be followed by a notify call.
     */
    class SelectDeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            Device device = devices.get(position);

            // Stores the bound position on the row so the single click listener made per holder
            // reads the row's current position after the view is recycled.
            holder.itemContent.setTag(position);
            holder.nameText.setText(device.getAlias());
            updateStatus(device, holder.statusText);

            holder.areaText.setText(device.getAreaName());
            holder.iconView.setImageResource(DeviceInfoMap.getIconByType(device.type));

            // The check icon reflects set membership by device id, not by position, so it stays
            // correct after the list reloads in a new order.
            boolean isSelected = selectedDeviceIds.contains(device.deviceId);
            holder.operateButton.setImageResource(isSelected ? R.mipmap.icon_selected_mark : R.drawable.shape_circle_hollow_grey);
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_detail_device, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            // A tap flips the device's membership in the selection, rebinds only that row, then
            // updates the select-all icon and the OK visibility.
            holder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Device device = devices.get(position);
                    if(selectedDeviceIds.contains(device.deviceId)) {
                        selectedDeviceIds.remove(device.deviceId);
                    } else {
                        selectedDeviceIds.add(device.deviceId);
                    }
                    notifyItemChanged(position);
                    refreshSelectionState();
                }
            });
            return holder;
        }

        /**
         * Status is shown only for types DeviceInfoMap marks for it: online in the primary color,
         * offline in the light text color; other types hide the view so a recycled row does not
         * keep a previous device's status.
         */
        private void updateStatus(Device device, TextView statusText) {
            if(DeviceInfoMap.getShowStatusInDeviceList(device.type)) {
                statusText.setVisibility(View.VISIBLE);
                if(device.isOnLine()) {
                    statusText.setText(R.string.online);
                    statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.colorPrimary));
                } else {
                    statusText.setText(R.string.offline);
                    statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.text_normal_light));
                }
            } else {
                statusText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public View itemContent;
        public TextView nameText;
        public TextView areaText;
        public TextView statusText;
        public ImageView iconView;
        public ImageView operateButton;

        DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            itemContent = itemView.findViewById(R.id.item_content);

            nameText = itemView.findViewById(R.id.tv_name);
            statusText = itemView.findViewById(R.id.tv_status);
            areaText = itemView.findViewById(R.id.tv_area);
            iconView = itemView.findViewById(R.id.iv_icon);
            operateButton = itemView.findViewById(R.id.btn_operate);
            // The status container is forced visible here, while statusText inside it is still
            // shown or hidden per device by updateStatus.
            itemView.findViewById(R.id.layout_status).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends actions for one device according to its model class: switches and sockets get one
     * action per endpoint, curtains get one mode action per endpoint, and any other or unknown
     * type gets a single powerSwitch action reusing the event's own args and description. A device
     * missing from the cache adds nothing.
     */
    public void addDeviceActions(String thingId, ActionAbilityAddEvent event, int operation) {
        Device device = MainApplication.getInstance().getDeviceCache().get(thingId);
        if(null == device){
            return;
        }
        JSONObject args = event.args;
        String description = event.description;
        Class modelClass = DeviceInfoMap.getModelClassByType(device.type);
        if (modelClass != null ) {
            // Example: endpoint_number 2 and operation 1 gives identifiers powerSwitch_1 and
            // powerSwitch_2, with args {PowerSwitch_1: "1"} and {PowerSwitch_2: "1"} and
            // descriptions prefixed with the switch index.
            if (IPowerSwitch.class.isAssignableFrom(modelClass) || IPowerSocket.class.isAssignableFrom(modelClass)) {
                try {
                    // endpoint_number is a static field of the model class
                    Field field = modelClass.getField("endpoint_number");
                    // For a static field the instance argument to getInt is ignored, so the string
                    // passed has no effect; a value of 0 or less makes the loop add no actions.
                    int endpoint_number = field.getInt("endpoint_number");
                    for (int i = 1; i <= endpoint_number; i++) {
                        String identifier = "powerSwitch_" + i;
                        JSONObject actionArgs = new JSONObject();
                        actionArgs.put("PowerSwitch_" + i, String.valueOf(operation));
                        String other = "";
                        // Case order does not matter: 1 labels as open, 2 as toggle, and every
                        // other value, including 0, falls to default and labels as close.
                        switch (operation) {
                            default:
                                other = "关闭";
                                break;
                            case 1:
                                other = "打开";
                                break;
                            case 2:
                                other = "切换";
                                break;
                        }
                        other = "开关" + i + ":" + other;
                        ActionBean actionBean = new ActionBean();
                        actionBean.uri = event.uri;
                        actionBean.identifier = identifier;
                        actionBean.thingId = thingId;
                        actionBean.args = actionArgs;
                        actionBean.des = other;
                        actions.add(actionBean);
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // A model class with no public endpoint_number field adds no action for this
                    // device; the error is only printed.
                    e.printStackTrace();
                }

            } else if (ICurtain.class.isAssignableFrom(modelClass)) {
                // Curtains use the identifier set for every endpoint; operation 1 labels as open,
                // 2 as pause, and any other value as close.
                try {
                    Field field = modelClass.getField("endpoint_number");
                    int endpoint_number = field.getInt("endpoint_number");
                    for (int i = 1; i <= endpoint_number; i++) {
                        JSONObject actionArgs = new JSONObject();
                        String other = "";
                        switch (operation) {
                            case 1:
                                other = "打开";
                                break;
                            case 2:
                                other = "暂停";
                                break;
                            default:
                                other = "关闭";
                                break;
                        }
                        // A single-endpoint curtain uses the unsuffixed OperationMode key and a
                        // plain label; with e.g. 2 endpoints the keys become OperationMode_1 and
                        // OperationMode_2, and each label is prefixed with the curtain index.
                        if (endpoint_number > 1) {
                            actionArgs.put("OperationMode_" + i, String.valueOf(operation));
                            other = "窗帘" + i + ":" + other;
                        } else {
                            actionArgs.put("OperationMode", String.valueOf(operation));
                        }
                        ActionBean actionBean = new ActionBean();
                        actionBean.uri = event.uri;
                        actionBean.identifier = "set";
                        actionBean.thingId = thingId;
                        actionBean.args = actionArgs;
                        actionBean.des = other;
                        actions.add(actionBean);
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                //添加普通动作，目前只针对普通单路开关
                ActionBean actionBean = new ActionBean();
                actionBean.uri = event.uri;
                actionBean.identifier = "powerSwitch";
                actionBean.thingId = thingId;
                actionBean.args = args;
                actionBean.des = description;
                actions.add(actionBean);
            }
        } else {
            // A type with no model class also falls back to one action built from the event's args
            // and description as given.
            ActionBean actionBean = new ActionBean();
            actionBean.uri = event.uri;
            actionBean.identifier = "powerSwitch";
            actionBean.thingId = thingId;
            actionBean.args = args;
            actionBean.des = description;
            actions.add(actionBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {

    }

    /**
     * Rebuilds actions from scratch, applying the same operation to every selected device; the
     * operation is the int stored under the event's identifier key in its args, and fastjson's
     * getIntValue gives 0 when that key is absent, which the branches above label as close.
     * Devices are processed in HashSet iteration order, not list order, and the finished list is
     * posted before this screen is popped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionAbilityAddEvent event) {
        actions.clear();
        int operation = event.args.getIntValue(event.identifier);
        for (String deviceId : selectedDeviceIds) {
            addDeviceActions(deviceId, event, operation);
        }
        EventBus.getDefault().post(new ActionAddEvent(actions));
        ((BaseStackActivity)fragmentManager).onBackPressedSupport();
    }
}
