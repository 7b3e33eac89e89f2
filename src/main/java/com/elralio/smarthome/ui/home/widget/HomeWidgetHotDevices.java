/*
 * Home-screen card that lists hot devices in a fixed three-column grid, with a config button that
 * opens the hot-device settings screen. The list is fetched from the device API each time the home
 * list binds the card. While bound, the card listens on EventBus: hot-device events reload the
 * list, device updates copy aliases from the application's device cache, and a removal event drops
 * the matching device locally. setData keeps the adapter and the empty-state view in step.
 */
package com.elralio.smarthome.ui.home.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.HotDeviceEvent;
import com.elralio.smarthome.ui.home.HotDevicesConfigActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeWidgetHotDevices extends FrameLayout implements IHomeWidget, View.OnClickListener {

    /**
     * Used as the grid's column count.
     */
    private static final int MAX_COUNT = 3;

    private View btn_config;
    private View layout_no_data;
    private RecyclerView rv_list;

    private HotDeviceListAdapter adapter;

    public HomeWidgetHotDevices(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_home_hot_devices, this, true);
        btn_config = view.findViewById(R.id.btn_config);
        btn_config.setOnClickListener(this);
        layout_no_data = view.findViewById(R.id.layout_no_data);

        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        // Horizontal scrolling is turned off so the grid stays still inside the home list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, MAX_COUNT) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        rv_list.setLayoutManager(gridLayoutManager);
        adapter = new HotDeviceListAdapter();
        rv_list.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_config) {
            getContext().startActivity(new Intent(getContext(), HotDevicesConfigActivity.class));
        }
    }

    private void getDataNet() {
        DeviceApiUnit.getInstance().getHotDevices(new CommonApiListener<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // A null list keeps the current items. Failures are ignored in the same way.
                if (bean.things != null) {
                    setData(bean.things);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    @Override
    public void onBindViewHolder() {
        // Binding can repeat while the card is already registered, and EventBus throws if the same
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each bind fetches again, so the grid picks up changes made on the config screen.
        getDataNet();
    }

    @Override
    public void onViewRecycled() {
        // Unregistering on recycle stops events from reaching a card that is off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HotDeviceEvent event) {
        // Only action 0 reloads from the network. Other actions are ignored.
        if (event.action == 0) {
            getDataNet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Actions 0 and 1 both refresh the shown devices from the cache, without a network call.
        if (event.action == 0) {
            updateDeviceData();
        } else if (event.action == 1) {
            updateDeviceData();
        } else if (event.action == 3) {
            // Removal matches by deviceId, so an event without a device is ignored.
            if (event.device == null) {
                return;
            }
            List<Device> dataList = adapter.getData();
            for (Device device : dataList) {
                if (TextUtils.equals(device.deviceId, event.device.deviceId)) {
                    // The loop breaks right after removing, because continuing a for-each over a
                    // changed list would throw ConcurrentModificationException. setData receives a
                    // copy because the adapter clears its own list before adding, and this list is
                    // that same list.
                    dataList.remove(device);
                    setData(new ArrayList<>(dataList));
                    break;
                }
            }
        }
    }

    /**
     * Copies the current alias from the application's device cache into each shown device, matched
     * by deviceId. Devices missing from the cache keep their old alias.
     */
    private void updateDeviceData() {
        List<Device> dataList = adapter.getData();
        for (Device device : dataList) {
            Device sourceDevice = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
            if (sourceDevice != null) {
                //委托属性更新
                device.setAlias(sourceDevice.getAlias());
                adapter.notifyDataSetChanged();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list shows layout_no_data and hides the grid. Any other size does the opposite.
     */
    private void setData(List<Device> dataList) {
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        if (dataList.size() == 0) {
            layout_no_data.setVisibility(VISIBLE);
            rv_list.setVisibility(GONE);
        } else {
            layout_no_data.setVisibility(GONE);
            rv_list.setVisibility(VISIBLE);
        }
    }

    /**
     * Holds its own list, sorted by each device's getSortStr. getData returns that live list, so
     * callers that edit it change the adapter's data directly.
     */
    class HotDeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private ArrayList<Device> dataList = new ArrayList<>();
        private Comparator<Device> deviceComparator = new Comparator<Device>() {
            @Override
            public int compare(Device o1, Device o2) {
                // The comparison is a plain string comparison, so "10" sorts before "9".
                return o1.getSortStr().compareTo(o2.getSortStr());
            }
        };

        public void setData(List<Device> items) {
            // A null list leaves the current items as they are.
            if (items != null) {
                dataList.clear();
                dataList.addAll(items);
                Collections.sort(dataList, deviceComparator);
            }
        }

        public List<Device> getData() {
            return dataList;
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_home_hot, parent, false);
            DeviceViewHolder holder = new DeviceViewHolder(view);
            // Each holder gets one listener, which reads the position from the tag set in
            // onBindViewHolder, so it stays correct after the holder is rebound to another row.
            holder.item_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Device device = dataList.get(position);
                    DeviceRoute.startDetailActivity(parent.getContext(), device);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            final Device device = dataList.get(position);
            // The tag holds the bound position for the click listener above.
            holder.item_content.setTag(position);
            holder.tv_name.setText(device.getAlias());
            holder.iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;
        private ImageView iv_icon;

        DeviceViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
