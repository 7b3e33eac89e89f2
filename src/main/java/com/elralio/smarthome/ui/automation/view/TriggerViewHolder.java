/*
 * Holds the views for one trigger row in a RecyclerView and fills them from a TriggerBean. The row
 * is a SwipeLayout whose hidden layer carries a delete button. Weather triggers are drawn from the
 * bean alone, while device triggers look the device up in the application's device cache by
 * thingId. When that lookup finds nothing, the row shows a deleted-device label and icon.
 */
package com.elralio.smarthome.ui.automation.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.elralio.smarthome.automation.trigger.weather.TriggerTypes;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

public class TriggerViewHolder extends RecyclerView.ViewHolder {
  public SwipeLayout swipeLayout;
  public View itemContent;
  public TextView nameView;
  public View statusLayout;
  public TextView descriptionView;
  public TextView delayView;
  public ImageView iconView;
  public TextView deleteButton;

  public TriggerViewHolder(View itemView) {
    super(itemView);
    swipeLayout = itemView.findViewById(R.id.swipe);
    // LayDown keeps the bottom layer with the delete button fixed while the item content slides
    // over it.
    swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
    itemContent = itemView.findViewById(R.id.item_content);
    nameView = itemView.findViewById(R.id.tv_name);
    statusLayout = itemView.findViewById(R.id.layout_status);
    descriptionView = itemView.findViewById(R.id.tv_description);
    delayView = itemView.findViewById(R.id.tv_delay);
    iconView = itemView.findViewById(R.id.iv_icon);
    deleteButton = itemView.findViewById(R.id.btn_delete);
  }

  public void bindTrigger(TriggerBean triggerBean) {
    // Weather triggers have no device. The description text becomes the title, the status area is
    // hidden, and the icon comes from the trigger's property name.
    if (TextUtils.equals(triggerBean.uri, "trigger/weather")) {
      nameView.setText(triggerBean.des);
      statusLayout.setVisibility(View.GONE);
      iconView.setImageResource(TriggerTypes.getIconRes(triggerBean.propertyName));
    } else {
      // A device missing from the cache, for example one removed after the automation was saved,
      // falls through to the deleted-device appearance.
      Device device = MainApplication.getInstance().getDeviceCache().get(triggerBean.thingId);
      if (device != null) {
        nameView.setText(device.getAlias());
        statusLayout.setVisibility(View.VISIBLE);
        iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
      } else {
        nameView.setText(nameView.getContext().getString(R.string.this_device_has_bean_deleted));
        statusLayout.setVisibility(View.GONE);
        iconView.setImageResource(R.mipmap.icon_deleted_device);
      }
      // In both device branches the description goes into the status area; this line only runs on
      // the device path.
      descriptionView.setText(triggerBean.des);
    }
  }


}
