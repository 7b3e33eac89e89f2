/*
 * Lists the child devices reported by one gateway and lets the user bind them to the account or
 * remove them. initData reads the gateway id from the arguments and fetches the known children
 * over the API. It then publishes an MQTT search request and shows a loading dialog, and each
 * ThingRegisterEvent for this gateway closes the dialog and appends any device not yet listed. The
 * list holds a header at view position 0 followed by one row per dataList entry, so the two trans
 * helpers shift indexes by one. Binding goes through DeviceApiUnit, while deleting goes out as an
 * MQTT request.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.event.ThingRegisterEvent;
import com.elralio.smarthome.support.mqtt.MQTTCmdHelper;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ACZHAddSuccessFragment extends BaseStackFragment {

    /**
     * Tag shared by every loading dialog here, so any dismiss call closes whichever of them is
     * showing.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private RecyclerView rv_list;
    private TextView btn_bind_all;
    private TextView btn_cancel;
    private View layout_bottom;

    /**
     * Backing list for the device rows; view position is list index plus one because row 0 is the
     * header.
     */
    private ArrayList<Device> dataList = new ArrayList<>();
    private GatewayDetailAdapter adapter;

    /**
     * Set only in initData from the "deviceId" argument; it filters incoming events and addresses
     * the search and delete requests.
     */
    private String gatewayId;   // 网关设备的Id

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // The title's right button closes the page without binding anything.
        titleView.title(getString(R.string.result)).right(getString(R.string.done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.finish();
            }
        });
        layout_bottom = rootView.findViewById(R.id.layout_bottom);
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_bind_all = rootView.findViewById(R.id.btn_bind_all);
        btn_bind_all.setOnClickListener(this);

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new GatewayDetailAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_success;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            gatewayId = bundle.getString("deviceId");
            // Without a gateway id nothing is fetched or searched, and the list shows only its
            // header with the no-data view.
            if (TextUtils.isEmpty(gatewayId)) {
                return;
            }

            getDeviceData();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_cancel) {
            fragmentManager.finish();
        }else if (v == btn_bind_all) {
            // Collects ids of devices not yet bound; rows where isHad is true are skipped.
            final ArrayList<String> bind_list = new ArrayList<>();
            for (Device device : dataList) {
                if (!device.isHad()) {
                    bind_list.add(device.deviceId);
                }
            }
            // Example: three rows with one already bound send two ids in a single bindDevice call;
            // if every row is bound, the page just closes.
            if (bind_list.size() > 0) {
                DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
                DeviceApiUnit.getInstance().bindDevice(bind_list, new CommonApiListener<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.bind_success);
                        // Asks the API layer to reload its device cache from the network, with no
                        // listener.
                        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);

                        fragmentManager.finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToast(msg);
                    }
                });
            }else {
                fragmentManager.finish();
            }
        }
    }

    private void getDeviceData() {
        DeviceApiUnit.getInstance().getChildDevices(gatewayId, new CommonApiListener<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // A null things list leaves the current rows as they are.
                if (bean.things != null) {
                    dataList.clear();
                    dataList.addAll(bean.things);
                    adapter.notifyDataSetChanged();
                }

                // The MQTT search runs whether the list call succeeded or failed, so devices it
                // reports are appended to whatever was fetched.
                getChildThings();
            }

            @Override
            public void onFail(int code, String msg) {
                getChildThings();
            }
        });
    }

    private void getChildThings() {
        // publishRequest returns whether the request went out; the loading dialog is shown only
        // then, so a failed publish leaves no dialog open.
        boolean searchSuccess = PublishHelper.publishRequest(MQTTCmdHelper.createSearchChildThing(gatewayId));
        if (searchSuccess) {
            // The Runnable dismisses the dialog by the same tag and is handed to
            // showLoadingDialog, which decides when to run it.
            DialogUtil.showLoadingDialog(fragmentManager, GET_DATA, new Runnable() {
                @Override
                public void run() {
                    DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ThingRegisterEvent event) {
        // Events from any other gateway are ignored.
        if (!TextUtils.equals(event.parentThing, gatewayId)) {
            return;
        }
        // A matching event closes the search dialog even when its device is already listed.
        DialogUtil.dismissDialog(fragmentManager, GET_DATA);

        // Duplicates are matched by deviceId, so a device already present from the API or an
        // earlier event is not added again.
        for (Device device : dataList) {
            if (TextUtils.equals(device.deviceId, event.thingId)) {
                return;
            }
        }

        Device device = new Device();
        device.deviceId = event.thingId;
        device.type = event.productCode;

        dataList.add(device);
        // Example: with two devices listed, the new one sits at list index 2, which is view
        // position 3.
        adapter.notifyItemInserted(transDevicePositionFromListToView(dataList.size() - 1));
        // 刷新头部的设备数量
        adapter.notifyItemChanged(0);
    }

    /**
     * Adapter over dataList plus one header row; swipe state for device rows is kept by the
     * inherited mItemManger.
     */
    class GatewayDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // R.id.swipe is the SwipeLayout that DeviceViewHolder looks up in each device row.
            return R.id.swipe;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the header; any other type builds a device row.
            if (viewType != 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_detail_device, parent, false);
                final DeviceViewHolder viewHolder = new DeviceViewHolder(view);
                viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Listeners are attached once per holder, so the current row comes from
                        // the view tag set in onBindViewHolder and is converted to a list index.
                        int position = (int) v.getTag();
                        Device device = dataList.get(transDevicePositionFromViewToList(position));

                        DeviceRoute.startDetailActivity(fragmentManager, device);
                    }
                });
                viewHolder.tv_bind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position and device are final so the async callback can update this row
                        // when the bind finishes.
                        final int position = (int) v.getTag();
                        final Device device = dataList.get(transDevicePositionFromViewToList(position));

                        DeviceApiUnit.getInstance().bindDevice(device.deviceId, device.type, new CommonApiListener<Object>() {
                            @Override
                            public void onSuccess(Object bean) {
                                // Sets relationFlag to "1" on the local object and redraws the row
                                // so setData renders its bind button again.
                                device.relationFlag = "1";
                                adapter.notifyItemChanged(position);
                                ToastUtil.showToastRes(R.string.bind_success);

                                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtil.showToast(msg);
                            }
                        });
                    }
                });
                viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        Device device = dataList.get(transDevicePositionFromViewToList(position));

                        boolean success = PublishHelper.publishRequest(MQTTCmdHelper.createDeleteChildThing(gatewayId, device.deviceId));
                        // The row is removed once the delete request is published; no reply from
                        // the gateway is awaited.
                        if (success) {
                            // Drops this row's swipe layout from the manager's shown set before
                            // the row goes away.
                            mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                            dataList.remove(transDevicePositionFromViewToList(position));
                            notifyItemRemoved(position);
                            // Rebinding from the removed position onward refreshes the position
                            // tags of the rows that moved up, which otherwise would still point
                            // one row too far.
                            notifyItemRangeChanged(position, getItemCount());
                            mItemManger.closeAllItems();
                        }
                    }
                });
                return viewHolder;
            }else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_add_header, parent, false);
                return new HeaderViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                HeaderViewHolder h = (HeaderViewHolder) holder;

                // The header count is dataList.size(); the header itself is not counted.
                h.tv_count.setText(String.format(Locale.getDefault(), "%d个", dataList.size()));
                if (dataList.size() == 0) {
                    h.layout_nodata.setVisibility(View.VISIBLE);
                }else {
                    h.layout_nodata.setVisibility(View.GONE);
                }
            }else if (getItemViewType(position) == 1) {
                DeviceViewHolder h = (DeviceViewHolder) holder;

                // All three clickable views are tagged with the view position; the click handlers
                // subtract one to reach dataList.
                h.item_content.setTag(position);
                h.tv_bind.setTag(position);
                h.btn_delete.setTag(position);
                h.setData(dataList.get(transDevicePositionFromViewToList(position)));

                // Lets the swipe manager track the open or closed state of the row at this
                // position.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the header, so an empty list still yields a single row.
            return dataList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }else {
                return 1;
            }
        }
    }

    /**
     * Example: list index 0 becomes view position 1.
     */
    private int transDevicePositionFromListToView(int position) {
        return position + 1;
    }

    /**
     * Example: view position 1 becomes list index 0; only valid for device rows, never for the
     * header at 0.
     */
    private int transDevicePositionFromViewToList(int position) {
        return position - 1;
    }

    /**
     * Holds the header's device count and the view shown when the list is empty.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View layout_nodata;
        public TextView tv_count;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            layout_nodata = itemView.findViewById(R.id.layout_nodata);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View item_content;
        public TextView tv_name;
        public ImageView iv_icon;
        public TextView tv_bind;
        public TextView btn_delete;
        public View iv_arrow;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Swiping is turned off for every row.
            swipeLayout.setSwipeEnabled(false);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_bind = itemView.findViewById(R.id.tv_bind);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * The arrow is always hidden and the bind button always shown; only the button's state
         * depends on whether the device is bound.
         */
        public void setData(Device device) {
            tv_name.setText(device.getAlias());
            iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));

            iv_arrow.setVisibility(View.GONE);
            tv_bind.setVisibility(View.VISIBLE);

            // Bound devices get a disabled button with the bound label; others get an enabled bind
            // button.
            if (device.isHad()) {
                tv_bind.setEnabled(false);
                tv_bind.setText(R.string.status_bound);
                tv_bind.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_status_bound);
            }else {
                tv_bind.setEnabled(true);
                tv_bind.setText(R.string.bind);
                tv_bind.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_bind);
            }
        }
    }

}
