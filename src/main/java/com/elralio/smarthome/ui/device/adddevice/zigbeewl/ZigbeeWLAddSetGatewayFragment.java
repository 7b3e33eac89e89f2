/*
 * Lets the user choose which gateway a new Zigbee device should join. The "gatewayIdList" argument
 * is looked up in the application's device cache to fill dataList, which DeviceListAdapter shows
 * as rows with an alias and an icon. Tapping a row passes that gateway's id to the first tip
 * screen. With no ids, a no-data layout replaces the list, and its add button opens
 * AddDeviceActivity with category 0.
 */
package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.AddDeviceActivity;

import java.util.ArrayList;

public class ZigbeeWLAddSetGatewayFragment extends BaseStackFragment {
    private TitleView titleView;
    private View layout_content, layout_nodata;
    private View btn_add;
    /**
     * Filled once in initData, in the same order as the incoming id list; row positions index
     * straight into it.
     */
    private ArrayList<Device> dataList = new ArrayList<>();
    private RecyclerView rv_list;
    private DeviceListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_set_gateway;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device)).left(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseStackActivity) fragmentManager).onBackPressedSupport();
            }
        });
        layout_content = rootView.findViewById(R.id.layout_content);
        layout_nodata = rootView.findViewById(R.id.layout_nodata);
        btn_add = rootView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new DeviceListAdapter();
        rv_list.setAdapter(adapter);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<String> deviceIdList = bundle.getStringArrayList("gatewayIdList");
            // A null list and an empty list both show the no-data layout. When the bundle itself
            // is null, neither layout's visibility is changed here.
            if (deviceIdList == null || deviceIdList.size() == 0) {
                layout_content.setVisibility(View.GONE);
                layout_nodata.setVisibility(View.VISIBLE);
            } else {
                layout_content.setVisibility(View.VISIBLE);
                layout_nodata.setVisibility(View.GONE);
                for (String deviceId : deviceIdList) {
                    // Looks each id up in the device cache and adds the result as it is, so the
                    // list keeps one entry per id, duplicates included.
                    Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                    dataList.add(device);
                }
                // Needed because the adapter was attached in initView, before these items existed.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickView(View view) {
        if (view == btn_add) {
            Intent intent = new Intent(fragmentManager, AddDeviceActivity.class);
            intent.putExtra("category", 0);
            startActivity(intent);
            return;
        }
    }

    /**
     * Holds the row views; item_content is the clickable area, and its tag carries the bound
     * position.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View item_content;
        private TextView tv_name;
        private ImageView iv_icon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.item_content);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    class DeviceListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_zigbee_gateway_select, parent, false);
            final DeviceViewHolder deviceViewHolder = new DeviceViewHolder(view);
            // The listener is set once per holder and reads the position from the tag at click
            // time, so a recycled holder reports the row it currently shows.
            deviceViewHolder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    Device device = dataList.get(pos);
                    onGatewaySelected(device.deviceId);
                }
            });
            return deviceViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            Device device = dataList.get(position);
            // Keeps the tag in step with the bound row for the click listener set in
            // onCreateViewHolder.
            holder.item_content.setTag(position);
            holder.tv_name.setText(device.getAlias());
            holder.iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Reuses a Tip1 fragment already on the stack or creates one, then hands it the chosen gateway
     * id as "gatewayId". Tip1 needs that id before it can send the network command.
     */
    private void onGatewaySelected(String gatewayId) {
        ZigbeeWLAddTip1Fragment tip1Fragment = findFragment(ZigbeeWLAddTip1Fragment.class);
        if (tip1Fragment == null) {
            tip1Fragment = new ZigbeeWLAddTip1Fragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("gatewayId", gatewayId);
        tip1Fragment.setArguments(bundle);
        start(tip1Fragment, 2);
    }
}
