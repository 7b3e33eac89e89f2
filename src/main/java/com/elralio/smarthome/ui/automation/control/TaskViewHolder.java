/*
 * Holds one swipeable task row and fills it from a MultiControlTaskBean. The device's alias and
 * icon come from the application device cache, or a deleted-device placeholder is shown instead.
 */
package com.elralio.smarthome.ui.automation.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

public class TaskViewHolder extends RecyclerView.ViewHolder {
    public SwipeLayout swipeLayout;
    public View contentView;
    public ImageView iconView;
    public TextView nameText;
    public View statusLayout;
    public TextView descriptionText;
    public TextView delayText;
    public TextView deleteButton;

    public TaskViewHolder(View itemView) {
        super(itemView);
        swipeLayout = itemView.findViewById(R.id.swipe);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        contentView = itemView.findViewById(R.id.item_content);
        nameText = itemView.findViewById(R.id.tv_name);
        statusLayout = itemView.findViewById(R.id.layout_status);
        descriptionText = itemView.findViewById(R.id.tv_description);
        delayText = itemView.findViewById(R.id.tv_delay);
        iconView = itemView.findViewById(R.id.iv_icon);
        deleteButton = itemView.findViewById(R.id.btn_delete);
    }

    /**
     * When the thingId is missing from the device cache, the row shows the deleted-device text and
     * icon and hides the status area. The description is always set from ep.
     */
    public void bind(MultiControlTaskBean bean) {
        Device device = MainApplication.getInstance().getDeviceCache().get(bean.thingId);
        if (device != null) {
            nameText.setText(device.getAlias());
            statusLayout.setVisibility(View.VISIBLE);
            int iconByDevice = DeviceInfoMap.getIconByDevice(device);
            iconView.setImageResource(iconByDevice);
        } else {
            nameText.setText(nameText.getContext().getString(R.string.this_device_has_bean_deleted));
            statusLayout.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.icon_deleted_device);
        }

        // This appends the endpoint id to the smart_switch label. For example, ep "2" gives that
        // label followed by "2".
        descriptionText.setText(String.format("%s%s", descriptionText.getContext().getString(R.string.smart_switch), bean.ep));
    }
}
