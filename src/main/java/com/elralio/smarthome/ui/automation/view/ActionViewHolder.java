/*
 * RecyclerView row for one automation action, placed inside a swipe layout whose lower layer holds
 * the delete button. bind and bindWithSceneName fill the row. Scene actions show the given scene
 * name and a scene icon, while device actions look the device up in the application's device cache
 * by thingId. In both cases the description and a delay line follow.
 */
package com.elralio.smarthome.ui.automation.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.xinqihome.smarthome.R;

public class ActionViewHolder extends RecyclerView.ViewHolder {
    public SwipeLayout swipeLayout;
    public View itemContent;
    public TextView nameText;
    public View statusLayout;
    public TextView descriptionText;
    public TextView delayText;
    public ImageView iconView;
    public TextView deleteButton;

    public ActionViewHolder(@NonNull View itemView) {
        super(itemView);

        swipeLayout = itemView.findViewById(R.id.swipe);
        // LayDown keeps the bottom layer fixed while the top content slides away to reveal it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        itemContent = itemView.findViewById(R.id.item_content);
        nameText = itemView.findViewById(R.id.tv_name);
        statusLayout = itemView.findViewById(R.id.layout_status);
        descriptionText = itemView.findViewById(R.id.tv_description);
        delayText = itemView.findViewById(R.id.tv_delay);
        iconView = itemView.findViewById(R.id.iv_icon);
        deleteButton = itemView.findViewById(R.id.btn_delete);
    }

    /**
     * Splits seconds into whole minutes and a remainder, dropping the minute part when it is zero:
     * 125 gives "2分5秒", 45 gives "45秒" and 60 gives "1分0秒".
     */
    private String formatDuration(int delayTime) {
        int minutes = delayTime / 60;
        int seconds = delayTime - minutes * 60;
        String minStr = minutes > 0 ? minutes + "分" : "";
        String secondStr = seconds + "秒";
        return minStr + secondStr;
    }

    public void bind(ActionBean actionBean) {
        // With a null scene name, a scene-type action shows an empty name.
        bindWithSceneName(actionBean, null);
    }

    public void bindWithSceneName(ActionBean actionBean, String sceneName) {

        // Scene actions are recognized only by this exact uri and never consult the device cache.
        if ("/action/scene/invokeService".equals(actionBean.uri)) {
            nameText.setText(sceneName);
            iconView.setImageResource(R.mipmap.icon_action_type_scene);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            Device device = MainApplication.getInstance().getDeviceCache().get(actionBean.thingId);
            if (device != null) {
                nameText.setText(device.getAlias());
                iconView.setImageResource(DeviceInfoMap.getIconByDevice(device));
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                // A thingId that is missing from the cache is shown as a deleted device: the row
                // gets a placeholder name and icon and hides the status area.
                nameText.setText(nameText.getContext().getString(R.string.this_device_has_bean_deleted));
                iconView.setImageResource(R.mipmap.icon_deleted_device);
                statusLayout.setVisibility(View.GONE);
            }
        }

        descriptionText.setText(actionBean.des);

        // A zero or negative delay counts as immediate; otherwise the formatted duration fills the
        // execute_delay format string.
        if (actionBean.delayTime > 0) {
            delayText.setText(String.format(descriptionText.getContext().getString(R.string.execute_delay),formatDuration(actionBean.delayTime)));
        } else {
            delayText.setText(R.string.execute_right_now);
        }
    }
}
