/*
 * Binds a scene, timing or trigger record into the item_record_unlock layout. It sets the time, a
 * title and icon picked by sceneType, an emptied subtitle, and alarmMessage in the tv_name view.
 */
package com.elralio.smarthome.ui.record.all;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.automation.record.DeviceRecordViewHolder;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.xinqihome.smarthome.R;

public class SceneRecordViewHolder extends DeviceRecordViewHolder {

    public TextView titleView;
    public TextView timeView;
    public TextView subtitleView;
    public ImageView iconView;
    public TextView messageView;

    public SceneRecordViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_content);
        timeView = itemView.findViewById(R.id.tv_time);
        subtitleView = itemView.findViewById(R.id.tv_type);
        iconView = itemView.findViewById(R.id.iv_avatar);
        messageView = itemView.findViewById(R.id.tv_name);
    }

    @Override
    public void bind(DeviceRecordBean record) {
        timeView.setText(record.getTime());

        // sceneType 0, 1 and 2 pick the scene, timing and trigger strings and icons. Any other
        // value leaves the title and icon as they were.
        if (record.sceneType == 0) {
            titleView.setText(R.string.scene);
            iconView.setImageResource(R.mipmap.icon_add_scene);
        } else if (record.sceneType == 1) {
            titleView.setText(R.string.timing);
            iconView.setImageResource(R.mipmap.icon_add_timing);
        } else if (record.sceneType == 2) {
            titleView.setText(R.string.trigger);
            iconView.setImageResource(R.mipmap.icon_add_trigger);
        }

        // tv_type is emptied on every bind, so no earlier text stays in a reused row.
        subtitleView.setText("");

        messageView.setText(record.alarmMessage);
    }
}
