/*
 * Shows the sub-devices found under one gateway and lets the user bind or remove them. The screen
 * first loads the gateway's stored child list from DeviceRepository, then asks the gateway over
 * MQTT for its children, and each matching ThingRegisterEvent appends one more device. The list
 * has a header row at adapter position 0 (count and empty state); device rows sit at positions
 * 1..n and map to index position-1 in devices. The loading dialog tagged "get_data" is shown and
 * dismissed from several paths: the MQTT query, the first child event and the bind-all request.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbee30;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.event.ThingRegisterEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GatewayAddResultFragment extends BaseStackFragment {

    /**
     * Serves as the status-bar padding view and carries the "done" button that closes the screen.
     */
    private TitleView titleView;

    private View bottomLayout;
    private TextView cancelButton;
    private TextView bindAllButton;
    private RecyclerView recyclerView;
    /**
     * Created in initView; the repository callbacks started from initData call it, so it must
     * exist before they run.
     */
    private DeviceListAdapter adapter;

    /**
     * Taken from the "deviceId" argument; events from any other parent are ignored.
     */
    private String gatewayId;
    /**
     * Backing list for the device rows; the row at adapter position p shows devices.get(p - 1).
     */
    private ArrayList<Device> devices = new ArrayList<>();

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_success;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments or an empty id nothing is loaded, so the list shows only the header
        // with its empty-state layout.
        if (bundle == null) {
            return;
        }

        gatewayId = bundle.getString("deviceId");
        if (TextUtils.isEmpty(gatewayId)) {
            return;
        }

        loadDeviceList();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.result))
                .setRightButton(getString(R.string.done),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentManager.finish();
                    }
                });

        bottomLayout = rootView.findViewById(R.id.layout_bottom);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        bindAllButton = rootView.findViewById(R.id.btn_bind_all);
        bindAllButton.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new DeviceListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThingRegisterEvent event) {
        // Events from other gateways are dropped, so only children of this gateway can be added.
        if (!TextUtils.equals(event.parentThing, gatewayId)) {
            return;
        }

        // The first matching child ends the wait started by refreshDevices, even if it turns out
        // to be a duplicate.
        DialogManager.dismissDialog(fragmentManager, "get_data");

        // A thingId already in the list is ignored, so repeated reports never create duplicate
        // rows.
        for (Device device: devices) {
            if (TextUtils.equals(device.deviceId, event.thingId)) {
                return;
            }
        }

        // The new entry carries only the id and product code reported by the event.
        Device device = new Device();
        device.deviceId = event.thingId;
        device.type = event.productCode;
        devices.add(device);
        // Row index is devices.size(), not devices.size() - 1, because the header row takes
        // adapter position 0. The header is rebound so that its count stays current.
        adapter.notifyItemInserted(devices.size());
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onClickView(View v) {
        if (v == cancelButton) {
            fragmentManager.finish();
            return;
        }

        if (v == bindAllButton) {
            // Only devices whose isHad() is false are sent; for example A (bound), B and C give
            // [B, C].
            ArrayList<String> unbondDeviceList = new ArrayList<>();
            for (Device device: devices) {
                if (!device.isHad()) {
                    unbondDeviceList.add(device.deviceId);
                }
            }
            // When every device is already bound, no request is made and the screen just closes.
            if (unbondDeviceList.size() > 0) {
                DialogManager.showLoading(fragmentManager, "get_data");

                DeviceRepository.getInstance().fetchThingsByIds(unbondDeviceList, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object res) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToastRes(R.string.bind_success);
                        // Refreshes the app-wide device list with no callback before the screen
                        // closes.
                        DeviceRepository.getInstance().fetchAllDevices(null);
                        fragmentManager.finish();
                    }

                    @Override
                    public void onFailure(int errno, String error) {
                        // On failure the screen stays open so the user can retry.
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(error);
                    }
                });
            } else {
                fragmentManager.finish();
            }
            return;
        }
    }

    private void loadDeviceList() {
        DeviceRepository.getInstance().fetchDeviceDetail(gatewayId, new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean result) {
                // A null things field keeps the current list; an empty one clears it.
                if (result.things != null) {
                    devices.clear();
                    devices.addAll(result.things);
                    adapter.notifyDataSetChanged();
                }

                // Runs after both success and failure, so the MQTT query is sent even when the
                // HTTP load fails.
                refreshDevices();
            }

            @Override
            public void onFailure(int code, String error) {
                refreshDevices();
            }
        });
    }

    private void refreshDevices() {
        // The loading dialog appears only when sendRequest returns true; its timeout runnable
        // closes it if no child event arrives first.
        if (MqttRequests.sendRequest(MqttCommands.requestChildThingsCommand(gatewayId))) {
            DialogManager.showLoadingWithTimeout(fragmentManager, "get_data", new Runnable() {
                @Override
                public void run() {
                    DialogManager.dismissDialog(fragmentManager, "get_data");
                }
            });
        }
    }

    // Adapter position 0 is the header row.
    private int toDeviceIndex(int adapterPosition) {
        // For example, adapter position 3 maps to devices index 2.
        return adapterPosition - 1;
    }

    /**
     * Swipe-capable adapter with one header view type (0) and one device view type (1).
     */
    class DeviceListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The extra item is the header, so with no devices the count is 1 and the empty-state
            // layout is still shown.
            return devices.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // Rebinding the header, as onEvent does through notifyItemChanged(0), keeps this
                // count current.
                headerViewHolder.countView.setText(String.format(Locale.getDefault(), "%d个", devices.size()));

                if (devices.size() == 0) {
                    headerViewHolder.noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.noDataLayout.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 1) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                // The adapter position is stored in the tags because the click listeners are
                // created once per holder and must read the row's position when clicked.
                deviceViewHolder.itemContent.setTag(position);
                deviceViewHolder.bindView.setTag(position);
                deviceViewHolder.deleteView.setTag(position);

                Device device = devices.get(toDeviceIndex(position));
                deviceViewHolder.bindData(device);

                // Lets the swipe item manager track the open or closed state for this position.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gateway_add_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(view);
                return holder;
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_gateway_detail_device, parent, false);
                DeviceViewHolder holder = new DeviceViewHolder(view);
                holder.itemContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the position from the last bind, so a recycled holder
                        // opens the device it currently shows.
                        int position = (int) v.getTag();
                        Device device = devices.get(toDeviceIndex(position));

                        DeviceRoute.startDetailActivity(fragmentManager, device);
                    }
                });
                holder.bindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        final int position = (Integer) tag;
                        Device device = devices.get(toDeviceIndex(position));

                        DeviceRepository.getInstance().addDevice(device.deviceId, device.type, new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object res) {
                                // Marks the device as bound locally and rebinds the row, so
                                // bindData draws it from the updated Device.
                                device.relationFlag = "1";
                                adapter.notifyItemChanged(position);
                                ToastUtil.showToastRes(R.string.bind_success);
                                DeviceRepository.getInstance().fetchAllDevices(null);
                            }

                            @Override
                            public void onFailure(int errno, String error) {
                                ToastUtil.showToast(error);
                            }
                        });
                    }
                });
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        Device device = devices.get(toDeviceIndex(position));

                        // The row is removed only when the delete command was handed to MQTT;
                        // otherwise the list is left unchanged.
                        if (MqttRequests.sendRequest(MqttCommands.deleteChildThingCommand(gatewayId, device.deviceId))) {
                            // Uses the swipe layout of the holder that created this listener.
                            mItemManger.removeShownLayouts(holder.swipeLayout);
                            devices.remove(toDeviceIndex(position));
                            notifyItemRemoved(position);
                            // Rows after the removed one move up by one, so they must be rebound
                            // to refresh their stored position tags; for example, removing
                            // position 2 turns the old rows 3 and 4 into 2 and 3.
                            notifyItemRangeChanged(position, getItemCount());
                            mItemManger.closeAllItems();
                        }
                    }
                });
                return holder;
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every device row uses the same swipe id, which matches the layout looked up in
            // DeviceViewHolder.
            return R.id.swipe;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View noDataLayout;
        public TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            noDataLayout = itemView.findViewById(R.id.layout_nodata);
            countView = itemView.findViewById(R.id.tv_count);
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;

        public View itemContent;
        public TextView nameView;
        public TextView bindView;
        public ImageView iconView;
        public TextView deleteView;
        public View arrowView;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging is switched off for this swipe layout.
            swipeLayout.setSwipeEnabled(false);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            bindView = (TextView) itemView.findViewById(R.id.tv_bind);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            deleteView = (TextView) itemView.findViewById(R.id.btn_delete);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * The arrow is always hidden and the bind button is always shown; a bound device gets a
         * disabled button, so it cannot be bound twice.
         */
        public void bindData(Device device) {
            nameView.setText(device.getAlias());

            iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));

            arrowView.setVisibility(View.GONE);
            bindView.setVisibility(View.VISIBLE);
            if (device.isHad()) {
                bindView.setEnabled(false);
                bindView.setText(R.string.status_bound);
                bindView.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_status_bound);
            } else {
                bindView.setEnabled(true);
                bindView.setText(R.string.bind);
                bindView.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_bind);
            }
        }
    }
}
