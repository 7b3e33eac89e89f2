/*
 * Shows the child devices found under a gateway after it has been added, and lets the user bind
 * them one at a time, bind every unbound one at once, or delete one. initData reads the gateway id
 * from the "deviceId" argument and, when it is not empty, fetches the children into dataList,
 * which the adapter reads directly. The adapter puts one header row at view position 0 ahead of
 * the device rows, so each device row's view position is its dataList index plus one. Click
 * handlers recover that position from the view's tag. Binding goes through the device API, while
 * deleting publishes an MQTT command.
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
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.mqtt.MQTTCmdHelper;
import com.elralio.smarthome.support.mqtt.PublishHelper;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Locale;

public class GatewayWLAddSuccessFragment extends BaseStackFragment {

    /**
     * Tag that pairs showing and dismissing the loading dialog during bind-all, so the dismiss
     * calls close the same dialog.
     */
    private static final String GET_DATA = "get_data";

    private TitleView titleView;
    private View layout_bottom;
    private TextView btn_cancel, btn_bind_all;
    private RecyclerView rv_list;
    private GatewayDetailAdapter adapter;
    //dataList和adapter的array用的都是这个，外面是可以增删改查的
    private ArrayList<Device> dataList = new ArrayList<>();
    /**
     * Id of the gateway whose children are listed; it is also put into the delete command for a
     * child.
     */
    private String gatewayId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlgateway_add_success;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.result))
                .right(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Done closes the screen without binding anything that is still unbound.
                        fragmentManager.finish();
                    }
                });
        layout_bottom = rootView.findViewById(R.id.layout_bottom);
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        // The fragment itself is the listener, so these clicks arrive in onClickView.
        btn_cancel.setOnClickListener(this);
        btn_bind_all = rootView.findViewById(R.id.btn_bind_all);
        btn_bind_all.setOnClickListener(this);

        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new GatewayDetailAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the argument is missing or empty no request is made, and the list shows only the
            // header with its empty state.
            gatewayId = bundle.getString("deviceId");
            if (!TextUtils.isEmpty(gatewayId)) {
                getDeviceData();
            }
        }
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_cancel) {
            fragmentManager.finish();
        } else if (v == btn_bind_all) {
            // Collects ids only for devices not already bound; for example, with three children of
            // which one isHad, two ids are sent in a single request.
            ArrayList<String> bindList = new ArrayList<>();
            for (Device item : dataList) {
                if (!item.isHad()) {
                    bindList.add(item.deviceId);
                }
            }
            // With nothing left to bind the screen simply closes, with no request and no dialog.
            if (bindList.size() > 0) {
                DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
                DeviceApiUnit.getInstance().bindDevice(bindList, new CommonApiListener() {
                    @Override
                    public void onSuccess(Object bean) {
                        // The dialog is dismissed on both outcomes so it never stays up after the
                        // request ends.
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        ToastUtil.showToastRes(R.string.bind_success);

                        //刷新主页的设备数据
                        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                        //finish
                        fragmentManager.finish();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                        // On failure the screen stays open with its rows intact, so the user can
                        // try again.
                        ToastUtil.showToast(errorMsg);
                    }
                });
            } else {
                fragmentManager.finish();
            }
        }
    }

    private void getDeviceData() {
        DeviceApiUnit.getInstance().getChildDevices(gatewayId, new CommonApiListener<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean bean) {
                // A null list leaves the current rows and bottom bar as they are, while an empty
                // list clears the rows and hides the bottom bar.
                if (bean.things != null) {
                    dataList.clear();
                    dataList.addAll(bean.things);
                    adapter.notifyDataSetChanged();
                    if (dataList.size() == 0) {
                        // With no children there is nothing to bind, so the cancel and bind-all
                        // bar is hidden.
                        layout_bottom.setVisibility(View.GONE);
                    } else {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Maps a dataList index to its view position by skipping the header; index 0 becomes view
     * position 1.
     */
    private int transDevicePositionFromListToView(int position) {
        return position + 1;
    }

    /**
     * Inverse of the mapping above; view position 3 becomes index 2. Only device rows may be
     * passed, since the header's position 0 would give -1.
     */
    private int transDevicePositionFromViewToList(int position) {
        return position - 1;
    }

    /**
     * Swipe-aware adapter; its inherited mItemManger tracks which rows' swipe layouts are open.
     */
    class GatewayDetailAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every device row uses the same swipe layout id, which the swipe manager looks up in
            // each row.
            return R.id.swipe;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // View type 0 is the header and any other type is a device row, matching
            // getItemViewType.
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_add_header, parent, false);
                return new HeaderViewHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway_detail_device, parent, false);
                final DeviceViewHolder viewHolder = new DeviceViewHolder(v);
                viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the adapter position set in onBindViewHolder; listeners
                        // are attached once per holder, so the current row must be read at click
                        // time.
                        int position = (int) v.getTag();
                        Device device = dataList.get(transDevicePositionFromViewToList(position));
                        DeviceRoute.startDetailActivity(fragmentManager, device);
                    }
                });
                viewHolder.tv_bind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = (int) v.getTag();
                        final Device device = dataList.get(transDevicePositionFromViewToList(position));
                        DeviceApiUnit.getInstance().bindDevice(device.deviceId, device.type, new CommonApiListener() {
                            @Override
                            public void onSuccess(Object bean) {
                                // Updates the local flag and rebinds just this row so setData
                                // redraws its bind button, without fetching the list again.
                                device.relationFlag = "1";
                                adapter.notifyItemChanged(position);
                                ToastUtil.showToastRes(R.string.bind_success);
                                //刷新主页的设备数据
                                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                ToastUtil.showToast(errorMsg);
                            }
                        });
                    }
                });
                viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        Device device = dataList.get(transDevicePositionFromViewToList(position));
                        String deleteCmdJson = MQTTCmdHelper.createDeleteChildThing(gatewayId, device.deviceId);
                        // The row is removed only when the publish call returns true; the local
                        // list does not wait for any reply from the gateway.
                        boolean isPublish = PublishHelper.publishRequest(deleteCmdJson);
                        if (isPublish) {
                            // Drops this holder's swipe layout from the manager's set of shown
                            // layouts before its row goes away.
                            mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                            dataList.remove(transDevicePositionFromViewToList(position));
                            notifyItemRemoved(position);
                            // Rebinds the rows from the removed position on so their stored tags
                            // shift down by one; otherwise, after removing view row 2, the row
                            // that was at 3 would keep tag 3 and its clicks would hit the wrong
                            // device or run past the end of dataList.
                            notifyItemRangeChanged(position, getItemCount());
                            mItemManger.closeAllItems();
                        }
                    }
                });
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header count is the number of children, formatted with the default locale.
                headerViewHolder.tv_count.setText(String.format(Locale.getDefault(), "%d个", dataList.size()));
                if (dataList.size() == 0) {
                    headerViewHolder.layout_nodata.setVisibility(View.VISIBLE);
                } else {
                    headerViewHolder.layout_nodata.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 1) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                // The same position goes on all three clickable views so each handler can find its
                // device.
                deviceViewHolder.item_content.setTag(position);
                deviceViewHolder.tv_bind.setTag(position);
                deviceViewHolder.btn_delete.setTag(position);
                deviceViewHolder.setData(dataList.get(transDevicePositionFromViewToList(position)));
                // Lets the swipe manager restore the open or closed state of recycled row views.
                mItemManger.bindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra for the header, so the list always has at least one row, even with no
            // children.
            return dataList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        View layout_nodata;
        TextView tv_count;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            layout_nodata = itemView.findViewById(R.id.layout_nodata);
            tv_count = itemView.findViewById(R.id.tv_count);
        }

    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipeLayout;
        View item_content, iv_arrow;
        TextView tv_name, tv_bind;
        ImageView iv_icon;
        TextView btn_delete;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Swiping is turned off, so the delete panel is not revealed by dragging.
            swipeLayout.setSwipeEnabled(false);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_bind = itemView.findViewById(R.id.tv_bind);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }

        public void setData(Device device) {
            tv_name.setText(device.getAlias());
            iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));

            // On this screen the arrow is hidden and the bind button is always shown.
            iv_arrow.setVisibility(View.GONE);
            tv_bind.setVisibility(View.VISIBLE);

            //设置绑定状态
            if (device.isHad()) {
                // A bound device gets a disabled button, so it cannot be bound again from its row.
                tv_bind.setEnabled(false);
                tv_bind.setText(R.string.status_bound);
                tv_bind.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_status_bound);
            } else {
                tv_bind.setEnabled(true);
                tv_bind.setText(R.string.bind);
                tv_bind.setBackgroundResource(R.drawable.shape_roundrect_bg_item_device_bind);
            }
        }

    }

}
