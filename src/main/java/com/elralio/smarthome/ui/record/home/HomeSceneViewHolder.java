/*
 * Binds a scene record row on the home screen: date-time, a label and icon picked by scene type,
 * and the alarm message as the name. It matches the scene row of the full record list except that
 * it shows getDateTime rather than getTime.
 */
package com.elralio.smarthome.ui.record.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.ui.record.RecordViewHolder;

public class HomeSceneViewHolder extends RecordViewHolder {
    public TextView tv_content;
    public TextView tv_time;
    public TextView tv_type;
    public TextView tv_name;
    public ImageView iv_avatar;
    public HomeSceneViewHolder(View itemView){
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_content = itemView.findViewById(R.id.tv_content);
        tv_type = itemView.findViewById(R.id.tv_type);
        iv_avatar = itemView.findViewById(R.id.iv_avatar);
    }
    @Override
    public void setData(DeviceRecordBean bean) {
        tv_time.setText(bean.getDateTime());
        // sceneType 0, 1 and 2 select scene, timing and trigger with their icons. Other values
        // leave tv_content and iv_avatar unset in this call.
        if(bean.sceneType == 0){
            tv_content.setText(R.string.scene);
            iv_avatar.setImageResource(R.mipmap.icon_add_scene);
        }else if(bean.sceneType == 1){
            tv_content.setText(R.string.timing);
            iv_avatar.setImageResource(R.mipmap.icon_add_timing);
        }else if(bean.sceneType == 2){
            tv_content.setText(R.string.trigger);
            iv_avatar.setImageResource(R.mipmap.icon_add_trigger);
        }
        // tv_type is cleared on every bind.
        tv_type.setText("");
        tv_name.setText(bean.alarmMessage);
    }
}
