/*
 * Shows the devices found under a gateway after it is added, and lets the user bind them one at a
 * time or all at once, open a device's details, or remove a child device. initData reads
 * "deviceId" from the arguments and, when it is non-empty, loadDeviceList fetches that gateway's
 * detail and copies its things into the shared devices list. The RecyclerView adapter reads the
 * same list, with a header row at position 0, so adapter position p maps to list index p-1. The
 * load callback touches adapter and bottomLayout, so it relies on initView having already set them
 * when the response arrives.
 */
package com.elralio.smarthome.ui.device.adddevice.gatewaywl;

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
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Locale;

public class GatewayAddSuccessFragment extends BaseStackFragment {

    private TitleView titleView;
    private View bottomLayout;
    private RecyclerView deviceRecyclerView;
    private TextView cancelButton;
    private TextView bindAllButton;
    private DeviceListAdapter adapter;

    private String deviceId;
    /**
     * Shared by the loader, the bind-all action and the adapter. It is refilled in place with
     * clear and addAll, so the adapter always reads this same list object.
     */
    private ArrayList<Device> devices = new ArrayList<>();

    private void loadDeviceList() {
        DeviceRepository.getInstance().fetchDeviceDetail(deviceId, new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean data) {
                // When things is null, the list, the rows and the bottom bar are left as they
                // were. The failure callback below does nothing at all.
                if (data.things != null) {
                    devices.clear();
                    devices.addAll(data.things);
                    adapter.notifyDataSetChanged();
                    // An empty result hides the bottom bar with the cancel and bind-all buttons,
                    // leaving only the header row and its empty placeholder.
                    if (devices.size() == 0) {
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_success;
    }

    /**
     * Converts an adapter position to a list index by skipping the header row: position 3 gives
     * index 2.
     */
    private int getDeviceIndex(int position) {
        return position - 1;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle arguments) {
        // The passed-in arguments are replaced by getArguments(). With no bundle, or an empty
        // "deviceId", nothing is fetched and the list shows only the header.
        arguments = getArguments();
        if (arguments != null) {
            deviceId = arguments.getString("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                loadDeviceList();
            }
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.result))
                .setRightText(getString(R.string.done), new View.OnClickListener() {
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

        deviceRecyclerView = rootView.findViewById(R.id.rv_list);
        // fragmentManager is the host activity here, so it also serves as the Context for the
        // layout manager.
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new DeviceListAdapter();
        deviceRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickView(View v) {
        if (v == cancelButton) {
            fragmentManager.finish();
        } else if (v == bindAllButton) {
            // Only devices whose isHad() is false are collected. For example, with three devices
            // of which one is already had, two ids are sent; if none qualify, the screen simply
            // finishes.
            final ArrayList<String> deviceIds = new ArrayList<>();
            for (Device device : devices) {
                if (!device.isHad()) {
                    deviceIds.add(device.deviceId);
                }
            }
            if (deviceIds.size() > 0) {
                // The "get_data" tag pairs this loading dialog with the dismissDialog calls in
                // both callbacks.
                DialogManager.showLoading(fragmentManager, "get_data");
                DeviceRepository.getInstance().fetchThingsByIds(deviceIds, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToastRes(R.string.bind_success);
                        // 刷新全部设备
                        DeviceRepository.getInstance().fetchAllDevices(null);
                        fragmentManager.finish();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        DialogManager.dismissDialog(fragmentManager, "get_data");
                        ToastUtil.showToast(errMsg);
                    }
                });
            } else {
                fragmentManager.finish();
            }
        }
    }

    /**
     * Holds the view for row 0, which shows the device count and an empty-state placeholder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView countText;
        public View emptyLayout;

        public HeaderViewHolder (View itemView) {
            super(itemView);
            emptyLayout = itemView.findViewById(R.id.layout_nodata);
            countText = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Holds the view for one device row. Swiping is turned off at construction, and the LayDown
     * mode sets how the delete button under the row would appear.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        public View contentView;
        public TextView nameText;
        public ImageView iconView;
        public View arrowView;

        public TextView bindText;
        public TextView deleteText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.setSwipeEnabled(false);

            contentView = itemView.findViewById(R.id.item_content);
            nameText = itemView.findViewById(R.id.tv_name);
            bindText = itemView.findViewById(R.id.tv_bind);
            iconView = itemView.findViewById(R.id.iv_icon);
            deleteText = itemView.findViewById(R.id.btn_delete);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * isHad() picks the label: a bound device gets a disabled "bound" label, and any other
         * device gets a clickable "bind" label with its own background.
         */
        public void bind(Device device) {
            nameText.setText(device.getAlias());
            iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
            arrowView.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);

            if (device.isHad()) {
                bindText.setEnabled(false);
                bindText.setText(R.string.status_bound);
                bindText.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_status_bound);
            } else {
                bindText.setEnabled(true);
                bindText.setText(R.string.bind);
                bindText.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_bind);
            }
        }
    }

    /**
     * View type 0 is the header at position 0 and type 1 covers every device row. The item count
     * is 1 + devices.size(), so an empty list still shows the header.
     */
    class DeviceListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // header
            return 1 + devices.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // header
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_add_header, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_detail_device, parent, false);
            final DeviceViewHolder holder = new DeviceViewHolder(view);
            // Listeners are attached once per holder, so they read the current adapter position
            // from the view tag that onBindViewHolder refreshes on each bind, not from a captured
            // value.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Device device = devices.get(getDeviceIndex(position));
                    DeviceRoute.startDetailActivity(fragmentManager, device);
                }
            });

            holder.bindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (int) v.getTag();
                    final Device device = devices.get(getDeviceIndex(position));
                    // Binds a single device by its id and type. On success the local device is
                    // marked with relationFlag "1" and the row at the clicked position is redrawn;
                    // on failure the server message is shown.
                    DeviceRepository.getInstance().addDevice(device.deviceId, device.type, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            device.relationFlag = "1";
                            adapter.notifyItemChanged(position);
                            ToastUtil.showToastRes(R.string.bind_success);
                            // 刷新全部设备
                            DeviceRepository.getInstance().fetchAllDevices(null);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            ToastUtil.showToast(errMsg);
                        }
                    });
                }
            });

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    final Device device = devices.get(getDeviceIndex(position));

                    // Sends a delete command with the gateway id and the child id. The row is
                    // removed only when sendRequest returns true, not on any later reply from the
                    // device.
                    final boolean res = MqttRequests.sendRequest(MqttCommands.deleteChildThingCommand(deviceId, device.deviceId));
                    if (res) {
                        mItemManger.removeShownLayouts(holder.swipeLayout);
                        // Open swipe layouts are released before the item is removed. The range
                        // change from position onward rebinds the later rows so their tags shift
                        // down: removing position 2 moves the old position 3 to 2.
                        devices.remove(getDeviceIndex(position));
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                        mItemManger.closeAllItems();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                // The count text is formatted with the default locale, and the empty placeholder
                // shows only when the list has no devices.
                headerViewHolder.countText.setText(String.format(Locale.getDefault(), "%d个", devices.size()));
                if (devices.size() == 0) {
                    headerViewHolder.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.emptyLayout.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 1) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                // Each clickable view stores its adapter position, which the listeners set up in
                // onCreateViewHolder read back.
                deviceViewHolder.contentView.setTag(position);
                deviceViewHolder.bindText.setTag(position);
                deviceViewHolder.deleteText.setTag(position);
                deviceViewHolder.bind(devices.get(getDeviceIndex(position)));
                // Registers this row's swipe state with the swipe item manager under its adapter
                // position.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }
    }
}
