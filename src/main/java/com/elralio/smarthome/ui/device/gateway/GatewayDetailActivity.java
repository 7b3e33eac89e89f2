/*
 * Shows a gateway and the child devices attached to it, and keeps both in step with the device
 * cache and with device events. The gateway is looked up in the application's device cache by the
 * intent's deviceId. loadData then fetches its latest thing data, which redraws the title and the
 * online/offline panels, and its child list, which fills devices. GatewayAdapter draws the
 * children between a header row and, when there are any, a footer row, so adapter positions are
 * data indices shifted by one. Children can be opened, bound through DeviceRepository.addDevice,
 * or deleted by swiping, which sends an MQTT request. onEvent refreshes the view or removes rows
 * as events arrive.
 */
package com.elralio.smarthome.ui.device.gateway;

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
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GatewayDetailActivity extends BaseStackActivity {

    private TitleView titleView;
    private View offlineLayout;
    private View deviceLayout;
    private TextView offlineIdView;
    private RecyclerView recyclerView;
    private GatewayAdapter adapter;

    /**
     * The gateway itself. onEvent replaces it from the cache on every event, and code that needs
     * the gateway inside the adapter's listeners reaches it as GatewayDetailActivity.this.device.
     */
    private Device device; //网关
    /**
     * Child devices, read directly by the adapter, so every change to this list must be followed
     * by a notify call or the row count and the data disagree.
     */
    private ArrayList<Device> devices = new ArrayList<>();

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
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.unknown_device))
                .setBackListener(this)
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GatewayDetailActivity.this, DeviceMoreActivity.class);
                        // Opens DeviceMoreActivity for the gateway, not for a child.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);
        offlineIdView = (TextView) findViewById(R.id.tv_gateway_id_offline);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GatewayAdapter();
        recyclerView.setAdapter(adapter);

        String deviceId = getIntent().getStringExtra("deviceId");
        // If the gateway is not in the cache, the activity finishes before any view refresh or
        // network call, so the code after this point can rely on device being non-null.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        refreshViews();

        loadData();
    }

    @Override
    public void onBackPressedSupport() {
        // Pops the top stack fragment if it can pop; otherwise it falls back to the default back
        // handling, which leaves this activity.
        BaseStackFragment topFragment = (BaseStackFragment) getTopFragment();
        if (topFragment != null && topFragment.canPop()) {
            topFragment.popFragment();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClickView(View v) {

    }

    private void loadData() {
        //刷新设备信息，获取最新状态
        DeviceRepository.getInstance().fetchLatestThingData(device.deviceId, new ResultCallback<ThingData>() {
            @Override
            public void onSuccess(ThingData thingData) {
                if (device == null) {
                    return;
                }
                device.thingData = thingData;
                refreshViews();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        DeviceRepository.getInstance().fetchDeviceDetail(device.deviceId, new ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean deviceListBean) {
                // A null list keeps the previous rows. An empty list clears them, so only the
                // header with its no-data panel remains.
                if (deviceListBean.things != null) {
                    devices.clear();
                    devices.addAll(deviceListBean.things);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Converts an adapter position to an index in devices by skipping the header; for example
     * position 1 gives devices[0].
     */
    private int toDataIndex(int pos) {
        return pos - 1;
    }

    private void refreshViews() {
        // The alias replaces the placeholder title set in initView. Online shows the device
        // layout; offline shows the offline panel with the text "label:deviceId".
        titleView.setTitle(device.getAlias());
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);

            offlineIdView.setText(String.format("%s:%s", getString(R.string.gateway_id_text), device.deviceId));
        }

        device.getThingData().getProperties().getMetadata().getReported();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (device == null) {
            return;
        }
        // Re-reads the gateway from the cache so refreshViews uses the latest state. If the cache
        // no longer holds it, the page closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always refreshes. Action 1 refreshes only for the gateway's own event. Action 3
        // refreshes for the gateway and otherwise removes the matching child. Any other action
        // does nothing.
        switch (event.action) {
            case 0:
                refreshViews();
                break;
            case 1:
                if (event.device == null) {
                    break;
                }
                if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshViews();
                }
                break;
            case 3:
                if (event.device == null) {
                    break;
                }
                if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    refreshViews();
                    break;
                }
                // remove the matching child device from the list
                for (int i = 0; i < devices.size(); i++) {
                    // This local variable shadows the gateway field, so the comparison here is
                    // against each child.
                    Device device = devices.get(i);
                    if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                        devices.remove(i);
                        // i + 1 turns the data index into an adapter position. One row is removed
                        // normally, two when the list becomes empty (the child and the footer).
                        // For example, removing the only child at i = 0 removes positions 1 and 2,
                        // and the count drops from 3 to 1. Later rows are then rebound so their
                        // position tags stay right, and header row 0 is rebound for its count and
                        // no-data panel.
                        adapter.notifyItemRangeRemoved(i + 1, devices.isEmpty() ? 2 : 1);
                        adapter.notifyItemRangeChanged(i + 1, adapter.getItemCount());
                        adapter.notifyItemChanged(0);
                        break;
                    }
                }
                break;
        }
    }

    class GatewayAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public int getItemCount() {
            // Header only when there are no children, otherwise header plus children plus footer:
            // 0 children give 1 row, and 3 give 5 (header 0, children 1 to 3, footer 4).
            return devices.size() > 0 ? devices.size() + 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is tested first, so with a single row it is the header, not a footer.
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) { //最后一行
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                // The gateway id row is filled only when device is set. The pad layout is shown
                // only for a gateway whose type is "GW_PAD".
                if (device != null) {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.gatewayIdView.setText(String.format("%s:%s", getString(R.string.gateway_id_text), device.deviceId));
                    if (TextUtils.equals("GW_PAD", device.type)) {
                        headerViewHolder.padLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.padLayout.setVisibility(View.GONE);
                    }
                }
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Count and no-data panel are bound on every header bind, which is why removals
                // also notify position 0.
                headerViewHolder.countView.setText(String.format(Locale.getDefault(), getString(R.string.x_count), devices.size()));
                if (devices.size() == 0) {
                    headerViewHolder.noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.noDataLayout.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 1) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                // The click listeners are created once per holder and read the adapter position
                // from these tags. The tags are only correct after a rebind, hence the
                // range-changed notifications after every removal.
                deviceViewHolder.contentView.setTag(position);
                deviceViewHolder.bindView.setTag(position);
                deviceViewHolder.deleteView.setTag(position);
                Device device = devices.get(toDataIndex(position));
                deviceViewHolder.bind(device);
                // Lets the swipe library's item manager track the open or closed state of the row
                // at this position.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_detail_gateway_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(view);
                return holder;
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_detail_gateway_footer, parent, false);
                FooterViewHolder holder = new FooterViewHolder(view);
                return holder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_detail_device, parent, false);
                final DeviceViewHolder holder = new DeviceViewHolder(view);
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        Device device = devices.get(toDataIndex(pos));
                        DeviceRoute.startDetailActivity(GatewayDetailActivity.this, device);
                    }
                });
                holder.bindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int pos = (int) v.getTag();
                        final Device device = devices.get(toDataIndex(pos));
                        // On success the child's relationFlag is set to "1", its row is rebound,
                        // and the full device list is fetched again with no callback. On failure
                        // only the message is shown.
                        DeviceRepository.getInstance().addDevice(device.deviceId, device.type, new ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                device.relationFlag = "1";
                                adapter.notifyItemChanged(pos);
                                ToastUtil.showToastRes(R.string.bind_success);
                                DeviceRepository.getInstance().fetchAllDevices(null);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtil.showToast(msg);
                            }
                        });
                    }
                });
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        Device device = devices.get(toDataIndex(pos));
                        // The delete command pairs the gateway's id (through the outer field,
                        // because the local variable shadows it) with the child's id. The row is
                        // removed locally only when sendRequest returns true, without waiting for
                        // a reply; otherwise nothing changes.
                        boolean sent = MqttRequests.sendRequest(MqttCommands.deleteChildThingCommand(GatewayDetailActivity.this.device.deviceId, device.deviceId));
                        if (sent) {
                            // Drops this row's open swipe layout before removal; closeAllItems
                            // afterwards closes any other open row whose position shifted.
                            mItemManger.removeShownLayouts(holder.swipeLayout);
                            devices.remove(toDataIndex(pos));
                            // Same removal arithmetic as onEvent: one row, or two when the last
                            // child goes and the footer disappears with it.
                            adapter.notifyItemRangeRemoved(pos, devices.isEmpty() ? 2 : 1);
                            adapter.notifyItemRangeChanged(pos, adapter.getItemCount());
                            adapter.notifyItemChanged(0);

                            mItemManger.closeAllItems();
                        }
                    }
                });
                return holder;
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View noDataLayout;
        public View padLayout;
        public TextView gatewayIdView;
        public TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            noDataLayout = itemView.findViewById(R.id.layout_nodata);
            padLayout = itemView.findViewById(R.id.layout_video_gw_pad);
            gatewayIdView = (TextView) itemView.findViewById(R.id.tv_gateway_id);
            countView = (TextView) itemView.findViewById(R.id.tv_count);

            padLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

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
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            contentView = itemView.findViewById(R.id.item_content);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            bindView = (TextView) itemView.findViewById(R.id.tv_bind);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            deleteView = (TextView) itemView.findViewById(R.id.btn_delete);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }

        public void bind(Device device) {
            nameView.setText(device.getAlias());

            int iconUrl = DeviceInfoMap.getIconByDevice(device);
            iconView.setImageResource(iconUrl);

            // When isHad is true, the row shows an arrow, hides the bind button and disables
            // swiping, so delete cannot be reached. Otherwise the bind button shows and swiping is
            // enabled, giving access to delete.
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
}
