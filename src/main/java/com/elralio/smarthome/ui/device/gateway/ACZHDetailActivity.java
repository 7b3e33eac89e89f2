/*
 * Shows a gateway and its child devices in a swipeable list made of a header row, one row per
 * child and a footer row. On start it loads the gateway from the device cache using the "deviceId"
 * extra. It then fetches the gateway's latest thing data and its child list through the device
 * repository, and asks over MQTT for the child things while a timed loading dialog is shown.
 * EventBus events keep the screen current: device events refresh the gateway or drop a removed
 * child, and thing registration events append newly joined children. Tapping a row opens that
 * child's detail screen, the bind button adds an unbound child, and swiping reveals a button that
 * sends an MQTT delete.
 */
package com.elralio.smarthome.ui.device.gateway;

import android.app.Activity;
import android.content.Intent;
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
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.ThingRegisterEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ACZHDetailActivity extends BaseStackActivity {
    /**
     * Holds one child-device row. The click listeners are attached once in onCreateViewHolder and
     * find their row through the adapter position stored as a view tag.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View contentView;
        public TextView nameView;
        public TextView bindView;
        public ImageView iconView;
        public TextView deleteView;
        public View arrowView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            // LayDown keeps the delete button fixed underneath while the content slides over it.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            this.contentView = itemView.findViewById(R.id.item_content);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.bindView = (TextView) itemView.findViewById(R.id.tv_bind);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.deleteView = (TextView) itemView.findViewById(R.id.btn_delete);
            this.arrowView = itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * Fills the row from the device. When isHad() is true, it shows the arrow, hides the bind
         * button and turns swiping off, so that row cannot be deleted. Otherwise it shows the bind
         * button and lets the row swipe open to reveal delete.
         */
        public void bind(Device device) {
            this.nameView.setText(device.getAlias());
            this.iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
            if (device.isHad()) {
                arrowView.setVisibility(View.VISIBLE);
                bindView.setVisibility(View.GONE);
                swipeLayout.setSwipeEnabled(false);
            } else {
                arrowView.setVisibility(View.GONE);
                bindView.setVisibility(View.VISIBLE);
                swipeLayout.setSwipeEnabled(true);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row showing the gateway id, the child count and an empty-list placeholder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View noDataLayout;
        public View videoGwLayout;
        public TextView gatewayIdView;
        public TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            noDataLayout = (View) itemView.findViewById(R.id.layout_nodata);
            videoGwLayout = (View) itemView.findViewById(R.id.layout_video_gw_pad);
            gatewayIdView = (TextView) itemView.findViewById(R.id.tv_gateway_id);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Maps the flat list onto the devices field: position 0 is the header, positions 1..n are
     * devices[0..n-1], and position n+1 is the footer.
     */
    class DeviceAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The footer only exists when there are children. With 3 devices the list has 5 rows:
            // header 0, devices 1 to 3, footer 4. With no devices only the header is shown.
            return devices.size() > 0 ? devices.size() + 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The header check comes first, so with a single row (no devices) position 0 is a
            // header, not a footer.
            if (position == 0) return 0;
            else if (position == getItemCount() - 1) return 2;
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView;
            switch (viewType) {
                case 0:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_device_detail_gateway_header, viewGroup, false);
                    return new HeaderViewHolder(itemView);
                case 1:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_gateway_detail_device, viewGroup, false);
                    DeviceViewHolder rslt = new DeviceViewHolder(itemView);
                    rslt.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag is the position at last bind. Removals call
                            // notifyItemRangeChanged so that later rows are rebound and their tags
                            // stay current.
                            Integer position = (Integer) view.getTag();
                            Device device = devices.get(toDeviceIndex(position));
                            DeviceRoute.startDetailActivity(ACZHDetailActivity.this, device);
                        }
                    });
                    rslt.bindView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Integer position = (Integer) view.getTag();
                            Device device = devices.get(toDeviceIndex(position));
                            // Adds the child through the repository. Nothing changes locally until
                            // the call succeeds.
                            DeviceRepository.getInstance().addDevice(device.deviceId, device.type, new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    // Sets the relation flag locally and rebinds only this row,
                                    // then reloads the full device list in the background.
                                    device.relationFlag = "1";
                                    adapter.notifyItemChanged(position);
                                    ToastUtil.showToastRes(R.string.bind_success);
                                    DeviceRepository.getInstance().fetchAllDevices(null);
                                }

                                @Override
                                public void onFailure(int errcode, String message) {
                                    ToastUtil.showToast(message);
                                }
                            });
                        }
                    });
                    rslt.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Integer position = (Integer) view.getTag();
                            Device device = devices.get(toDeviceIndex(position));
                            // The row is removed as soon as the MQTT request is sent, without
                            // waiting for a reply. If sending fails, the list is left unchanged.
                            if (MqttRequests.sendRequest(MqttCommands.deleteChildThingCommand(ACZHDetailActivity.this.device.deviceId, device.deviceId))) {
                                // Drops this swipe layout from the item manager's open-layout
                                // tracking before its position goes away.
                                mItemManger.removeShownLayouts(rslt.swipeLayout);
                                devices.remove(toDeviceIndex(position));
                                // The footer goes with the last device.
                                notifyItemRangeRemoved(position, devices.isEmpty() ? 2 : 1);
                                // Rebinds every row from the removed position on, so their stored
                                // position tags match their new places.
                                notifyItemRangeChanged(position, getItemCount());
                                // The header's count and no-data placeholder depend on
                                // devices.size(), so the header is refreshed as well.
                                notifyItemChanged(0);
                                mItemManger.closeAllItems();
                            }
                        }
                    });
                    return rslt;
                case 2:
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_device_detail_gateway_footer, viewGroup, false);
                    return new FooterViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (getItemViewType(i) == 0) {
                // The gateway id line needs the gateway object. The video gateway pad is always
                // hidden once the gateway is known.
                if (device != null) {
                    ((HeaderViewHolder) viewHolder).gatewayIdView.setText(String.format("%s:%s", getString(R.string.gateway_id_text), device.deviceId));
                    ((HeaderViewHolder) viewHolder).videoGwLayout.setVisibility(View.GONE);
                }
                ((HeaderViewHolder) viewHolder).countView.setText(String.format(Locale.getDefault(), getString(R.string.x_count), devices.size()));
                // The no-data placeholder appears only when there are no children. In that case
                // the header is the only row.
                if (devices.size() == 0) {
                    ((HeaderViewHolder) viewHolder).noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    ((HeaderViewHolder) viewHolder).noDataLayout.setVisibility(View.GONE);
                }
            } else if (getItemViewType(i) == 1) {
                DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
                // Each of the three clickable views gets the current position so the shared
                // listeners can resolve the device.
                holder.contentView.setTag(i);
                holder.bindView.setTag(i);
                holder.deleteView.setTag(i);
                holder.bind(devices.get(toDeviceIndex(i)));
                // Lets the swipe item manager restore the open or closed state of the swipe layout
                // for this position.
                mItemManger.bind(viewHolder.itemView, i);
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipe;
        }
    }

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private TextView offlineGatewayIdView;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;

    /**
     * The gateway shown on this screen. It is re-read from the cache on each device event.
     */
    private Device device;
    /**
     * Child devices in list order. This list is the adapter's only data source.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * Kept for the dialog calls made from callbacks and event handlers.
     */
    private Activity activity;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_gateway;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        activity = this;
        titleView = (TitleView) findViewById(R.id.title_view);
        // The title shows a placeholder until refreshView sets the gateway's alias. The more icon
        // opens the device menu for this gateway.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this).setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ACZHDetailActivity.this, DeviceMoreActivity.class);
                intent.putExtra("deviceId", ACZHDetailActivity.this.device.deviceId);
                startActivity(intent);
            }
        });
        offlineLayout = (View) findViewById(R.id.layout_offline);
        deviceLayout = (View) findViewById(R.id.layout_device);
        offlineGatewayIdView = (TextView) findViewById(R.id.tv_gateway_id_offline);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);

        String deviceId = getIntent().getStringExtra("deviceId");
        // Only a gateway already in the cache can be shown. If it is missing, the activity closes
        // before refreshView, which dereferences device.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshView();
        requestDetails();
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public void onBackPressedSupport() {
        // A fragment on top of the stack gets the first chance to handle back. The activity's
        // default handling runs only when no fragment can pop.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) fragment.popFragment();
        else super.onBackPressedSupport();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Re-reads the gateway so that refreshView uses the cache's current copy. If the gateway
        // has left the cache, the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always refreshes. Action 1 falls through to that refresh only when the event is
        // about this gateway. Action 3 either removes a child row or refreshes the gateway. All
        // other actions are ignored.
        switch (event.action) {
            case 1:
                if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId))
                    break;
            case 0:
                refreshView();
                break;
            case 3:
                if (event.device == null) break;
                if (!TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    //子设备被移除
                    for (int i = 0; i < devices.size(); i++) {
                        // Only the first child with a matching id is removed, and then the loop
                        // stops.
                        if (TextUtils.equals(devices.get(i).deviceId, event.device.deviceId)) {
                            devices.remove(i);
                            // The list index is shifted by one to skip the header row; the
                            // footer goes with the last device.
                            adapter.notifyItemRangeRemoved(i + 1, devices.isEmpty() ? 2 : 1);
                            adapter.notifyItemRangeChanged(i + 1, adapter.getItemCount());
                            adapter.notifyItemChanged(0);
                            break;
                        }
                    }
                } else {
                    refreshView();
                }
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThingRegisterEvent event) {
        // Ignores registrations under other gateways. A matching registration also closes the
        // loading dialog opened by showLoadingDialog.
        if (!TextUtils.equals(event.parentThing, device.deviceId)) return;
        //子设备入网
        DialogManager.dismissDialog(activity, "get_data");
        // A child already in the list, for example one loaded by fetchDeviceDetail, is not added a
        // second time.
        for (Device d : devices) {
            if (TextUtils.equals(d.deviceId, event.thingId)) {
                return;
            }
        }
        // The new entry carries only its id and type code taken from the event.
        Device newDevice = new Device();
        newDevice.deviceId = event.thingId;
        newDevice.type = event.productCode;
        devices.add(newDevice);
        // The new device sits just before the footer, at list position devices.size(). The first
        // device brings the footer with it, so the count goes from 1 to 3.
        adapter.notifyItemRangeInserted(devices.size(), devices.size() == 1 ? 2 : 1);
        // The header count and placeholder change when a child is added.
        adapter.notifyItemChanged(0);
    }

    private void showLoadingDialog() {
        // The loading dialog opens only if the MQTT request was actually sent. It closes either
        // when its timeout fires or when a matching ThingRegisterEvent arrives.
        if (MqttRequests.sendRequest(MqttCommands.requestChildThingsCommand(device.deviceId))) {
            DialogManager.showLoadingWithTimeout(activity, "get_data", new Runnable() {
                @Override
                public void run() {
                    DialogManager.dismissDialog(activity, "get_data");
                }
            });
        }
    }

    // list position 0 is the header row
    private int toDeviceIndex(int position) {
        // Example: list position 3 maps to devices index 2.
        return position - 1;
    }

    /**
     * Sets the title to the gateway's alias. An online gateway shows the device list; an offline
     * one hides it and shows the offline panel with the gateway id.
     */
    private void refreshView() {
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
            offlineGatewayIdView.setText(String.format("%s:%s", getString(R.string.gateway_id_text), device.deviceId));
        }
        device.getThingData().getProperties().getMetadata().getReported();
    }

    private void requestDetails() {
        // The two fetches run independently. This one updates the gateway's thing data and
        // refreshes the header views.
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData data) {
                // Guards the callback in case device is null by the time the response arrives.
                if (device == null) {
                    return;
                }
                device.thingData = data;
                refreshView();
            }

            @Override
            public void onFailure(int errcode, String message) {
            }
        });

        DeviceRepository.getInstance().fetchDeviceDetail(device.deviceId, new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // A non-null child list replaces the current rows entirely, and then the MQTT
                // child request follows. A null list leaves the rows as they are and sends no MQTT
                // request.
                if (bean.things != null) {
                    devices.clear();
                    devices.addAll(bean.things);
                    adapter.notifyDataSetChanged();
                    showLoadingDialog();
                }
            }

            @Override
            public void onFailure(int errcode, String message) {
                // Even if the REST fetch fails, children can still arrive through MQTT
                // registration events.
                showLoadingDialog();
            }
        });
    }
}
