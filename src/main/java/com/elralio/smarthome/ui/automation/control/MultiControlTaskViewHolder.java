/*
 * Binds one multi-control task to a swipeable list row that has a delete button revealed
 * underneath. The device is looked up by id in the application's device cache. A cached device
 * shows its alias, status area and type icon. A missing one shows a deleted-device label and icon
 * with the status area hidden.
 */
package com.elralio.smarthome.ui.automation.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;

public class MultiControlTaskViewHolder extends RecyclerView.ViewHolder {

    public SwipeLayout swipeLayout;
    public View item_content;
    public TextView tv_name;
    public View layout_status;
    public TextView tv_description;
    public TextView tv_delay;
    public ImageView iv_icon;

    public TextView btn_delete;

    public MultiControlTaskViewHolder(View itemView) {
        super(itemView);
        swipeLayout = itemView.findViewById(R.id.swipe);
        // LayDown keeps the delete button fixed underneath while the content slides off it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        item_content = itemView.findViewById(R.id.item_content);
        tv_name = itemView.findViewById(R.id.tv_name);
        layout_status = itemView.findViewById(R.id.layout_status);
        tv_description = itemView.findViewById(R.id.tv_description);
        tv_delay = itemView.findViewById(R.id.tv_delay);
        iv_icon = itemView.findViewById(R.id.iv_icon);

        btn_delete = itemView.findViewById(R.id.btn_delete);
    }

    public void setData(MultiControlTaskBean data) {

        // A null result means the thing id is no longer in the cache, which is treated as a
        // deleted device.
        Device device = MainApplication.getInstance().getDeviceCache().get(data.thingId);

        if (device != null) {
            tv_name.setText(device.getAlias());
            layout_status.setVisibility(View.VISIBLE);
            iv_icon.setImageResource(DeviceInfoMap.getIconByDevice(device));
        } else {
            tv_name.setText(tv_name.getContext().getString(R.string.this_device_has_bean_deleted));
            layout_status.setVisibility(View.GONE);
            iv_icon.setImageResource(R.mipmap.icon_deleted_device);
        }

        // Appends the endpoint directly to the localized smart-switch label with no separator, so
        // ep "2" shows as that label followed by "2".
        String name = String.format("%s%s", tv_description.getContext().getString(R.string.smart_switch), data.ep);
        tv_description.setText(name);
    }
}
